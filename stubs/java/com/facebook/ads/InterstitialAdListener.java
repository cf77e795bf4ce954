/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the interstitial's listener, which also
 * hears when the ad is shown and closed.
 */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDisplayed(Ad ad);

	void onInterstitialDismissed(Ad ad);
}
