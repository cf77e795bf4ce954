/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): a native ad. loadAd reports it loaded
 * through the listener, posted on the main looper as the SDK calls back later; a destroyed ad
 * reports nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
	public enum MediaCacheFlag {
		ALL
	}

	private AdListener listener;
	private boolean destroyed;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(MediaCacheFlag flag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onAdLoaded(NativeAd.this);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
