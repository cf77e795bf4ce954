/*
 * Loads a Facebook native ad whose placement ID is read from the "nativeid" key of the config
 * given to init. initNative replaces any earlier ad, attaches a listener and starts the request.
 * On success, the listener hands the ad to AdInst.inst().fbNativeAdLoad when that callback is set.
 * Errors are only logged.
 */
package com.vellano.ad.adapter;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.vellano.ad.AdInst;
import com.vellano.ad.util.LogUtil;

import org.json.JSONObject;

public class FbAdapter {
    private Activity _act;
    private NativeAd _nativeAd;

    private static String TAG = FbAdapter.class.getSimpleName();
    private JSONObject _config;

    public FbAdapter(Activity activity) {
        _act = activity;
    }

    public void init(JSONObject config) {
        _config = config;
        initNative();
    }

    public void initNative() {
        // Create a native ad request with the placement ID from the config.
        String fbNativeId;
        // If initNative runs before init, _config is null, and that exception is caught like a
        // missing key, so nothing loads.
        try {
            fbNativeId = _config.getString("nativeid");
            LogUtil.d(TAG, " fbNativeId " + fbNativeId);
        } catch (Exception e) {
            LogUtil.e(TAG, " fbNativeId exception:" + e.getMessage());
            return;
        }

        // The previous ad is destroyed before it is replaced, so calling init again starts over
        // with a fresh request.
        if (_nativeAd != null) {
            _nativeAd.destroy();
        }

        _nativeAd = new NativeAd(_act, fbNativeId);

        // Set a listener to get notified when the ad was loaded.
        _nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                LogUtil.e(TAG, " fb native Ad error: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                LogUtil.i(TAG, " fb native ad loaded!");
                if (AdInst.inst().fbNativeAdLoad != null) {
                    // Passes the field rather than the callback's ad argument; they differ only if
                    // initNative replaced the ad after this request started.
                    AdInst.inst().fbNativeAdLoad.onLoad(_nativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        // Initiate a request to load an ad.
        _nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }
}
