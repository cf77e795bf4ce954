/*
 * Base for banner ads: a subclass builds the view in initBanner and stores it in mAdBanner, and
 * this class toggles that view's visibility and position. FbBannerAdapter calls init from its
 * constructor. init builds the view, and only when UmengParamUtils.isShowBanner() is true it
 * starts a load and applies mShowBanner. showBanner builds the view if it does not exist yet and
 * otherwise makes it visible. hideBanner and setBannerPos do nothing until the view exists.
 */
package com.vellano.ad.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.UmengParamUtils;

public abstract class BannerAdapter implements AdInterface {

    protected Activity mActivity;
    protected View mAdBanner = null;//adView 也是adView的父类.
    /**
     * Visibility applied right after the first load in init; false keeps the banner built and
     * loading but GONE.
     */
    protected boolean mShowBanner;
    protected String mAdUnitId;
    protected RelativeLayout.LayoutParams mAdViewLayoutParams;
    private static final String TAG = "BannerAdapter";

    public BannerAdapter(Activity activity, boolean showBanner, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
        mShowBanner = showBanner;
    }

    public void hideBanner() {
        if (mAdBanner != null) {
            if (View.GONE != mAdBanner.getVisibility()) mAdBanner.setVisibility(View.GONE);
        }
    }

    protected void init() {
        initBanner();
        // When the remote switch is off, the view is still built but never loaded, and its
        // visibility is left as initBanner set it.
        if (UmengParamUtils.isShowBanner() && null != mAdBanner) {
            LogUtil.i(TAG, "mAdBanner created, start load banner");
            load();
            mAdBanner.setVisibility(mShowBanner ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 初始化banner view
     */
    public abstract void initBanner();

    /**
     * 释放资源
     */
    public void onDestroy() {}

    /**
     * pos and align are RelativeLayout rule verbs, for example ALIGN_PARENT_TOP and CENTER_HORIZONTAL.
     * Nothing happens if the banner view does not exist yet.
     */
    public void setBannerPos(int pos, int align) {
        if (null != mAdBanner) {
            //设置AdView的宽度和高度
            mAdViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Rules without an anchor view, e.g. ALIGN_PARENT_BOTTOM plus CENTER_HORIZONTAL pins
            // the banner to the bottom centre of its parent.
            mAdViewLayoutParams.addRule(pos);
            mAdViewLayoutParams.addRule(align);
            mAdBanner.setLayoutParams(mAdViewLayoutParams);
        }
    }

    public void showBanner() {
        if (UmengParamUtils.isShowBanner()) {
            if (mAdBanner == null) {
                // This path only builds the view; unlike init, it does not call load or apply
                // mShowBanner.
                initBanner();
            } else {
                if (mAdBanner.getVisibility() != View.VISIBLE) {
                    mAdBanner.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
