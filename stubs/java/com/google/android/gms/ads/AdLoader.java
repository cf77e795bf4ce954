/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the native (advanced) ad loader.
 * loadAd delivers one sample ad of the first format asked for (app install, else content), posted
 * on the main looper; with no format asked for, the load fails with code 0.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
	private final Builder builder;

	private AdLoader(Builder builder) {
		this.builder = builder;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (builder.installListener != null)
					builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd());
				else if (builder.contentListener != null)
					builder.contentListener.onContentAdLoaded(new NativeContentAd());
				else if (builder.adListener != null)
					builder.adListener.onAdFailedToLoad(0);
			}
		});
	}

	public static class Builder {
		private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
		private NativeContentAd.OnContentAdLoadedListener contentListener;
		private AdListener adListener;

		public Builder(Context context, String adUnitId) {
		}

		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
			installListener = listener;
			return this;
		}

		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
			contentListener = listener;
			return this;
		}

		public Builder withAdListener(AdListener listener) {
			adListener = listener;
			return this;
		}

		public AdLoader build() {
			return new AdLoader(this);
		}
	}
}
