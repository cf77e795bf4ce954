package com.torrario.ad.adapter.admob;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.torrario.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Admob Express and Native(Advanced) banner
 */
public class AdmobNativeAdapter {

    private static String TAG = "AdmobNativeAdapter";
    /**
     * Filled by init(JSONObject) and used in order, one id for each distinct size.
     */
    public ArrayList<String> _expressIds;
    public Activity _act;
    /**
     * Keyed by makeKey(width, height). Each size keeps its own view.
     */
    public Map<String, NativeExpressAdView> _ads;
    public int _expressIdIndex = 0;
    private NativeAppInstallAdView _installAdView;
    private NativeContentAdView _contentAdView;
    private String _nativeId;

    /**
     * Admob Express and Native(Advanced) banner
     *
     * @param act
     */
    public AdmobNativeAdapter(Activity act) {
        _act = act;
        _ads = new HashMap<String, NativeExpressAdView>();
        _expressIds = new ArrayList<String>(10);
        // This id is used until init(JSONObject) reads "advancedid".
        _nativeId = "ca-app-pub-0000000000000000/0000000000";
    }

    private String makeKey(int width, int height) {
        // For example, 320 and 100 give "320-100".
        return width + "-" + height;
    }

    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        List<NativeAd.Image> images = nativeAppInstallAd.getImages();
        // Only the first image is shown.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        // Some aren't using starRating for body types of ads, so let's check.
        if (nativeAppInstallAd.getStarRating() == null) {
            // INVISIBLE keeps the space for the rating bar, so the layout does not shift.
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);
    }

    private void populateContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeContentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(nativeContentAd.getAdvertiser());
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Some aren't using a logo asset, so we should check.
        NativeAd.Image logoImage = nativeContentAd.getLogo();
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Convert the given px to dp; negative values give -1.
     */
    private int px2dp(int px) {
        // -1 is the value of AdSize.FULL_WIDTH.
        if (px < 0) {
            return -1;
        }
        // The number of px that is equal to 1dp on this device
        float density = _act.getResources().getDisplayMetrics().density;

        // Dividing the int by the float density gives a float, and adding 0.5 rounds it. For
        // example, 301 px at density 1.5 gives 200.67, plus 0.5 is 201.17, which becomes 201 dp.
        return (int) (px / density + 0.5f);
    }

    /**
     * NativeAppInstallAdView or NativeContentAdView
     * @param preferContent true:first try NativeContentAdView
     * @return View NativeAppInstallAdView or NativeContentAdView
     */
    public View getAdvanced(boolean preferContent) {
        // The preferred format is used if loaded, otherwise the other one. The result is null
        // until one of them has loaded.
        if (preferContent) {
            if (_contentAdView != null) {
                return _contentAdView;
            } else {
                return _installAdView;
            }
        } else {
            if (_installAdView != null) {
                return _installAdView;
            } else {
                return _contentAdView;
            }
        }
    }

    /**
     * Create the specific express banner and load it.<br>
     * The first call with the size is use to config the express banner which
     * will be shown <br>
     *
     * @param width  pixel<br>
     * @param height pixel<br>
     * @return the express banner AdView
     */
    public View init(int width, int height) {
        // A size seen before returns its cached view without a new request. A new size uses up the
        // next express id.
        String strKey = makeKey(width, height);
        View adView = null;
        NativeExpressAdView nativeExpressAdView = _ads.get(strKey);
        if (nativeExpressAdView != null) {
            adView = nativeExpressAdView;
        } else {
            // Once all ids are used, new sizes get null. Sizes already created still return their
            // views.
            if (_expressIdIndex >= _expressIds.size()) {
                // no more expressIds
                return null;
            }
            // create new ad view
            nativeExpressAdView = new NativeExpressAdView(_act);
            // The view is cached before it loads, so a size whose load fails keeps that view and
            // is never retried with another id.
            _ads.put(strKey, nativeExpressAdView);

            // get expressIds by orders
            String id = _expressIds.get(_expressIdIndex);
            _expressIdIndex++;

            LogUtil.e(TAG, " NativeExpressAdView init " + strKey + "  id:" + id);

            nativeExpressAdView.setAdUnitId(id);

            // AdSize expects dp, while width and height arrive in pixels.
            AdSize adSize = new AdSize(px2dp(width), px2dp(height));
            nativeExpressAdView.setAdSize(adSize);
            adView = nativeExpressAdView;

            nativeExpressAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    String strError = "error NativeExpressAdView";
                    // These are the AdRequest error codes 0 to 3. Any other code logs
                    // only the prefix.
                    if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                        strError += "ERROR_CODE_INTERNAL_ERROR";
                    } else if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST) {
                        strError += "ERROR_CODE_INVALID_REQUEST";
                    } else if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                        strError += "ERROR_CODE_NETWORK_ERROR";
                    } else if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                        strError += "ERROR_CODE_NO_FILL";
                    }
                    LogUtil.e(TAG, "NativeExpressAdView load fail " + strKey + " " + strError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogUtil.i(TAG, " NativeExpressAdView loaded " + strKey);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            nativeExpressAdView.loadAd(adRequest);
        }
        return adView;
    }

    /**
     * config the class with the param such as ad ids
     *
     * @param config config for the native ads
     */
    public void init(JSONObject config) {
        // init the ad ids
        try {
            // Without "advancedid" the default id stays and "expressids" is still read.
            _nativeId = config.optString("advancedid", _nativeId);

            JSONArray expressAdIds = config.getJSONArray("expressids");

            // getJSONArray throws instead of returning null. Calling this method again appends the
            // ids after the existing ones.
            if (expressAdIds != null) {
                for (int i = 0; i < expressAdIds.length(); i++) {
                    _expressIds.add(expressAdIds.getString(i));
                }
            }
        } catch (Exception ex) {
            LogUtil.e(TAG, "init exception:" + ex.getMessage());
        }
    }

    /**
     * init Native(Advanced) ad
     *
     * @param installAdView The NativeAppInstallAdView which will be config by the ad. Can be null.
     * @param contentAdView The NativeContentAdView which will be config by the ad. Can be null.
     */
    public boolean initAdvancedNative(final NativeAppInstallAdView installAdView, final NativeContentAdView contentAdView) {
        // The id is read at call time, so init(JSONObject) has to run first for the configured id
        // to be used.
        AdLoader.Builder builder = new AdLoader.Builder(_act, _nativeId);
        // A null view means that format is not requested at all.
        if (installAdView != null) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    LogUtil.d(TAG, " NativeAdvancedAdView appinstall load ");
                    // The view is stored only once an ad arrives, which is why getAdvanced() can
                    // return null.
                    _installAdView = installAdView;
                    populateAppInstallAdView(nativeAppInstallAd, _installAdView);
                }
            });
        }

        if (contentAdView != null) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    LogUtil.d(TAG, " NativeAdvancedAdView content load ");
                    _contentAdView = contentAdView;
                    populateContentAdView(nativeContentAd, _contentAdView);
                }
            });
        }

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil.e(TAG, " NativeAdvancedAdView failed " + errorCode);
            }
        }).build();
        LogUtil.d(TAG, " NativeAdvancedAdView began load ");
        adLoader.loadAd(new AdRequest.Builder().build());
        // This always returns true. The result arrives later through the callbacks above.
        return true;
    }

    /**
     * Create the specific express banner and load it.<br>
     * The first call with the specific size is use to config the express banner which
     * will be shown <br>
     *
     * @param width  pixel<br>
     * @param height pixel<br>
     * @return the express banner AdView
     */
    public View show(int width, int height) {
        // The same as init(width, height): the first call for a size creates and loads the view,
        // and later calls return it.
        return init(width, height);
    }

}
