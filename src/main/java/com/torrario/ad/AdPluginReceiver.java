/*
 * Handles plugin broadcasts by branching on the intent action. For the push action, it counts
 * whole days since the last recorded open and either reschedules or pushes at once. The op push
 * action goes to OpPusher. A package-added broadcast reports an install when that package was
 * clicked within the last 30 minutes. Any other broadcast is treated as a connectivity change, and
 * it refreshes the online config when a network is connected.
 */
package com.torrario.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.torrario.ad.push.OpPusher;
import com.torrario.ad.push.Pusher;
import com.torrario.ad.stat.OpStatistic;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.PhoneUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;

import java.util.Map;

public class AdPluginReceiver extends BroadcastReceiver {
    private static final String TAG = "AdPluginReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG, "received action:" + intent.getAction());
        // A broadcast can start the process before any other app code has run, so the cache dir is
        // set up here when it is still null.
        if (ResourceUtil.sCacheDir == null) {
            ResourceUtil.initCacheDir(context);
        }

        if (Constants.PUSH_ACTION.equals(intent.getAction())) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // With no recorded open the default of 0 makes the elapsed days huge, so a push goes
            // out at once; the interval defaults to 1 day.
            long lastOpen = sp.getLong(Constants.PREFER_LAST_OPEN, 0);
            int interval = sp.getInt(Constants.PREFER_PUSH_INTERVAL, 1);
            long now = System.currentTimeMillis();
            // Integer division truncates: 30 hours since the last open gives 1 day, and 20 hours
            // gives 0.
            int daysFromLastOpen = (int) ((now - lastOpen) / Constants.ONE_DAY);

            // With an interval of 3 and 1 day passed, rest is 2 and goes to Pusher.schedule; at 3
            // or more days the push happens now.
            if (daysFromLastOpen < interval) {
                int rest = interval - daysFromLastOpen;
                Pusher.schedule(context, rest);
                LogUtil.i(TAG, "schedule again, daysFromLastOpen:" + daysFromLastOpen);
            } else {
                Pusher.doPush(context);
                LogUtil.i(TAG, "start push, daysFromLastOpen:" + daysFromLastOpen);
            }
        }else if(Constants.OP_PUSH_ACTION.equals(intent.getAction())){
            OpPusher.doPush(context);
        }else if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())){
            SharedPreferences sp = context.getSharedPreferences(Constants.PREFER_INTERSTIAL_CLICK, Context.MODE_PRIVATE);
            Map<String, ?> map = sp.getAll();
            // The data string looks like "package:com.example.game", so s[1] is the package name.
            String[] s = intent.getDataString().split(":");
            String pkg = s[1];
            // Runs for every added package, before the click check.
            PhoneUtil.updateNewApp(pkg);
           if(map.containsKey(pkg)){
               // Entries in the click file map a package name to its click time in milliseconds,
               // read as a Long.
               long afterClicked = System.currentTimeMillis() - (Long) map.get(pkg);
               // 1800000 ms is 30 minutes: an install 10 minutes (600000 ms) after the click is
               // reported, but one 31 minutes after is not.
               if(afterClicked <= 1800000L){
                   UmengParamUtils.initPluginConfig(context);
                   new OpStatistic().onStat(UmengParamUtils.getPublishedMarket(), Constants.STAT_INSTALL, pkg, context.getPackageName());
                   LogUtil.i(TAG, "onInstall event is triggered, after click:" + afterClicked);
               }
           }
        }
        else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            LogUtil.i(TAG, "netWork has lost");
        } else {
            // getActiveNetworkInfo returns null when no network is active; the exception from
            // info.toString() is caught and its message logged.
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                LogUtil.i(TAG, info.toString() + " {isConnected = " + info.isConnected() + "}");
                // The online config is refreshed only while the active network is connected.
                if (info.isConnected()) {
                    UmengParamUtils.updateUmengOnlineConfig(context);
                }
                
            } catch (Exception e) {
                LogUtil.i(TAG, e.getMessage());
            }
        }
    }
}
