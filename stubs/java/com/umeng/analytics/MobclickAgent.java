/* Stand-in for Umeng analytics (no Umeng service here): each event is logged under tag "Umeng". */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.i("Umeng", "onEvent " + eventId + " " + values);
	}
}
