/*
 * Stand-in for Unity Ads 2 (com.unity3d.ads), as the ad plugin calls it. initialize makes the video
 * placement ready and says so; show, once initialised, plays it: started, then finished COMPLETED,
 * and it stays ready. Shown while not ready (tests may clear ready), it finishes ERROR. Callbacks
 * are posted on the main looper, as the SDK calls back later.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
	public enum FinishState {
		ERROR, SKIPPED, COMPLETED
	}

	/** The stand-in reports no errors, so this has no values. */
	public enum UnityAdsError {
	}

	private static final String PLACEMENT = "video";
	private static IUnityAdsListener listener;
	public static boolean ready;

	private UnityAds() {
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
		listener = unityAdsListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				listener.onUnityAdsReady(PLACEMENT);
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity activity) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!ready) {
					listener.onUnityAdsFinish(PLACEMENT, FinishState.ERROR);
					return;
				}
				listener.onUnityAdsStart(PLACEMENT);
				listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
			}
		});
	}
}
