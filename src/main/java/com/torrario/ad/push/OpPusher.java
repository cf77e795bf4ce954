/*
 * Shows operational push notifications. schedule stores the OpPush as JSON and arms a repeating
 * alarm aimed at AdPluginReceiver, and doPush(Context) reloads that JSON and runs one push. A push
 * happens only inside the start–end window, where it picks one content item by weight, skips
 * excluded packages and items pushed within the interval, and records the push. Outside the window
 * it cancels the alarm.
 */
package com.torrario.ad.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.torrario.ad.AdPluginReceiver;
import com.torrario.ad.Constants;
import com.torrario.ad.json.op.OpPush;
import com.torrario.ad.json.op.PushContent;
import com.torrario.ad.util.DateTimeUtil;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.NotificationUtil;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class OpPusher {
    private static final String TAG = "OpPusher";

    public static void doPush(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        // Reads the JSON written by schedule; nothing happens if nothing was stored.
        String source = sp.getString(Constants.PREFER_OP_PUSH_ACTION, null);
        if (source != null) {
            doPush(context, gson.fromJson(source, OpPush.class));
        }
    }

    public static boolean doPush(Context context, OpPush op) {
        boolean ret = false; // not be pushed
        try {
            Calendar start = DateTimeUtil.toCalendar(op.start, Constants.DATE_TIME_PATTERN);
            Calendar end = DateTimeUtil.toCalendar(op.end, Constants.DATE_TIME_PATTERN);
            Calendar now = Calendar.getInstance();
            // check if now is in the range, then push, otherwise to cancel the schedule
            if (now.after(start) && now.before(end)) {
                // Null when every item is excluded, recently pushed or weightless; then nothing
                // shows and false is returned.
                PushContent item = selectPushItem(op, context.getPackageName());
                if (item != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getIntent().uri));
                    if (item.getIntent().component != null) {
                        // The component string is used as the target package, which limits which
                        // app can handle the VIEW intent.
                        intent.setPackage(item.getIntent().component);
                    }
                    LogUtil.i(TAG, "Push now:" + item.name);
                    NotificationUtil.showNormalNotificationWithSoundVibrate(
                            context,
                            intent,
                            context.getApplicationInfo().icon,
                            item.name,
                            item.desc,
                            item.audio != 0,
                            item.vibrate != 0);
                    // Writes the history file that ruleByAlreadyPushed checks to hold this item
                    // back for the next interval seconds.
                    PushRuler.recordPush(item.id);
                    ret = true;
                }
            } else {
                LogUtil.i(TAG, "push starttime:" + op.start);
                LogUtil.i(TAG, "push endtime:" + op.end);
                LogUtil.i(TAG, "Push schedule expired now(" + op.start + "~" + op.end + "), cancel it");
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // This intent matches the one built in schedule (same receiver, action and request
                // code 0), which is what lets cancel find and remove that alarm.
                Intent intent = new Intent(context, AdPluginReceiver.class);
                intent.setAction(Constants.OP_PUSH_ACTION);
                am.cancel(PendingIntent.getBroadcast(context,0,intent,0));
            }
        } catch (ParseException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return ret;
    }

    public static boolean schedule(Context context, OpPush op) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        LogUtil.i(TAG, "push starttime:" + op.start);
        LogUtil.i(TAG, "push endtime:" + op.end);
        LogUtil.i(TAG, "push interval:" + op.interval + "(s)");

        Intent intent = new Intent(context, AdPluginReceiver.class);
        intent.setAction(Constants.OP_PUSH_ACTION);
        // The first alarm fires immediately and then repeats every interval seconds, hence the
        // factor of 1000 to get milliseconds.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                op.interval * 1000,
                PendingIntent.getBroadcast(context, 0, intent, 0));
        Gson gson = new Gson();
        String source = gson.toJson(op);
        // Saved so that doPush(Context) can rebuild the op later; commit writes synchronously.
        sp.edit().putString(Constants.PREFER_OP_PUSH_ACTION, source).commit();
        // Returns false in every case.
        return false;
    }

    private static PushContent selectPushItem(OpPush op, String pkgName) {
        PushContent item = null;
        int weightCount = 0;
        List<PushContent> filteredItems = new ArrayList<PushContent>();
        Random r = new Random();
        for (PushContent content : op.contents) {
            if (PushRuler.ruleByExclue(pkgName, content.excludes) || PushRuler.ruleByAlreadyPushed(content.id, op.interval)) {
                continue; // Ignore exclude, ignore already pushed one
            }
            weightCount += content.weight;
            // The list gets one entry per unit of weight, so its size equals weightCount and a
            // uniform index gives weighted odds: weights 2 and 1 give [A, A, B], and A is picked
            // two times in three.
            for(int j = 0; j < content.weight; j++) {
                filteredItems.add(content);
            }
        }
        if (weightCount != 0) {
            item = filteredItems.get(r.nextInt(weightCount));
        }
        return item;
    }
}
