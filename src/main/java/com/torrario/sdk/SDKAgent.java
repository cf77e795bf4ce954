package com.torrario.sdk;

import android.app.Activity;

import com.torrario.ad.AdInst;
import com.torrario.ad.AdPlugin;
import com.torrario.sdk.ads.model.AdBase;
import com.torrario.sdk.task.TaskAgent;

/**
 * The SDK's static facade over the ad plugin. The plugin's show status drives the AdListener:
 * 1 (completed) gives onRewarded then onAdClosed, 2 (skipped) onAdClosed, 0 (nothing shown)
 * onAdNoFound. Calls made before onCreate do nothing.
 */
public class SDKAgent {
	static AdPlugin sPlugin;
	static AdListener sAdListener;

	public static void setAdListener(AdListener listener) {
		sAdListener = listener;
	}

	/**
	 * Sets the ad plugin up once per activity (each set-up adds views to the activity) and starts
	 * the task engine.
	 */
	public static void onCreate(Activity activity) {
		if (sPlugin == null || sPlugin.mActivity != activity) {
			sPlugin = new AdPlugin(activity);
		}
		TaskAgent.initData(activity);
	}

	public static void onResume(Activity activity) {
		if (sPlugin != null) sPlugin.onResume();
	}

	public static void onPause(Activity activity) {
		if (sPlugin != null) sPlugin.onPause();
	}

	public static void onDestroy(Activity activity) {
		if (sPlugin != null) sPlugin.onDestroy();
	}

	public static void showBanner(Activity activity) {
		if (sPlugin != null) sPlugin.showBanner();
	}

	public static void hideBanner(Activity activity) {
		if (sPlugin != null) sPlugin.hideBanner();
	}

	/** width and height bound the ad, x is its left margin and y its bottom offset. */
	public static void showNative(Activity activity, int width, int height, int x, int y, String tag) {
		if (sPlugin != null) sPlugin.showNative(activity, width, height, x, y);
	}

	public static void hideNative(Activity activity) {
		if (sPlugin != null) sPlugin.hideNative();
	}

	public static void showInterstitial(String page) {
		if (sPlugin != null) sPlugin.showInterstitial(page);
	}

	/** Slot n of a page is counted by the plugin's show logic as a location of its own. */
	public static void showInterstitial(boolean show, int slot, String page) {
		showInterstitial(page + "_" + slot);
	}

	public static boolean hasInterstitialGift(String tag) {
		return sPlugin != null && sPlugin.canShowInterstitial();
	}

	public static void showInterstitialGift(String tag) {
		if (sPlugin != null) sPlugin.showInterstitialAd(showListener("gift"));
	}

	public static boolean hasVideo(String tag) {
		return sPlugin != null && sPlugin.canShowVideo();
	}

	public static void showVideo(String tag) {
		if (sPlugin != null) sPlugin.showVideoAd(showListener("video"));
	}

	/** Shows the plugin's quit view; its OK reaches listener.onExit and its Cancel onNo. */
	public static void showExit(Activity activity, ExitListener listener) {
		if (sPlugin != null) {
			AdInst.inst().exitListener = listener;
			sPlugin.switchQuitViewInUIThread();
		}
	}

	/** What the quit view's OK does without a listener: ends the activity and the process. */
	public static void exit(Activity activity) {
		activity.finish();
		System.exit(0);
	}

	private static AdPlugin.adShowListener showListener(final String type) {
		return new AdPlugin.adShowListener() {
			@Override
			public void onShowFinish(int status) {
				if (sAdListener == null) {
					return;
				}
				AdBase ad = new AdBase(type);
				if (status == 1) {
					sAdListener.onRewarded(ad);
					sAdListener.onAdClosed(ad);
				} else if (status == 2) {
					sAdListener.onAdClosed(ad);
				} else {
					sAdListener.onAdNoFound(ad);
				}
			}
		};
	}
}
