/*
 * Loads and shows a full-screen Google interstitial, tracking progress in mLoadStatus: 0 idle, 1
 * loading, 2 ready. load() sends a request only from state 0, onAdLoaded moves the state to 2, and
 * onAdFailedToLoad drops it back to 0 so a later load() can retry. show() displays the ad only in
 * state 2, keeping the caller's listener; in any other state it reports 0 to the listener at once.
 * When a shown ad is closed, the listener receives 1 and the next ad is requested.
 */
package com.vellano.ad.adapter.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vellano.ad.AdPlugin;
import com.vellano.ad.adapter.AdInterface;
import com.vellano.ad.util.LogUtil;

public class AdMobInterstitialAdapter implements AdInterface {
    private static final String TAG = "AdMobInterstitialAdapter";

    public AdMobInterstitialAdapter(Activity act, String adId) {
        mActivity = act;
        mAdUnitId = adId;
        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(mAdUnitId);
        mInterstitialAd.setAdListener(mAdListener);
    }

    @Override
    public boolean load() {
        // Repeated calls are ignored while a request is in flight (1) or an ad is waiting (2).
        // Each request is built fresh from the shared builder, and the return value is always
        // false.
        if (mLoadStatus == 0) {
            mLoadStatus = 1;
            mInterstitialAd.loadAd(mRequestBuilder.build());
        }
        return false;
    }

    @Override
    public boolean isReady() {
        return mLoadStatus == 2;
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.d(TAG, "show insterstial ");
        // The status is reset to 0 before showing, so the load() call inside onAdClosed passes the
        // state-0 guard and fetches the next ad.
        if (mLoadStatus == 2) {
            mLoadStatus = 0;
            // Stored so that onAdClosed can report completion to this caller.
            mAdShowListener = listener;
            mInterstitialAd.show();
        } else {
            if (listener != null) {
                // 0 tells the caller that nothing was shown; onAdClosed passes 1 after a real
                // showing.
                listener.onShowFinish(0);
            }
        }
        return false;
    }

    private AdPlugin.adShowListener mAdShowListener;
    Activity mActivity;
    String mAdUnitId;
    InterstitialAd mInterstitialAd = null;
    AdRequest.Builder mRequestBuilder = new AdRequest.Builder();

    /** 当前广告的状态，0未准备好，1正在加载，2已获取到广告 */
    private int mLoadStatus = 0;

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            LogUtil.d(TAG, "advertise closed!");
            // 观看完毕之后拉取下一个广告
            if (mAdShowListener != null) {
                mAdShowListener.onShowFinish(1);
            }
            // The reload goes through load(), so mLoadStatus is 1 until onAdLoaded sets it to 2.
            load();
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtil.e(TAG, "Failed to receive [interstitial] advertise , the error code is:" + errorCode);
            // Returning to 0 lets a later load() call retry; this listener does not retry by
            // itself.
            mLoadStatus = 0;
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            LogUtil.d(TAG, "Received [interstitial] ad successfully!");
            mLoadStatus = 2;
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };
}
