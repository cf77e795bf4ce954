/*
 * Keeps one Facebook interstitial loaded and ready. initAd destroys any old ad, builds a new one
 * with a listener, and requests a load at once. mLoading blocks a second request while one is
 * pending. When an ad is dismissed, the listener stored by show receives 1, and initAd runs again
 * to fetch the next ad. show displays only an ad that has already loaded.
 */
package com.vellano.ad.adapter;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.vellano.ad.AdInst;
import com.vellano.ad.AdPlugin;
import com.vellano.ad.util.LogUtil;

public class FbIntersitialAdapter implements AdInterface {

    private InterstitialAd interstitialAd;

    private String mUid;

    private Activity mAct;

    /**
     * Prevents a second loadAd while one is pending. It is reset when initAd recreates the ad or
     * a load fails.
     */
    private boolean mLoading = false;

    private AdPlugin.adShowListener mAdShowListener;

    public FbIntersitialAdapter(Activity context, String uid) {
        mAct = context;
        mUid = uid;
        initAd();
    }

    private void initAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        LogUtil.d("FbIntersitialAdapter", "insterstial id  " + mUid);
        // Reset before this method's own load() call so the fresh ad is allowed to send a request.
        mLoading = false;
        interstitialAd = new InterstitialAd(mAct, mUid);

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.d("FbIntersitialAdapter", "onAdClicked");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i("FbIntersitialAdapter", "load ad success");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.i("FbIntersitialAdapter", "load error:" + adError.getErrorCode() + adError.getErrorMessage());
                // Clearing the flag lets a later load() retry; nothing here retries automatically.
                mLoading = false;
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                LogUtil.d("FbIntersitialAdapter", "onInterstitialDismissed");
                if (null != mAdShowListener) {
                    mAdShowListener.onShowFinish(1);
                }
                // Replaces the shown ad with a new instance and, because initAd ends with load(),
                // fetches the next ad right after each dismissal.
                initAd();
            }

        });
        load();
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null ? interstitialAd.isAdLoaded() : false;
    }

    @Override
    public boolean load() {
        // A successful load leaves mLoading true, so further calls do nothing until a dismissal
        // recreates the ad or an error clears the flag.
        if (interstitialAd != null && !mLoading) {
            mLoading = true;
            interstitialAd.loadAd();
        }
        return true;
    }

    /**
     * Afterwards isReady returns false and load does nothing, since both check for null.
     */
    public void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        LogUtil.i("FbIntersitialAdapter", "show insterstial ");
        mAdShowListener = listener;
        // With no loaded ad, nothing is shown and this call gets no callback, though the listener
        // stays stored for a later dismissal.
        if (isReady()) {
            AdInst.sCancelInterstitial = false;
            interstitialAd.show();
        }
        return false;
    }
}
