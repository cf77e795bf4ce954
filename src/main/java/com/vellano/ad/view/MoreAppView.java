/*
 * Builds a full-screen "More" screen that lists other apps from an App array as tappable rows
 * under a header with a title and a close icon. Each row shows the app's cached icon, name, price
 * and a store label, and a tap opens that app's store page through SocialUtil. The background and
 * close images come from the host app's own drawables when it has them, with system or plain-color
 * fallbacks otherwise.
 */
package com.vellano.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellano.ad.json.op.App;
import com.vellano.ad.util.ResourceUtil;
import com.vellano.ad.util.SocialUtil;
import com.vellano.ad.util.UmengParamUtils;

/**
 * Declared abstract and holds only static methods, so callers use it without making instances.
 */
public abstract class MoreAppView {

    /**
     * The root is a vertical layout holding the header row and then a scroll list. The close icon
     * hides the root with GONE rather than removing it, so the caller still owns the view. An
     * empty array yields the header alone.
     */
    public static View createView(final App[] apps, final Activity activity) {
        final LinearLayout uiLayout = new LinearLayout(activity);
        uiLayout.setOrientation(LinearLayout.VERTICAL);
        uiLayout.setGravity(Gravity.CENTER);
        uiLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // getIdentifier returns 0 when the host app has no quit_background drawable, which selects
        // the black fallback.
        int id = (activity.getResources().getIdentifier(
                "quit_background", "drawable", activity.getPackageName()));
        if (id == 0) {
            uiLayout.setBackgroundColor(0xff000000);
        } else {
            uiLayout.setBackgroundResource(id);
        }
        // This listener makes the background clickable, so taps are swallowed instead of reaching
        // views underneath.
        uiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow clicks on the background
            }
        });

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout header = new RelativeLayout(activity);
        uiLayout.addView(header, rowParams);

        RelativeLayout.LayoutParams rllParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        rllParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView title = new TextView(activity);
        title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
        title.setText("More");
        header.addView(title, rllParams);

        rllParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        rllParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rllParams.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView cancel = new ImageView(activity);

        id =(activity.getResources().getIdentifier(
                "close", "drawable", activity.getPackageName()));
        // With no app close drawable, the system close icon is shown as the image. Otherwise the
        // app's drawable is set as the view's background.
        if (id == 0) {
            cancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            cancel.setBackgroundResource(id);
        }

        header.addView(cancel, rllParams);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiLayout.setVisibility(View.GONE);
            }
        });

        LinearLayout.LayoutParams fillParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

        ScrollView scrollview = new ScrollView(activity);
        uiLayout.addView(scrollview, fillParams);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollview.addView(layout ,fillParams);

        // These are raw pixels, not scaled by density: each row gets 20 px side margins and 5 px
        // top and bottom. One LayoutParams instance is shared by every row.
        int margin = 5;
        rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(margin * 4, margin, margin * 4, margin);

        for (final App app : apps) {
            // Skips the entry whose id equals the host's package name, so the app never lists
            // itself.
            if (activity.getPackageName().equals(app.id)) continue;
            View item = newItemView(activity, app);
            layout.addView(item , rowParams);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row captures its own App through the final loop variable and opens its
                    // store page with the id, the published market code and the intent component.
                    SocialUtil.viewInMarket(activity, app.id, UmengParamUtils.getPublishedMarket(),
                            app.getIntent().component);
                }
            });
        }

        return uiLayout;
    }

    /**
     * Each row is an icon followed by a column of name, price and store label, on a 0xff444444
     * background at alpha 208.
     */
    private static View newItemView(Context context, App app) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(0xff444444);
        layout.getBackground().setAlpha(208);
        //Icon
        ImageView icon = new ImageView(context);
        // The icon is decoded from its local cached file. A null result, meaning the file is
        // absent or unreadable, falls back to the default app icon.
        Bitmap iconBitmap = BitmapFactory.decodeFile(ResourceUtil.getLocalPath(app.getIcon()));
        if (iconBitmap != null) {
            icon.setImageBitmap(iconBitmap);
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }

        int padding = 6;
        icon.setPadding(padding, padding, padding, padding);
        layout.addView(icon, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));

        //Text
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = 5;
        textParams.setMargins(margin*2, margin, margin*2, margin);
        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(textLayout, textParams);

        TextView textView = new TextView(context);
        textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        textView.setText(app.name);
        textLayout.addView(textView);

        textView = new TextView(context);
        // isEmpty is true for both null and the empty string, and either one shows "FREE".
        textView.setText(TextUtils.isEmpty(app.price) ? "FREE" : app.price);
        textLayout.addView(textView);

        // Market code 1 selects the first store label; 0 and every other code fall through to the
        // default label.
        switch (UmengParamUtils.getPublishedMarket()) {
            case 1 :
                textView = new TextView(context);
                textView.setText("on Amazon Appstore");
                textLayout.addView(textView);
                break;
            case 0:
            default:
                textView = new TextView(context);
                textView.setText("on Google Play");
                textLayout.addView(textView);
                break;
        }
        return layout;
    }
}
