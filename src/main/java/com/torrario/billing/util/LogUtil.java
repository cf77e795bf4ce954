package com.torrario.billing.util;

import android.util.Log;

/**
 * Billing's log: d is gated by DEBUG; e and i always log. All log under the plugin's tag with the
 * caller's tag as a prefix.
 */
public abstract class LogUtil {
    public static boolean DEBUG = true;
    private static final String TAG = "BillingPlugin";

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(TAG, tag + ": " + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
