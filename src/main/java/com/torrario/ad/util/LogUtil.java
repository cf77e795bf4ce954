/*
 * Wraps android.util.Log behind two global switches: DEBUG gates the d methods, and TIP gates the
 * e and i methods. The plain two-argument forms log under the fixed tag and put the caller's tag
 * in front of the message. The Throwable forms and the forms ending in 2 pass the caller's tag
 * straight through.
 */
package com.torrario.ad.util;

import android.util.Log;

public abstract class LogUtil {
	private static final String TAG = "====AdPlugin====";
	/**
	 * Public and mutable so other code can switch logging at runtime; it is off by default, so
	 * debug output stays silent unless it is set.
	 */
	public static boolean DEBUG = false;
	public static boolean TIP = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			// Example: d("OpStatistic", "x") logs "OpStatistic: x" under the tag ====AdPlugin====.
			Log.d(TAG, new StringBuilder(tag).append(": ").append(msg)
					.toString());
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	public static void d2(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (TIP) {
			Log.e(TAG, new StringBuilder(tag).append(": ").append(msg)
					.toString());
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (TIP) {
			Log.e(tag, msg, tr);
		}
	}

	public static void e2(String tag, String msg) {
		if (TIP) {
			Log.e(tag, msg);
		}
	}

	public static void i(String msg) {
		if (TIP) {
			Log.i(TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (TIP) {
			Log.i(TAG, new StringBuilder(tag).append(": ").append(msg)
					.toString());
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (TIP) {
			Log.i(tag, msg, tr);
		}
	}

	public static void i2(String tag, String msg) {
		if (TIP) {
			Log.i(tag, msg);
		}
	}
}
