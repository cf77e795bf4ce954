/*
 * Robolectric tests of AdPlugin driven as the game drives it, each starting from AdTestBase's
 * fresh activity, plugin and op file server. Most tests first idle the main looper so the online
 * params load and the stub network SDKs answer, which builds the adapters, banner and views. They
 * then call the plugin's public methods and check views, started intents, statics in
 * UmengParamUtils and AdInst, and stored preferences. Several tests pick a code path by setting
 * those statics directly, such as interstitial weights or the video switch. find walks the view
 * tree to locate ad views.
 */
package com.torrario.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.chartboost.sdk.Chartboost;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.adapter.BannerAdapter;
import com.torrario.ad.adapter.admob.AdMobBannerAdapter;
import com.torrario.ad.adapter.operation.LocalWeightStrategy;
import com.torrario.ad.json.Weight;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.UmengParamUtils;
import com.torrario.ad.view.PluginActivity;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdPluginTest extends AdTestBase {

	@Test
	public void onlineConfigLoadSetsTheAdsUp() {
		idle();
		assertEquals(2, UmengParamUtils.getInterstitialDisplayCount());
		// The op stat address points at the local server, which shows the op.port property from
		// AdTestBase reached the loaded op file.
		assertEquals("http://127.0.0.1:" + server.getPort() + "/stat", UmengParamUtils.sOpFile.op_stat);
		// op info went through the stored prefs into LocalWeightStrategy.reload
		assertEquals(2, UmengParamUtils.sOpInfo.interstitial.apps.length);
		// initConfig made the adapters, the banner and the more-apps view
		assertEquals(new HashSet<>(Arrays.asList("admob", "chartboost", "fb")), AdInst.sInterstitialMap.keySet());
		assertEquals(new HashSet<>(Arrays.asList("unity", "vungle", "youapp")), AdInst.sVedioMap.keySet());
		assertEquals(1, find(content(), AdView.class).size());
		assertNotNull(AdInst.inst().mMoreAppsView);
		// the pushes the params ask for are scheduled
		List<String> actions = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		assertTrue(actions.containsAll(Arrays.asList(Constants.PUSH_ACTION, Constants.OP_PUSH_ACTION)));
	}

	@Test
	public void bannerShowHideAndPosition() {
		// No idle is needed: the banner view is already in the content view once AdPlugin has been
		// constructed.
		View banner = find(content(), AdView.class).get(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		plugin.hideBanner();
		assertEquals(View.GONE, banner.getVisibility());
		plugin.showBanner();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Beyond adding the top rule, the test checks that the old bottom rule was removed.
		plugin.setBannerPos(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, lp.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(0, lp.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
	}

	@Test
	public void bannerSwitchedOnAfterInitIsLoadedWhenShown() {
		// Because banner_on is off before the adapter is made, the new AdMob banner joins the
		// layout but does not load.
		UmengParamUtils.sAppInfoNew.banner_on = Constants.SWITCH_OFF;
		BannerAdapter adapter = new AdMobBannerAdapter(activity, true, true, "admob-banner-unit");
		List<AdView> banners = find(content(), AdView.class);
		final boolean[] loaded = {false};
		// The adapter's banner is the last AdView found, after the one AdPlugin made earlier.
		banners.get(banners.size() - 1).setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				loaded[0] = true;
			}
		});
		idle();
		assertFalse(loaded[0]);
		// Switching banner_on on after init and then calling showBanner is what makes the banner
		// load.
		UmengParamUtils.sAppInfoNew.banner_on = 1;
		adapter.showBanner();
		idle();
		assertTrue(loaded[0]);
	}

	@Test
	public void interstitialShowsEveryNthCallPerPageFromOpOrNetwork() throws Exception {
		idle();
		awaitCreatives();
		Weight.InterstitialAds weight = UmengParamUtils.sOnlineWeight.interstitial;
		// With op at 1 and ad at 0, interstitials come only from op creatives. Later in the test,
		// ad at 1 with a single Chartboost weight sends them only to that network.
		weight.op = 1;
		weight.ad = 0;
		// The display count is 2 per page, so the first call starts nothing and the second starts
		// PluginActivity.
		plugin.showInterstitial("op_page");
		assertNull(shadowOf(activity).getNextStartedActivity());
		plugin.showInterstitial("op_page");
		Intent op = shadowOf(activity).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), op.getComponent().getClassName());
		// The op interstitial passes the chosen app's package id in VIEW_CONTENT.
		assertTrue(op.getStringExtra(Constants.VIEW_CONTENT).startsWith("com.example."));

		weight.op = 0;
		weight.ad = 1;
		Weight.AdsWeight chartboost = new Weight.AdsWeight();
		chartboost.id = "chartboost";
		chartboost.weight = 1;
		weight.ads_weight = new Weight.AdsWeight[] {chartboost};
		// net_page has a count of its own. The first call leaves the Chartboost interstitial
		// cached, and the second shows it, after which the stub reports none cached.
		plugin.showInterstitial("net_page");
		assertTrue(Chartboost.hasInterstitial("Default"));
		plugin.showInterstitial("net_page");
		assertFalse(Chartboost.hasInterstitial("Default"));
		// A network interstitial starts no activity of the plugin.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void opAppsFollowTheirIncludesAndExcludes() {
		idle();
		String self = activity.getPackageName();
		String prefix = "http://127.0.0.1:" + server.getPort() + "/d2/";
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Four apps are stored: one that includes this package, one that includes another, one
		// that excludes this package and one that excludes another. Only the first and fourth
		// should survive reload, in stored order.
		prefs.edit().putString(Constants.PREFER_OP_INFO_JSON, "{\"interstitial\": {\"start\": \"01/01/2020 00:00\", \"end\": \"12/31/2099 23:59\", \"apps\": ["
				+ "{\"id\": \"com.example.included\", \"weight\": 4, \"version\": 1, \"includes\": [\"" + self + "\"], \"url_prefix\": \"" + prefix + "\"},"
				+ "{\"id\": \"com.example.elsewhere\", \"weight\": 4, \"version\": 1, \"includes\": [\"com.example.other\"], \"url_prefix\": \"" + prefix + "\"},"
				+ "{\"id\": \"com.example.excluded\", \"weight\": 4, \"version\": 1, \"excludes\": [\"" + self + "\"], \"url_prefix\": \"" + prefix + "\"},"
				+ "{\"id\": \"com.example.notexcluded\", \"weight\": 4, \"version\": 1, \"excludes\": [\"com.example.other\"], \"url_prefix\": \"" + prefix + "\"}]}}").commit();
		LocalWeightStrategy strategy = LocalWeightStrategy.getInst();
		strategy.reload(activity);
		List<String> ids = new ArrayList<>();
		for (Weight.AdsWeight app : strategy.mOriginalAdsList) {
			ids.add(app.id);
		}
		assertEquals(Arrays.asList("com.example.included", "com.example.notexcluded"), ids);

		// no op info stored: none is taken
		prefs.edit().remove(Constants.PREFER_OP_INFO_JSON).commit();
		strategy.reload(activity);
		// With no op info JSON stored, reload leaves sOpInfo null rather than keeping the earlier
		// value.
		assertNull(UmengParamUtils.sOpInfo);
	}

	@Test
	public void facebookInterstitialLoadsAgainAfterAFailedLoad() {
		// The stub fails this many Facebook interstitial loads, so the initial load leaves the
		// adapter not ready.
		com.facebook.ads.InterstitialAd.failLoads = 1;
		idle();
		AdInterface fb = AdInst.sInterstitialMap.get("fb");
		assertFalse(fb.isReady());
		// as the interstitial lookup does for a network that is not ready
		fb.load();
		idle();
		assertTrue(fb.isReady());
	}

	@Test
	public void rewardInterstitialReportsItsStatus() {
		idle();
		final int[] status = {-1};
		assertTrue(plugin.canShowInterstitial());
		// With rewards allowed, the call returns true and the callback gets status 1 once the
		// looper runs.
		assertTrue(plugin.showInterstitialAd(s -> status[0] = s));
		idle();
		assertEquals(1, status[0]);

		// Setting openReward to 1 blocks the rewarded interstitial. The call then returns false
		// and reports 0 at once, with no idle before the assert.
		plugin.setControls(table("openReward", 1));
		assertFalse(plugin.canShowInterstitial());
		assertFalse(plugin.showInterstitialAd(s -> status[0] = s));
		assertEquals(0, status[0]);
	}

	@Test
	public void videoReportsItsStatus() {
		idle();
		final int[] status = {-1};
		assertTrue(plugin.canShowVideo());
		plugin.showVideoAd(s -> status[0] = s);
		idle();
		assertEquals(1, status[0]);

		// vedio_on at 0 turns video off, so showVideoAd reports 0 without the looper running.
		UmengParamUtils.sAppInfoNew.vedio_on = 0;
		assertFalse(plugin.canShowVideo());
		plugin.showVideoAd(s -> status[0] = s);
		assertEquals(0, status[0]);

		// a Unity show with nothing ready ends in error: no completed view
		status[0] = -1;
		// The stub's ready flag is restored in finally so later tests see a ready Unity.
		UnityAds.ready = false;
		try {
			AdInst.sVedioMap.get("unity").show(s -> status[0] = s);
			idle();
		} finally {
			UnityAds.ready = true;
		}
		assertEquals(0, status[0]);
	}

	@Test
	public void nativeShowHideAndFacebookNative() {
		final NativeAd[] loaded = {null};
		plugin.setFbNativeAdLoadCallback(ad -> loaded[0] = ad);
		idle();
		assertNotNull(loaded[0]);

		RelativeLayout container = AdInst.inst().nativeContainer;
		// The test expects the express view's left margin to equal the fourth argument, and its
		// bottom margin to be third plus fifth minus its measured height. For example, a measured
		// height of 100 gives 300 + 20 - 100 = 220.
		assertTrue(plugin.showNative(activity, 600, 300, 10, 20));
		View express = container.getChildAt(0);
		assertTrue(express instanceof NativeExpressAdView);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) express.getLayoutParams();
		assertEquals(10, lp.leftMargin);
		assertEquals(300 + 20 - express.getMeasuredHeight(), lp.bottomMargin);
		plugin.hideNative();
		// hideNative removes the view from the shared container instead of only hiding it.
		assertEquals(0, container.getChildCount());

		// the game builds its views from the Facebook ad and hands them in
		View fbRect = new View(activity);
		plugin.setFbNative(new View(activity), fbRect);
		// Keeping only the second native weight sends showNative to the views given to
		// setFbNative. The second of those views is what the container shows.
		UmengParamUtils.sOnlineWeight.nativead.ads_weight = new Weight.AdsWeight[] {UmengParamUtils.sOnlineWeight.nativead.ads_weight[1]};
		assertTrue(plugin.showNative(activity, 600, 300, 0, 0));
		assertSame(fbRect, container.getChildAt(0));
	}

	@Test
	public void quitViewShowsTheAdvancedNativeAndLeadsToMoreApps() {
		NativeAppInstallAdView install = new NativeAppInstallAdView(activity);
		// The install view is registered before the looper runs. Pressing back then shows the quit
		// view with this view nested two levels inside it.
		plugin.initAdvancedNative(install, null);
		idle();
		assertTrue(plugin.onBackPressed());
		ViewGroup quit = (ViewGroup) AdInst.inst().quitContainer.getChildAt(0);
		assertSame(quit, install.getParent().getParent());
		// The quit view's third child is the button row. Each button sits in a wrapper of its own,
		// cancel first and more-apps second.
		ViewGroup buttons = (ViewGroup) quit.getChildAt(2);
		View cancel = ((ViewGroup) buttons.getChildAt(0)).getChildAt(0);
		View more = ((ViewGroup) buttons.getChildAt(1)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(View.VISIBLE, AdInst.inst().mMoreAppsView.getVisibility());
		cancel.performClick();
		assertEquals(View.GONE, quit.getVisibility());
	}

	@Test
	public void withoutOnlineWeightsBackShowsTheQuitViewAndNativeShowsNothing() {
		idle();
		// With no online weights, showNative returns false. Back still shows the quit view, now
		// holding the MRect view.
		UmengParamUtils.sOnlineWeight = null;
		assertFalse(plugin.showNative(activity, 600, 300, 0, 0));
		assertTrue(plugin.onBackPressed());
		idle();
		// the MRect view is the quit view's fallback
		assertSame(AdInst.inst().quitContainer.getChildAt(0), AdInst.inst().mRectAdsView.getParent().getParent());
	}

	@Test
	public void moreAppsViewOpensTheMarketAndCloses() {
		plugin.showMoreApps();
		ViewGroup moreApps = (ViewGroup) AdInst.inst().mMoreAppsView;
		assertEquals(View.VISIBLE, moreApps.getVisibility());
		// The app list is the first child of the more-apps view's second child. The op info lists
		// two apps, and tapping the second opens jigsaw's store page.
		ViewGroup list = (ViewGroup) ((ViewGroup) moreApps.getChildAt(1)).getChildAt(0);
		assertEquals(2, list.getChildCount());
		list.getChildAt(1).performClick();
		assertEquals("market://details?id=com.example.jigsaw", shadowOf(activity).getNextStartedActivity().getDataString());
		ViewGroup title = (ViewGroup) moreApps.getChildAt(0);
		// The title row's second child is the close control.
		title.getChildAt(1).performClick();
		assertEquals(View.GONE, moreApps.getVisibility());
	}

	@Test
	public void rateViewAppInMarketAndShare() {
		plugin.rate();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
		plugin.viewAppInMarket("com.example.jigsaw");
		assertEquals("market://details?id=com.example.jigsaw", shadowOf(activity).getNextStartedActivity().getDataString());
		plugin.share("Pop with me");
		// The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Pop with me", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void splashShowsAnOpCreativeForItsDuration() throws Exception {
		idle();
		awaitCreatives();
		plugin.showSplashInterstitial();
		Intent splash = shadowOf(activity).getNextStartedActivity();
		assertEquals(PluginActivity.class.getName(), splash.getComponent().getClassName());
		// The splash gets a duration of 3 seconds. After 1 second the screen is still open; after
		// 3 seconds in total it is finishing.
		assertEquals(3, splash.getIntExtra(Constants.VIEW_DURATION, 0));
		PluginActivity screen = Robolectric.buildActivity(PluginActivity.class, splash).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(screen.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void setControlsPersistsTheSwitches() {
		idle();
		// setControls stores the switch in the "adplugin" preferences and hides the current banner
		// at once.
		plugin.setControls(table("openBanner", 1));
		assertEquals(1, activity.getSharedPreferences("adplugin", Activity.MODE_PRIVATE).getInt("openBanner", 0));
		assertEquals(View.GONE, find(content(), AdView.class).get(0).getVisibility());
		// the next start reads the switch back: no banner
		Activity next = Robolectric.buildActivity(Activity.class).setup().get();
		// A new AdPlugin on another activity reads the stored switch and adds no banner at all.
		new AdPlugin(next);
		assertEquals(0, find(next.findViewById(android.R.id.content), AdView.class).size());
	}

	@Test
	public void logLevelSystemUiAndLanguage() {
		// Level 3 turns DEBUG on and TIP off; level 1 does the reverse.
		plugin.setLogLevel(3);
		assertTrue(LogUtil.DEBUG);
		assertFalse(LogUtil.TIP);
		plugin.setLogLevel(1);
		assertFalse(LogUtil.DEBUG);
		assertTrue(LogUtil.TIP);
		plugin.hideSystemUI();
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		// Masking keeps only the three flags under test, so other visibility flags cannot fail the
		// check.
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
				flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
		// Robolectric's default locale makes getLanguage return "English".
		assertEquals("English", plugin.getLanguage());
	}

	@Test
	public void lifecycleReachesTheNetworks() {
		idle();
		assertTrue(AdInst.sInterstitialMap.get("fb").isReady());
		plugin.onStart();
		plugin.onResume();
		plugin.onPause();
		plugin.onStop();
		plugin.onDestroy();
		// The lifecycle calls reach the Facebook adapter, and after onDestroy it is no longer
		// ready.
		assertFalse(AdInst.sInterstitialMap.get("fb").isReady());
	}

	private View content() {
		return activity.findViewById(android.R.id.content);
	}

	/**
	 * Builds the single-entry Hashtable that setControls takes.
	 */
	private static Hashtable<String, Integer> table(String key, int value) {
		Hashtable<String, Integer> table = new Hashtable<>();
		table.put(key, value);
		return table;
	}

	/**
	 * Depth-first search in child order. A match is added without searching inside it, so get(0)
	 * is the first matching view in tree order.
	 */
	private static <T> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}
}
