/*
 * Wraps the Chartboost SDK as an interstitial source behind AdInterface, using the "Default"
 * location unless showInterstitial names another. The constructor starts the SDK, caches a first
 * interstitial, turns on automatic caching and installs a delegate. The hosting activity is
 * expected to forward its lifecycle and back-press calls to the methods of the same names. show
 * stores the listener that the delegate later calls when an interstitial is dismissed, and both
 * show paths clear AdInst.sCancelInterstitial first.
 */
package com.torrario.ad.adapter;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.torrario.ad.AdInst;
import com.torrario.ad.AdPlugin;
import com.torrario.ad.util.LogUtil;

public class ChartBoostAdapter implements AdInterface {
    private static final String TAG = "ChartBoostAdapter";
    private Activity mActivity;
    private AdPlugin.adShowListener mAdShowListener;
    public ChartBoostAdapter(Activity act ,final String appId,final  String appSignature) {
        super();
        mActivity = act;

        Chartboost.startWithAppId(mActivity, appId,appSignature);
        Chartboost.onCreate(mActivity);
        // Cache the Interstitial Ad
        Chartboost.cacheInterstitial("Default");
        // Turn on Automatic Ad Caching
        Chartboost.setAutoCacheAds(true);

        Chartboost.setDelegate(new ChartboostDelegate() {


            @Override
            public void didClickInterstitial(String location) {
                LogUtil.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
            }
            @Override
            public void didDismissInterstitial(String location) {
                LogUtil.d(TAG, "didDismissInterstitial: INTERSTITIAL '" + location + "' DISMISSED");
                // Each dismissed interstitial is re-requested for its own location, so the next
                // isReady or show can find one cached. The listener then hears 1.
                Chartboost.cacheInterstitial(location);
                LogUtil.d(TAG, "didDismissInterstitial: recache INTERSTITIAL '" + location);
                if(mAdShowListener != null)
                {
                    mAdShowListener.onShowFinish(1);
                }
            }
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                LogUtil.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
            }
        });

    }

    @Override
    public boolean load() {
        Chartboost.cacheInterstitial("Default");
        return true;
    }

    public void onDestroy() {
        Chartboost.onDestroy(mActivity);
    }

    @Override
    public boolean show(AdPlugin.adShowListener showListener) {
        
        LogUtil.i("Chartboost", "show insterstial ");
        AdInst.sCancelInterstitial = false;
        mAdShowListener = showListener;
        Chartboost.showInterstitial("Default");
        // The false is fixed and says nothing about what was displayed. Use isReady, which checks
        // only the "Default" location, to learn whether anything is cached.
        return false;
    }

    @Override
    public boolean isReady() {

        return Chartboost.hasInterstitial("Default");
    }



    public void onPause() {
        Chartboost.onPause(mActivity);
    }

    public void onResume() {
        Chartboost.onResume(mActivity);
    }

    public void onStart() {
        Chartboost.onStart(mActivity);
    }

    public void onStop() {
        Chartboost.onStop(mActivity);
    }

    public void showMoreApps() {
        Chartboost.showMoreApps("Default");
    }

    /**
     * Unlike show, this does not replace the stored listener, so a dismissal here is reported to
     * whichever listener the last show call left, if any. A null location falls back to "Default".
     */
    public void showInterstitial(String location){
        AdInst.sCancelInterstitial = false;
        Chartboost.showInterstitial(location != null ? location : "Default");
    }

    public boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }
}
