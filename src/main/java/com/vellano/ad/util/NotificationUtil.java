/*
 * Builds and posts status-bar notifications that open an activity when tapped. Every overload
 * funnels into the showNotification that takes an explicit id and Intent. The convenience
 * overloads fill in defaults: each posts under MAIN_ID, sound and vibration stay off unless the
 * ...WithSoundVibrate variant is used, and the ticker is the title unless one is given. Because
 * they share MAIN_ID, each new notification from them replaces the previous one.
 */
package com.vellano.ad.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** 类NotificationUtil的实现描述：通知栏工具方法 */
@SuppressWarnings("deprecation") 
public class NotificationUtil {

  public static final int MAIN_ID = 0;

  /**
   * Cancels only the MAIN_ID notification. Notifications posted with another id through the full
   * showNotification need the id overload.
   */
  public static void cancelNotification(Context context) {
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(MAIN_ID);
  }

  public static void cancelNotification(Context context, int id) {
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancel(id);
  }

  /**
   * Class-based, not ongoing, with the title as ticker. It reaches MAIN_ID through the Class
   * overload chain.
   */
  public static void showNormalNotification(Context context, Class<?> clazz,
      int iconId, CharSequence title, CharSequence text) {
    showNotification(context, clazz, iconId, title, text, false, title);
  }

  public static void showNormalNotification(Context context, Intent intent,
      int iconId, CharSequence title, CharSequence text) {
    showNotification(context, MAIN_ID, intent, iconId, title, text, false,
        false, false, title);
  }

  /**
   * setClassName(Context, String) resolves className within this context's own package, so it must
   * name an activity of the calling app.
   */
  public static void showNormalNotification(Context context, String className,
      int iconId, CharSequence title, CharSequence text) {
    Intent intent = new Intent();
    intent.setClassName(context, className);
    showNotification(context, MAIN_ID, intent, iconId, title, text, false,
        false, false, title);
  }

  public static void showNormalNotificationWithSoundVibrate(Context context,
      Intent intent, int iconId, CharSequence title, CharSequence text,
      boolean soundOn, boolean vibrateOn) {
    showNotification(context, MAIN_ID, intent, iconId, title, text, soundOn,
        vibrateOn, false, title);
  }

  /**
   * The only overload that actually posts. The caller's Intent object is changed in place by
   * setFlags, so it comes back with its flags replaced.
   */
  public static void showNotification(Context context, int id, Intent intent,
      int iconId, CharSequence title, CharSequence text, boolean soundOn,
      boolean vibrateOn, boolean ongoing, CharSequence ticker) {
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);

    long startTime = System.currentTimeMillis();

    // Set the icon, scrolling text and timestamp
    Notification notification = new Notification(iconId, ticker, startTime);
    if (ongoing)
      notification.flags |= Notification.FLAG_ONGOING_EVENT;
    if (vibrateOn)
      notification.defaults |= Notification.DEFAULT_VIBRATE;
    if (soundOn)
      notification.defaults |= Notification.DEFAULT_SOUND;

    // setFlags overwrites any flags the caller set. NEW_TASK lets the activity start from the
    // notification, and CLEAR_TOP removes activities stacked above an existing instance of it.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // The request code is always 0 and FLAG_UPDATE_CURRENT is used. For intents equal under
    // filterEquals, the existing PendingIntent is therefore reused with its extras replaced by
    // this intent's.
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
    notification.contentIntent = contentIntent;
    // Title and text go only into extras, because the constructor used above sets just the icon,
    // ticker and time.
    notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
    notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);

    // Send the notification.
    notificationManager.notify(id, notification);
  }

  /**
   * Unlike showNormalNotification with a Class, this shorthand passes ongoing as true. The
   * notification gets FLAG_ONGOING_EVENT, so the user cannot swipe it away.
   */
  public static void showNotification(Context context, Class<?> clazz,
      int iconId, CharSequence title, CharSequence text) {
    showNotification(context, clazz, iconId, title, text, true, title);
  }

  /**
   * 显示通知栏
   * 
   * @param context 上下文
   * @param id 通知栏ID（未使用，始终以MAIN_ID显示）
   * @param clazz 启动的类
   * @param iconId 显示的图标
   * @param title 通知栏标题
   * @param text 通知栏内容
   * @param ongoing 是否常驻通知栏
   * @param ticker 滚动提示文字
   */
  public static void showNotification(Context context, int id, Class<?> clazz,
      int iconId, CharSequence title, CharSequence text, boolean ongoing,
      CharSequence ticker) {
    // Sound and vibration are fixed off on this path, so every Class-based overload posts
    // silently.
    Intent intent = new Intent(context, clazz);
    showNotification(context, MAIN_ID, intent, iconId, title, text,
        false, false, ongoing, ticker);
  }

  public static void showNotification(Context context, Class<?> clazz,
      int iconId, int resTitle, int resText) {
    // The string resources are resolved before delegating. getString throws
    // Resources.NotFoundException for an unknown id.
    showNotification(context, clazz, iconId,
        context.getString(resTitle), context.getString(resText));
  }

  public static void showNotification(Context context, Class<?> clazz,
      int iconId, CharSequence title, CharSequence text,
      boolean ongoing, CharSequence ticker) {
    showNotification(context, MAIN_ID, clazz, iconId, title, text, ongoing,
        ticker);
  }

  // 不会有声音和振动
  public static void showNotificationWithoutTicker(Context context,
      Class<?> clazz, int iconId, CharSequence title,
      CharSequence text) {
    // A null ticker means no scrolling text is shown. The notification is still ongoing.
    showNotification(context, clazz, iconId, title, text, true,
        null);
  }

  public static void showNotificationWithoutTicker(Context context,
      Class<?> clazz, int iconId, int resTitle, int resText) {
    showNotificationWithoutTicker(context, clazz, iconId,
        context.getString(resTitle), context.getString(resText));
  }

}
