/*
 * Manages two kinds of native ad: express views created for each width-height pair, and advanced
 * (app-install or content) ads filled into views the caller supplies. init(JSONObject) collects
 * the advanced unit id and a list of express unit ids. init(int, int) and show(int, int) then
 * assign one express id to each new size and cache the created view, so the same size returns the
 * same view. initAdvancedNative requests advanced ads with the current id. Each ad that arrives
 * fills its view and records it so that getAdvanced can return it. Errors are only logged.
 */
package com.vellano.ad.adapter.admob;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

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
import com.vellano.ad.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobNativeAdapter {
    private String _nativeId;
    /**
     * Keyed by makeKey's "width-height" string. The entry is added before loading starts, so a
     * size whose load failed still returns the same view and never takes another id.
     */
    public Map<String, NativeExpressAdView> _ads; //map adsize to nativeadview
    public Activity _act;
    public ArrayList<String> _expressIds;
    /**
     * Points at the next unused express id. Each new size consumes one and the index is never
     * reset, so with three ids the fourth distinct size gets null.
     */
    public int _expressIdIndex = 0;
    private static String TAG = "AdmobNativeAdapter";
    private NativeAppInstallAdView _installAdView;
    private NativeContentAdView _contentAdView;

    public AdmobNativeAdapter(Activity activity) {
        _act = activity;
        _ads = new HashMap<>();
        _expressIds = new ArrayList<>(10);
        _nativeId = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    }

    private String makeKey(int width, int height) {
        // Example: width 320 and height 100 give "320-100".
        return "" + width + "-" + height;
    }

    /**
     * Each child getter on adView must return a non-null view of the cast type, or the setText and
     * setImageDrawable calls throw.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        ((TextView) adView.getHeadlineView())
                .setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

        List<NativeAd.Image> images = nativeAppInstallAd.getImages();

        // Only the first image is shown; with no images, the image view keeps whatever it already
        // had.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // With no rating, the star view is hidden but keeps its space, because it is set INVISIBLE
        // rather than GONE.
        if (nativeAppInstallAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAppInstallAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        // Called after every asset view is filled, which registers this ad with the view.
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

        NativeAd.Image logo = nativeContentAd.getLogo();

        // A missing logo hides the logo view while keeping its space.
        if (logo == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logo.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Converts pixels to dp, rounding to the nearest whole number. With density 2.0, 301 px gives
     * 150.5 + 0.5 = 151 dp. Negative input returns -1.
     */
    private int px2dp(final int px) {
        if (px < 0) return -1;
        return (int) ((px / _act.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Returns the preferred kind if it has loaded, otherwise the other kind. Returns null while
     * neither has loaded, because both fields are set only in the load callbacks.
     */
    public View getAdvanced(boolean preferContent) {
        return preferContent ? (_contentAdView != null ? _contentAdView : _installAdView) :
                (_installAdView != null ? _installAdView : _contentAdView);
    }

    public View init(int width, int height) {
        final String key = makeKey(width, height);
        if (_ads.get(key) != null) {
            return _ads.get(key);
        } else {
            // When no ids are left, or none were configured, this returns null without caching
            // anything, so the same size can succeed once init(JSONObject) adds more ids.
            if (_expressIdIndex >= _expressIds.size()) {
                return null;
            } else {
                NativeExpressAdView ad = new NativeExpressAdView(_act);
                _ads.put(key, ad);
                String id = _expressIds.get(_expressIdIndex);
                _expressIdIndex++;
                LogUtil.e(TAG, " NativeExpressAdView init " + key + "  id:" + id);
                ad.setAdUnitId(id);
                // AdSize takes dp, so the pixel arguments are converted. For example, 640 by 200
                // px at density 2.0 becomes 320 by 100 dp.
                ad.setAdSize(new AdSize(px2dp(width), px2dp(height)));
                ad.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Appends a name for the four known codes; any other code leaves only the
                        // prefix in the log.
                        String err = "error NativeExpressAdView";
                        if (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                            err += "ERROR_CODE_INTERNAL_ERROR";
                        if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST)
                            err += "ERROR_CODE_INVALID_REQUEST";
                        if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR)
                            err += "ERROR_CODE_NETWORK_ERROR";
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL)
                            err += "ERROR_CODE_NO_FILL";
                        LogUtil.e(TAG, "NativeExpressAdView load fail " + key + " " + err);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        LogUtil.i(TAG, " NativeExpressAdView loaded " + key);
                    }
                });
                // Each new view starts loading with its own request, and it is returned before
                // that load completes.
                ad.loadAd(new AdRequest.Builder().build());
                return ad;
            }
        }
    }

    /**
     * Reads "advancedid" and "expressids". Ids are appended, so a second call adds to the list. If
     * "advancedid" is missing, the current id stays.
     */
    public void init(JSONObject params) {
        try {
            _nativeId = params.optString("advancedid", _nativeId);
            // getJSONArray throws if "expressids" is missing or not an array. The catch logs the
            // error, and the "advancedid" value read above is kept, as are any ids appended before
            // the failure.
            JSONArray ids = params.getJSONArray("expressids");
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    _expressIds.add(ids.getString(i));
                }

            }
        } catch (Exception e) {
            LogUtil.e(TAG, "init exception:" + e.getMessage());
        }
    }

    public boolean initAdvancedNative(final NativeAppInstallAdView installAdView, final NativeContentAdView contentAdView) {
        // Uses _nativeId as it stands now, so an id from init(JSONObject) applies only if that
        // call came first.
        AdLoader.Builder builder = new AdLoader.Builder(_act, this._nativeId);
        // Only the formats that have a view supplied are requested.
        if (installAdView != null) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    LogUtil.d(TAG, " NativeAdvancedAdView appinstall load ");
                    // The view is stored only when an ad arrives, so getAdvanced returns null for
                    // this kind until then.
                    _installAdView = installAdView;
                    populateAppInstallAdView(appInstallAd, _installAdView);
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
        // Returns true as soon as the request is sent; success or failure arrives later through
        // the listeners.
        return true;
    }

    public View show(int width, int height) {
        // Same as init(width, height): the first call for a size creates and loads the view, and
        // later calls return the cached one.
        return init(width, height);
    }

}
