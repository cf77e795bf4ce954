/*
 * Robolectric tests of Iap, the purchase wrapper the game calls. setUp gives it three product ids
 * and a callback that records each call as "type resultCode message". It then starts billing on a
 * fresh activity and runs the main looper, so the asynchronous setup has reported before any test
 * asserts. tearDown resets IabHelper's static paid flag and owned map, which every test shares.
 */
package com.cosplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torrario.billing.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IapTest {
	Iap iap = new Iap();
	List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		// The tests expect details for only two of these three ids, so the init report carries 2
		// as its message.
		iap.setPids(new ArrayList<String>(Arrays.asList("iap_coin_01", "iap_coin_03", "no_such_item")));
		iap.setCallback(new Iap.Callback() {
			public void onCall(String type, int resultCode, String message) {
				calls.add(type + " " + resultCode + " " + message);
			}
		});
		iap.InitBillData(Robolectric.buildActivity(Activity.class).setup().get(), "key");
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		IabHelper.paid = false;
		IabHelper.owned.clear();
	}

	@Test
	public void initCountsProductsWithDetailsAndKeepsPrices() {
		assertEquals("[init 0 2]", calls.toString());
		assertEquals("$4.99", iap.GetIAPLocalInfo("iap_coin_03"));
		assertSame("", iap.GetIAPLocalInfo("no_such_item"));
	}

	@Test
	public void buyReportsResultWithGamesProductId() {
		// The first purchase runs while IabHelper.paid is still false and reports result 1. The
		// second runs after paid is set and reports 0. Each report carries the game's second
		// argument as its message.
		iap.DoBilling("iap_coin_01", "7");
		shadowOf(Looper.getMainLooper()).idle();
		IabHelper.paid = true;
		iap.DoBilling("iap_coin_01", "8");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[init 0 2, buy 1 7, buy 0 8]", calls.toString());
	}

	@Test
	public void activityResultIsPassedToTheHelper() {
		iap.DoBilling("iap_coin_01", "7");
		ShadowLog.clear();
		// The request code and result are passed through unchanged; the test checks only that the
		// helper logged that it handled them.
		iap.onActivityResult(10001, Activity.RESULT_OK, null);
		assertTrue(ShadowLog.getLogsForTag("BillingPlugin").toString().contains("onActivityResult handled by IABUtil."));
	}
}
