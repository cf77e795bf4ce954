/*
 * Wraps a Google Mobile Ads AdView as a banner adapter. initBanner builds the view at standard or
 * smart size, puts it in a full-screen RelativeLayout added over the activity's content, and
 * attaches a listener that only logs load results. setBannerPos later moves the view by replacing
 * its layout params. load must come after initBanner, because mAdmobBanner stays null until then.
 * isReady always answers true and show does nothing.
 */
package com.torrario.ad.adapter.admob;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.adapter.BannerAdapter;
import com.torrario.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBannerAdapter extends BannerAdapter {

    private static final String TAG = "AdMobBannerAdapter";

    /**
     * One request, built when the class loads, is reused by every banner instance and every load
     * call.
     */
    private static AdRequest sRequest = new AdRequest.Builder().build();

    private AdView mAdmobBanner = null;

    /**
     * Chooses SMART_BANNER, whose width follows the screen, over the fixed BANNER size in
     * initBanner.
     */
    boolean mIsSmartBanner;

    public AdMobBannerAdapter(Activity activity, boolean defaultShowBanner, boolean isSmartBanner, final String adUnitId) {
        super(activity, defaultShowBanner, adUnitId);
        mIsSmartBanner = isSmartBanner;
        // The flag is assigned before init, so it is already set for whatever init does.
        init();
    }

    @Override
    public void initBanner() {
        LogUtil.i(TAG, "init admob banner");

        // The view is held twice: mAdmobBanner for AdView calls (loadAd, destroy, setAdListener)
        // and the inherited mAdBanner for view handling such as setBannerPos.
        mAdmobBanner = new AdView(mActivity);
        mAdBanner = mAdmobBanner;
        mAdmobBanner.setAdSize(mIsSmartBanner ? AdSize.SMART_BANNER : AdSize.BANNER);
        mAdmobBanner.setAdUnitId(mAdUnitId);
        // Keeps the banner from taking focus away from the activity's own views.
        mAdBanner.setFocusable(false);
        // A full-screen wrapper lets parent-relative rules place the banner anywhere without
        // touching the activity's existing layout.
        RelativeLayout parent = new RelativeLayout(mActivity);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)); //create layout params that match the parent
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A position stored by an earlier setBannerPos call wins; otherwise the banner sits
        // bottom-centre.
        mAdBanner.setLayoutParams(mAdViewLayoutParams != null ? mAdViewLayoutParams : adParams);
        parent.addView(mAdBanner);
        // addContentView layers the wrapper over the current content instead of replacing it.
        mActivity.addContentView(parent, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mAdmobBanner.setAdListener(adListener);
    }

    @Override
    public boolean isReady() {
        // Always true, whatever the load state.
        return true;
    }

    @Override
    public void onDestroy() {
        // The null check covers onDestroy before initBanner has created the view.
        if (mAdmobBanner != null) mAdmobBanner.destroy();
    }

    @Override
    public boolean load() {
        // Each call starts a new load with the shared request, and the result reaches only the
        // log. Returns false in every case.
        mAdmobBanner.loadAd(sRequest);
        return false;
    }

    /**
     * 调整位置
     * @param vertical 使用RelativeLayout.xxx
     * @param horizontal 使用RelativeLayout.xxx
     */
    @Override
    public void setBannerPos(int vertical, int horizontal)
    {
        // Without a view the call is ignored and nothing is stored. For example,
        // setBannerPos(ALIGN_PARENT_TOP, CENTER_HORIZONTAL) before initBanner leaves the banner at
        // bottom-centre.
        if (mAdBanner != null)
        {
            mAdViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The new params replace any earlier position entirely. addRule(int) sets a rule with
            // no anchor view.
            mAdViewLayoutParams.addRule(vertical);
            mAdViewLayoutParams.addRule(horizontal);
            mAdBanner.setLayoutParams(mAdViewLayoutParams);
        }
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        // Never shows anything and never calls the listener.
        return false;
    }

    /**
     * Only failures, with their error code, and successful loads are logged; the other callbacks
     * just defer to AdListener.
     */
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
}
