/*
 * Hosts one interstitial as its own Activity, configured by intent extras: the view style, the
 * content id, an optional display time in seconds and a back-key switch. It builds an
 * InterstitialView and listens to it, counting shows and clicks per content id in the default
 * SharedPreferences, reporting both through Statistic and recording the time of the last click.
 * The activity ends on the close button, on its timer, or whenever it is paused.
 */
package com.vellano.ad.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.vellano.ad.json.op.Interstitial;
import com.vellano.ad.stat.OpStatistic;
import com.vellano.ad.stat.Statistic;
import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.ResourceUtil;
import com.vellano.ad.util.UmengParamUtils;

public class PluginActivity extends Activity {
    /**
     * mDuration is seconds from the view.duration extra, with 0 meaning the ad stays until the
     * user closes it; mShowDuration counts the seconds that have passed; mBackKey 0 blocks key
     * presses.
     */
    int mViewStyle;
    int mDuration;
    int mShowDuration;
    int mBackKey;
    InterstitialView mInterstitialView;
    Interstitial.Content mContent;

    Statistic mStatistic;

    private static final String TAG = "PluginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mStatistic = new OpStatistic();

        // Without a view.style extra, the AdMob layout is used.
        mViewStyle = getIntent().getIntExtra("view.style",
                InterstitialView.VIEW_STYLE_ADMOB);
        final String contentId = getIntent().getStringExtra("content.id");
        mDuration = getIntent().getIntExtra("view.duration", 0);
        mBackKey = getIntent().getIntExtra("view.back.key", 0);

        LogUtil.i(TAG, "insterstial[" + contentId + "] will show "
                + (mDuration == 0 ? " only closed by user" : mDuration + " seconds"));

        // Only a positive duration starts the timer, so negative values act like 0.
        if (mDuration > 0) {
            mHandler.sendEmptyMessage(0);
        }

        // This content carries only the id; the creatives come through its getCreative.
        mContent = new Interstitial.Content();
        mContent.id = contentId;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A separate preferences file that stores the time of the latest click for each content
        // id.
        final SharedPreferences clickTimePrefs = getSharedPreferences("interstitial_clik", MODE_PRIVATE);
        final String pkgName = getPackageName();

        mInterstitialView = new InterstitialView(this, mContent, mViewStyle);
        mInterstitialView.setListener(new InterstitialView.OpListener() {
            @Override
            public void onShowAd() {
                // The show counter key is contentId plus "_s" passed through
                // ResourceUtil.enodeText, while the click key below is the raw contentId plus
                // "_c". Each counter is read, incremented and committed.
                final String key = ResourceUtil.enodeText(contentId + "_s");
                int showCount = prefs.getInt(key, 0);
                LogUtil.i(TAG, key + ":" +showCount);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, showCount + 1).commit();
                mStatistic.onStat(UmengParamUtils.getPublishedMarket(), "show", contentId, pkgName);
            }

            @Override
            public void onClickAd() {
                final String key = contentId + "_c";
                int clickCount = prefs.getInt(key, 0);
                LogUtil.i(TAG, key + ":" + clickCount);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, clickCount + 1).commit();
                mStatistic.onStat(UmengParamUtils.getPublishedMarket(), "click", contentId, pkgName);
                // Stores the wall-clock milliseconds of the latest click under the content id.
                clickTimePrefs.edit().putLong(contentId, System.currentTimeMillis()).commit();
            }

            @Override
            public void onDismissAd() {
            }
        });

        addContentView(mInterstitialView.getDisplayedView(),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // A show is counted on every resume. Because onPause finishes the activity, that is
        // normally once per launch.
        if (mInterstitialView.mOpListener != null) mInterstitialView.mOpListener.onShowAd();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Leaving the foreground, for example when a click opens the store, ends the interstitial.
        finish();
        super.onPause();
    }

    /**
     * The first message comes straight from onCreate. Each message adds one and posts the next one
     * 1 s later until the count reaches mDuration. With mDuration 3, messages at 0, 1 and 2 s
     * bring the count to 1, 2 and 3, and the third finishes the activity, about 2 s after it
     * started.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mShowDuration ++;
            if (mShowDuration <mDuration) {
                sendEmptyMessageDelayed(0, 1000);
            } else {
                finish();
            }
        }
    };

    @Override
    public void finish() {
        // After super.finish, only the plain Chartboost style gets a fade-in/fade-out transition;
        // the other styles use the default.
        super.finish();
        switch (mViewStyle) {
            case InterstitialView.VIEW_STYLE_CHARTBOOST :
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Picks the creative path for the new orientation, and setInterstitialImage resizes the
        // view to match. Any other orientation value leaves the image unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mInterstitialView.setInterstitialImage(ResourceUtil.getLocalPath(mContent.getCreative().portrait));
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mInterstitialView.setInterstitialImage(ResourceUtil.getLocalPath(mContent.getCreative().landscape));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With mBackKey 0, every key press, Back included, is consumed, so only the close button
        // or the timer ends the ad. Any nonzero value uses the default key handling.
        return mBackKey == 0 ? true : super.onKeyDown(keyCode, event);
    }
}
