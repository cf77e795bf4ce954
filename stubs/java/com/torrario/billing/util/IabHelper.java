/*
 * Stand-in for the Play billing helper (no Play service here). Setup succeeds. It answers unpaid:
 * nothing is owned and a purchase flow ends without a purchase (user canceled). Product details
 * (price) come from the catalog file billing-catalog.properties (stubs/data). Results arrive on
 * the main looper, as the real helper's do. Like the real helper, a query or a purchase flow before
 * setup has finished throws IllegalStateException. Only test code sets paid or puts purchases in
 * owned.
 */
package com.torrario.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /** Test code only: a purchase flow then ends with a purchase carrying the flow's payload. */
    public static boolean paid = false;
    /** The account's owned purchases by sku (empty unless test code fills it). */
    public static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

    Handler handler = new Handler(Looper.getMainLooper());
    int requestCode = -1;
    boolean setupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                setupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void dispose() {
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        handler.post(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                inv.purchases.putAll(owned);
                if (querySkuDetails && moreSkus != null) {
                    Properties catalog = new Properties();
                    try (InputStream in = IabHelper.class.getResourceAsStream("/billing-catalog.properties")) {
                        catalog.load(in);
                    } catch (Exception e) {
                        listener.onQueryInventoryFinished(new IabResult(-1003, "Error refreshing inventory: " + e), null);
                        return;
                    }
                    for (String sku : moreSkus) {
                        if (catalog.getProperty(sku) != null) {
                            inv.skuDetails.put(sku, new SkuDetails(catalog.getProperty(sku)));
                        }
                    }
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, final String itemType, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        checkSetupDone("launchPurchaseFlow");
        this.requestCode = requestCode;
        handler.post(new Runnable() {
            public void run() {
                if (!paid) {
                    listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
                    return;
                }
                Purchase purchase = new Purchase(itemType, sku, extraData);
                owned.put(sku, purchase);
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                owned.remove(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** True for the request code of a launched purchase flow. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == this.requestCode;
    }
}
