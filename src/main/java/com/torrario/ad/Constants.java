/*
 * Holds the action names, preference keys, default values, platform ids, URLs and stat names that
 * the ad plugin shares. As interface fields they are implicitly public, static and final, and
 * javac inlines the constant values into callers. AdPluginReceiver matches the push actions and
 * reads the preference keys here, so a changed value must still match whatever scheduled the alarm
 * or wrote the stored data.
 */
package com.torrario.ad;

public interface Constants {

    boolean DEBUG = false;
    /**
     * Action that AdPluginReceiver matches to decide between pushing and rescheduling.
     */
    String PUSH_ACTION = "com.cosplay.PUSH_ACTION";
    String OP_PUSH_ACTION = "com.cosplay.OP_PUSH_ACTION";


    /**
     * Month, day and four-digit year, then hours in 24-hour form and minutes.
     */
    String DATE_TIME_PATTERN = "MM/dd/yyyy HH:mm";

    String OP_INTENT_DOWN = "down";
    int ALPHA_QUIT_UI = 208;

    /** umeng appkey */
    String UMENG_APPKEY = "UMENG_APPKEY";


    /**
     * plugin config
     */

    // default on/off flag
    int DEFAULT_BANNER_ON = 0;
    /**
     * These default flags all hold 0, the same value as SWITCH_OFF, whether their names say ON or
     * OFF.
     */
    int DEFAULT_SPLASH_OFF = 0;
    int DEFAULT_INTERSTITIAL_ON = 0;
    int DEFAULT_PUSH_OFF = 0;
    int DEFAULT_SPLASH_DURATION = 5;
    int DEFAULT_INTERSTITIAL_MAX_TIMES = 3;

    // platform ids
    String FB_ID = "fb";
    String VUNGLE_ID = "vungle";
    String UNITY_ID = "unity";
    String ADMOB_ID = "admob";
    String YOUAPP = "youapp";
    String APPLOVIN_ID = "applovin";
    String CHARTBOOST_ID = "chartboost";

    // default switch off
    int SWITCH_OFF = 0;

    int VIEW_DURATION_DEFAULT = 0;

    // view style
    String VIEW_STYLE = "view.style";
    String VIEW_DURATION = "view.duration";
    String VIEW_BACK_KEY = "view.back.key";
    int VIEW_BACK_KEY_ENABLED = 1;


    String VIEW_CONTENT = "content.id";

    // fb

    int FB_MIN_VERSION = 11;




    // vungle
    int VUNGLE_MIN_VERSION = 11;


    int OP_VERSION_DEFAULT = -1;

    String PLAY_GAMES_APP_ID = "com.google.android.gms.games.APP_ID";

    // preferences
    String PREFER_LAST_OPEN = "latest.open";
    /**
     * Same string as PUSH_ACTION; likewise, PREFER_OP_PUSH_ACTION equals OP_PUSH_ACTION.
     */
    String PREFER_PUSH_ACTION = "com.cosplay.PUSH_ACTION";
    /**
     * Read by AdPluginReceiver with a default of 1 and compared against whole days.
     */
    String PREFER_PUSH_INTERVAL = "push.interval";
    String PREFER_OP_VERSION = "op_version";
    String PREFER_OP_INFO_JSON = "op_file_json";
    String PREFER_OP_PUSH_ACTION = "com.cosplay.OP_PUSH_ACTION";
    String PREFER_OP_INTERSTITIAL_VERSON = "interstitial_version";

    /**
     * Names a SharedPreferences file rather than a key; its entries map a package name to a click
     * time stored as a Long.
     */
    String PREFER_INTERSTIAL_CLICK = "interstitial_clik";

    // plugin
    String PLUGIN_RECEIVER = "com.cosplay.ad.AdPluginReceiver";
    String PLUGIN_ACTIVITY = "com.cosplay.ad.view.PluginActivity";



    // resources
    String URL_RESOURCE_PREFIX = "http://cdn.example/d2/";
    String URL_IMAGE_PREFIX = "img_";
    String URL_ICON_PREFIX = "ic_";
    String GOOGLE_MARKET_PKG = "com.android.vending";
    String GOOGLE_MARKET_PREFIX = "market://details?id=";
    String AMAZON_MARKET_PREFIX = "amzn://apps/android?p=";

    String GOOGLE_PLAY_NAME = "Google Play";
    String AMAZON_MARKET_NAME = "Amazon Appstore";

    /**
     * Market codes: Google is 0 and Amazon is 1.
     */
    int AMAZON_MARKET = 1;
    int GOOGLE_MARKET = 0;

    // stat
    int STAT_DEFAULT_VALUE = 0;
    String STAT_SHOW = "show";
    String STAT_SHOW_PREFIX = "_s";
    String STAT_CLICK = "click";
    String STAT_CLICK_PREFIX = "_c";
    String STAT_INSTALL = "install";



    /**
     * 24*60*60*1000 = 86,400,000 ms, computed in int and well below Integer.MAX_VALUE, then
     * widened to long; AdPluginReceiver divides elapsed milliseconds by it to count whole days.
     */
    long ONE_DAY = 24 * 60 * 60 * 1000;


    String PLUGIN_PROPERTY = "cos.play";

    String PLUGIN_VERSION = "4.0.13";



}
