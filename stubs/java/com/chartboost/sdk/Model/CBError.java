/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk.Model): the error type of a failed
 * interstitial. The stand-in's interstitials do not fail, so it has no values.
 */
package com.chartboost.sdk.Model;

public class CBError {
	public enum CBImpressionError {
	}
}
