package com.torrario.sdk;

import com.torrario.sdk.ads.model.AdBase;

/** What SDKAgent reports about the ads it shows. */
public interface AdListener {
	void onRewarded(AdBase adBase);

	void onAdNoFound(AdBase adBase);

	void onAdLoadSucceeded(AdBase adBase);

	void onAdError(AdBase adBase, String msg, Exception e);

	void onAdClosed(AdBase adBase);

	void onAdClicked(AdBase adBase);
}
