package com.torrario.ad.adapter.operation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.torrario.ad.AdPlugin;
import com.torrario.ad.adapter.AdInterface;
import com.torrario.ad.json.op.Interstitial;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.PhoneUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;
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

    private boolean show(int duration, int backkey, int style) {
        Intent intent = new Intent();
        intent.setClass(mActivity, PluginActivity.class);
        intent.putExtra("view.style", style);
        intent.putExtra("view.duration", duration);
        intent.putExtra("content.id", mContent.id);
        intent.putExtra("view.back.key", backkey);
        mActivity.startActivity(intent);
        switch(style) {
            case 1:
                mActivity.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                break;
        }
        return false;
    }

    public String getFilePath() {
        return (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ResourceUtil.getLocalPath(mContent.getCreative().portrait)
                : ResourceUtil.getLocalPath(mContent.getCreative().landscape));
    }

    @Override
    public boolean isReady() {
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
        int style = new Random().nextInt(3);
        int interstitialDisplayType = UmengParamUtils.getInterstitialDisplayType();
        LogUtil.i(TAG, "Interstitial randomInt:"+ style);
        LogUtil.i(TAG, "Interstitial type config:"+ interstitialDisplayType);
        // fall back to another style when the random one is not enabled in the display mask
        switch (style) {
		case 1:
			{
				if ((interstitialDisplayType & 2) != 2){
					LogUtil.i(TAG, "original random:" + style + ", but it's no config");
					if ((interstitialDisplayType & 1) == 1){
						style = 0;
					} else {
						style = 2;
					}
				}
			}
			break;
		case 2:
		{
			if ((interstitialDisplayType & 4) != 4){
				LogUtil.i(TAG, "original random:" + style + ", but it's no config");
				if ((interstitialDisplayType & 1) == 1){
					style = 0;
				} else {
					style = 1;
				}
			}
		}
		break;
		default:
		{
			if ((interstitialDisplayType & 1) != 1){
				LogUtil.i(TAG, "original random:" + style + ", but it's no config");
				if ((interstitialDisplayType & 2) == 2){
					style = 1;
				} else {
					style = 2;
				}
			}
		}
		break;
		}
        return show(0, UmengParamUtils.sAppInfoNew.back_key, style);
    }

    public boolean showSplash(int duration) {
    	LogUtil.d(TAG, "duration:" + duration);
        return show(duration, 1, 0);
    }
}
