/*
 * Schedules and fires operation push notifications. schedule saves the campaign as JSON in default
 * shared preferences and sets a repeating wake-up alarm at the campaign interval; doPush(Context)
 * reloads that JSON and passes it to doPush(Context, OpPush). That method checks the start and end
 * window, picks one eligible content by weight, shows a notification and records the push with
 * PushRuler, or cancels the alarm once outside the window. PushRuler's history files and exclude
 * lists decide which contents stay eligible.
 */
package com.vellano.ad.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.vellano.ad.AdPluginReceiver;
import com.vellano.ad.json.op.OpPush;
import com.vellano.ad.json.op.PushContent;
import com.vellano.ad.util.DateTimeUtil;
import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.NotificationUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * the push of operation
 */
public class OpPusher {
    private static final String TAG="OpPusher";
    public static void doPush(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson=new Gson();
        // Same key that schedule writes; null means nothing was scheduled, so the call does
        // nothing.
        String json=sp.getString("com.cosplay.OP_PUSH_ACTION",null);
        if(json!=null){
            OpPush push=gson.fromJson(json,OpPush.class);
            doPush(context,push);
        }
    }

    public static boolean doPush(Context context,OpPush push){
        boolean doPushed=false;

        try {
            // Both bounds use the pattern MM/dd/yyyy HH:mm; a ParseException is caught below and
            // only logged, so no notification is shown and the alarm keeps running.
            Calendar startTime=DateTimeUtil.toCalendar(push.start,"MM/dd/yyyy HH:mm");
            Calendar endTime=DateTimeUtil.toCalendar(push.end,"MM/dd/yyyy HH:mm");
            Calendar now=Calendar.getInstance();
            // Open interval: outside it, including before the start time, the else branch runs and
            // cancels the alarm.
            if(now.after(startTime)&&now.before(endTime)){
                PushContent content=selectPushItem(push,context.getPackageName());
                if(content!=null){
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(content.getIntent().uri));
                    // component only restricts which package may handle the view intent.
                    if(content.getIntent().component!=null){
                        intent.setPackage(content.getIntent().component);
                    }
                    LogUtil.i(TAG,"Push now:"+content.name);
                    NotificationUtil.showNormalNotificationWithSoundVibrate(context,
                            intent,context.getApplicationInfo().icon,
                            content.name,content.desc,
                            content.audio!=0,
                            content.vibrate!=0);
                    doPushed=true;
                    // Recorded after showing, so ruleByAlreadyPushed skips this content for the
                    // next interval seconds.
                    PushRuler.recordPush(content.id);
                }
            }else{
                LogUtil.i(TAG,"push starttime:"+push.start);
                LogUtil.i(TAG, "push endtime:" + push.end);
                LogUtil.i(TAG,"Push schedule expired now("+
                        push.start+"~"+push.end+"), cancel it");
                AlarmManager am= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent=new Intent(context, AdPluginReceiver.class);
                intent.setAction("com.cosplay.OP_PUSH_ACTION");
                // Same receiver, action and request code 0 as in schedule, so this PendingIntent
                // matches the scheduled one and cancel removes that alarm.
                PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,0);
                am.cancel(pendingIntent);
            }
        } catch (ParseException e) {
            LogUtil.e(TAG,e.getMessage());
        }
        return doPushed;
    }

    public static boolean schedule(Context context,OpPush push){
        AlarmManager am= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        LogUtil.i(TAG,"push starttime:"+push.start);
        LogUtil.i(TAG, "push endtime:" + push.end);
        LogUtil.i(TAG, "push interval:" + push.interval + "(s)");
        Intent intent=new Intent(context, AdPluginReceiver.class);
        intent.setAction("com.cosplay.OP_PUSH_ACTION");
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,0);
        // Fires at once, then every interval seconds; interval*1000 is computed in int before
        // widening, so intervals above 2147483 seconds overflow.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),push.interval*1000,pendingIntent);

        Gson gson=new Gson();
        String json=gson.toJson(push);
        sp.edit().putString("com.cosplay.OP_PUSH_ACTION",json).commit();

        // Returns false in every case.
        return false;
    }

    /**
     * Each eligible content is added weight times, so a uniform index picks contents in proportion
     * to weight: weights 1 and 3 give the list A,B,B,B and B wins three draws in four. Returns
     * null when nothing is eligible or all eligible weights are 0.
     */
    private static PushContent selectPushItem(OpPush push,String packageName){
        int weight=0;
        List<PushContent> validList=new ArrayList<PushContent>();
        for (PushContent content:push.contents){
            boolean isExclude=PushRuler.ruleByExclue(packageName,content.excludes);
            // Short-circuits so the history directory is only scanned for contents that are not
            // excluded.
            boolean alreadyPushed=!isExclude&&PushRuler.ruleByAlreadyPushed(content.id,push.interval);
            if(!(isExclude||alreadyPushed)){
                weight+=content.weight;
                for(int i=0;i<content.weight;i++){
                    validList.add(content);
                }
            }
        }
        if(weight==0){
            return null;
        }
        else{
            Random random = new Random();
            int index=random.nextInt(weight);
            return validList.get(index);
        }
    }
}
