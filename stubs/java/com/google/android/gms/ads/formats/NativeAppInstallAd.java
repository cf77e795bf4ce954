/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): a sample app install ad, with
 * an icon and a star rating.
 */
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {
	private final Image icon = new Image(0xff43a047);

	public NativeAppInstallAd() {
		super("Sample app", "A sample app install ad.", "Install");
	}

	public Image getIcon() {
		return icon;
	}

	public Double getStarRating() {
		return 4.0;
	}

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
