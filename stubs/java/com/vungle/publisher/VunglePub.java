/*
 * Stand-in for the Vungle SDK (com.vungle.publisher), as the ad plugin calls it. init succeeds and
 * makes an ad playable; playAd plays it to the end: onAdStart, onVideoView, then onAdEnd(true, false)
 * with the view completed, and the next ad stays playable. Events are posted on the main looper, as
 * the SDK calls back later. onPause and onResume do nothing.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {
	private static final VunglePub instance = new VunglePub();
	private final AdConfig globalAdConfig = new AdConfig();
	private EventListener listener;
	private boolean playable;

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return instance;
	}

	public boolean init(Context context, String appId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				playable = true;
				if (listener != null)
					listener.onAdPlayableChanged(true);
			}
		});
		return true;
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void setEventListeners(EventListener eventListener) {
		listener = eventListener;
	}

	public boolean isAdPlayable() {
		return playable;
	}

	public void playAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (!playable) {
					listener.onAdUnavailable("no ad is playable yet");
					return;
				}
				listener.onAdStart();
				listener.onVideoView(true, 15000, 15000);
				listener.onAdEnd(true, false);
			}
		});
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
