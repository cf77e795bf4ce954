/*
 * Static Android logging wrappers that write only while DEBUG is true. The one-argument i and the
 * two-argument d, e and i log under the fixed tag, the latter with the caller's tag prefixed to
 * the message; the Throwable forms and d2, e2 and i2 pass the caller's tag straight to Log.
 */
package com.lanvario.social.util;

import android.util.Log;

public abstract class LogUtil {
	/**
	 * Public and mutable, so setting it false silences every wrapper at run time.
	 */
	public static boolean DEBUG=true;
	private static final String TAG="go.play";
	
	public static void d(String tag, String msg){
		if(DEBUG)Log.d(TAG, tag+": "+msg);
	}
	

	public static void d(String tag, String msg, Throwable t) {
		if(DEBUG)Log.d(tag, msg,t);
	}
	
	public static void d2(String tag, String msg){
		if(DEBUG)Log.d(tag, msg);
	}
	
	public static void e(String tag, String msg){
		if(DEBUG)Log.e(TAG, tag+": "+msg);
	}
	
	public static void e(String tag, String msg, Throwable t) {
		if(DEBUG)Log.e(tag, msg,t);
	}
	
	public static void e2(String tag, String msg){
		if(DEBUG)Log.e(tag, msg);
	}
	
	public static void i(String msg) {
		if(DEBUG)Log.i(TAG, msg);
	}
	
	public static void i(String tag, String msg) {
		if(DEBUG)Log.i(TAG, tag+": "+msg);
	}
	
	public static void i(String tag, String msg, Throwable t) {
		if(DEBUG)Log.i(tag, msg, t);
	}
	
	public static void i2(String tag, String msg) {
		if(DEBUG)Log.i(tag, msg);
	}

}
