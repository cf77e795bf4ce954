/*
 * Stand-in for the YouAppi SDK (com.youappi.ai.sdk), as the ad plugin calls it. init succeeds, logs
 * a line to the log listener and makes the rewarded video available (see RewardedVideoAd); the
 * activity calls do nothing. Callbacks are posted on the main looper, as the SDK calls back later.
 */
package com.youappi.ai.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youappi.ai.sdk.ads.RewardedVideoAd;
import com.youappi.ai.sdk.logic.Logger;

public class YouAPPi {
	private static YouAPPi instance;
	private final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();
	private Logger.LogListener logListener;

	private YouAPPi() {
	}

	public static boolean init(Context context, final String accessToken) {
		instance = new YouAPPi();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (instance.logListener != null)
					instance.logListener.log("YouAPPi", "initialized with token " + accessToken);
			}
		});
		return true;
	}

	public static YouAPPi getInstance() {
		return instance;
	}

	public void setLogListener(Logger.LogListener listener) {
		logListener = listener;
	}

	public RewardedVideoAd rewaredVideoAd() {
		return rewardedVideoAd;
	}

	public void onPause(Activity activity) {
	}

	public void onResume(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
