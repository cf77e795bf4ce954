/*
 * Facebook banner built on BannerAdapter. The constructor passes defaultShowBanner true and runs
 * the base init, which calls initBanner and starts a load when the banner switch is on. initBanner
 * creates the AdView, stores it as the shared mAdBanner and wraps it in a full-size RelativeLayout
 * added over the activity's content. The ad listener only logs, so load results never reach the
 * caller.
 */
package com.torrario.ad.adapter;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FbBannerAdapter extends BannerAdapter {
	private AdView adViewBanner;

	public FbBannerAdapter(Activity act, String adUnitId) {
		super(act, true, adUnitId);
		init();
	}

	@Override
	public void initBanner() {
		String adUnitId = mAdUnitId;
		mAdBanner = adViewBanner = new AdView(this.mActivity, adUnitId, AdSize.BANNER_HEIGHT_50);

		LogUtil.d("FbBannerAdapter----------", "unit id:" + adUnitId);
		RelativeLayout relativeLayout = new RelativeLayout(this.mActivity);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// The view sits at the bottom centre unless setBannerPos has already stored layout params,
		// in which case those win.
		mAdBanner.setLayoutParams(mAdViewLayoutParams != null ? mAdViewLayoutParams : adLayoutParams);
		relativeLayout.addView(mAdBanner);
		this.mActivity.addContentView(relativeLayout,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
		adViewBanner.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded(Ad ad) {
				LogUtil.i("FbBannerAdapter----------", "load success:");
			}

			@Override
			public void onAdClicked(Ad ad) {
				LogUtil.i("FbBannerAdapter----------", "ad click");
			}

			@Override
			public void onError(Ad ad, AdError error) {
				LogUtil.i("FbBannerAdapter----------", "load error:" + error.getErrorCode() + error.getErrorMessage());

			}
		});
	}

	@Override
	public boolean load() {
		LogUtil.i("FbBannerAdapter----------", "began load :");
		// This relies on initBanner having run first. The base class calls load only after
		// initBanner has set mAdBanner, which is this same AdView.
		adViewBanner.loadAd();
		return false;
	}

	@Override
	public boolean isReady() {
		// The result is fixed at true whatever the load state. Display goes through the base
		// showBanner and hideBanner.
		return true;
	}

	@Override
	public boolean show(AdPlugin.adShowListener listener) {
		// Banners are shown through showBanner
		return false;
	}

	@Override
	public void onDestroy() {

		if (adViewBanner != null)
			adViewBanner.destroy();
	}

	/**
	 * New params are built from the two RelativeLayout rules, for example ALIGN_PARENT_TOP and
	 * CENTER_HORIZONTAL, and replace the default bottom-centre pair. If there is no view yet, the
	 * call is ignored and nothing is stored.
	 */
	@Override
	public void setBannerPos(int align1, int align2) {
		if (mAdBanner != null) {
			mAdViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mAdViewLayoutParams.addRule(align1);
			mAdViewLayoutParams.addRule(align2);
			mAdBanner.setLayoutParams(mAdViewLayoutParams);
		}
	}
}
