/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): what the banner and the native express
 * view share. A plain empty FrameLayout of the ad size; loadAd reports it loaded through the
 * listener, posted on the main looper as the SDK calls back later. A destroyed view reports nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

abstract class BaseAdView extends FrameLayout {
	private AdListener listener;
	private boolean destroyed;

	BaseAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		if (size.width > 0)
			setMinimumWidth((int) (size.width * density));
		if (size.height > 0)
			setMinimumHeight((int) (size.height * density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
