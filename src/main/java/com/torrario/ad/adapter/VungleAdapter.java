/*
 * Vungle video adapter around the VunglePub singleton. The constructor substitutes a fixed literal
 * for a null or empty app id. Only when init succeeds does it set up the global ad config and the
 * event listener and record success in inited. show, isReady, onPause and onResume check inited
 * first, so after a failed init show does nothing and returns false, isReady is false and the
 * lifecycle calls are skipped.
 */
package com.torrario.ad.adapter;

import android.app.Activity;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.util.LogUtil;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class VungleAdapter implements AdInterface {
    private Activity mActivity;
    private boolean inited = false;
    private static final String TAG = "VungleAdapter";
    private AdPlugin.adShowListener mAdShowListener;
    public VungleAdapter(Activity act, String appId) {
        this.mActivity = act;
        if (appId == null || appId.isEmpty()) appId = "YOUR_VUNGLE_APP_ID";
        LogUtil.d(TAG, " init uid:" +  appId);
        VunglePub vunglePub = VunglePub.getInstance();
        if(vunglePub.init( mActivity,  appId))
        {
            inited = true;
            AdConfig adConfig = vunglePub.getGlobalAdConfig();
            // The global config is changed once here, and show calls playAd with no arguments.
            adConfig.setSoundEnabled(true);
            adConfig.setOrientation(Orientation.autoRotate);

            vunglePub.setEventListeners(new EventListener() {
                @Override
                public void onAdEnd(boolean completedView, boolean clicked) {
                    LogUtil.d(TAG, " ad end");
                    if(mAdShowListener != null)
                    {
                        // A fully watched video reports 1, and any other ending reports 2, whether
                        // or not the ad was clicked.
                        mAdShowListener.onShowFinish(completedView ? 1 : 2);
                    }
                }

                @Override
                public void onAdStart() {
                    LogUtil.d(TAG, " ad start");
                }


                @Override
                public void onAdUnavailable(String reason) {
                    LogUtil.d(TAG, " onAdUnavailable");
                }
                @Override
                public void onAdPlayableChanged(boolean isAdPlayable) {
                    LogUtil.d(TAG, " onAdPlayableChanged");
                }

                @Override
                public void onVideoView(boolean completeView, int watchedMillis, int videoDurationMillis) {
                    LogUtil.d(TAG, " onVideoView");
                }


            });



        }
    }

    @Override
    public boolean load() {
        return false;
    }

    @Override
    public boolean show(AdPlugin.adShowListener showListener) {

        LogUtil.d(TAG, " playAd" );
        if(inited) {
            mAdShowListener = showListener;
            VunglePub vunglePub = VunglePub.getInstance();
            // playAd is called without checking isAdPlayable. The method returns inited, not
            // whether a video started.
            vunglePub.playAd();
        }
        return inited;
    }

    @Override
    public boolean isReady() {
        return inited && VunglePub.getInstance().isAdPlayable();
    }

    /**
     * The activity must forward its pause and resume here so they reach the singleton. Both are
     * skipped when init failed.
     */
    public void onPause(){
        if(inited) {
            VunglePub.getInstance().onPause();
        }
    }

    public void onResume(){
        if(inited) {
            VunglePub.getInstance().onResume();
        }
    }
}
