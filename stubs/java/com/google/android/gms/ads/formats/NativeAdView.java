/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): what the two native ad views
 * share. A plain FrameLayout holding, in a column, the asset views its getters hand out; the caller
 * fills them from the ad and then passes the ad to setNativeAd.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

abstract class NativeAdView extends FrameLayout {
	private final LinearLayout column;
	private final TextView headline;
	private final TextView body;
	private final Button callToAction;
	private final ImageView image;
	private NativeAd nativeAd;

	NativeAdView(Context context) {
		super(context);
		column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		addView(column);
		headline = add(new TextView(context));
		body = add(new TextView(context));
		image = add(new ImageView(context));
		callToAction = add(new Button(context));
	}

	<T extends View> T add(T view) {
		column.addView(view);
		return view;
	}

	public View getHeadlineView() {
		return headline;
	}

	public View getBodyView() {
		return body;
	}

	public View getCallToActionView() {
		return callToAction;
	}

	public View getImageView() {
		return image;
	}

	public void setNativeAd(NativeAd ad) {
		nativeAd = ad;
	}
}
