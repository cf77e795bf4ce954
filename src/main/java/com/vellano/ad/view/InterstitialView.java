/*
 * Builds the on-screen view for one interstitial ad in one of four layouts and wires up its taps.
 * The constructor measures the display and picks a builder by style. Each builder puts one shared
 * ImageView, tagged with the ad content, and a close button into a root FrameLayout.
 * setInterstitialImage then sizes that image from density, orientation and the tablet flag, and
 * decodes the creative file into it. A tap on the image tells the OpListener, then either opens a
 * store page or runs a timed progress dialog that ends by launching the package installer on an
 * APK already on disk. The close button finishes the hosting Activity.
 */
package com.vellano.ad.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellano.ad.json.op.Interstitial;
import com.vellano.ad.util.LogUtil;
import com.vellano.ad.util.PhoneUtil;
import com.vellano.ad.util.ResourceUtil;
import com.vellano.ad.util.SocialUtil;
import com.vellano.ad.util.UmengParamUtils;

import java.io.File;

public class InterstitialView {

    /**
     * Layout styles for the constructor. The two Chartboost values share one builder and differ
     * only in background translucency and in the fade that PluginActivity.finish applies.
     */
    public static final int VIEW_STYLE_FULLSCREEN = 0;
    public static final int VIEW_STYLE_CHARTBOOST = 1;
    public static final int VIEW_STYLE_ADMOB = 2;
    public static final int VIEW_STYLE_CHARTBOOST_SPLASH = 3;

    final int CLOSE_BUTTON_WIDTH = 48;

    private static final String TAG = "InterstitialView";

    /**
     * Root view handed out by getDisplayedView; it stays null when the style matches none of the
     * four constants.
     */
    View mInterstialView;
    DisplayMetrics mMetric;
    /**
     * Created once in the constructor and reused by whichever builder runs, so
     * setInterstitialImage can resize and refill it later, for example after a rotation.
     */
    ImageView mInterstitialImage;
    /**
     * Set only by the Chartboost builder. setInterstitialImage's Chartboost branch positions it,
     * so it must exist before that branch runs.
     */
    ImageButton mCloseButton;
    int mStyle;
    private Context mContext;

    /**
     * Public so the host can call onShowAd directly. Within this class only onClickAd is ever
     * fired.
     */
    public OpListener mOpListener;

    public interface OpListener {
        void onShowAd();
        void onClickAd();
        void onDismissAd();
    }

    /**
     * mMetric is filled once here, and only its density is read later, for dp-to-pixel conversion.
     * The ctx parameter is typed Activity, so the later cast in mCloseButtonClick holds.
     */
    public InterstitialView(Activity ctx, Interstitial.Content content, int style) {
        mContext = ctx;
        mStyle = style;
        mMetric = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(mMetric);
        mInterstitialImage = new ImageView(mContext);

        // There is no default case, so an unknown style builds nothing and leaves mInterstialView
        // null.
        switch (style) {
            case VIEW_STYLE_FULLSCREEN :
                mInterstialView = createInterstialView(mMetric, content);
                break;
            case VIEW_STYLE_CHARTBOOST:
            case VIEW_STYLE_CHARTBOOST_SPLASH:
                mInterstialView = createChartboostView(mMetric, content, style);
                break;
            case VIEW_STYLE_ADMOB :
                mInterstialView = createAdmobView(mMetric, content);
                break;
        }
    }

    /**
     * Ad box size in dp for phones and tablets, given as portrait width and height.
     * setInterstitialImage swaps them in landscape.
     */
    static final int ADMOB_WIDTH = 280;
    static final int ADMOB_HEIGHT = 400;
    static final int ADMOB_WIDTH_IN_PAD = 560;
    static final int ADMOB_HEIGHT_IN_PAD = 800;

    /**
     * AdMob-style layout: a dark top-to-bottom gradient behind the image, which
     * setInterstitialImage centers at a fixed dp size, and the system dialog button at the
     * top-left as close. mCloseButton is left unset here, which works because the AdMob branch of
     * setInterstitialImage never touches it.
     */
    public View createAdmobView(DisplayMetrics metric, Interstitial.Content content) {
        FrameLayout ui = new FrameLayout(mContext);
        ui.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ui.setFocusable(true);
        ui.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xff222222, 0xff111111, 0xff000000}));
        // The no-op listener makes the root clickable, so taps on the background are consumed
        // instead of reaching views underneath the overlay.
        ui.setOnClickListener(mEmptyClick);

        String imgFile = getFilePath(content);

        mInterstitialImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ui.addView(mInterstitialImage);
        // The tag carries the content to mOpImageClick, which reads it back with a cast.
        mInterstitialImage.setTag(content);
        mInterstitialImage.setOnTouchListener(mTouchListener);
        mInterstitialImage.setOnClickListener(mOpImageClick);

        setInterstitialImage(imgFile);

        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParams.gravity = Gravity.LEFT | Gravity.TOP;
        ImageButton closeButton = new ImageButton(mContext);
        closeButton.setBackgroundColor(0x0);
        closeButton.setImageResource(android.R.drawable.btn_dialog);
        ui.addView(closeButton, closeButtonParams);
        closeButton.setOnClickListener(mCloseButtonClick);

        return ui;
    }

    /**
     * Chartboost-style layout: a black backdrop, the cb_frame drawable stretched over the whole
     * root, the ad image centered above it, and the cb_close button on top. Children draw in the
     * order they are added, so the frame sits under the image and the image under the button.
     */
    public View createChartboostView(DisplayMetrics metric, Interstitial.Content content, int style) {
        FrameLayout ui = new FrameLayout(mContext);
        ui.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ui.setFocusable(true);
        ui.setBackgroundColor(0xff000000);
        // Only plain Chartboost gets alpha 208 of 255, about 82% opaque, so the screen beneath
        // shows through; the splash variant stays fully opaque.
        if (VIEW_STYLE_CHARTBOOST == style) ui.getBackground().setAlpha(208);
        ui.setOnClickListener(mEmptyClick);

        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        frameParam.gravity=Gravity.CENTER;
        ImageView imageView = new ImageView(mContext);
        // getIdentifier looks up the drawable by name in the host app's package at run time and
        // returns 0 when it is absent.
        imageView.setImageResource(mContext.getResources().getIdentifier(
                "cb_frame", "drawable", mContext.getPackageName()));
        ui.addView(imageView,frameParam);

        String imgFile = getFilePath(content);
        LogUtil.i(TAG, "image file: " + imgFile);
        mInterstitialImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // setInterstitialImage at the end of this method decodes the same file again and sets the
        // bitmap that remains.
        mInterstitialImage.setImageBitmap( BitmapFactory.decodeFile(imgFile, null));
        ui.addView(mInterstitialImage);
        mInterstitialImage.setTag(content);
        mInterstitialImage.setOnTouchListener(mTouchListener);
        mInterstitialImage.setOnClickListener(mOpImageClick);

        mCloseButton = new ImageButton(
                mContext);
        mCloseButton.setBackgroundColor(0x0);
        int resId = mContext.getResources().getIdentifier(
                "cb_close", "drawable", mContext.getPackageName());
        mCloseButton.setImageResource(resId);
        ui.addView(mCloseButton);
        mCloseButton.setOnClickListener(mCloseButtonClick);

        // This call must come after mCloseButton is created, because its Chartboost branch sets
        // layout params on that button.
        setInterstitialImage(imgFile);

        return ui;
    }

    /**
     * Picks the creative by the current orientation. Portrait uses the portrait creative, and any
     * other value, including undefined, uses the landscape one. ResourceUtil maps the choice to a
     * local file path.
     */
    private String getFilePath(Interstitial.Content content) {
        String filePath;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            filePath = ResourceUtil.getLocalPath(content.getCreative().portrait);
        else
            filePath = ResourceUtil.getLocalPath(content.getCreative().landscape);
        return filePath;
    }

    /**
     * Press feedback: on down the drawable is multiplied by 0xff888888, which brings each color
     * channel down to about 53%; on up the filter is cleared. Every path returns false, so the
     * view's normal touch handling still runs and the click listener fires.
     */
    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageView view = (ImageView) v;
            Drawable d = view.getDrawable();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    d.setColorFilter(0xff888888, PorterDuff.Mode.MULTIPLY);
                    return false;
                case MotionEvent.ACTION_UP:
                    d.clearColorFilter();
                    break;
            }
            return false;
        }
    };

    /**
     * The listener is told first, so the click is counted even when the chosen action does
     * nothing, such as when the APK is missing. A component of "down" takes the local-APK path.
     * Any other value, null included, goes to SocialUtil.viewInMarket with the ad id, the
     * published market code and the component.
     */
    View.OnClickListener mOpImageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOpListener != null) mOpListener.onClickAd();
            Interstitial.Content content = (Interstitial.Content) v.getTag();
            String component = content.getIntent().component;
            if ("down".equals(component)) {
                down2InstallApp(content);
            } else {
                SocialUtil.viewInMarket(mContext, content.id,
                        UmengParamUtils.getPublishedMarket(), content.getIntent().component);
            }
        }
    };

    /**
     * Resolves the intent uri to a local path. If no file is there, nothing visible follows the
     * click.
     */
    private void down2InstallApp(Interstitial.Content content) {
        String apkUri = content.getIntent().uri;
        String localPath = ResourceUtil.getLocalPath(apkUri);
        if (new File(localPath).exists()) {
            FakeDownloader downloader = new FakeDownloader(localPath);
            downloader.down();
        }
    }


    /**
     * Shows a horizontal progress dialog that counts from 0 to 100 without transferring any data,
     * then opens the installer for the file already at mFilePath. The constructor shows the dialog
     * at once, so it has to be built on the UI thread, as it is from the click handler.
     */
    class FakeDownloader {
        ProgressDialog mProgressDialog;
        final int PROGRESS_MAX = 100;
        final int SLEEP_INTERVAL = 20;
        String mFilePath;

        FakeDownloader(String filePath) {
            mFilePath = filePath;
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle("");
            mProgressDialog.setMessage("Download game...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
            mProgressDialog.setMax(PROGRESS_MAX);
            mProgressDialog.setProgress(0);
        }

        /**
         * A background thread posts 100 messages 20 ms apart, about 2 seconds in all. An
         * InterruptedException is caught per step and the loop goes on; that step's message has
         * already been sent, so the count still reaches 100.
         */
        public void down() {
            new Thread() {
                @Override
                public void run() {
                    for (int i=0; i<PROGRESS_MAX; i++) {
                        try {
                            mHandler.sendEmptyMessage(0);
                            Thread.sleep(SLEEP_INTERVAL);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }

        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mProgressDialog.incrementProgressBy(1);
                if (mProgressDialog.getProgress() == PROGRESS_MAX) {
                    mProgressDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + mFilePath),
                            "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                }
            }
        };
    }

    /**
     * Shared no-op listener that makes root views clickable so background taps are swallowed.
     */
    OnClickListener mEmptyClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    /**
     * Chartboost placement in pixels: the image size and the close button's right and top margins.
     */
    class CbPosition {
        int width;
        int height;
        int closeRightMargin;
        int closeTopMargin;
    }

    /**
     * Takes dp values from PhoneUtil.sPhoneDensity for 120, 160, 240 and 320; any other value
     * keeps the defaults, which match the 240 case. Tablets ignore this table and use 460x667 with
     * margins 84 and 24. Each dp value is multiplied by mMetric.density, has 0.5 added and is
     * truncated, which rounds it to pixels. Landscape swaps width with height and the top margin
     * with the right one.
     */
    private CbPosition getChartBoostPosition() {
        CbPosition cbPosition = new CbPosition();
        int portWidth = 240;
        int portHeight = 350;
        int portTopmargin = 58;
        int portRightMargin = 4;
        switch (PhoneUtil.sPhoneDensity) {
            case 120 :
                portWidth = 220;
                portHeight = 316;
                portTopmargin = 24;
                portRightMargin = 6;
                break;
            case 160 :
                portWidth = 240;
                portHeight = 350;
                portTopmargin = 30;
                portRightMargin = 3;
                break;
            case 240 :
                portWidth = 240;
                portHeight = 350;
                portTopmargin = 58;
                portRightMargin = 4;
                break;
            case 320 :
                portWidth = 276;
                portHeight = 400;
                portTopmargin = 88;
                portRightMargin = 4;
                break;
        }
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Example: a phone with sPhoneDensity 320 and density 2.0 in landscape gets height
            // 276*2+0.5, truncated to 552, width 800, closeRightMargin 176 and closeTopMargin 8.
            cbPosition.height = (int) (mMetric.density * (PhoneUtil.sIsPad ? 460 : portWidth) + 0.5f);
            cbPosition.width =  (int) (mMetric.density * (PhoneUtil.sIsPad ? 667 : portHeight) + 0.5f);
            cbPosition.closeRightMargin = (int) (mMetric.density * (PhoneUtil.sIsPad ? 84 : portTopmargin) + 0.5f);
            cbPosition.closeTopMargin = (int) (mMetric.density * (PhoneUtil.sIsPad ? 24 : portRightMargin) + 0.5f);
        } else {
            // The same phone in portrait gets width 552, height 800, closeTopMargin 176 and
            // closeRightMargin 8.
            cbPosition.width = (int) (mMetric.density * (PhoneUtil.sIsPad ? 460 : portWidth) + 0.5f);
            cbPosition.height =  (int) (mMetric.density * (PhoneUtil.sIsPad ? 667 : portHeight) + 0.5f);
            cbPosition.closeTopMargin = (int) (mMetric.density * (PhoneUtil.sIsPad ? 84 : portTopmargin) + 0.5f);
            cbPosition.closeRightMargin = (int) (mMetric.density * (PhoneUtil.sIsPad ? 24 : portRightMargin) + 0.5f);
        }
        return cbPosition;
    }

    /**
     * Returns null when the constructor got an unknown style.
     */
    public View getDisplayedView() {
        return mInterstialView;
    }


    /**
     * The host calls this again on rotation. It resizes the image, repositions the close button
     * for Chartboost styles, then decodes filePath into the image. The full-screen style matches
     * no case, so only its bitmap is replaced; that image already fills the root.
     */
    public void setInterstitialImage(String filePath) {

        switch (mStyle) {
            case VIEW_STYLE_CHARTBOOST:
            case VIEW_STYLE_CHARTBOOST_SPLASH:
                CbPosition cbPosition = getChartBoostPosition();
                FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                        cbPosition.width, cbPosition.height);
                frameParam.gravity = Gravity.CENTER;
                mInterstitialImage.setLayoutParams(frameParam);

                FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                // Pins the close button to the top-right corner, inset by the computed margins.
                buttonParam.gravity = Gravity.RIGHT | Gravity.TOP;
                buttonParam.topMargin = cbPosition.closeTopMargin;
                buttonParam.rightMargin = cbPosition.closeRightMargin;
                mCloseButton.setLayoutParams(buttonParam);

                break;
            case VIEW_STYLE_ADMOB :
                int adWidth, adHeight;
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Example: a phone with density 1.5 in landscape gets width 400*1.5+0.5,
                    // truncated to 600, and height 420; portrait gives 420x600.
                    adWidth = (int) (mMetric.density * (PhoneUtil.sIsPad ? ADMOB_HEIGHT_IN_PAD : ADMOB_HEIGHT) + 0.5f);
                    adHeight =  (int) (mMetric.density * (PhoneUtil.sIsPad ? ADMOB_WIDTH_IN_PAD : ADMOB_WIDTH) + 0.5f);
                } else {
                    adWidth = (int) (mMetric.density * (PhoneUtil.sIsPad ? ADMOB_WIDTH_IN_PAD : ADMOB_WIDTH) + 0.5f);
                    adHeight =  (int) (mMetric.density * (PhoneUtil.sIsPad ? ADMOB_HEIGHT_IN_PAD : ADMOB_HEIGHT) + 0.5f);
                }
                FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(adWidth, adHeight);
                imageParam.gravity = Gravity.CENTER;
                mInterstitialImage.setLayoutParams(imageParam);
                break;
        }
        // decodeFile returns null when the path is missing or cannot be decoded, and that clears
        // the image.
        mInterstitialImage.setImageBitmap( BitmapFactory.decodeFile(filePath, null));
    }

    /**
     * Full-screen layout: the app's quit_background drawable as background, or black when there is
     * none; the image stretched with FIT_XY over the whole root; the close button at the
     * top-right.
     */
    public View createInterstialView(DisplayMetrics metric, Interstitial.Content content) {
        FrameLayout ui = new FrameLayout(mContext);
        ui.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        ui.setFocusable(true);
        int resId =(mContext.getResources().getIdentifier(
                "quit_background", "drawable", mContext.getPackageName()));
        if (resId == 0) {
            ui.setBackgroundColor(0xff000000);
        } else {
            ui.setBackgroundResource(resId);
        }
        ui.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        frameParam.gravity = Gravity.CENTER;

        String imgFile = getFilePath(content);

        mInterstitialImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mInterstitialImage.setImageBitmap( BitmapFactory.decodeFile(imgFile, null));
        ui.addView(mInterstitialImage, frameParam);
        mInterstitialImage.setTag(content);
        mInterstitialImage.setOnTouchListener(mTouchListener);
        mInterstitialImage.setOnClickListener(mOpImageClick);

        FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        closeButtonParams.gravity = Gravity.RIGHT | Gravity.TOP;

        ImageButton closeButton = new ImageButton(mContext);
        closeButton.setBackgroundColor(0x0);

        resId =(mContext.getResources().getIdentifier(
                "close", "drawable", mContext.getPackageName()));
        // With no app close drawable, the system btn_dialog is shown as the button's image. When
        // the app has one, it is set as the button's background instead, with no foreground image.
        if (resId == 0) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
        } else {
            closeButton.setBackgroundResource(resId);
        }

        ui.addView(closeButton, closeButtonParams);
        closeButton.setOnClickListener(mCloseButtonClick);
        return ui;
    }

    /**
     * Finishes the host Activity; no OpListener callback fires here.
     */
    View.OnClickListener mCloseButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity)mContext).finish();
        }
    };

    /**
     * Replaces any earlier listener. Null turns off click notification, since mOpImageClick checks
     * for it.
     */
    public void setListener(OpListener l) {
        mOpListener = l;
    }
}
