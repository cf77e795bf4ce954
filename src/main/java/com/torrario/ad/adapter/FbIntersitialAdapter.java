/*
 * Facebook interstitial adapter that keeps one InterstitialAd and replaces it after each
 * dismissal. initAd destroys the old ad, resets mLoading, attaches a listener and starts a load.
 * The dismissal callback reports 1 to the listener stored by show and then calls initAd again, so
 * a fresh ad is requested for the next show.
 */
package com.torrario.ad.adapter;

import android.app.Activity;

import com.torrario.ad.AdInst;
import com.torrario.ad.AdPlugin;
import com.torrario.ad.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FbIntersitialAdapter implements AdInterface {
	private Activity mAct;
	private AdPlugin.adShowListener mAdShowListener;
	private InterstitialAd interstitialAd;
	private String mUid;
	private boolean mLoading = false;
	public FbIntersitialAdapter(Activity act, String uid) {
		mAct = act;
		mUid = uid;
		initAd();
	}

	/**
	 * This is called from the constructor and from the dismissal callback. Destroying first keeps
	 * only one ad object alive.
	 */
	private void initAd() {
    	if (interstitialAd != null) interstitialAd.destroy();

		LogUtil.d("FbIntersitialAdapter", "insterstial id  " + mUid);
		mLoading = false;
		interstitialAd = new InterstitialAd(mAct, mUid);
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				LogUtil.d("FbIntersitialAdapter", "onInterstitialDismissed");
				if(mAdShowListener != null)
				{
					mAdShowListener.onShowFinish(1);
				}
				// recreate and reload for the next show
				initAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				LogUtil.i("FbIntersitialAdapter", "load ad success");
			}

			@Override
			public void onAdClicked(Ad ad) {
				LogUtil.d("FbIntersitialAdapter", "onAdClicked");
			}

			@Override
			public void onError(Ad ad, AdError error) {
				LogUtil.i("FbIntersitialAdapter", "load error:" + error.getErrorCode() + error.getErrorMessage());
				// Clearing the flag lets a later load call retry on the same ad object.
				mLoading = false;
			}
		});
		load();
	}

	@Override
	public boolean load() {
        // initAd and a failed load clear mLoading. After a success each ad object is requested at
        // most once.
        if (interstitialAd != null && !mLoading) {
        	mLoading = true;
        	interstitialAd.loadAd();
        }
		return true;
	}

	public void onDestroy() {
        // Nulling the field makes later isReady calls return false and load calls do nothing.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
	}

	@Override
	public boolean show(AdPlugin.adShowListener showListener) {
		LogUtil.i("FbIntersitialAdapter", "show insterstial ");
		mAdShowListener = showListener;
        // The listener is stored even when nothing is loaded, and then nothing is shown. The fixed
        // false return does not tell the two cases apart.
        if (isReady()) {
        	AdInst.sCancelInterstitial = false;
            interstitialAd.show();
        }
		return false;
	}

	@Override
	public boolean isReady() {
        if (interstitialAd != null) return interstitialAd.isAdLoaded();
        else return false;
	}



}
