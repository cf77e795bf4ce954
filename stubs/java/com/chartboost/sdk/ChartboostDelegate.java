/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk): the delegate that hears of interstitials.
 * Every callback does nothing unless overridden.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
	public void didClickInterstitial(String location) {
	}

	public void didDismissInterstitial(String location) {
	}

	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	}
}
