package com.torrario.ad.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.UmengParamUtils;

/**
 * Base for banner ads. Subclasses build the view in initBanner and must assign it to mAdBanner
 * there. Loading and visibility are driven from this class.
 */
public abstract class BannerAdapter implements AdInterface {
    private static final String TAG = "BannerAdapter";
    protected Activity mActivity;
    protected String mAdUnitId;
    protected boolean mShowBanner;
    protected View mAdBanner = null;
    private boolean mLoaded = false;
    protected RelativeLayout.LayoutParams mAdViewLayoutParams;
    public BannerAdapter(Activity act, boolean defaultShowBanner, String adUnitId) {
        mActivity = act;
        mAdUnitId = adUnitId;
        mShowBanner = defaultShowBanner;
    }
    public abstract void initBanner();
    public void onDestroy() {
    }

    /**
     * Does nothing until a banner view exists. align1 and align2 are RelativeLayout rule verbs.
     * Each call builds fresh params, so earlier rules are replaced rather than added to.
     */
    public void setBannerPos(int align1, int align2) {
        if (mAdBanner != null) {
            mAdViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mAdViewLayoutParams.addRule(align1);
            mAdViewLayoutParams.addRule(align2);
            mAdBanner.setLayoutParams(mAdViewLayoutParams);
        }
    }

    /**
     * Loads only when UmengParamUtils.isShowBanner() is true and initBanner produced a view.
     * Otherwise the banner stays unloaded until showBanner is called with the switch on.
     */
    protected void init() {
        initBanner();
        if (UmengParamUtils.isShowBanner() && null != mAdBanner) {
            LogUtil.i(TAG, "mAdBanner created, start load banner");
            mLoaded = true;
            load();
            // Initial visibility follows the defaultShowBanner flag given to the constructor.
            mAdBanner.setVisibility(mShowBanner ? View.VISIBLE : View.GONE);
        }
    }

    public void showBanner() {
        if (UmengParamUtils.isShowBanner()) {
            if (mAdBanner == null) {//create the banner on demand
                initBanner();
            }else if(mAdBanner != null && mAdBanner.getVisibility() != View.VISIBLE) {
                mAdBanner.setVisibility(View.VISIBLE);
            }
            // a banner made while the switch was off, or just now, is loaded on its first show
            if (null != mAdBanner && !mLoaded) {
                mLoaded = true;
                load();
            }

        }
    }

    public void hideBanner() {
        if (null != mAdBanner && View.GONE != mAdBanner.getVisibility()) {
            mAdBanner.setVisibility(View.GONE);
        }
    }
}
