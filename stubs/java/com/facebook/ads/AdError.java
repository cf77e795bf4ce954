/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the error a failed load reports. The
 * stand-in's loads do not fail, so nothing here creates one.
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
