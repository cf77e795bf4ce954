/*
 * Plain data holder for one app's ad settings: on/off switches per ad kind, interstitial display
 * strategy, weight strategy and count, the ad list and share text, with defaults given by the
 * field initializers.
 */
package com.torrario.ad.json;

/**
 * the app info
 */
public class AppInfo{
    public static final int INTERSTITIAL_DISPLAY_COUNT=2;
    public int banner_on;
    public int interstitial_on;
    public int splash_on;
    public int push_on;
    public int vedio_on;
    public int banner_ds=0;
    public int interstitial_ds;
    public int interstitial_ws=WEIGHT_STRATEGY_RANDOM_NODOWN;
    public int interstitial_count=INTERSTITIAL_DISPLAY_COUNT;
    /**
     * Bit flags: each INTERSTITIAL_ constant is a distinct power of two, so the default 2+4+1=7
     * sets all three bits and a mask test picks out one kind.
     */
    public int interstitial_type=INTERSTITIAL_CHARTBOOST+INTERSTITIAL_ADMOB+INTERSTITIAL_FULLSCREEN;
    public int splash=5;
    public int op_show=3;
    public int back_key=1;
    public AdInfo[] ads;
    public String[] tags;
    public String share_title;
    public String share_text;

    public static final int INTERSTITIAL_FULLSCREEN=1;
    public static final int INTERSTITIAL_CHARTBOOST=2;
    public static final int INTERSTITIAL_ADMOB=4;

    public static final int WEIGHT_STRATEGY_SORT=1;
    public static final int WEIGHT_STRATEGY_RANDOM=0;
    public static final int WEIGHT_STRATEGY_RANDOM_NODOWN=2;

}
