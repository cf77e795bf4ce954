/*
 * Adapts Vungle video ads to AdInterface. The constructor initializes the SDK, and only on success
 * sets inited, applies the global ad config and registers the event listener. Every other method
 * checks inited first. When an ad ends, the listener stored by show receives 1 for a successful
 * view and 2 otherwise. onPause and onResume forward to the SDK and are meant to be driven by the
 * Activity's callbacks.
 */
package com.vellano.ad.adapter;

import android.app.Activity;

import com.vellano.ad.AdPlugin;
import com.vellano.ad.util.LogUtil;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

public class VungleAdapter implements AdInterface {

    private static final String TAG = "VungleAdapter";

    private boolean inited = false;

    private Activity mActivity;

    private AdPlugin.adShowListener mAdShowListener;

    public VungleAdapter(Activity activity, String uid) {
        mActivity = activity;
        // A null or empty uid falls back to a fixed placeholder app ID.
        if (uid == null || uid.isEmpty()) {
            uid = "YOUR_VUNGLE_APP_ID";
        }
        LogUtil.d(TAG, " init uid:" + uid);
        if (VunglePub.getInstance().init(mActivity, uid)) {
            inited = true;
            AdConfig globalAdConfig = VunglePub.getInstance().getGlobalAdConfig();
            // The global config applies to every later playAd call: sound on, and orientation
            // follows the device.
            globalAdConfig.setSoundEnabled(true);
            globalAdConfig.setOrientation(Orientation.autoRotate);

            VunglePub.getInstance().setEventListeners(new EventListener() {
                @Override
                public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                    LogUtil.d(TAG, " ad end");
                    if (null != mAdShowListener) {
                        // For example, a video closed before it counts as viewed gives
                        // wasSuccessfulView false, so 2 is reported, the same code Unity uses for
                        // a skip.
                        mAdShowListener.onShowFinish(wasSuccessfulView ? 1 : 2);
                    }
                }

                @Override
                public void onAdPlayableChanged(boolean isAdPlayable) {
                    LogUtil.d(TAG, " onAdPlayableChanged");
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
                public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                    LogUtil.d(TAG, " onVideoView");
                }
            });
        }
    }

    @Override
    public boolean isReady() {
        // False when init failed, and the SDK is not asked about playability.
        return inited && VunglePub.getInstance().isAdPlayable();
    }

    @Override
    public boolean load() {
        // Requests nothing and returns false; loading is left to the SDK.
        return false;
    }

    public void onPause() {
        if (inited) {
            VunglePub.getInstance().onPause();
        }
    }

    public void onResume() {
        if (inited) {
            VunglePub.getInstance().onResume();
        }
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.d(TAG, " playAd");
        if (inited) {
            mAdShowListener = listener;
            VunglePub.getInstance().playAd();
        }
        // Returns whether init succeeded, not whether an ad was playable or played.
        return inited;
    }

}
