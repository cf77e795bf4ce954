/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the interstitial. loadAd reports it
 * loaded; show, once loaded, reports it displayed and then dismissed, and it must be loaded again.
 * Callbacks are posted on the main looper, as the SDK calls back later; a destroyed ad reports
 * nothing. Tests may set failLoads: that many next loads report an error (no fill) instead.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private InterstitialAdListener listener;
	private boolean loaded;
	private boolean destroyed;
	public static int failLoads;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (destroyed)
					return;
				if (failLoads > 0) {
					failLoads--;
					if (listener != null)
						listener.onError(InterstitialAd.this, new AdError(1001, "No fill"));
					return;
				}
				loaded = true;
				if (listener != null)
					listener.onAdLoaded(InterstitialAd.this);
			}
		});
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded || destroyed)
			return;
		loaded = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				listener.onInterstitialDisplayed(InterstitialAd.this);
				listener.onInterstitialDismissed(InterstitialAd.this);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
