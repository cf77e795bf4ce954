/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the error a failed load reports. Only
 * the interstitial's loads fail, when a test asks (InterstitialAd.failLoads).
 */
package com.facebook.ads;

public class AdError {
	private final int code;
	private final String message;

	public AdError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorMessage() {
		return message;
	}
}
