/*
 * Stand-in for Umeng's online-config service (OnlineConfigAgent): the app's online parameters as
 * its Umeng console holds them, read from a JSON data file instead of fetched from Umeng.
 * Settings (system properties): "umeng.online.params", the data file (default
 * stubs/data/umeng/online_params.json); "op.port", the port of the op server on 127.0.0.1 that
 * "${op.port}" in the file stands for (default 8917).
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

public class OnlineConfigAgent {
	private static final String TAG = "OnlineConfigAgent";
	private static final String PREFS = "umeng_online_config";
	private static final OnlineConfigAgent sInstance = new OnlineConfigAgent();

	public static OnlineConfigAgent getInstance() {
		return sInstance;
	}

	/** Fetches the params (here: reads the data file) and keeps them in the app's prefs. */
	public void updateOnlineConfig(Context context) {
		try {
			String text = new String(Files.readAllBytes(Paths.get(
					System.getProperty("umeng.online.params", "stubs/data/umeng/online_params.json"))), StandardCharsets.UTF_8);
			JSONObject params = new JSONObject(text.replace("${op.port}", System.getProperty("op.port", "8917")));
			SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
			for (Iterator<String> keys = params.keys(); keys.hasNext();) {
				String key = keys.next();
				editor.putString(key, params.get(key).toString());
			}
			editor.commit();
		} catch (IOException | JSONException e) {
			Log.w(TAG, "online params not updated: " + e);
		}
	}

	/** The param as last fetched; "" when the console holds none. */
	public String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
