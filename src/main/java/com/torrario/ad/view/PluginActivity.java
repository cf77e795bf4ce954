/*
 * Hosts an interstitial ad. onCreate reads the style, content id, duration and back-key flag from
 * intent extras and builds an InterstitialView. Its listener counts shows and clicks in the
 * default SharedPreferences, reports them to OpStatistic and records the click time. A positive
 * duration starts a one-second tick that finishes the activity after that many seconds. onPause
 * always finishes, and onResume reports a show, so each resume counts once.
 */
package com.torrario.ad.view;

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

import com.torrario.ad.Constants;
import com.torrario.ad.json.op.Interstitial;
import com.torrario.ad.stat.OpStatistic;
import com.torrario.ad.stat.Statistic;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;

public class PluginActivity extends Activity {

    private static final String TAG = "PluginActivity";

    Statistic mStatistic;
    InterstitialView mInterstitialView;
    Interstitial.Content mContent;

    /**
     * Seconds counted by the tick handler so far; compared with mDuration, where 0 means the ad
     * stays until the user closes it.
     */
    int mShowDuration;
    int mDuration;
    int mViewStyle;
    /**
     * 0 makes the back key do nothing; any other value lets back behave as usual.
     */
    int mBackKey;

    /**
     * Each tick adds a second and reschedules until the limit. Example: with mDuration 5, ticks at
     * 1 to 4 seconds reschedule and the fifth, about five seconds after onCreate, finishes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mShowDuration++;
            if (mShowDuration < mDuration) {
                sendEmptyMessageDelayed(0, 1000);
            } else {
                finish();
            }
        }
    };

    /**
     * Reached from the close button, the timer and onPause; only the plain Chartboost style gets a
     * fade, the rest use the default transition.
     */
    @Override
    public void finish() {
        super.finish();

        switch (mViewStyle) {
            case InterstitialView.VIEW_STYLE_CHARTBOOST:
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Android only calls this when the manifest declares that the activity handles orientation
     * changes; it then reloads the creative for the new orientation without rebuilding the view.
     * Other orientation values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mInterstitialView.setInterstitialImage(ResourceUtil.getLocalPath(mContent.getCreative().portrait));
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mInterstitialView.setInterstitialImage(ResourceUtil.getLocalPath(mContent.getCreative().landscape));
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mStatistic = new OpStatistic();

        // With no style extra, the AdMob style is used.
        mViewStyle = getIntent().getIntExtra(Constants.VIEW_STYLE,
                InterstitialView.VIEW_STYLE_ADMOB);

        final String contentId = getIntent().getStringExtra(Constants.VIEW_CONTENT);

        mDuration = getIntent().getIntExtra(Constants.VIEW_DURATION, Constants.VIEW_DURATION_DEFAULT);

        mBackKey = getIntent().getIntExtra(Constants.VIEW_BACK_KEY, 0);
        LogUtil.i(TAG, "insterstial[" + contentId + "] will show "
                + (mDuration == 0 ? " only closed by user" : mDuration + " seconds"));
        if (mDuration > 0) {
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }

        // The content carries only the id from the intent; InterstitialView reads creative and
        // intent data through its getters.
        mContent = new Interstitial.Content();
        mContent.id = contentId;
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);

        // A separate private preferences file maps each content id to the time of its last click.
        final SharedPreferences clickTimePrefs = getSharedPreferences(
                Constants.PREFER_INTERSTIAL_CLICK, MODE_PRIVATE);

        final String pkgName = getPackageName();
        mInterstitialView = new InterstitialView(this, mContent, mViewStyle);
        mInterstitialView
                .setListener(new InterstitialView.OpListener() {
                    @Override
                    public void onShowAd() {
                        // The show counter's key passes through ResourceUtil.enodeText, while the
                        // click counter's key below is the plain concatenation, so the two are
                        // stored under differently formed keys.
                        final String statKey = ResourceUtil.enodeText(contentId + Constants.STAT_SHOW_PREFIX);
                        int showCount = prefs.getInt(statKey, 0);
                        LogUtil.i(TAG, statKey + ":" + showCount);
                        // commit writes synchronously on the UI thread and the count is
                        // pre-incremented, so the stored value includes this show.
                        prefs.edit().putInt(statKey, ++showCount).commit();

                        mStatistic.onStat(UmengParamUtils.getPublishedMarket(), Constants.STAT_SHOW, contentId, pkgName);

                    }

                    @Override
                    public void onClickAd() {
                        final String statKey = contentId + Constants.STAT_CLICK_PREFIX;
                        int clickCount = prefs.getInt(statKey, 0);
                        LogUtil.i(TAG, statKey + ":" + clickCount);
                        prefs.edit().putInt(statKey, ++clickCount).commit();

                        mStatistic.onStat(UmengParamUtils.getPublishedMarket(), Constants.STAT_CLICK, contentId, pkgName);

                        // Stored as milliseconds since the epoch under the content id.
                        clickTimePrefs.edit()
                                .putLong(contentId, System.currentTimeMillis())
                                .commit();
                    }

                    @Override
                    public void onDismissAd() {
                    }
                });

        // Adds the ad view on top of the window content without calling setContentView.
        addContentView(mInterstitialView.getDisplayedView(),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed (returns true with no action) only when mBackKey is 0; other keys and
        // a nonzero flag go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK && mBackKey == 0 ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Any pause, including opening the market page or installer from a click, closes the
        // interstitial.
        finish();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The listener is set in onCreate, so this reports a show on the first resume and on any
        // later one.
        if (null != mInterstitialView.mOpListener) {
            mInterstitialView.mOpListener.onShowAd();
        }
        super.onResume();
    }

}
