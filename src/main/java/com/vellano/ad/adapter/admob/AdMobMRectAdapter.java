/*
 * Holds a medium-rectangle AdView and starts loading it as soon as the adapter is built. The view
 * is a public field, so callers place it in their own layout; this class never adds it to one.
 * load() repeats the request with the same stored AdRequest. isReady always reports true and show
 * does nothing. The listener only logs load success and failure, and onDestroy releases the view.
 */
package com.vellano.ad.adapter.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vellano.ad.AdPlugin;
import com.vellano.ad.adapter.AdInterface;
import com.vellano.ad.util.LogUtil;

public class AdMobMRectAdapter implements AdInterface {
    private static final String TAG = "AdMobMRectAdapter";
    Activity mActivity;
    String mAdUnitId;

    public AdMobMRectAdapter(Activity act, String unitId) {
        mActivity = act;
        mAdUnitId = unitId;
        mAdBannerMRect = new AdView(mActivity);
        mAdBannerMRect.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdBannerMRect.setAdUnitId(mAdUnitId);
        mAdBannerMRect.setAdListener(adListener);
        LogUtil.i(TAG, "mAdBannerMRect created, start load MRect banner");
        // The first request is wrapped so that an exception is logged rather than aborting
        // construction; later requests made through load() are not wrapped.
        try {
            mAdBannerMRect.loadAd(mRequest);
        } catch (Exception e) {
            LogUtil.i(TAG, "mAdBannerMRect loadad exception");
        }
    }

    @Override
    public boolean load() {
        mAdBannerMRect.loadAd(mRequest);
        return false;
    }

    @Override
    public boolean isReady() {
        // Reports true even before any ad has arrived, so callers cannot use it to learn the load
        // state.
        return true;
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        return false;
    }

    public void onDestroy() {
        if (mAdBannerMRect != null) {
            mAdBannerMRect.destroy();
        }

    }

    public AdView mAdBannerMRect = null;
    /**
     * Built once per adapter and reused for the first load and for every reload.
     */
    public AdRequest mRequest = new AdRequest.Builder().build();
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtil.e(TAG, "receive advertise failed, the error code is:" + errorCode);
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            LogUtil.i(TAG, "Received ad successfully!");
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }
    };
}
