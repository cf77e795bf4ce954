/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): the content ad's view (see
 * NativeAdView), adding an advertiser line and a logo.
 */
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class NativeContentAdView extends NativeAdView {
	private final TextView advertiser;
	private final ImageView logo;

	public NativeContentAdView(Context context) {
		super(context);
		advertiser = add(new TextView(context));
		logo = add(new ImageView(context));
	}

	public View getAdvertiserView() {
		return advertiser;
	}

	public View getLogoView() {
		return logo;
	}
}
