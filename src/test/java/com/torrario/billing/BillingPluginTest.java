/*
 * Robolectric tests of BillingPlugin over a stub IabHelper. The stub's static paid flag decides
 * whether a purchase succeeds, and its static owned map holds the purchases the inventory reports.
 * The record callback appends "success message" to results. plugin() constructs the plugin and
 * idles the looper so the setup report arrives; buy clears results, launches a purchase and idles
 * again. tearDown resets both statics so no test sees another's purchases.
 */
package com.torrario.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.torrario.billing.util.IabHelper;
import com.torrario.billing.util.IabResult;
import com.torrario.billing.util.Inventory;
import com.torrario.billing.util.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingPluginTest {
    Activity act;
    List<String> results = new ArrayList<String>();
    /**
     * The same callback receives the setup report and every request's report, so results starts
     * with the setup line unless it is cleared.
     */
    BillingCallback record = new BillingCallback() {
        public void onBilling(boolean success, String message) {
            results.add(success + " " + message);
        }
    };

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        IabHelper.paid = false;
        IabHelper.owned.clear();
    }

    BillingPlugin plugin() {
        BillingPlugin plugin = new BillingPlugin(act, "key", record);
        shadowOf(Looper.getMainLooper()).idle();
        return plugin;
    }

    void buy(BillingPlugin plugin, String sku, BillingPlugin.ItemType type) {
        results.clear();
        plugin.launchPurchaseFlow(sku, type, record);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupIsReported() {
        plugin();
        assertEquals("[true In-app Billing is set up OK]", results.toString());
    }

    @Test
    public void unpaidPurchaseFails() {
        buy(plugin(), "iap_coin_01", BillingPlugin.ItemType.Item);
        assertTrue(results.toString(), results.get(0).startsWith("false Error purchasing"));
        assertTrue(IabHelper.owned.isEmpty());
    }

    @Test
    public void paidPurchasesAreReportedAndOnlyItemsConsumed() {
        IabHelper.paid = true;
        BillingPlugin plugin = plugin();
        // The plain item is consumed after purchase, so owned stays empty.
        buy(plugin, "iap_coin_01", BillingPlugin.ItemType.Item);
        assertEquals("[true playBuyInfiniteGasSubscriptionNonAsync]", results.toString());
        assertTrue(IabHelper.owned.isEmpty());
        // The premium and subscription purchases stay owned, typed inapp and subs. Because buy
        // clears results, only the last report remains.
        buy(plugin, "premium", BillingPlugin.ItemType.Item_Premium);
        buy(plugin, "monthly", BillingPlugin.ItemType.Item_Subscription);
        assertEquals("[true playBuyInfiniteGasSubscriptionNonAsync]", results.toString());
        assertEquals("{premium=Purchase(type:inapp): premium, monthly=Purchase(type:subs): monthly}",
                IabHelper.owned.toString());
    }

    @Test
    public void purchaseEndingAfterDestroyIsNotReported() {
        IabHelper.paid = true;
        BillingPlugin plugin = plugin();
        results.clear();
        plugin.launchPurchaseFlow("iap_coin_01", record);
        // Destroying the plugin before the looper runs drops the pending purchase result, so
        // nothing is reported.
        plugin.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void checkItemPurchasedRequiresThisDevicesPayload() {
        // Concatenating with "" turns a null ANDROID_ID into the string "null", so the payload is
        // never null.
        String androidId = "" + Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
        IabHelper.owned.put("mine", new Purchase("inapp", "mine", androidId));
        IabHelper.owned.put("foreign", new Purchase("inapp", "foreign", "other-device"));
        BillingPlugin plugin = plugin();
        results.clear();
        // Only a purchase whose payload equals this device's id counts. A foreign payload and a
        // missing purchase both report false.
        plugin.checkItemPurchased("mine", record);
        plugin.checkItemPurchased("foreign", record);
        plugin.checkItemPurchased("none", record);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true Checking for sku:mine result:true, false Checking for sku:foreign result:false, "
                + "false Checking for sku:none result:false]", results.toString());
    }

    @Test
    public void queriesBeforeSetupHasFinishedReportFailure() {
        // There is no idle after construction, so setup is unfinished. Both queries fail at once,
        // and the listener gets a null inventory.
        BillingPlugin plugin = new BillingPlugin(act, "key", record);
        final List<String> got = new ArrayList<String>();
        plugin.checkItemPurchased("iap_coin_01", record);
        plugin.querySkuDetailsAsync(Arrays.asList("iap_coin_01"), new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                got.add(result.isSuccess() + " " + inventory);
            }
        });
        assertEquals("[false Query for sku iap_coin_01 failed]", results.toString());
        assertEquals("[false null]", got.toString());
    }

    @Test
    public void queryAllItemsListsOwnedInIdOrder() {
        IabHelper.owned.put("c", new Purchase("inapp", "c", "x"));
        IabHelper.owned.put("a", new Purchase("inapp", "a", "y"));
        final List<String> got = new ArrayList<String>();
        // The result lists a before c even though c was put first, and omits b because it is not
        // owned.
        plugin().queryAllItemsAsync(new String[]{"a", "b", "c"}, new QueryCallback() {
            public void onQuery(boolean success, List<Purchase> purchases) {
                got.add(success + " " + purchases);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true [Purchase(type:inapp): a, Purchase(type:inapp): c]]", got.toString());
    }
}
