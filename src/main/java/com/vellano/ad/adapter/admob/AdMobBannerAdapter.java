/*
 * Wraps a Google Mobile Ads AdView as a bottom-centred banner, using the fields it inherits from
 * BannerAdapter (mActivity, mAdUnitId, mAdBanner, mAdViewLayoutParams). initBanner creates the
 * view, puts it inside a full-screen RelativeLayout added on top of the activity's content, and
 * attaches a listener that only logs load results. load() sends a shared static request. isReady
 * always reports true and show does nothing, because the banner is already on screen from
 * initBanner. setBannerPos swaps the placement rules once the view exists, and onDestroy releases
 * the AdView.
 */
package com.vellano.ad.adapter.admob;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vellano.ad.AdPlugin;
import com.vellano.ad.adapter.BannerAdapter;
import com.vellano.ad.util.LogUtil;

public class AdMobBannerAdapter extends BannerAdapter {
    private static final String TAG = "AdMobBannerAdapter";

    public AdMobBannerAdapter(Activity act, boolean showBanner, boolean isSmartBanner, String adId) {
        super(act, showBanner, adId);
        // Assigned before init() is called, because initBanner reads this flag to choose
        // SMART_BANNER or BANNER and so needs the caller's value by then.
        mIsSmartBanner = isSmartBanner;
        init();
    }

    @Override
    public void initBanner() {
        LogUtil.i(TAG, "init admob banner");
        mAdmobBanner = new AdView(mActivity);
        // mAdBanner is the inherited handle that setBannerPos and the layout code use; it points
        // at the same AdView as mAdmobBanner.
        mAdBanner = mAdmobBanner;
        mAdmobBanner.setAdSize(mIsSmartBanner ? AdSize.SMART_BANNER : AdSize.BANNER);
        mAdmobBanner.setAdUnitId(mAdUnitId);
        mAdBanner.setFocusable(false);

        // The wrapper fills the whole content area, so the bottom and centre rules below place the
        // banner relative to the screen rather than to some other view.
        RelativeLayout bannerLayout = new RelativeLayout(mActivity);
        bannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Params that setBannerPos saved earlier take precedence; with none saved, the banner sits
        // at bottom centre.
        mAdBanner.setLayoutParams(mAdViewLayoutParams != null ? mAdViewLayoutParams : rParams);
        bannerLayout.addView(mAdBanner);
        // addContentView layers the wrapper above the existing content rather than replacing it.
        mActivity.addContentView(bannerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mAdmobBanner.setAdListener(adListener);

    }

    @Override
    public boolean isReady() {
        // Always true, because nothing here tracks whether an ad has arrived.
        return true;
    }

    @Override
    public boolean load() {
        // Every banner instance reuses the one static request, and false is returned whatever
        // happens, because the outcome only reaches adListener.
        mAdmobBanner.loadAd(sRequest);
        return false;
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        // The banner is already visible, so the listener is never called and false is always
        // returned.
        return false;
    }

    /**
     * pos and align are RelativeLayout rule verbs, for example ALIGN_PARENT_TOP and CENTER_HORIZONTAL.
     * Before the view exists this does nothing and the position is not kept for later.
     */
    @Override
    public void setBannerPos(int pos, int align) {
        if (mAdBanner != null) {
            mAdViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Example: pos ALIGN_PARENT_TOP with align CENTER_HORIZONTAL puts the banner at top
            // centre. Each call builds fresh params, so earlier rules do not carry over.
            mAdViewLayoutParams.addRule(pos);
            mAdViewLayoutParams.addRule(align);
            mAdBanner.setLayoutParams(mAdViewLayoutParams);
        }
    }

    private AdView mAdmobBanner = null;
    private static AdRequest sRequest = new AdRequest.Builder().build();

    private AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            LogUtil.e(TAG, "admob banner receive advertise failed, the error code is:" + errorCode);
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdLoaded() {
            LogUtil.d(TAG, "admob banner Received ad successfully!");
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {

            super.onAdOpened();
        }
    };
    boolean mIsSmartBanner;

    @Override
    public void onDestroy() {
        // Null when initBanner has not yet created the view.
        if (mAdmobBanner != null) {
            mAdmobBanner.destroy();
        }

    }
}
