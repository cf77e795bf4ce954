/*
 * Builds the full-screen view for an interstitial ad inside a hosting Activity, in one of four
 * styles picked when the object is built. The constructor reads the display metrics and calls one
 * create method. Each create method fills a FrameLayout with a single shared ImageView showing the
 * creative that matches the current orientation, plus a close button that finishes the Activity.
 * setInterstitialImage sizes that ImageView from density and orientation, and for the Chartboost
 * styles also places the close button, then reloads the bitmap; the host calls it again on
 * rotation. Tapping the image notifies the OpListener, then either plays a timed progress dialog
 * before opening a local APK or opens the market listing.
 */
package com.torrario.ad.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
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
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.torrario.ad.Constants;
import com.torrario.ad.json.op.Interstitial;
import com.torrario.ad.util.LogUtil;
import com.torrario.ad.util.PhoneUtil;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.SocialUtil;
import com.torrario.ad.util.UmengParamUtils;

import java.io.File;

public class InterstitialView {
    /**
     * Style codes passed to the constructor; they pick both the create method and the sizing
     * branch in setInterstitialImage.
     */
    public static final int VIEW_STYLE_FULLSCREEN = 0;
    public static final int VIEW_STYLE_CHARTBOOST = 1;
    public static final int VIEW_STYLE_ADMOB = 2;
    public static final int VIEW_STYLE_CHARTBOOST_SPLASH = 3;
    private static final String TAG = "InterstitialView";

    /**
     * AdMob image size in dp, portrait orientation; setInterstitialImage scales it by density and
     * swaps width and height in landscape.
     */
    static final int ADMOB_WIDTH = 280;
    static final int ADMOB_HEIGHT = 400;
    static final int ADMOB_WIDTH_IN_PAD = 560;
    static final int ADMOB_HEIGHT_IN_PAD = 800;

    /**
     * Filled once in the constructor; its density turns the dp sizes below into pixels.
     */
    DisplayMetrics mMetric;
    final int CLOSE_BUTTON_WIDTH = 48;


    /**
     * Root view handed to the host by getDisplayedView; stays null if the style matches none of
     * the four constants, since the constructor's switch has no default.
     */
    View mInterstialView;
    /**
     * Created in the constructor before any create method runs, so each create method can add it
     * and setInterstitialImage can later change its layout params and bitmap.
     */
    ImageView mInterstitialImage;
    /**
     * Only createChartboostView assigns this; the Chartboost branch of setInterstitialImage uses
     * it, so for those styles the create method must have run first.
     */
    ImageButton mCloseButton;
    /**
     * Public because the host activity reads it directly in onResume to report a show.
     */
    public OpListener mOpListener;
    int mStyle;

    private Context mContext;

    /**
     * Callbacks to the host: onClickAd is called by the image click before navigation, while
     * onShowAd is called by the host activity itself.
     */
    public interface OpListener {
        void onShowAd();

        void onClickAd();

        void onDismissAd();
    }

    /**
     * Takes an Activity, not just a Context, because it needs the window manager for metrics and
     * the close button casts mContext back to Activity to finish it.
     */
    public InterstitialView(Activity context, Interstitial.Content content,
                            int style) {
        this.mContext = context;
        mStyle = style;

        mMetric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(mMetric);
        mInterstitialImage = new ImageView(mContext);

        switch (mStyle) {
            case VIEW_STYLE_FULLSCREEN:
                mInterstialView = createInterstialView(mMetric, content);
                break;
            case VIEW_STYLE_CHARTBOOST:
            case VIEW_STYLE_CHARTBOOST_SPLASH:
                mInterstialView = createChartboostView(mMetric, content, style);
                break;
            case VIEW_STYLE_ADMOB:
                mInterstialView = createAdmobView(mMetric, content);
                break;
        }

    }

    /**
     * Gives press feedback: ACTION_DOWN multiplies the image with gray to darken it and ACTION_UP
     * clears the filter; other actions leave the filter as it is. Returning false lets the click
     * listener still receive the tap.
     */
    OnTouchListener mTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Drawable d = ((ImageView) v).getDrawable();
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    d.clearColorFilter();
                    break;
                case MotionEvent.ACTION_DOWN:
                    d.setColorFilter(Color.GRAY, Mode.MULTIPLY);
                    break;
            }
            return false;
        }
    };

    /**
     * Notifies the listener first, then reads the Content that the create methods stored as the
     * view's tag and routes on its intent component.
     */
    OnClickListener mOpImageClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != mOpListener) {
                mOpListener.onClickAd();
            }

            Interstitial.Content opContent = (Interstitial.Content) v.getTag();

            // A component equal to OP_INTENT_DOWN means the intent URI names an APK to install
            // from local storage; any other value opens the market page for the content id.
            if (Constants.OP_INTENT_DOWN.equals(opContent.getIntent().component)) {
                down2InstallApp(opContent);
            } else {
                SocialUtil.viewInMarket(mContext, opContent.id,
                        UmengParamUtils.getPublishedMarket(), opContent.getIntent().component);
            }
        }
    };

    /**
     * Finishing the Activity also triggers the host's finish override, which picks the exit
     * animation.
     */
    OnClickListener mCloseButtonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((Activity) mContext).finish();
        }
    };

    /**
     * Set on each root layout so it is clickable; taps on the background are consumed and do
     * nothing.
     */
    OnClickListener mEmptyClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Resolves the intent URI to a local path and only when that file exists shows the progress
     * dialog and then the installer; otherwise the click does nothing beyond notifying the
     * listener.
     */
    private void down2InstallApp(Interstitial.Content content) {
        String apkPath = ResourceUtil.getLocalPath(content.getIntent().uri);
        if (new File(apkPath).exists()) {
            new FakeDownloader(apkPath).down();
        }
    }

    /**
     * AdMob style: dark gradient background, the image sized by setInterstitialImage, and a close
     * button at the top left using the platform dialog drawable.
     */
    public View createAdmobView(DisplayMetrics metric,
                                Interstitial.Content content) {

        FrameLayout layout = new FrameLayout(mContext);

        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setFocusable(true);

        // Vertical gradient from dark grey at the top to black at the bottom.
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ 0xFF222222, 0xFF111111,
                0xFF000000 });
        layout.setBackgroundDrawable(gd);

        layout.setOnClickListener(mEmptyClick);

        String imageFile = getFilePath(content);
        mInterstitialImage.setScaleType(ScaleType.FIT_XY);
        layout.addView(mInterstitialImage);
        mInterstitialImage.setTag(content);
        mInterstitialImage.setOnTouchListener(mTouchListener);
        mInterstitialImage.setOnClickListener(mOpImageClick);

        // Both sets the AdMob layout params on the image and decodes the bitmap, so no separate
        // decode is needed here.
        setInterstitialImage(imageFile);

        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.gravity = Gravity.TOP | Gravity.LEFT;

        ImageButton closeButton = new ImageButton(mContext);
        closeButton.setBackgroundColor(0x00000000);
        closeButton.setImageResource(android.R.drawable.btn_dialog);

        layout.addView(closeButton, buttonParam);
        closeButton.setOnClickListener(mCloseButtonClick);
        return layout;
    }

    /**
     * Chartboost styles: black background, a frame drawable behind the image, then the image and
     * close button sized and placed by setInterstitialImage.
     */
    public View createChartboostView(DisplayMetrics metric,
                                     Interstitial.Content content, int style) {

        FrameLayout layout = new FrameLayout(mContext);

        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setFocusable(true);

        layout.setBackgroundColor(Color.BLACK);
        // Only the plain Chartboost style is translucent; the splash style keeps a fully opaque
        // black background.
        if (VIEW_STYLE_CHARTBOOST == style) {
            // Alpha 208 of 255 is about 82 percent opaque, so the screen behind shows through
            // faintly.
            layout.getBackground().setAlpha(208);
        }

        layout.setOnClickListener(mEmptyClick);

        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameParam.gravity = Gravity.CENTER;
        ImageView frame = new ImageView(mContext);
        // Looked up by name at runtime, so the frame drawable comes from the host app's resources.
        int frameId = mContext.getResources().getIdentifier("cb_frame",
                "drawable", mContext.getPackageName());
        frame.setImageResource(frameId);
        layout.addView(frame, frameParam);

        String imageFile = getFilePath(content);
        LogUtil.i(TAG, "image file: " + imageFile);

        mInterstitialImage.setScaleType(ScaleType.FIT_XY);
        Bitmap image = BitmapFactory.decodeFile(imageFile, null);

        mInterstitialImage.setImageBitmap(image);
        layout.addView(mInterstitialImage);
        mInterstitialImage.setTag(content);
        mInterstitialImage.setOnTouchListener(mTouchListener);
        mInterstitialImage.setOnClickListener(mOpImageClick);

        mCloseButton = new ImageButton(mContext);
        mCloseButton.setBackgroundColor(0x00000000);
        int closeId = mContext.getResources().getIdentifier("cb_close",
                "drawable", mContext.getPackageName());
        mCloseButton.setImageResource(closeId);

        // Added without layout params; setInterstitialImage gives it top-right gravity and
        // margins.
        layout.addView(mCloseButton);
        mCloseButton.setOnClickListener(mCloseButtonClick);

        // Must run after mCloseButton is created above, because the Chartboost branch sets that
        // button's layout params.
        setInterstitialImage(imageFile);

        return layout;
    }

    /**
     * Fullscreen style: the image fills the whole layout stretched with FIT_XY, and a close button
     * sits at the top right. setInterstitialImage is not called here, and its default branch would
     * leave these params untouched.
     */
    public View createInterstialView(DisplayMetrics metric,
                                     Interstitial.Content content) {

        FrameLayout layout = new FrameLayout(mContext);

        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setFocusable(true);

        // getIdentifier returns 0 when the host app has no such drawable, which selects the plain
        // black background.
        int backgroundId = mContext.getResources().getIdentifier(
                "quit_background", "drawable", mContext.getPackageName());
        if (backgroundId == 0) {
            layout.setBackgroundColor(Color.BLACK);
        } else {
            layout.setBackgroundResource(backgroundId);
        }

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        imageParam.gravity = Gravity.CENTER;

        String imageFile = getFilePath(content);
        mInterstitialImage.setScaleType(ScaleType.FIT_XY);
        Bitmap image = BitmapFactory.decodeFile(imageFile, null);

        mInterstitialImage.setImageBitmap(image);
        layout.addView(mInterstitialImage, imageParam);
        mInterstitialImage.setTag(content);
        mInterstitialImage.setOnTouchListener(mTouchListener);
        mInterstitialImage.setOnClickListener(mOpImageClick);

        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonParam.gravity = Gravity.TOP | Gravity.RIGHT;

        ImageButton closeButton = new ImageButton(mContext);
        closeButton.setBackgroundColor(0x00000000);
        int closeId = mContext.getResources().getIdentifier("close",
                "drawable", mContext.getPackageName());
        // A host-supplied close drawable is set as the button background; without one the platform
        // dialog icon is used as its image.
        if (closeId == 0) {
            closeButton.setImageResource(android.R.drawable.btn_dialog);
        } else {
            closeButton.setBackgroundResource(closeId);
        }

        layout.addView(closeButton, buttonParam);
        closeButton.setOnClickListener(mCloseButtonClick);
        return layout;
    }

    public View getDisplayedView() {
        return mInterstialView;
    }

    /**
     * A portrait configuration picks the portrait creative; every other orientation value picks
     * the landscape one.
     */
    private String getFilePath(Interstitial.Content content) {
        String imageFile = null;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageFile = ResourceUtil.getLocalPath(content.getCreative().portrait);
        } else {
            imageFile = ResourceUtil.getLocalPath(content.getCreative().landscape);
        }
        return imageFile;
    }

    /**
     * Per style, sets the image's pixel size (and for Chartboost the close button margins), then
     * decodes the file; decodeFile returns null for a missing or unreadable file, leaving the
     * image empty. The fullscreen style only reloads the bitmap.
     */
    public void setInterstitialImage(String imageFile) {
        switch (mStyle) {
            case VIEW_STYLE_CHARTBOOST:
            case VIEW_STYLE_CHARTBOOST_SPLASH:
                CbPosition cbPosition = getChartBoostPosition();
                FrameLayout.LayoutParams imageParam = new FrameLayout.LayoutParams(
                        cbPosition.width, cbPosition.height);
                imageParam.gravity = Gravity.CENTER;
                mInterstitialImage.setLayoutParams(imageParam);

                FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                buttonParam.gravity = Gravity.TOP | Gravity.RIGHT;
                buttonParam.topMargin = cbPosition.closeTopMargin;
                buttonParam.rightMargin = cbPosition.closeRightMargin;
                mCloseButton.setLayoutParams(buttonParam);
                break;
            case VIEW_STYLE_ADMOB:
                int width, height;
                // Any orientation other than landscape is sized as portrait. Example: on a phone
                // with density 1.5, portrait gives 280*1.5+0.5=420.5 cast to 420 by 400*1.5+0.5
                // cast to 600 pixels; landscape gives 600 wide by 420 high.
                if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    width = (int) ((PhoneUtil.sIsPad ? ADMOB_WIDTH_IN_PAD
                            : ADMOB_WIDTH) * mMetric.density + 0.5f);
                    height = (int) ((PhoneUtil.sIsPad ? ADMOB_HEIGHT_IN_PAD
                            : ADMOB_HEIGHT) * mMetric.density + 0.5f);
                } else {
                    height = (int) ((PhoneUtil.sIsPad ? ADMOB_WIDTH_IN_PAD
                            : ADMOB_WIDTH) * mMetric.density + 0.5f);
                    width = (int) ((PhoneUtil.sIsPad ? ADMOB_HEIGHT_IN_PAD
                            : ADMOB_HEIGHT) * mMetric.density + 0.5f);
                }

                FrameLayout.LayoutParams adImageParam = new FrameLayout.LayoutParams(
                        width, height);
                adImageParam.gravity = Gravity.CENTER;
                mInterstitialImage.setLayoutParams(adImageParam);

                break;
            default:
                break;
        }
        Bitmap image = BitmapFactory.decodeFile(imageFile, null);
        mInterstitialImage.setImageBitmap(image);
    }

    public void setListener(OpListener listener) {
        mOpListener = listener;
    }

    /**
     * Pixel results of getChartBoostPosition: image size and the close button's top and right
     * margins.
     */
    class CbPosition {
        int width;
        int height;
        int closeTopMargin;
        int closeRightMargin;
    }

    /**
     * Picks base dp values by the density bucket in PhoneUtil.sPhoneDensity, overrides them for
     * pads, scales by mMetric.density and rounds by adding 0.5 before the cast. Landscape swaps
     * width with height and top margin with right margin. Example: at medium density with density
     * 1.0, portrait is 240x350 with margins 30 top and 3 right; landscape is 350 wide, 240 high,
     * 30 right and 3 top.
     */
    private CbPosition getChartBoostPosition() {
        CbPosition cbPosition = new CbPosition();
        // Defaults equal the high-density values and apply to any bucket not listed below.
        int portraitWidth = 240;
        int portraitHeight = 350;
        int portraitTopMargin = 58;
        int portraitRightMargin = 4;
        switch (PhoneUtil.sPhoneDensity) {
            case DisplayMetrics.DENSITY_HIGH:
                portraitWidth = 240;
                portraitHeight = 350;
                portraitTopMargin = 58;
                portraitRightMargin = 4;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                portraitWidth = 240;
                portraitHeight = 350;
                portraitTopMargin = 30;
                portraitRightMargin = 3;
                break;
            case DisplayMetrics.DENSITY_LOW:
                portraitWidth = 220;
                portraitHeight = 316;
                portraitTopMargin = 24;
                portraitRightMargin = 6;
                break;

            // Example: extra-high with density 2.0 gives 276*2+0.5 cast to 552 by 800 pixels and a
            // top margin of 176.
            case DisplayMetrics.DENSITY_XHIGH:
                portraitWidth = 276;
                portraitHeight = 400;
                portraitTopMargin = 88;
                portraitRightMargin = 4;
                break;

        }

        if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            cbPosition.width = (int) ((PhoneUtil.sIsPad ? 460 : portraitWidth)
                    * mMetric.density + 0.5f);
            cbPosition.height = (int) ((PhoneUtil.sIsPad ? 667 : portraitHeight)
                    * mMetric.density + 0.5f);

            cbPosition.closeTopMargin = (int) ((PhoneUtil.sIsPad ? 84
                    : portraitTopMargin)
                    * mMetric.density + 0.5f);
            cbPosition.closeRightMargin = (int) ((PhoneUtil.sIsPad ? 24
                    : portraitRightMargin)
                    * mMetric.density + 0.5f);
        } else {
            cbPosition.height = (int) ((PhoneUtil.sIsPad ? 460 : portraitWidth)
                    * mMetric.density + 0.5f);
            cbPosition.width = (int) ((PhoneUtil.sIsPad ? 667 : portraitHeight)
                    * mMetric.density + 0.5f);

            cbPosition.closeRightMargin = (int) ((PhoneUtil.sIsPad ? 84
                    : portraitTopMargin)
                    * mMetric.density + 0.5f);
            cbPosition.closeTopMargin = (int) ((PhoneUtil.sIsPad ? 24
                    : portraitRightMargin)
                    * mMetric.density + 0.5f);
        }
        return cbPosition;
    }

    /**
     * Shows a progress dialog as soon as it is built, so it must be created on the UI thread. down
     * then animates the bar to full over about two seconds without transferring data, and at the
     * end hands the already present APK to the system viewer.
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
            mProgressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The dialog is shown before its max and starting progress are set; both are set while
            // still on the UI thread, before any tick arrives.
            mProgressDialog.show();
            mProgressDialog.setMax(PROGRESS_MAX);
            mProgressDialog.setProgress(0);
        }

        public void down() {
            new Thread() {
                @Override
                public void run() {
                    // Post-decrement from 100 runs the body exactly 100 times, one message every
                    // 20 ms; an interrupt is only printed and the loop continues, so the message
                    // count stays 100.
                    int i = PROGRESS_MAX;
                    while (i-- > 0) {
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

        /**
         * Created without a Looper argument, so it binds to the constructing thread's looper, and
         * the dialog updates run there rather than on the worker thread.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mProgressDialog.incrementProgressBy(1);
                // The 100th increment reaches PROGRESS_MAX; since only 100 messages are sent, the
                // dismiss and launch happen once.
                if (mProgressDialog.getProgress() == PROGRESS_MAX) {
                    mProgressDialog.dismiss();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The APK MIME type with a file URI makes ACTION_VIEW resolve to the package
                    // installer.
                    intent.setDataAndType(Uri.parse("file://" + mFilePath),
                            "application/vnd.android.package-archive");
                    mContext.startActivity(intent);
                }
            }
        };
    }
}
