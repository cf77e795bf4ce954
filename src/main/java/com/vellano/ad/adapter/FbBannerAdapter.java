/*
 * Facebook banner built on BannerAdapter, always created with showBanner true. The constructor's
 * call to init runs initBanner, which creates a 50dp-high AdView inside a full-screen
 * RelativeLayout added to the Activity's content. It then loads the banner if the remote switch
 * allows. The banner sits at the bottom centre unless setBannerPos has saved other params. isReady
 * and show are fixed answers, because the banner appears through its view, not through show.
 */
package com.vellano.ad.adapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.vellano.ad.AdPlugin;
import com.vellano.ad.util.LogUtil;

public class FbBannerAdapter extends BannerAdapter {

    private AdView adViewBanner;

    public FbBannerAdapter(Activity activity, String adUnitId) {
        super(activity, true, adUnitId);
        init();
    }

    @Override
    public void initBanner() {
        // Both fields hold the same view: mAdBanner for the base class's visibility and layout
        // calls, adViewBanner for the Facebook load, listener and destroy calls.
        mAdBanner = adViewBanner = new AdView(mActivity, mAdUnitId, AdSize.BANNER_HEIGHT_50);
        LogUtil.d("FbBannerAdapter" + "----------", "unit id:" + mAdUnitId);
        //需要显示位置
        RelativeLayout relativeLayout = new RelativeLayout(mActivity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);//居中显示
        // Params saved by an earlier setBannerPos take precedence over the bottom-centre default
        // whenever initBanner runs again.
        mAdBanner.setLayoutParams((mAdViewLayoutParams == null) ? lp
                : mAdViewLayoutParams);
        relativeLayout.addView(mAdBanner);
        // Each call to initBanner adds another overlay layout to the Activity's content.
        mActivity.addContentView(relativeLayout, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //事件监听
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                LogUtil.i("FbBannerAdapter" + "----------", "load error:" + adError.getErrorCode()
                        + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i("FbBannerAdapter" + "----------", "load success:");
            }

            @Override
            public void onAdClicked(Ad ad) {
                LogUtil.i("FbBannerAdapter" + "----------", "ad click");
            }
        });
    }

    @Override
    public boolean isReady() {
        // Always true; whether the banner is on screen is governed by showBanner and hideBanner.
        return true;
    }

    public boolean load() {
        LogUtil.i("FbBannerAdapter" + "----------", "began load :");
        // adViewBanner is set by initBanner, which init runs before it calls load.
        adViewBanner.loadAd();
        return false;
    }

    public void onDestroy() {
        if (adViewBanner != null) adViewBanner.destroy();
    }

    /**
     * Behaves like the base-class version: params change only when the view exists, and the saved
     * params are reused if initBanner runs again.
     */
    public void setBannerPos(int pos, int align) {
        if (null != mAdBanner) {
            //设置AdView的宽度和高度
            mAdViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mAdViewLayoutParams.addRule(pos);
            mAdViewLayoutParams.addRule(align);
            mAdBanner.setLayoutParams(mAdViewLayoutParams);
        }
    }

    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        // Does nothing and returns false; a loaded banner is already visible through its view.
        return false;
    }
}
