/*
 * Adapts Unity Ads to AdInterface. The constructor initializes the SDK with a listener whose
 * finish callback reports to the listener stored by show. isReady and show use the SDK's default
 * placement. load has nothing to do.
 */
package com.vellano.ad.adapter;

import android.app.Activity;

import com.vellano.ad.AdPlugin;
import com.vellano.ad.util.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdapter implements AdInterface {

    private Activity mAct;
    private AdPlugin.adShowListener mAdShowListener;

    public UnityAdapter(Activity activity, String uid) {
        mAct = activity;
        // A null or empty uid falls back to a fixed placeholder game ID.
        if (uid == null || uid.isEmpty()) {
            uid = "YOUR_UNITY_GAME_ID";
        }
        LogUtil.d("UnityAdapter", " init uid:" + uid);
        UnityAds.initialize(activity, uid, new IUnityAdsListener() {
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
                LogUtil.i("UnityAdapter", " error " + unityAdsError + "  " + message);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                LogUtil.d("UnityAdapter", " ads finish ");
                if (mAdShowListener != null) {
                    // Only SKIPPED maps to 2; every other finish state, including an error, maps
                    // to 1.
                    mAdShowListener.onShowFinish(finishState == UnityAds.FinishState.SKIPPED ? 2 : 1);
                }
            }

            @Override
            public void onUnityAdsReady(String placementId) {
                LogUtil.d("UnityAdapter", " ready " + placementId);
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                LogUtil.d("UnityAdapter", " start " + placementId);
            }
        });
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady();
    }

    @Override
    public boolean load() {
        // The SDK fetches ads by itself, so there is nothing to request here.
        return true;
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.d("UnityAdapter", " show ");
        mAdShowListener = listener;
        UnityAds.show(mAct);
        // Returns true without checking isReady, so a true result does not mean an ad was shown.
        return true;
    }
}
