/*
 * Adapts YouAPPi rewarded video to AdInterface. The constructor initializes the SDK, and only on
 * success sets inited, routes SDK log output to LogUtil and registers a rewarded-video listener.
 * Of that listener's callbacks, only onRewarded reports to the listener stored by show, with 1;
 * the rest just log. isReady, show and the lifecycle methods all check inited first. The lifecycle
 * methods forward the Activity to the SDK.
 */
package com.vellano.ad.adapter;

import android.app.Activity;

import com.vellano.ad.AdPlugin;
import com.vellano.ad.util.LogUtil;
import com.youappi.ai.sdk.YouAPPi;
import com.youappi.ai.sdk.ads.RewardedVideoAd;
import com.youappi.ai.sdk.logic.Logger;

public class YouAdapter implements AdInterface {

    private static final String TAG = "YouAdapter";

    private boolean inited = false;

    private Activity mActivity;

    private AdPlugin.adShowListener mAdShowListener;

    public YouAdapter(Activity activity, String uid) {
        mActivity = activity;
        if (uid == null || uid.isEmpty()) {
            // A null or empty uid falls back to a fixed placeholder token.
            uid = "YOUR_YOUAPPI_TOKEN";
        }
        LogUtil.d("VungleAdapter", " init uid:" + uid);
        if (YouAPPi.init(activity, uid)) {
            inited = true;
            YouAPPi.getInstance().setLogListener(new Logger.LogListener() {
                @Override
                public void log(String tag, String message) {
                    // Forwards SDK messages under this class's tag; the SDK's own tag argument is
                    // dropped.
                    LogUtil.d("YouAdapter", message);
                }

            });

            YouAPPi.getInstance().rewaredVideoAd().setRewardedListener(new RewardedVideoAd.RewardedVideoAdListener() {
                @Override
                public void onAvailabilityChanged(boolean available) {
                    // Availability changes are only logged; isReady asks the SDK directly each
                    // time.
                    LogUtil.d("YouAdapter", " onAdUnavailable");
                }

                @Override
                public void onCardClick() {
                    LogUtil.d("YouAdapter", " onCardClick");
                }

                @Override
                public void onCardClose() {
                    LogUtil.d("YouAdapter", " onCardClose");
                }

                @Override
                public void onCardShow() {
                    LogUtil.d("YouAdapter", " onCardShow");
                }

                @Override
                public void onInitSuccess() {
                    LogUtil.d("YouAdapter", " onInitSuccess");
                }

                @Override
                public void onLoadFailed(Exception e) {
                    LogUtil.d("YouAdapter", " onLoadFailed");
                }

                @Override
                public void onPreloadFailed(Exception e) {
                    LogUtil.d("YouAdapter", " onPreloadFailed");
                }

                @Override
                public void onRewarded() {
                    // Only a granted reward reports completion. A skip, a card close or a load
                    // failure reports nothing, so a listener waiting on a skipped video gets no
                    // call.
                    if (null != mAdShowListener) {
                        mAdShowListener.onShowFinish(1);
                    }
                }

                @Override
                public void onVideoEnd() {
                    LogUtil.d("YouAdapter", " onVideoEnd");
                }

                @Override
                public void onVideoSkipped(int position) {
                    LogUtil.d("YouAdapter", " onVideoSkipped");
                }

                @Override
                public void onVideoStart() {
                    LogUtil.d("YouAdapter", " onVideoStart");
                }

            });
        }
    }

    @Override
    public boolean isReady() {
        // False when init failed; otherwise whatever the SDK says about video availability at this
        // moment.
        return inited ? YouAPPi.getInstance().rewaredVideoAd().isAvailable() : false;
    }

    @Override
    public boolean load() {
        // Requests nothing and returns false; preloading is left to the SDK.
        return false;
    }

    /**
     * Forwards destruction to the SDK, and, like onPause and onResume, does nothing when init
     * failed.
     */
    public void onDestory() {
        if (inited) {
            YouAPPi.getInstance().onDestroy(mActivity);
        }
    }

    public void onPause() {
        if (inited) {
            YouAPPi.getInstance().onPause(mActivity);
        }
    }

    public void onResume() {
        if (inited) {
            YouAPPi.getInstance().onResume(mActivity);
        }
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.d(TAG, " playAd");
        if (inited) {
            // The listener is stored before the availability check, so when no video is available,
            // show still returns true yet no callback follows.
            mAdShowListener = listener;
            RewardedVideoAd ad = YouAPPi.getInstance().rewaredVideoAd();
            if (ad.isAvailable()) {
                ad.show();
            }
        }
        return inited;
    }

}
