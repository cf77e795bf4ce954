/*
 * Wraps one Interstitial.Content entry as an AdInterface. isReady and load both stop when the app
 * is installed or its stored show count has reached the limit; load then starts caching the
 * creative image for the current orientation. show and showSplash launch PluginActivity with the
 * content id, duration, back-key mode and a randomly drawn view style in the intent extras. The
 * activity is taken from the AdPlugin at construction, so the plugin's mActivity must already be
 * set. UmengParamUtils.sAppInfoNew is read by isShowTimes and show, so it must be non-null when
 * they run.
 */
package com.torrario.ad.adapter.operation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.Constants;
import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.json.op.Interstitial;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.PhoneUtil;
import com.torrario.ad.util.PreferencesUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;
import com.torrario.ad.view.InterstitialView;
import com.torrario.ad.view.PluginActivity;

import java.io.File;
import java.util.Random;

public class CopyOfOpAdapter implements AdInterface{

    private static final String TAG="OpAdapter";

    public Activity mActivity;
    public AdPlugin mAdPlugin;
    public Interstitial.Content mContent;

    public CopyOfOpAdapter(AdPlugin adPlugin, Interstitial.Content content) {
        mAdPlugin = adPlugin;
        mActivity = mAdPlugin.mActivity;
        mContent = content;
    }

    /**
     * Reads the stored show count under the key ResourceUtil.enodeText(appId + STAT_SHOW_PREFIX),
     * using 0 when absent, and compares it with op_show; with op_show 3, a count of 2 passes and a
     * count of 3 fails.
     */
    private boolean isShowTimes(String appId) {
        int showTimes = PreferencesUtil.getInt(ResourceUtil.enodeText(appId + Constants.STAT_SHOW_PREFIX), 0);
        if(showTimes < UmengParamUtils.sAppInfoNew.op_show) {
            return true;
        } else {
            //超过设置最大次数显示，不再显示
            LogUtil.i(TAG, "app(" + mContent.id + ") show too many times[" + showTimes + ", " + UmengParamUtils.sAppInfoNew.op_show +"], user is no intersting");
            return false;
        }
    }

    /**
     * Locale 1 is valid only when PhoneUtil.sInChinaPRC is true, and 129 only when it is false;
     * every other value is always valid.
     */
    private boolean isValidLocale(int locale) {
        switch (locale) {
        case 1:
            return PhoneUtil.sInChinaPRC;
        case 129:
            return !PhoneUtil.sInChinaPRC;
        default:
            return true;
        }
    }

    /**
     * Passes the content by its id rather than as an object. The fade transition applies only to
     * the CHARTBOOST style and must follow startActivity to affect that launch. The result is
     * false in every case.
     */
    private boolean show(int duration, int backkey, int style) {
        Intent intent = new Intent();
        intent.setClass(mActivity, PluginActivity.class);
        intent.putExtra(Constants.VIEW_STYLE, style);
        intent.putExtra(Constants.VIEW_DURATION, duration);
        intent.putExtra(Constants.VIEW_CONTENT, mContent.id);
        intent.putExtra(Constants.VIEW_BACK_KEY, backkey);
        mActivity.startActivity(intent);
        switch(style) {
            case InterstitialView.VIEW_STYLE_CHARTBOOST:
                mActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
        }
        return false;
    }

    /**
     * Uses the cached local path of the portrait creative in portrait orientation and of the
     * landscape creative in any other orientation.
     */
    public String getFilePath() {
        return (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ResourceUtil.getLocalPath(mContent.getCreative().portrait)
                : ResourceUtil.getLocalPath(mContent.getCreative().landscape));
    }

    @Override
    public boolean isReady() {
        // Checks run in order: installed, show limit, locale, then whether the image for the
        // current orientation is on disk. The first failing check returns false.
        if(PhoneUtil.isInstalled(mContent.id)) {
            LogUtil.i(TAG, "app(" + mContent.id + ")  is already installed");
            return false;
        } else if(!isShowTimes(mContent.id)) {
            return false;
        } else if(!isValidLocale(mContent.locale)){
            LogUtil.i(TAG, "app(" + mContent.id + ", locale:" + mContent.locale + ")  is not in valid locale");
            return false;
        } else {
            return (new File(getFilePath())).exists();
        }
    }

    @Override
    public boolean load() {
        if(PhoneUtil.isInstalled(mContent.id)) {
            return false;
        } else if(!isShowTimes(mContent.id)) {
            return false;
        } else {
            // Portrait is the default, and landscape is used only when the orientation is exactly
            // LANDSCAPE. load reports false even after starting the cache.
            String url = mContent.getCreative().portrait;
            if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                url = mContent.getCreative().landscape;
            }
            ResourceUtil.cacheResourceInThread(url);
            return false;
        }
    }
    
    @Override
    public boolean show(AdPlugin.adShowListener listener) {
        // nextInt(3) yields 0, 1 or 2, used directly as the view style; interstitials get no
        // duration and take the back-key mode from the remote app info.
        int style = new Random().nextInt(3);
        return show(0, UmengParamUtils.sAppInfoNew.back_key, style);
    }

    public boolean showSplash(int duration) {
        // A CHARTBOOST draw is swapped for its splash variant; splash always enables the back key
        // and carries the given duration.
        int style = new Random().nextInt(3);
        if(style == InterstitialView.VIEW_STYLE_CHARTBOOST) {
            style = InterstitialView.VIEW_STYLE_CHARTBOOST_SPLASH;
        }
        return show(duration, Constants.VIEW_BACK_KEY_ENABLED, style);
    }
}
