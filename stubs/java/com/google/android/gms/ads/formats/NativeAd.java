/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): what the native ad formats
 * share, the stand-in's sample text and images (plain colour drawables).
 */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
	private final CharSequence headline;
	private final CharSequence body;
	private final CharSequence callToAction;
	/**
	 * Every ad gets one fixed colour drawable here, unlike the SDK, whose images come from the
	 * loaded ad.
	 */
	private final List<Image> images = Collections.singletonList(new Image(0xff4a90d9));

	NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
		this.headline = headline;
		this.body = body;
		this.callToAction = callToAction;
	}

	public CharSequence getHeadline() {
		return headline;
	}

	public CharSequence getBody() {
		return body;
	}

	public CharSequence getCallToAction() {
		return callToAction;
	}

	public List<Image> getImages() {
		return images;
	}

	public static class Image {
		private final Drawable drawable;

		Image(int color) {
			drawable = new ColorDrawable(color);
		}

		public Drawable getDrawable() {
			return drawable;
		}
	}
}
