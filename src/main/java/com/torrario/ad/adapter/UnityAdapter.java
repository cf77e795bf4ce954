/*
 * Unity Ads adapter. The constructor initializes the SDK with a listener, and show remembers the
 * caller's listener so the finish callback can report an outcome code. A null or empty app id is
 * replaced by a fixed literal before initializing. load does nothing and reports true, and isReady
 * calls UnityAds.isReady() with no placement.
 */
package com.torrario.ad.adapter;

import android.app.Activity;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.util.LogUtil;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdapter implements AdInterface {
    private Activity mAct;
    private AdPlugin.adShowListener mAdShowListener;

    public UnityAdapter(Activity act, String appId) {
        this.mAct = act;
        if (appId == null || appId.isEmpty()) appId = "YOUR_UNITY_GAME_ID";
        LogUtil.d("UnityAdapter", " init uid:" +  appId);

        UnityAds.initialize(mAct, appId, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                LogUtil.d("UnityAdapter", " ready "+ placementId );

            }
            @Override
            public void onUnityAdsStart(String placementId) {
                LogUtil.d("UnityAdapter", " start "+ placementId );

            }
            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                LogUtil.d("UnityAdapter", " ads finish "  );
                if(mAdShowListener != null)
                {
                    // COMPLETED reports 1, SKIPPED 2, and ERROR (nothing played) 0.
                    mAdShowListener.onShowFinish(finishState == UnityAds.FinishState.COMPLETED ? 1
                            : finishState == UnityAds.FinishState.SKIPPED ? 2 : 0);
                }
            }
            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                // Errors are only logged, and the stored listener is not told.
                LogUtil.i("UnityAdapter", " error "+ error +  "  "+ message );
            }
        });
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    public boolean show(AdPlugin.adShowListener showListener) {
        LogUtil.d("UnityAdapter", " show " );
        mAdShowListener = showListener;
        // The SDK is called without a readiness check, and the method returns true in every case.
        // The return value therefore carries no result; the outcome arrives only through
        // onUnityAdsFinish.
        UnityAds.show(mAct);
        return true;
    }

    @Override
    public boolean isReady() {
        return UnityAds.isReady();
    }


}
