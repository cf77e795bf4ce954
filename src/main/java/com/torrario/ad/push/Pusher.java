/*
 * Schedules and shows a fixed local notification. schedule saves the PushItem as JSON and the
 * interval in preferences, then arms a daily repeating alarm aimed at AdPluginReceiver.
 * doPush(Context) reloads the saved item and shows it. The forms that take no item read the stored
 * JSON, so they do nothing until an item has been scheduled once.
 */
package com.torrario.ad.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.torrario.ad.AdPluginReceiver;
import com.torrario.ad.Constants;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.NotificationUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class Pusher {
    private static final String TAG = "Pusher";
    public static void doPush(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String source = sp.getString(Constants.PREFER_PUSH_ACTION, null);
        if (source != null) {
            try {
                PushItem item = gson.fromJson(source, PushItem.class);
                doPush(context, item);
            } catch (JsonSyntaxException e) {
            }
        }
    }

    public static boolean doPush(Context context, PushItem item) {
        NotificationUtil.showNormalNotification(context, item.cls, item.iconId, item.title, item.text);
        // Returns false even after showing the notification.
        return false;
    }

    /**
     * Reschedules the stored item with a new interval in days.
     */
    public static void schedule(Context context, int interval) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String source = sp.getString(Constants.PREFER_PUSH_ACTION, null);
        if (source != null) {
            try {
                PushItem item = gson.fromJson(source, PushItem.class);
                schedule(context, item, interval);
            } catch (JsonSyntaxException e) {
            }
        }
    }

    public static void schedule(Context context, PushItem item, int interval) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(Constants.PREFER_PUSH_INTERVAL, interval).commit();

        Gson gson = new Gson();
        String source = gson.toJson(item);
        LogUtil.i(TAG, source);
        sp.edit().putString(Constants.PREFER_PUSH_ACTION, source).commit();

        LogUtil.i(TAG, "schedule push:" + interval + " days");

        Intent intent = new Intent(context, AdPluginReceiver.class);
        // This action differs from OpPusher's, so the two alarms stay separate even though they
        // share the receiver and request code 0.
        intent.setAction(Constants.PUSH_ACTION);
        // INTERVAL_DAY is a long, so the product is computed as a long; with interval 3 the first
        // alarm comes three days from now and then once a day.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + interval * AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(context, 0, intent, 0));
    }

}
