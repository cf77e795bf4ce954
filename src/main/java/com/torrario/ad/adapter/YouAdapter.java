/*
 * YouAPPi rewarded-video adapter. The constructor substitutes a fixed literal for a null or empty
 * token. Only when YouAPPi.init returns true does it set inited, route SDK log messages to LogUtil
 * and attach the rewarded-video listener. show stores the caller's listener and plays only if the
 * SDK reports a video available; the listener later hears 1 from onRewarded or 2 from
 * onVideoSkipped. load does nothing and returns false, and the lifecycle methods forward to the
 * SDK only after a successful init.
 */
package com.torrario.ad.adapter;

import android.app.Activity;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.util.LogUtil;
import com.youappi.ai.sdk.YouAPPi;
import com.youappi.ai.sdk.ads.RewardedVideoAd;
import com.youappi.ai.sdk.logic.Logger;

public class YouAdapter implements AdInterface {
    private Activity mActivity;
    private boolean inited = false;
    private static final String TAG = "YouAdapter";
    private AdPlugin.adShowListener mAdShowListener;
    public YouAdapter(Activity act, String appId) {
        this.mActivity = act;
        if (appId == null || appId.isEmpty()) appId = "YOUR_YOUAPPI_ACCESS_TOKEN";
        LogUtil.d("VungleAdapter", " init uid:" +  appId);
        if(YouAPPi.init(mActivity, appId))
        {

            inited = true;

            // SDK log lines are re-tagged with this class's TAG, so the SDK's own tag is dropped.
            YouAPPi.getInstance().setLogListener(new Logger.LogListener() {
                @Override
                public void log(String tag, String message) {
                    LogUtil.d(TAG, message);
                }
            });

            YouAPPi.getInstance().rewaredVideoAd().setRewardedListener(new RewardedVideoAd.RewardedVideoAdListener() {
                @Override
                public void onInitSuccess() {
                    LogUtil.d(TAG, " onInitSuccess");

                }

                // Load and preload failures are only logged, and nothing reaches the stored
                // listener.
                @Override
                public void onLoadFailed(Exception e) {
                    LogUtil.d(TAG, " onLoadFailed");
                }

                @Override
                public void onPreloadFailed(Exception e) {
                    LogUtil.d(TAG, " onPreloadFailed");
                }

                @Override
                public void onVideoStart() {
                    LogUtil.d(TAG, " onVideoStart");
                }

                @Override
                public void onVideoEnd() {
                    LogUtil.d(TAG, " onVideoEnd");
                }

                @Override
                public void onVideoSkipped(int i) {
                    LogUtil.d(TAG, " onVideoSkipped");
                    if(mAdShowListener != null)
                    {
                        mAdShowListener.onShowFinish(2);
                    }
                }

                // The listener hears of a reward as 1 and of a skip as 2, as with the Unity and
                // Vungle adapters. Ended videos are just logged.
                @Override
                public void onRewarded() {
                    if(mAdShowListener != null)
                    {
                        mAdShowListener.onShowFinish(1);
                    }

                }

                @Override
                public void onCardShow() {
                    LogUtil.d(TAG, " onCardShow");
                }

                @Override
                public void onCardClose() {
                    LogUtil.d(TAG, " onCardClose");
                }

                @Override
                public void onCardClick() {
                    LogUtil.d(TAG, " onCardClick");
                }


                @Override
                public void onAvailabilityChanged(boolean b) {
                    // Availability changes are only logged, with the onAdUnavailable text whatever
                    // the flag says.
                    LogUtil.d(TAG, " onAdUnavailable");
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
            RewardedVideoAd adObject = YouAPPi.getInstance().rewaredVideoAd();
            // When no video is available nothing is shown, yet the return value is still inited.
            // It says only whether init succeeded; isReady checks availability.
            if(adObject.isAvailable())
            {
                adObject.show();
            }

        }
        return inited;
    }

    @Override
    public boolean isReady() {
        // This asks the same rewaredVideoAd object that show uses. A true result here means an
        // immediate show call would reach adObject.show().
        return inited ? YouAPPi.getInstance().rewaredVideoAd().isAvailable() : false;
    }

    public void onPause(){
        if(inited) {
            YouAPPi.getInstance().onPause(mActivity);
        }
    }

    public void onResume(){
        if(inited) {
            YouAPPi.getInstance().onResume(mActivity);
        }
    }

    /**
     * Forwards destruction to the SDK with the stored activity. Like onPause and onResume, it is
     * skipped when init failed.
     */
    public void onDestory(){
        if(inited) {
            YouAPPi.getInstance().onDestroy(mActivity);
        }
    }
}
