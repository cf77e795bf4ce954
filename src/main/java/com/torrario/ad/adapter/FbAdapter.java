/*
 * Loads one Facebook native ad from the "nativeid" entry of a JSON config and hands the loaded
 * NativeAd to the AdInst.inst().fbNativeAdLoad callback, when that callback is set. init stores
 * the config and calls initNative, which destroys any earlier native ad before making and loading
 * a new one, so only the latest request stays live.
 */
package com.torrario.ad.adapter;

import android.app.Activity;

import com.torrario.ad.AdInst;
import com.torrario.ad.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import org.json.JSONObject;

public class FbAdapter {
	private JSONObject _config; 
	private Activity _act;
	private static String TAG = FbAdapter.class.getSimpleName();
    public FbAdapter(Activity act){
		_act = act;
    }
	
	public void init(JSONObject config){
		_config = config;
		
		initNative();
	}
	
    private NativeAd _nativeAd;
	
	public void initNative() {
		String fbNativeId = "";
		// A missing key or a null config throws here and is caught. Nothing is loaded, and because
		// of the early return no earlier ad is destroyed.
		try {
			fbNativeId = _config.getString("nativeid");
			LogUtil.d(TAG, " fbNativeId " + fbNativeId);
		} catch (Exception e) {
			LogUtil.e(TAG, " fbNativeId exception:" + e.getMessage());
			return;
		}
		
		if (_nativeAd != null)
			_nativeAd.destroy();
			
		_nativeAd = new NativeAd(_act, fbNativeId);
		_nativeAd.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				LogUtil.e(TAG, " fb native Ad error: " + error.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				LogUtil.i(TAG, " fb native ad loaded!");
				if (AdInst.inst().fbNativeAdLoad != null) {
					AdInst.inst().fbNativeAdLoad.onLoad(FbAdapter.this._nativeAd);
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
	 	_nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
		
    
	}
}
