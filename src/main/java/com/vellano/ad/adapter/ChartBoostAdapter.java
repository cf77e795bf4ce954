/*
 * Wraps the Chartboost interstitial behind AdInterface, using the "Default" location. The
 * constructor starts the SDK, caches an ad, enables auto-caching and installs a delegate. On
 * dismissal, the delegate re-caches that location and reports 1 to the listener stored by show.
 * The lifecycle methods forward to the Chartboost calls of the same name and are meant to be
 * driven by the Activity's callbacks. Both show paths clear AdInst.sCancelInterstitial before
 * asking Chartboost to display.
 */
package com.vellano.ad.adapter;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.vellano.ad.AdInst;
import com.vellano.ad.AdPlugin;
import com.vellano.ad.util.LogUtil;

public class ChartBoostAdapter implements AdInterface {

    private Activity mActivity;

    private static final String TAG = "ChartBoostAdapter";

    private AdPlugin.adShowListener mAdShowListener;

    public ChartBoostAdapter(Activity activity, String appId, String appSignature) {
        // Perform some one time configuration tasks
        mActivity = activity;
        Chartboost.startWithAppId(mActivity, appId, appSignature);
        Chartboost.onCreate(mActivity);
        Chartboost.cacheInterstitial("Default");
        Chartboost.setAutoCacheAds(true);
        // Each adapter instance repeats this setup and installs its own delegate object.
        Chartboost.setDelegate(new ChartboostDelegate() {
            @Override
            public void didClickInterstitial(String location) {
                LogUtil.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
            }

            @Override
            public void didDismissInterstitial(String location) {
                LogUtil.d(TAG, "didDismissInterstitial: INTERSTITIAL '" + location + "' DISMISSED");
                // Re-caches the dismissed location so a later isReady or show for it can find an
                // ad.
                Chartboost.cacheInterstitial(location);
                LogUtil.d(TAG, "didDismissInterstitial: recache INTERSTITIAL '" + location);
                // The listener is kept after dismissal, so a later showInterstitial call, which
                // stores none, still reports to the last listener given to show.
                if (null != mAdShowListener) {
                    mAdShowListener.onShowFinish(1);
                }
            }

            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError e) {
                super.didFailToLoadInterstitial(location, e);
                LogUtil.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
            }

        });

    }

    @Override
    public boolean isReady() {
        return Chartboost.hasInterstitial("Default");
    }

    @Override
    public boolean load() {
        Chartboost.cacheInterstitial("Default");
        return true;
    }

    /**
     * Returns Chartboost's answer to whether it consumed the back press, so the caller can skip
     * its own handling when true.
     */
    public boolean onBackPressed() {
        return Chartboost.onBackPressed();
    }

    public void onDestroy() {
        Chartboost.onDestroy(mActivity);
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

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.i("Chartboost", "show insterstial ");
        AdInst.sCancelInterstitial = false;
        mAdShowListener = listener;
        Chartboost.showInterstitial("Default");
        // Always false; completion is reported only through the delegate's dismiss callback.
        return false;
    }

    public void showInterstitial(String location) {
        AdInst.sCancelInterstitial = false;
        // A null location falls back to the same "Default" location used by isReady, load and
        // show.
        if (location == null) {
            location = "Default";
        }
        Chartboost.showInterstitial(location);
    }

    public void showMoreApps() {
        Chartboost.showMoreApps("Default");
    }
}
