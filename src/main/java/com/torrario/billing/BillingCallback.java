package com.torrario.billing;

/** Result of a BillingPlugin call: success and a message. */
public interface BillingCallback {
    void onBilling(boolean success, String message);
}
