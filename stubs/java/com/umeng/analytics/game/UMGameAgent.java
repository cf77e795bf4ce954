/* Stand-in for Umeng game analytics (no Umeng service here): each call is logged under tag "Umeng". */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	/**
	 * Arguments only go into the log line; unlike the real agent, nothing is recorded or sent.
	 */
	static void log(String event) {
		Log.i("Umeng", event);
	}

	public static void setDebugMode(boolean debug) { log("setDebugMode " + debug); }
	public static void init(Context context) { log("init " + context.getPackageName()); }
	public static void onResume(Context context) { log("onResume"); }
	public static void onPause(Context context) { log("onPause"); }
	public static void startLevel(String level) { log("startLevel " + level); }
	public static void finishLevel(String level) { log("finishLevel " + level); }
	public static void failLevel(String level) { log("failLevel " + level); }
	public static void use(String item, int amount, double price) { log("use " + item + " " + amount + " " + price); }
	public static void pay(double money, double coin, int source) { log("pay " + money + " " + coin + " " + source); }
}
