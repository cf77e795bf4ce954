/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the banner, a plain empty FrameLayout
 * of the size's height. loadAd reports it loaded through the listener, posted on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
	private AdListener listener;
	private boolean destroyed;

	public AdView(Context context, String placementId, AdSize size) {
		super(context);
		setMinimumHeight((int) (size.height * context.getResources().getDisplayMetrics().density));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null)
					listener.onAdLoaded(AdView.this);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
