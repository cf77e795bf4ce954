/*
 * Builds a "More" screen listing other apps: a vertical root with a title row (centered text,
 * close icon at the right) above a scrolling list with one row per app. Each row shows a locally
 * cached icon or a default one, the name, the price or "FREE", and a market label, and tapping it
 * opens that app's market listing. The close icon only hides the root with GONE rather than
 * finishing the activity, and an entry whose id equals the host package is left out.
 */
package com.torrario.ad.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torrario.ad.Constants;
import com.torrario.ad.json.op.App;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.SocialUtil;
import com.torrario.ad.util.UmengParamUtils;

/**
 * Abstract with only static methods, so it serves as a view factory and is never instantiated.
 */
public abstract class MoreAppView {

    /**
     * The apps array must be non-null; an empty array gives the title row above an empty list.
     */
    public static View createView(App[] apps, final Activity activity) {

        final LinearLayout uiLayout = new LinearLayout(activity);
        uiLayout.setOrientation(LinearLayout.VERTICAL);
        uiLayout.setGravity(Gravity.CENTER);
        uiLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // getIdentifier returns 0 when the host app has no such drawable, and the background then
        // falls back to black.
        int backgroundId = activity.getResources().getIdentifier("quit_background",
                "drawable", activity.getPackageName());

        if (backgroundId == 0) {
            uiLayout.setBackgroundColor(Color.BLACK);
        } else {
            uiLayout.setBackgroundResource(backgroundId);
        }

        // Makes the root clickable so taps on empty areas are consumed instead of reaching views
        // beneath it.
        uiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        RelativeLayout titleLayout = new RelativeLayout(activity);
        uiLayout.addView(titleLayout, param);

        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        titleParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView title = new TextView(activity);
        title.setTextAppearance(activity, android.R.style.TextAppearance_Large);
        title.setText("More");
        titleLayout.addView(title, titleParam);

        RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParam.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView closeView = new ImageView(activity);
        int closeId = activity.getResources().getIdentifier("close",
                "drawable", activity.getPackageName());
        if (closeId == 0) {
            closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            closeView.setBackgroundResource(closeId);
        }


        titleLayout.addView(closeView, closeParam);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // GONE hides the panel and removes it from layout; the caller must show it again
                // or build a new one, since nothing here restores it.
                uiLayout.setVisibility(View.GONE);

            }
        });

        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        ScrollView scrollView = new ScrollView(activity);

        uiLayout.addView(scrollView, param);

        LinearLayout listLayout = new LinearLayout(activity);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listLayout, param);


        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels, not dp, so rows look narrower-spaced on denser screens.
        itemParam.setMargins(20, 5, 20, 5);

        for (final App app : apps) {
            // Skips the entry for the running app itself, so an app never advertises itself.
            if (!activity.getPackageName().equals(app.id)) {
                View item = newItemView(activity, app);
                listLayout.addView(item, itemParam);
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own final app from the loop, so every row
                        // opens its own listing.
                        SocialUtil.viewInMarket(activity, app.id, UmengParamUtils.getPublishedMarket(), app.getIntent().component);
                    }
                });

            }
        }

        return uiLayout;
    }

    /**
     * Builds one horizontal row: the icon on the left, then a vertical block of name, price and
     * market label.
     */
    private static View newItemView(Context context, App app) {
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);

        item.setBackgroundColor(Color.DKGRAY);
        // Alpha 208 of 255 makes the dark grey row background slightly translucent over the screen
        // background.
        item.getBackground().setAlpha(208);

        ImageView icon = new ImageView(context);
        String path = ResourceUtil.getLocalPath(app.getIcon());
        // decodeFile returns null when the cached icon is missing or undecodable, which selects
        // the platform default app icon below.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            icon.setImageBitmap(bitmap);
        } else {
            icon.setImageResource(android.R.drawable.sym_def_app_icon);
        }
        icon.setPadding(6, 6, 6, 6);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        item.addView(icon, param);

        param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.setMargins(10, 5, 10, 5);
        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        item.addView(infoLayout, param);

        TextView name = new TextView(context);
        name.setTextAppearance(context, android.R.style.TextAppearance_Medium);
        name.setText(app.name);
        infoLayout.addView(name);

        TextView price = new TextView(context);
        // isEmpty is true for both null and "", so an app without a price shows as free.
        if (TextUtils.isEmpty(app.price)) {
            price.setText("FREE");
        } else {
            price.setText(app.price);
        }

        infoLayout.addView(price);

        TextView market = new TextView(context);
        // Only AMAZON_MARKET gets the Amazon label; every other market value falls through to the
        // Google Play label.
        switch (UmengParamUtils.getPublishedMarket()) {
            case Constants.AMAZON_MARKET:
                market.setText("on Amazon Appstore");
                break;
            default:
                market.setText("on Google Play");
                break;
        }

        infoLayout.addView(market);

        return item;
    }
}
