/*
 * Builds and posts status-bar notifications whose click launches an activity. Every public
 * overload funnels into the ten-argument showNotification, which sets ticker, sound, vibration,
 * the ongoing flag, the click PendingIntent, title and content, then posts under an id. The other
 * overloads only fill in defaults, build the Intent from a class or class name, or resolve string
 * resource ids. Unless an id is passed, MAIN_ID is used, so a later call replaces the notification
 * an earlier one posted.
 */
package com.torrario.ad.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationUtil {
	/**
	 * Default id; cancelNotification(Context) removes only the notification posted under this id.
	 */
	public static final int MAIN_ID = 0;

	public static void cancelNotification(Context context) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(MAIN_ID);
	}

	public static void cancelNotification(Context context, int id) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
	}

	public static void showNormalNotification(Context context,
			Intent intent, int icon, CharSequence title, CharSequence content) {
		
		// Normal notifications are not ongoing, play no sound or vibration, and use the title as
		// ticker text.
		showNotification(context, MAIN_ID, intent, icon, title, content, false, false, false, title);
	}

	public static void showNormalNotification(Context context, Class<?> cls,
			int icon, CharSequence title, CharSequence content) {
		// Goes through the Class-based chain with isOngoing false, unlike the Class-based
		// showNotification overloads, which pass true.
		showNotification(context, cls, icon, title, content, false, title);
	}
	
	public static void showNormalNotification(Context context, String clsName, 
			int icon, CharSequence title, CharSequence content) {
		Intent intent = new Intent();
		// The class name is resolved within the context's own package.
		intent.setClassName(context, clsName);
		showNotification(context, MAIN_ID, intent, icon, title, content, false, false, false, title);
	}
	
	public static void showNormalNotificationWithSoundVibrate(
			Context context, Intent intent, int icon, CharSequence title,
			CharSequence content, boolean isSound, boolean isVibrate) {

		showNotification(context, MAIN_ID, intent, icon, title, content, isSound, isVibrate, false, title);
	}

	public static void showNotification(Context context, int id,
			Intent intent, int icon, CharSequence title, CharSequence content,
			boolean isSound, boolean isVibrate, boolean isOngoing,
			CharSequence ticker) {
		
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();
		// The icon, the ticker text and the current time as the post time are all set through the
		// constructor.
		Notification notification = new Notification(icon, ticker, when);

		if (isOngoing) {
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}
		
		if (isVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		
		if (isSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		
		// setFlags replaces any flags the caller put on the intent. NEW_TASK lets the activity
		// start from a non-activity context, and CLEAR_TOP brings an existing instance of the
		// target to the top instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The click opens the intent; title and content are what the notification shows.
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, content);

		// Posting again with an id that is already shown updates that notification in place.
		nm.notify(id, notification);
	}
	
	public static void showNotification(Context context, int id, 
			Class<?> cls, int icon, CharSequence title, CharSequence content, 
			boolean isOngoing, CharSequence ticker) {
		
		Intent intent = new Intent(context, cls);

		showNotification(context, id, intent, icon, title, content, false, false, isOngoing, ticker);
	}

	public static void showNotification(Context context, Class<?> cls,
			int icon, int title, int content) {

		// title and content here are string resource ids, resolved through context.getString
		// before delegating.
		showNotification(context, cls, icon, context.getString(title),
				context.getString(content));
	}

	public static void showNotification(Context context, Class<?> cls,
			int icon, CharSequence title, CharSequence content) {
		
		// Class-based notifications default to ongoing, so FLAG_ONGOING_EVENT keeps the user from
		// swiping them away.
		showNotification(context, cls, icon, title, content, true, title);
	}

	public static void showNotification(Context context, Class<?> cls,
			int icon, CharSequence title, CharSequence content,
			boolean isOngoing, CharSequence ticker) {

		showNotification(context, MAIN_ID, cls, icon, title, content, isOngoing, ticker);
	}
	
	public static void showNotificationWithoutTicker(Context context, Class<?> cls,
			int icon, int title, int content) {

		showNotificationWithoutTicker(context, cls, icon, context.getString(title),
				context.getString(content));
	}

	public static void showNotificationWithoutTicker(Context context, Class<?> cls,
			int icon, CharSequence title, CharSequence content) {
		
		// A null ticker means no ticker text appears when the notification is posted; it is still
		// ongoing.
		showNotification(context, cls, icon, title, content, true, null);
	}
}
