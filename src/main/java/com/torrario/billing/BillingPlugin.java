/*
 * Wraps an IabHelper so an activity can use in-app billing through callbacks. The constructor
 * starts helper setup and reports the outcome through BillingCallback. The public query and
 * purchase methods post their work to the UI thread, where each starts an asynchronous helper call
 * whose listener reports back. Purchases carry the device's ANDROID_ID as developer payload, and a
 * purchase counts as valid only when its payload matches that value. The host activity must
 * forward onActivityResult for purchases to finish, and onDestroy disposes the helper, after which
 * the purchase and consume listeners return early.
 */
package com.torrario.billing;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.torrario.billing.util.IabHelper;
import com.torrario.billing.util.IabResult;
import com.torrario.billing.util.Inventory;
import com.torrario.billing.util.LogUtil;
import com.torrario.billing.util.Purchase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BillingPlugin{

    /**
     * Set in the constructor and nulled by onDestroy; the purchase and consume listeners test it
     * for null to tell whether the plugin has been disposed.
     */
    IabHelper billingHelper;
    String androidId;
    Activity activity;
    private static final String VERSION = "0.1.4";
    private static final String BILLING_TAG = "BillPlugin";

    /**
     * Only Item_Subscription is bought as a "subs" product; Item and Item_Premium both use
     * "inapp". Only Item is consumed after purchase.
     */
    public enum ItemType{
        Item,
        Item_Premium,
        Item_Subscription,
    }

    /**
     * listener gets onBilling(true, ...) once setup succeeds, or onBilling(false, message) when
     * setup fails. The failure can come either from the setup callback or from the catch block
     * when startSetup throws. listener must be non-null, since it is called without a check.
     */
    public BillingPlugin(Activity act, String googlePlayKey, final BillingCallback listener){
        this.activity = act;
        final String key = googlePlayKey;

        // Concatenating with "" means androidId is never null: a null ANDROID_ID becomes the text
        // "null", which is then used as the payload.
        this.androidId = "" + Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

        if(LogUtil.DEBUG) {
            StringBuffer sbLog = new StringBuffer();
            sbLog.append("BillingPlugin").append(" version:").append(VERSION);
            LogUtil.i(sbLog.toString());
        }
        LogUtil.d(BILLING_TAG, "Creating IAB helper.");

        billingHelper = new IabHelper(activity, key);
        // Debug logging is turned on for the helper regardless of LogUtil.DEBUG.
        final boolean LOCAL_LOGGABLE = true;
        billingHelper.enableDebugLogging(LOCAL_LOGGABLE);

        LogUtil.d(BILLING_TAG, "Starting setup.");
        try{
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        LogUtil.e(BILLING_TAG, "In-app Billing setup failed: " + result.getMessage());
                        listener.onBilling(false,result.getMessage());
                    } else {
                        listener.onBilling(true,"In-app Billing is set up OK");
                        LogUtil.d(BILLING_TAG, "In-app Billing is set up OK");
                    }
                }
            });
        }catch(Exception e){
            LogUtil.e(BILLING_TAG, e.getMessage());
            listener.onBilling(false,e.getMessage());
        }
    }

    /**
     * The field is nulled only after dispose returns; if dispose throws, the field keeps the old
     * helper.
     */
    public void onDestroy(){
        LogUtil.d(BILLING_TAG, "Destroying helper.");
        if (billingHelper != null){
            try {
                billingHelper.dispose();
                billingHelper = null;
            }catch (Exception e){
                LogUtil.e(BILLING_TAG, e.getMessage());
            }
        }
    }

    /**
     * The answer arrives later through listener. It is true only when the sku is owned and its
     * payload matches this device's ANDROID_ID.
     */
    public void checkItemPurchased(final String sku, final BillingCallback listener){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                queryItemPurchased(sku, listener);
            }
        });
    }

    private void queryItemPurchased(final String sku, final BillingCallback listener){
        // After onDestroy the helper is null, and this returns without calling listener at all.
        if (billingHelper != null) {
            if (listener == null) {
                LogUtil.e(BILLING_TAG, "The Parameter callback is null!");
            } else {
                LogUtil.d(BILLING_TAG, "Setup successful. Querying inventory.");
                try {
                    billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result.isFailure()) {
                                listener.onBilling(false, "Query for sku " + sku + " failed");
                                return;
                            }
                            LogUtil.d(BILLING_TAG, "Query for sku " + sku + " ok");
                            Purchase purchase = inventory.getPurchase(sku);
                            // A purchase whose payload differs, such as one made under another
                            // ANDROID_ID, reports false even though the inventory lists it.
                            boolean ok = purchase != null && isDeveloperPayloadValid(purchase);

                            StringBuffer sb = new StringBuffer();
                            sb.append("Checking for sku:").append(sku).append(" result:").append(ok);
                            LogUtil.d(BILLING_TAG, sb.toString());
                            listener.onBilling(ok, sb.toString());
                        }
                    });
                } catch (IllegalStateException e) {
                    // not set up, or another operation in progress
                    listener.onBilling(false, "Query for sku " + sku + " failed");
                }
            }
        }
    }

    public void launchPurchaseFlow(final String sku, final BillingCallback listenerCallback){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                startPurchaseFlow(sku, ItemType.Item, listenerCallback);
            }
        });
    }

    public void launchPurchaseFlow(final String sku, final ItemType buyingPriceType, final BillingCallback listenerCallback){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                startPurchaseFlow(sku, buyingPriceType, listenerCallback);
            }
        });
    }

    /**
     * Maps the item type to the helper's type string and starts the purchase screen; the outcome
     * arrives in purchaseFinishedListener.
     */
    private void startPurchaseFlow(String sku, final ItemType buyingPriceType, final BillingCallback listenerCallback){
        String purchasePriceType;
        switch (buyingPriceType) {
            case Item_Subscription:
                purchasePriceType = "subs";
                break;
            default:
                purchasePriceType = "inapp";
                break;
        }
        final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // if we were disposed of in the meantime, quit.
                if (billingHelper == null) return;

                if (result.isFailure()) {
                    listenerCallback.onBilling(false,"Error purchasing: " + result);
                    return;
                }
                if (!isDeveloperPayloadValid(purchase)) {
                    listenerCallback.onBilling(false,"Error purchasing. Authenticity verification failed.");
                    return;
                }
                // plain items are consumable
                if (buyingPriceType == ItemType.Item){
                    billingHelper.consumeAsync(purchase, consumeFinishedListener);
                }
                // Success is reported as soon as consumption has been started, without waiting for
                // consumeFinishedListener, which only logs.
                listenerCallback.onBilling(true,"playBuyInfiniteGasSubscriptionNonAsync");
            }
        };

        // The payload is the ANDROID_ID, which isDeveloperPayloadValid later compares against.
        String payload = androidId;
        LogUtil.d(BILLING_TAG, "Launching purchase flow for infinite gas subscription.");
        // The request code for the purchase activity; onActivityResult below passes every result
        // to the helper to match against it.
        final int RC_REQUEST = 10001;
        try {
            billingHelper.launchPurchaseFlow(activity, sku, purchasePriceType, RC_REQUEST, purchaseFinishedListener, payload);
        } catch (IllegalStateException e) {
            purchaseFinishedListener.onIabPurchaseFinished(new IabResult(-1008, "IllegalStateException while starting purchase flow"), null);
        } catch (NullPointerException e) {
            purchaseFinishedListener.onIabPurchaseFinished(new IabResult(-1008, "NullPointerException while starting purchase flow"), null);
        }
    }

    /**
     * Returns, in idList order, one Purchase for each sku the inventory owns. Unowned skus are
     * skipped, and a sku repeated in idList appears repeatedly. Unlike checkItemPurchased, no
     * payload check is made. Example: idList {"a","b","c"} with a and c owned yields [purchase a,
     * purchase c].
     */
    public void queryAllItemsAsync(final String[] idList, final QueryCallback callback){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                LogUtil.d(BILLING_TAG, "Checking purchase.");

                // Query the inventory for the given skus
                IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // Stays null on failure, so callback receives null rather than an empty
                        // list when the query fails.
                        List<Purchase> retList = null;

                        if (result.isFailure()) {
                            LogUtil.e(BILLING_TAG, "Failed to query inventory: " + result);
                            callback.onQuery(false, retList);
                            return;
                        }

                        LogUtil.d(BILLING_TAG, "Query complete.");

                        Collection<Purchase> purchaseList = inventory.getAllPurchases();
                        retList = new ArrayList<Purchase>();

                        for(int i=0;i < idList.length;i++) {
                            String sku = idList[i];
                            if (inventory.hasPurchase(sku)) {

                                StringBuffer sb = new StringBuffer();
                                sb.append("Query success for sku:").append(sku);

                                Purchase targetPurchase = null;
                                // The matching Purchase is found by a linear scan of all
                                // purchases, comparing skus case-insensitively; the first match
                                // wins.
                                for (Purchase p : purchaseList) {
                                    if (p.getSku().equalsIgnoreCase(sku)) {
                                        targetPurchase = p;
                                        break;
                                    }
                                }

                                retList.add(targetPurchase);
                                LogUtil.d(BILLING_TAG, sb.toString());
                            }
                        }

                        callback.onQuery(true, retList);
                    }
                };

                LogUtil.d(BILLING_TAG, "Querying inventory, with item skus:");
                try {
                    billingHelper.queryInventoryAsync(gotInventoryListener);
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the helper becomes onQuery(false, null), the
                    // same result the failed-query path gives.
                    LogUtil.e(BILLING_TAG, "Failed to query inventory: " + e.getMessage());
                    callback.onQuery(false, null);
                }
            }
        });
    }


    /**
     * Reads the product details (price) of skus. The inventory, or a failed result, arrives through
     * listener on the UI thread.
     */
    public void querySkuDetailsAsync(final List<String> skus, final IabHelper.QueryInventoryFinishedListener listener){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try {
                    billingHelper.queryInventoryAsync(true, skus, listener);
                } catch (IllegalStateException e) {
                    // A refused query is reported through the listener's own callback with code
                    // -1008 and a null inventory, so the listener must cope with a null inventory.
                    listener.onQueryInventoryFinished(new IabResult(-1008, "IllegalStateException while querying sku details"), null);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        LogUtil.d(BILLING_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Results with other request codes, or results arriving after onDestroy, are only logged
        // here.
        if (billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            LogUtil.d(BILLING_TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /** Verifies the developer payload of a purchase. */
    final boolean isDeveloperPayloadValid(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        // androidId is never null, so a null payload gives false rather than an exception.
        return androidId.equals(payload);
    }

    /**
     * Only logs the outcome; neither a failed nor a successful consumption is passed on to any
     * BillingCallback. After onDestroy it returns before logging the result.
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.d(BILLING_TAG, "Consume finished. Purchase " + purchase + ", result: " + result);
            if (billingHelper == null){
                return;
            }
            if (result.isSuccess()) {
                LogUtil.d(BILLING_TAG, "Consumption successful. Provisioning.");
            }
            else {
                LogUtil.e(BILLING_TAG, "Error while consuming: " + result);
            }
            LogUtil.d(BILLING_TAG, "End consumption flow.");
        }
    };
}
