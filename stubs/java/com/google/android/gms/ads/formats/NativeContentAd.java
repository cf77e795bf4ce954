/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): a sample content ad, with an
 * advertiser and a logo.
 */
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {
	private final Image logo = new Image(0xfffb8c00);

	public NativeContentAd() {
		super("Sample content", "A sample content ad.", "Open");
	}

	public CharSequence getAdvertiser() {
		return "Sample advertiser";
	}

	public Image getLogo() {
		return logo;
	}

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
