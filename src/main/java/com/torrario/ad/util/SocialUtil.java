package com.torrario.ad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torrario.ad.Constants;

/**
 * Market pages and sharing.
 */
public abstract class SocialUtil {
	private static final String TAG = "SocialUtil";

	/**
	 * Opens this app's own page (rate).
	 */
	public static void viewInMarket(Activity activity, int market) {
		viewInMarket(activity, activity.getPackageName(), market);
	}

	public static void viewInMarket(Context context, String pkg, int market) {
		viewInMarket(context, pkg, market, null);
	}

	/**
	 * Opens the page of pkg in the market (Constants.GOOGLE_MARKET or AMAZON_MARKET); component,
	 * if given, is the package that must handle it.
	 */
	public static void viewInMarket(Context context, String pkg, int market, String component) {
		String prefix = market == Constants.AMAZON_MARKET ? Constants.AMAZON_MARKET_PREFIX : Constants.GOOGLE_MARKET_PREFIX;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + pkg));
		if (component != null) {
			intent.setPackage(component);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e(TAG, "no market for " + intent.getData());
		}
	}

	public static void share(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, null));
	}
}
