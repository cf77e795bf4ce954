/*
 * Creates a Google Mobile Ads medium-rectangle AdView (300x250) and starts its first load in the
 * constructor, with a listener that only logs results. The view is public and is not added to any
 * layout here. load repeats the request using the same built AdRequest. isReady always answers
 * true and show does nothing.
 */
package com.torrario.ad.adapter.admob;

import android.app.Activity;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobMRectAdapter implements AdInterface {

    private static final String TAG = "AdMobMRectAdapter";
    Activity mActivity;
    String mAdUnitId;

    public AdView mAdBannerMRect = null;
    /**
     * Built once in the constructor and reused by every load.
     */
    public AdRequest mRequest;

    public AdMobMRectAdapter(Activity activity, final String adUnitId) {
        mRequest = new AdRequest.Builder().build();
        mActivity = activity;
        mAdUnitId = adUnitId;

        mAdBannerMRect = new AdView(mActivity);
        mAdBannerMRect.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdBannerMRect.setAdUnitId(mAdUnitId);
        mAdBannerMRect.setAdListener(adListener);

        LogUtil.i(TAG, "mAdBannerMRect created, start load MRect banner");
        // An exception from the first load is logged and swallowed, so construction still
        // completes; load has no such guard.
        try {
            mAdBannerMRect.loadAd(mRequest);
        }
        catch (Exception e) {
            LogUtil.i(TAG, "mAdBannerMRect loadad exception");
        }
    }

    @Override
    public boolean isReady()
    {
        // True even before any ad has loaded.
        return true;
    }

    @Override
    public boolean load()
    {
        // Each call starts a new request, and its outcome is only logged.
        mAdBannerMRect.loadAd(mRequest);
        return false;
    }

    public void onDestroy() {
        // Releases the AdView.
        if (mAdBannerMRect != null) mAdBannerMRect.destroy();
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        // Never displays anything or calls the listener.
        return false;
    }

    /**
     * Logs failures with their error code and successful loads; the other callbacks only defer to
     * AdListener.
     */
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
