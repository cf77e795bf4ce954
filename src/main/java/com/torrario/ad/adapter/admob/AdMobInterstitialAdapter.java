/*
 * Drives one Google Mobile Ads interstitial through a load state held in mLoadStatus. load starts
 * a request only from idle, and the listener marks the ad ready on success or idle on failure.
 * show displays a ready ad, or reports 0 to the caller at once when nothing is ready. The listener
 * given to a successful show is kept until the ad closes, when it receives 1 and the next ad is
 * requested.
 */
package com.torrario.ad.adapter.admob;

import android.app.Activity;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAdapter implements AdInterface {

    private static final String TAG = "AdMobInterstitialAdapter";

    Activity mActivity;
    String mAdUnitId;

    InterstitialAd mInterstitialAd = null;
    /**
     * The builder is kept so every request, including the reload after close, is built the same
     * way.
     */
    AdRequest.Builder mRequestBuilder;

    /**
     * Replaced on each successful show and read by onAdClosed.
     */
    private AdPlugin.adShowListener mAdShowListener; // 回调

    /**
     * 广告加载状态
     *
     * 0: 未启动加载
     * 1: 正在加载中
     * 2: 完成加载，可以显示
     */
    private int mLoadStatus = 0;

    public AdMobInterstitialAdapter(Activity activity, final String adUnitId) {
        mRequestBuilder = new AdRequest.Builder();
        mActivity = activity;
        mAdUnitId = adUnitId;

        mInterstitialAd = new InterstitialAd(mActivity);
        mInterstitialAd.setAdUnitId(mAdUnitId);
        mInterstitialAd.setAdListener(mAdListener);
    }

    @Override
    public boolean isReady()
    {
        // Ready only after onAdLoaded has set the state to 2.
        return mLoadStatus == 2;
    }

    /**
     * 如果未启动加载，则启动
     * 一般调用一次即可
     */
    @Override
    public boolean load()
    {
        // Skips the request while one is in flight (1) or an ad is waiting (2), so repeated calls
        // do nothing.
        if (mLoadStatus == 0) {
            mLoadStatus = 1; // 标识为正在加载中
            mInterstitialAd.loadAd(mRequestBuilder.build());
        }
        return false;
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.d(TAG, "show insterstial ");
        // Resetting to 0 makes isReady false while the ad is on screen. The reload in onAdClosed
        // does not set 1, so the state reads 0 until that ad loads.
        if (mLoadStatus == 2) {
            mLoadStatus = 0;
            mAdShowListener = listener;
            mInterstitialAd.show();
        }
        else if (listener != null){
            // For example, show before onAdLoaded gives onShowFinish(0) straight away.
            listener.onShowFinish(0);
        }
        return false;
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            LogUtil.d(TAG, "advertise closed!");
            if (mAdShowListener != null)
            {
                // 1 tells the caller that the ad was shown and then closed.
                mAdShowListener.onShowFinish(1);
            }
            // Requests the next ad directly, bypassing load; onAdLoaded sets state 2 again.
            mInterstitialAd.loadAd(mRequestBuilder.build()); // 加载下一个
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtil.e(TAG, "Failed to receive [interstitial] advertise , the error code is:" + errorCode);
            // Back to idle, so the next load call retries.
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
