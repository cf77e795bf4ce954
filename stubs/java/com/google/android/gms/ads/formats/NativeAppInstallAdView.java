/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): the app install ad's view (see
 * NativeAdView), adding an icon and a rating bar.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

public class NativeAppInstallAdView extends NativeAdView {
	private final ImageView icon;
	private final RatingBar starRating;

	public NativeAppInstallAdView(Context context) {
		super(context);
		icon = add(new ImageView(context));
		starRating = add(new RatingBar(context));
	}

	public View getIconView() {
		return icon;
	}

	public View getStarRatingView() {
		return starRating;
	}
}
