/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads, the old API): the listener of an ad's
 * load, opening and closing. Every callback does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
