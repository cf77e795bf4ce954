package com.torrario.billing;

import com.torrario.billing.util.Purchase;

import java.util.List;

/** Result of BillingPlugin.queryAllItemsAsync: the owned purchases, or null on failure. */
public interface QueryCallback {
    void onQuery(boolean success, List<Purchase> purchases);
}
