package com.torrario.sdk.data;

import android.text.TextUtils;
import android.util.Log;

/**
 * The SDK's event statistics: task events are logged.
 */
public class DataAgent {
	private static final String TAG = "DataAgent";

	/**
	 * A task event: the entry (TaskStatistics.toEnterTypeCode), state and action codes, the tasks,
	 * the target and the task type code.
	 */
	public static void trackTaskEvent(String enter, String state, String action, String[] ids, String target, String type) {
		Log.i(TAG, "task event enter:" + enter + " state:" + state + " action:" + action + " ids:"
				+ (ids == null ? "" : TextUtils.join(",", ids)) + " target:" + target + " type:" + type);
	}
}
