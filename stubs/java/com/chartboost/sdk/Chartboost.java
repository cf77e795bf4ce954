/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk), as the ad plugin calls it. cacheInterstitial
 * caches an interstitial for the location; showInterstitial shows it and reports it dismissed to the
 * delegate, then caches the next one when auto caching is on. Both are posted on the main looper, as
 * the SDK works in the background. The activity calls and showMoreApps do nothing, and as nothing of
 * Chartboost stays on screen, onBackPressed leaves the back key to the app.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
	private static final Set<String> cached = new HashSet<String>();
	private static ChartboostDelegate delegate;
	private static boolean autoCache;

	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static boolean onBackPressed() {
		return false;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void setAutoCacheAds(boolean autoCacheAds) {
		autoCache = autoCacheAds;
	}

	public static void cacheInterstitial(final String location) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cached.add(location);
			}
		});
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void showInterstitial(final String location) {
		cached.remove(location);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (delegate != null)
					delegate.didDismissInterstitial(location);
				if (autoCache)
					cacheInterstitial(location);
			}
		});
	}

	public static void showMoreApps(String location) {
	}
}
