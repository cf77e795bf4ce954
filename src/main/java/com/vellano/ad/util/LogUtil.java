/*
 * Wraps android.util.Log behind two switches: debug output appears only when DEBUG is set, and
 * info and error output only while TIP is set. The two-argument forms log under the shared TAG
 * with the caller's tag as a text prefix. The Throwable forms and the ...2 forms pass the caller's
 * tag to Log directly.
 */
package com.vellano.ad.util;

import android.util.Log;

/** 类LogUtil的实现描述：日志输出工具方法 */
public abstract class LogUtil {

  /** 标签 */
  private static final String TAG = "====AdPlugin====";

  /**
   * Public and non-final, so any code can change it at runtime. Debug output is off by default.
   */
  public static boolean DEBUG = false;

  public static boolean TIP = true;

  public static void d(String tag, String text) {
    if (DEBUG)
      Log.d(TAG, tag + ": " + text);
  }

  public static void d(String tag, String msg, Throwable thr) {
    if (DEBUG)
      Log.d(tag, msg, thr);
  }

  public static void d2(String tagName, String info) {
    if (DEBUG)
      Log.d(tagName, info);
  }

  public static void e(String tag, String text) {
    if (TIP)
      Log.e(TAG, tag + ": " + text);
  }

  public static void e(String tag, String msg, Throwable thr) {
    if (TIP)
      Log.e(tag, msg, thr);
  }

  public static void e2(String tagName, String info) {
    if (TIP)
      Log.e(tagName, info);
  }

  public static void i(String msg) {
    if (TIP)
      Log.i(TAG, msg);
  }

  public static void i(String tag, String text) {
    if (TIP)
      Log.i(TAG, tag + ": " + text);
  }

  public static void i(String tag, String msg, Throwable thr) {
    if (TIP)
      Log.i(tag, msg, thr);
  }

  public static void i2(String tagName, String info) {
    if (TIP)
      Log.i(tagName, info);
  }
}
