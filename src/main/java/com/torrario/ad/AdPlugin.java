/*
 * A single facade that gives a game activity ad, store, sharing and screen-mode calls, and hands
 * most of them to the object returned by AdInst.inst(). The three-argument constructor, reached by
 * the other two, stores the activity and passes it to AdInst's init. Some calls are posted to the
 * activity's UI thread with runOnUiThread and return at once. The rest run on the caller's thread,
 * so callers cannot count on either one. The lifecycle methods and onBackPressed pass the matching
 * activity events on to AdInst.
 */
package com.torrario.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.torrario.ad.util.SocialUtil;
import com.torrario.ad.util.UmengParamUtils;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.Hashtable;

public class AdPlugin {
    private static final String TAG = "AdPlugin";
    /**
     * Callback passed through showInterstitialAd and showVideoAd to AdInst, which decides what
     * each status value means.
     */
    public interface adShowListener {
        void onShowFinish(int status);
    }

    public interface InterstitialShowLogic {
        boolean isShowTime(String pos);
    }


    public interface FbNativeAdLoad {
        void onLoad(NativeAd ad);
    }


    /**
     * Used for every UI-thread post, store page, share and system UI change; it is public, and
     * replacing it does not run AdInst's init again.
     */
    public Activity mActivity;



    /**
     * Chains through the two-argument constructor with both flags set to true.
     */
    public AdPlugin(Activity activity) {
        this(activity, true);
    }

    public AdPlugin(Activity activity, boolean fullscreen) {
        this(activity, fullscreen, true);
    }

    public AdPlugin(Activity activity, boolean fullscreen, boolean isGameActivity) {
        mActivity = activity;
        AdInst.inst().init(mActivity);
    }

    /**
     * The position change is posted to the UI thread, so it can be called from a game thread; the
     * banner moves only once the posted Runnable runs.
     */
    public void setBannerPos(final int bannerGravityInParent, final int bannerAlign) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdInst.inst().setBannerPos(bannerGravityInParent, bannerAlign);
            }
        });
    }

    public void showBanner() {
        AdInst.inst().showBanner();
    }


    public boolean canShowInterstitial(){
        return AdInst.inst().canShowInterstitial();
    }

    /**
     * Same as showInterstitial(String) with a null position; returns the int AdInst reports.
     */
    public int showInterstitial() {
        return showInterstitial(null);
    }

    public int showInterstitial(String pos) {
        return AdInst.inst().showInterstitial(pos);
    }

    public void switchQuitViewInUIThread() {
        AdInst.inst().switchQuitViewInUIThread();
    }

    public boolean showInterstitialAd(adShowListener listener) {
        return AdInst.inst().showInterstitialAd(listener);
    }


    //video 广告是否加载完毕
    public boolean canShowVideo(){
        return AdInst.inst().canShowVideo();
    }


    /**
     * The video call is posted to the UI thread and this method returns true at once. The result
     * therefore says nothing about whether a video was ready or shown; check canShowVideo first
     * when that matters.
     */
    public boolean showVideoAd(final adShowListener listener) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdInst.inst().showVideoAd(listener);
            }
        });
        return true;
    }

    /**
     * Runs on the caller's thread with no UI-thread post; the four size and position ints go to
     * AdInst unchanged.
     */
    public boolean showNative(Activity activity, int maxWidth,int maxHeight,int left,int bottom){
        return AdInst.inst().showNative(activity, maxWidth, maxHeight, left, bottom);
    }

    public void initAdvancedNative(NativeAppInstallAdView appInstallAdView, NativeContentAdView contentAdView){
        AdInst.inst().initAdvancedNative(appInstallAdView, contentAdView);
    }

    /**
     * Writes the callback straight into AdInst's public field, so the last one set replaces any
     * earlier one.
     */
    public void setFbNativeAdLoadCallback(FbNativeAdLoad fbNativeAdLoad){
        AdInst.inst().fbNativeAdLoad = fbNativeAdLoad;
    }

    /**
     * Opens a store page through SocialUtil for the market UmengParamUtils reports; unlike
     * viewAppInMarket, no package name is passed.
     */
    public void rate() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialUtil.viewInMarket(mActivity, UmengParamUtils.getPublishedMarket());
            }
        });
    }

    public void hideBanner() {
        AdInst.inst().hideBanner();
    }

    public void hideNative(){
        AdInst.inst().hideNative();
    }

    public void viewAppInMarket(final String pkgName) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialUtil.viewInMarket(mActivity, pkgName, UmengParamUtils.getPublishedMarket());
            }
        });
    }

    /**
     * Posted to the UI thread, because SocialUtil receives the activity.
     */
    public void share(final String text) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SocialUtil.share(mActivity, text);
            }
        });
    }

    public void showSplashInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdInst.inst().showSplashInterstitial();
            }
        });
    }

    /**
     * On API 19 and later this hides the status and navigation bars in sticky immersive mode, so
     * an edge swipe shows the bars only briefly. The LAYOUT flags lay content out as if the bars
     * were gone, so it does not shift when they show.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void hideSystemUI() {
        // @TargetApi only silences lint; this runtime check is what keeps the KitKat flags off
        // older devices, where nothing changes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(
                                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                            View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void setLogLevel(int level) {
        AdInst.inst().setLogLevel(level);
    }

    /**
     * Each lifecycle method forwards the same-named activity event to AdInst directly, with no
     * thread switch.
     */
    public void onResume() {
        AdInst.inst().onResume();
    }

    public void onStop() {
        AdInst.inst().onStop();
    }

    public void onStart() {
        AdInst.inst().onStart();
    }

    public void onDestroy() {
        AdInst.inst().onDestroy();
    }

    public void onPause() {
        AdInst.inst().onPause();
    }

    /**
     * Returns AdInst's result unchanged, so the activity can decide whether to run its own back
     * handling.
     */
    public boolean onBackPressed() {
        return AdInst.inst().onBackPressed();
    }

    public void setControls(Hashtable<String, Integer> controls){
        AdInst.inst().setControl(controls);
    }

    /**
     * Assigns both views straight to AdInst's public fields, replacing earlier ones, without
     * posting to the UI thread.
     */
    public void setFbNative(View fbNativeExit, View fbNaviteRect){
        AdInst.inst().fbNativeExit = fbNativeExit;
        AdInst.inst().fbNaviteRect = fbNaviteRect;
    }

    public void showMoreApps(){
        AdInst.inst().showMoreApps();
    }

    /**
     * Language name of the configuration locale, written in the device's default locale; an
     * English locale gives "English" when the default is English.
     */
    public String getLanguage(){
        return mActivity.getResources().getConfiguration().locale.getDisplayLanguage();
    }


}
