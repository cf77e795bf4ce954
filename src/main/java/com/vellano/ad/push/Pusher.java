/*
 * Stores a single push item as JSON in default shared preferences and shows it as a notification
 * from a repeating alarm. schedule(Context, PushItem, int) saves the item and interval, then sets
 * the alarm; schedule(Context, int) reschedules from the stored item, and doPush(Context) reloads
 * the item to show it. Stored JSON that fails to parse is skipped without error in both loaders.
 */
package com.vellano.ad.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vellano.ad.AdPluginReceiver;
import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.NotificationUtil;

public class Pusher {
    private static final String TAG="Pusher";
    public static void doPush(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson=new Gson();
        String json=sp.getString("com.cosplay.PUSH_ACTION",null);
        if(json!=null){
            try{
                PushItem item=gson.fromJson(json,PushItem.class);
                doPush(context,item);
            }catch (JsonSyntaxException ex){
                //malformed stored push item is ignored
            }
        }
    }

    public static boolean doPush(Context context,PushItem item){
        NotificationUtil.showNormalNotification(context,
                item.cls, item.iconId,item.title,item.text);

        // Returns false in every case; the result carries no outcome.
        return false;
    }

    public static void schedule(Context context,int interval){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson=new Gson();
        String json=sp.getString("com.cosplay.PUSH_ACTION",null);
        if(json!=null){
            try{
                PushItem item=gson.fromJson(json,PushItem.class);
                schedule(context,item,interval);
            }catch (JsonSyntaxException ex){
                //malformed stored push item is ignored
            }
        }

    }

    public static void schedule(Context context,PushItem item,int interval){
        AlarmManager am= (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the values are stored before the alarm is set.
        sp.edit().putInt("push.interval",interval).commit();
        Gson gson=new Gson();
        String json=gson.toJson(item);
        LogUtil.i(TAG,json);
        sp.edit().putString("com.cosplay.PUSH_ACTION",json).commit();
        LogUtil.i(TAG,"schedule push:"+interval+" days");
        Intent intent=new Intent(context, AdPluginReceiver.class);
        intent.setAction("com.cosplay.PUSH_ACTION");
        // Same action and request code 0 on every call, so the new PendingIntent matches any
        // earlier one and setRepeating replaces that alarm instead of adding another.
        PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,0);
        //next time
        long next=System.currentTimeMillis()+interval*AlarmManager.INTERVAL_DAY;
        // First fire is interval days from now, then it repeats once a day rather than every
        // interval days; interval 3 fires on day 3, 4, 5 and so on. INTERVAL_DAY is a long, so the
        // product does not overflow int.
        am.setRepeating(AlarmManager.RTC_WAKEUP, next ,AlarmManager.INTERVAL_DAY,pendingIntent);
    }
}
