/*
 * Wraps one Interstitial.Content entry as an AdInterface for a given activity. isReady requires
 * that the app is not installed and that the creative image for the current orientation is cached;
 * load starts caching that image. show and showSplash launch PluginActivity with the content id,
 * duration, back-key mode and view style as intent extras. The interstitial style is drawn at
 * random and then replaced according to the display-type bit mask from UmengParamUtils; splash
 * always uses the full-screen style. sAppInfoNew must be non-null when show runs, because its
 * back_key is read.
 */
package com.torrario.ad.adapter.operation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.Constants;
import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.json.AppInfo;
import com.torrario.ad.json.op.Interstitial;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.PhoneUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;
import com.torrario.ad.view.InterstitialView;
import com.torrario.ad.view.PluginActivity;

import java.io.File;
import java.util.Random;

public class OpAdapter implements AdInterface{

    private static final String TAG="OpAdapter";

    public Activity mActivity;
    public Interstitial.Content mContent;

    public OpAdapter(Activity activity, Interstitial.Content content) {
        mActivity = activity;
        mContent = content;
    }

    /**
     * Passes the content only by its id. The fade transition applies only to the CHARTBOOST style
     * and must follow startActivity to affect that launch. The result is false in every case.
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
        // An installed app is never ready; otherwise readiness is whether the cached image file
        // for the current orientation exists.
        if(PhoneUtil.isInstalled(mContent.id)) {
            LogUtil.i(TAG, "app(" + mContent.id + ")  is already installed");
            return false;
        } else {
            return (new File(getFilePath())).exists();
        }
    }

    @Override
    public boolean load() {
        if(PhoneUtil.isInstalled(mContent.id)) {
            return false;
        } else {
            // Portrait is cached unless the orientation is exactly LANDSCAPE. The method reports
            // false even after starting the cache.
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
        // nextInt(3) yields 0, 1 or 2; a value matching neither the CHARTBOOST nor the ADMOB
        // constant falls to the default branch.
        int style = new Random().nextInt(3);
        int interstitialDisplayType = UmengParamUtils.getInterstitialDisplayType();
        LogUtil.i(TAG, "Interstitial randomInt:"+ style);
        LogUtil.i(TAG, "Interstitial type config:"+ interstitialDisplayType);
        // fall back to another style when the random one is not enabled in the display mask
        switch (style) {
		case InterstitialView.VIEW_STYLE_CHARTBOOST:
			{
				// When the CHARTBOOST bit is off, this falls back to FULLSCREEN if its bit is on,
				// otherwise to ADMOB without checking the ADMOB bit. For example, with only the
				// ADMOB bit set, a CHARTBOOST draw becomes ADMOB.
				if ((interstitialDisplayType & AppInfo.INTERSTITIAL_CHARTBOOST) != AppInfo.INTERSTITIAL_CHARTBOOST){
					LogUtil.i(TAG, "original random:" + style + ", but it's no config");
					if ((interstitialDisplayType & AppInfo.INTERSTITIAL_FULLSCREEN) == AppInfo.INTERSTITIAL_FULLSCREEN){
						style = InterstitialView.VIEW_STYLE_FULLSCREEN;
					} else {
						style = InterstitialView.VIEW_STYLE_ADMOB;
					}
				}
			}
			break;
		case InterstitialView.VIEW_STYLE_ADMOB:
		{
			// An ADMOB draw whose bit is off falls back to FULLSCREEN if enabled, otherwise to
			// CHARTBOOST, whose bit is not checked.
			if ((interstitialDisplayType & AppInfo.INTERSTITIAL_ADMOB) != AppInfo.INTERSTITIAL_ADMOB){
				LogUtil.i(TAG, "original random:" + style + ", but it's no config");
				if ((interstitialDisplayType & AppInfo.INTERSTITIAL_FULLSCREEN) == AppInfo.INTERSTITIAL_FULLSCREEN){
					style = InterstitialView.VIEW_STYLE_FULLSCREEN;
				} else {
					style = InterstitialView.VIEW_STYLE_CHARTBOOST;
				}
			}
		}
		break;
		default:
		{
			// Any other draw is kept only when the FULLSCREEN bit is set; otherwise it becomes
			// CHARTBOOST if enabled, else ADMOB.
			if ((interstitialDisplayType & AppInfo.INTERSTITIAL_FULLSCREEN) != AppInfo.INTERSTITIAL_FULLSCREEN){
				LogUtil.i(TAG, "original random:" + style + ", but it's no config");
				if ((interstitialDisplayType & AppInfo.INTERSTITIAL_CHARTBOOST) == AppInfo.INTERSTITIAL_CHARTBOOST){
					style = InterstitialView.VIEW_STYLE_CHARTBOOST;
				} else {
					style = InterstitialView.VIEW_STYLE_ADMOB;
				}
			}
		}
		break;
		}
        // Interstitials get no duration and use the remote back_key setting.
        return show(0, UmengParamUtils.sAppInfoNew.back_key, style);
    }

    public boolean showSplash(int duration) {
    	LogUtil.d(TAG, "duration:" + duration);
        // Splash ignores the display mask: it always uses FULLSCREEN with the back key enabled and
        // the given duration.
        return show(duration, Constants.VIEW_BACK_KEY_ENABLED, InterstitialView.VIEW_STYLE_FULLSCREEN);
    }
}
