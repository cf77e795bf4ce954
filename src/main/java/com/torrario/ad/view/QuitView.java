/*
 * Builds, in code and without layout XML, a full-screen overlay that asks the user whether to
 * leave the app. There is a portrait variant stacked top to bottom and a landscape variant split
 * left to right. Both look up optional drawables named quit_background, quit, cancel, more and ok
 * in the app package, and fall back to a fixed colour or a system icon when one is missing. The
 * buttons act through the AdInst passed in: cancel hides the overlay and calls exitListener.onNo,
 * and more calls showMoreApps. Ok either calls exitListener.onExit or finishes the activity and
 * ends the process. A caller-supplied gamePanel, if any, goes into the large content area.
 */
package com.torrario.ad.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrario.ad.AdInst;
import com.torrario.ad.Constants;

/**
 * Holds only static factory methods. Neither method attaches the returned view to a parent, so the
 * caller must add it to the screen.
 */
public abstract class QuitView {
    /**
     * Portrait layout: a vertical LinearLayout with three rows weighted 2, 20 and 3. Of 25 parts,
     * the logo row gets 2/25 (8%) of the height, the gamePanel row 20/25 (80%) and the button row
     * 3/25 (12%). plugin.mActivity must be non-null, since every view here is created with it.
     */
    public static View createAdQuitView(View gamePanel, final AdInst plugin, boolean isSupportMoreGame){
        final Activity activity = plugin.mActivity;

        // A single WRAP_CONTENT params object is shared by the cancel, more and ok buttons, so
        // each button keeps its drawable's own size.
        final LinearLayout.LayoutParams btnLP3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp3;
        final LinearLayout quitView = new LinearLayout(activity);
        quitView.setOrientation(LinearLayout.VERTICAL);
        quitView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        quitView.setLayoutParams(lp);
        // getIdentifier returns 0 when the package has no drawable of that name, which selects the
        // fallback branch.
        int background = activity.getResources().getIdentifier("quit_background", "drawable", activity.getPackageName());
        if (background == 0){
            quitView.setBackgroundColor(0xff000000);
            // An alpha of 218 out of 255 leaves the black backdrop about 85% opaque. The alpha is
            // applied to the drawable that setBackgroundColor just created, so it must come after
            // that call.
            quitView.getBackground().setAlpha(218);
        }
        else {
            quitView.setBackgroundResource(background);
        }
        // swallow clicks so they don't reach the views below
        quitView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view){
            }
        });
        // A height of 0 with a weight lets the parent share out its height by weight alone; the
        // panel and button rows below use the same pattern.
        lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp3.weight = 2.0f;
        LinearLayout ll = new LinearLayout(activity);
        ll.setGravity(Gravity.CENTER);
        quitView.addView(ll,lp3);

        lp3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.TOP;
        TextView logo = new TextView(activity);
        int logoId = activity.getResources().getIdentifier("quit", "drawable", activity.getPackageName());
        if( logoId == 0 ){
            logo.setBackgroundResource(android.R.drawable.sym_action_chat);
        }else{
            logo.setBackgroundResource(logoId);
        }
        ll.addView(logo, lp3);

        lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        LinearLayout panelLL = new LinearLayout(activity);
        lp3.weight = 20f;
        // setMargins takes pixels, so the 40 on each side does not scale with screen density.
        lp3.setMargins(40, 0, 40, 0);
        panelLL.setGravity(Gravity.CENTER);
        quitView.addView(panelLL,lp3);
        lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        ll = new LinearLayout(activity);
        lp3.weight = 3f;
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        quitView.addView(ll, lp3);

        // This one params object with weight 1 is reused for the cancel, more and ok cells, so the
        // three cells split the button row into equal thirds.
        lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp3.gravity = Gravity.CENTER;
        lp3.weight = 1.0f;
        LinearLayout cancelLL = new LinearLayout(activity);
        cancelLL.setGravity(Gravity.CENTER);
        ll.addView(cancelLL, lp3);
        Button cancelBtn = new Button(activity);
        int cancelBtnId = activity.getResources().getIdentifier("cancel", "drawable", activity.getPackageName());
        if (cancelBtnId == 0){
            cancelBtn.setBackgroundResource(android.R.drawable.ic_menu_call);
        }
        else {
            cancelBtn.setBackgroundResource(cancelBtnId);
        }
        cancelLL.addView(cancelBtn, btnLP3);

        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE takes the overlay out of layout without detaching it, so making it visible
                // again brings the same view back.
                quitView.setVisibility(View.GONE);
                if (plugin.exitListener != null) {
                    plugin.exitListener.onNo();
                }
            }
        });

        // The more cell is added even when its button is hidden, which keeps cancel and ok in the
        // outer thirds.
        LinearLayout moreLL = new LinearLayout(activity);
        moreLL.setGravity(Gravity.CENTER);
        ll.addView(moreLL, lp3);
        Button moreBtn = new Button(activity);
        int moreBtnId = activity.getResources().getIdentifier("more", "drawable", activity.getPackageName());
        if (moreBtnId == 0) {
            moreBtn.setBackgroundResource(android.R.drawable.ic_menu_more);
        }
        else {
            moreBtn.setBackgroundResource(moreBtnId);
        }
        if (!isSupportMoreGame){
            // INVISIBLE rather than GONE keeps the button's space, so the row looks the same
            // whether or not the option is offered.
            moreBtn.setVisibility(View.INVISIBLE);
        }
        moreLL.addView(moreBtn, btnLP3);

        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plugin.showMoreApps();
            }
        });

        LinearLayout okLL = new LinearLayout(activity);
        okLL.setGravity(Gravity.CENTER);
        ll.addView(okLL, lp3);
        Button okBtn = new Button(activity);
        int okBtnId = activity.getResources().getIdentifier("ok", "drawable", activity.getPackageName());
        if( okBtnId == 0 ){
            okBtn.setBackgroundResource(android.R.drawable.ic_menu_compass);
        }else{
            okBtn.setBackgroundResource(okBtnId);
        }
        okLL.addView(okBtn, btnLP3);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an exitListener set, leaving is up to the listener and the overlay stays
                // visible. Without one, the activity is finished and System.exit(0) ends the whole
                // process right after.
                if (plugin.exitListener != null) {
                    plugin.exitListener.onExit();
                    return;
                }
                activity.finish();
                System.exit(0);
            }
        });

        // With a null gamePanel, the middle row still takes its 80% share and shows only the
        // backdrop.
        if (gamePanel != null) {
            LinearLayout.LayoutParams lp4a = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            panelLL.addView(gamePanel, lp4a);
        }
        return quitView;
    }

    /**
     * Landscape layout: a horizontal LinearLayout with two columns. The left column (weight 2, 40%
     * of the width) stacks the logo over the buttons in a 1:4 height split. The right column
     * (weight 3, 60%) holds the gamePanel. The buttons behave as in the portrait version but sit
     * in one vertical column, in the order more, cancel, ok.
     */
    public static View createAdQuitViewLandscape(View gamePanel, final AdInst plugin, boolean isSupportMoreGame){
        final Activity activity = plugin.mActivity;

        final LinearLayout quitView = new LinearLayout(activity);
        quitView.setOrientation(LinearLayout.HORIZONTAL);
        quitView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        quitView.setLayoutParams(lp);
        int background = activity.getResources().getIdentifier("quit_background", "drawable", activity.getPackageName());
        if (background == 0){
            quitView.setBackgroundColor(0xff000000);
            // Unlike the portrait variant, the backdrop alpha here comes from
            // Constants.ALPHA_QUIT_UI instead of a fixed number.
            quitView.getBackground().setAlpha(Constants.ALPHA_QUIT_UI);
        }
        else {
            quitView.setBackgroundResource(background);
        }

        // swallow clicks so they don't reach the views below
        quitView.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View view) {

            }
        });

        // A width of 0 with weights 2 and 3 splits the width 40/60 between the left column and the
        // panel column.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp2.weight = 2.0f;
        LinearLayout ll0 = new LinearLayout(activity);
        ll0.setOrientation(LinearLayout.VERTICAL);
        ll0.setGravity(Gravity.CENTER);
        quitView.addView(ll0, lp2);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp3.weight = 1.0f;
        LinearLayout ll = new LinearLayout(activity);
        ll.setGravity(Gravity.CENTER);
        ll.setClickable(false);
        ll0.addView(ll,lp3);

        LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        TextView logo = new TextView(activity);
        int logoId = activity.getResources().getIdentifier("quit", "drawable", activity.getPackageName());
        if( logoId == 0 ){
            logo.setBackgroundResource(android.R.drawable.sym_action_chat);
        }else{
            logo.setBackgroundResource(logoId);
        }
        ll.addView(logo, btnLP);

        lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp3.weight = 4.0f;
        ll.setGravity(Gravity.CENTER);
        ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        ll0.addView(ll,lp3);

        // The more button is added first, so it sits at the top of the column. With
        // isSupportMoreGame false it is invisible but still holds its place above cancel and ok.
        Button moreBtn = new Button(activity);
        int moreBtnId = activity.getResources().getIdentifier("more", "drawable", activity.getPackageName());
        if (moreBtnId == 0) {
            moreBtn.setBackgroundResource(android.R.drawable.ic_menu_more);
        }
        else {
            moreBtn.setBackgroundResource(moreBtnId);
        }
        if (!isSupportMoreGame){
            moreBtn.setVisibility(View.INVISIBLE);
        }
        ll.addView(moreBtn, btnLP);
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plugin.showMoreApps();
            }
        });

        Button cancelBtn = new Button(activity);
        int cancelBtnId = activity.getResources().getIdentifier("cancel", "drawable", activity.getPackageName());
        if (cancelBtnId == 0){
            cancelBtn.setBackgroundResource(android.R.drawable.ic_menu_call);
        }
        else {
            cancelBtn.setBackgroundResource(cancelBtnId);
        }
        ll.addView(cancelBtn, btnLP);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quitView.setVisibility(View.GONE);
                if (plugin.exitListener != null) {
                    plugin.exitListener.onNo();
                }
            }
        });

        Button okBtn = new Button(activity);
        int okBtnId = activity.getResources().getIdentifier("ok", "drawable", activity.getPackageName());
        if( okBtnId == 0 ){
            okBtn.setBackgroundResource(android.R.drawable.ic_menu_compass);
        }else{
            okBtn.setBackgroundResource(okBtnId);
        }
        ll.addView(okBtn, btnLP);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (plugin.exitListener != null) {
                    plugin.exitListener.onExit();
                    return;
                }
                activity.finish();
                System.exit(0);
            }
        });

        lp2 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp2.weight = 3.0f;
        ll = new LinearLayout(activity);
        ll.setGravity(Gravity.CENTER);
        ll.setBackgroundColor(0xff000000);
        ll.setBackgroundColor(0x00000000);

        quitView.addView(ll, lp2);
        // gamePanel is added without layout params, so it gets the LinearLayout's default
        // wrap-content params and is centred by the container's gravity, rather than filling its
        // area as in portrait.
        if (gamePanel != null) {
            ll.addView(gamePanel);
        }
        return quitView;
    }
    
}
