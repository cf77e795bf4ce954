package com.torrario.sdk.ads.model;

/** The ad an AdListener call is about; type is "video" or "gift". */
public class AdBase {
	public String type;

	public AdBase(String type) {
		this.type = type;
	}
}
