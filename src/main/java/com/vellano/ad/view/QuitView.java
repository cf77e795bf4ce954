/*
 * Builds a full-screen quit-confirmation overlay around an optional ad view, with a vertical
 * arrangement for portrait and a horizontal one for landscape. Both methods take the activity from
 * the plugin and look up optional drawables by name in the host app's package, falling back to
 * Android system icons when a name is absent. Each wires three buttons: cancel hides the overlay,
 * more calls plugin.showMoreApps, and ok finishes the activity and exits the process. The caller
 * must attach the returned view itself, and the ad view passed in must not already have a parent,
 * since addView throws in that case.
 */
package com.vellano.ad.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.vellano.ad.AdInst;

/**
 * Declared abstract and holding only static factories, so callers use it without ever creating an
 * instance.
 */
public abstract class QuitView {

	/**
	 * Create quit view for portrait mode.
	 */
	public static View createAdQuitView(View adView, final AdInst plugin, boolean showMoreApps) {
		// Used as the context for every view built below and as the target of finish, so
		// plugin.mActivity must be set before either factory is called.
		final Activity activity = plugin.mActivity;

		// One params object is given to all three buttons, so each button keeps a reference to the
		// same instance and a later change to it would resize all of them.
		final LinearLayout.LayoutParams wrap_wrap_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final LinearLayout adQuitLayout = new LinearLayout(activity);
		adQuitLayout.setOrientation(LinearLayout.VERTICAL);
		adQuitLayout.setGravity(Gravity.CENTER);
		{
			final LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			adQuitLayout.setLayoutParams(layoutParams);
		}

		// getIdentifier returns 0 when the host app has no drawable of that name, which selects
		// the fallback branch.
		int identifier = activity.getResources().getIdentifier("quit_background", "drawable", activity.getPackageName());
		if (identifier == 0) {
			adQuitLayout.setBackgroundColor(0xFF000000);
			// Alpha 218 of 255 leaves the black about 85% opaque, so the screen beneath shows
			// faintly through.
			adQuitLayout.getBackground().setAlpha(218);
		} else {
			adQuitLayout.setBackgroundResource(identifier);
		}

		// The empty listener makes the overlay clickable, so taps on blank areas are consumed here
		// instead of reaching the views underneath.
		adQuitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		{
			// A height of 0 lets the weight decide the height: the rows weigh 2, 20 and 3, so out
			// of 25 parts the icon row gets 8%, the ad 80% and the buttons 12%.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			{
				layoutParams.weight = 2;

				final LinearLayout iconLayout = new LinearLayout(activity);
				iconLayout.setGravity(Gravity.CENTER);
				adQuitLayout.addView(iconLayout, layoutParams);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.TOP;

				final TextView iconView = new TextView(activity);
				identifier = activity.getResources().getIdentifier("quit", "drawable", activity.getPackageName());
				if (identifier == 0) {
					iconView.setBackgroundResource(android.R.drawable.sym_action_chat);
				} else {
					iconView.setBackgroundResource(identifier);
				}
				iconLayout.addView(iconView, params);
			}
		}

		//ad
		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			final LinearLayout linearLayout = new LinearLayout(activity);
			{
				layoutParams.weight = 20;
				// setMargins takes raw pixels, not density-independent units, so the 40-pixel side
				// inset looks narrower on dense screens.
				layoutParams.setMargins(40, 0, 40, 0);
				linearLayout.setGravity(Gravity.CENTER);
				adQuitLayout.addView(linearLayout, layoutParams);
			}

			// With a null ad view the middle row stays empty but still takes its 20 of 25 parts of
			// the height.
			if (adView != null) {
				linearLayout.addView(adView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
		}

		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			{
				layoutParams.weight = 3;

				final LinearLayout buttonLayout = new LinearLayout(activity);
				buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
				buttonLayout.setGravity(Gravity.CENTER);
				adQuitLayout.addView(buttonLayout, layoutParams);

				// Shared by the three button cells; with equal weight 1 each, they split the row
				// into equal thirds.
				final LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.gravity = Gravity.CENTER;
				params.weight = 1;

				{
					{
						final LinearLayout cancelLayout = new LinearLayout(activity);
						cancelLayout.setGravity(Gravity.CENTER);
						buttonLayout.addView(cancelLayout, params);

						final Button cancelButton = new Button(activity);
						identifier = activity.getResources().getIdentifier("cancel", "drawable", activity.getPackageName());
						if (identifier == 0) {
							cancelButton.setBackgroundResource(android.R.drawable.ic_menu_call);
						} else {
							cancelButton.setBackgroundResource(identifier);
						}
						cancelLayout.addView(cancelButton, wrap_wrap_params);
						cancelButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// GONE only hides the overlay: it stays in the view tree, and
								// setting it visible again shows the same instance.
								adQuitLayout.setVisibility(View.GONE);
							}
						});
					}
					{
						final LinearLayout moreLayout = new LinearLayout(activity);
						moreLayout.setGravity(Gravity.CENTER);
						buttonLayout.addView(moreLayout, params);

						final Button moreButton = new Button(activity);
						identifier = activity.getResources().getIdentifier("more", "drawable", activity.getPackageName());
						if (identifier == 0) {
							moreButton.setBackgroundResource(android.R.drawable.ic_menu_more);
						} else {
							moreButton.setBackgroundResource(identifier);
						}

						// INVISIBLE rather than GONE keeps the empty cell's third of the row, so
						// cancel and ok hold their positions whether or not more-apps is offered.
						if (showMoreApps == false) moreButton.setVisibility(View.INVISIBLE);

						moreLayout.addView(moreButton, wrap_wrap_params);

						moreButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								plugin.showMoreApps();
							}
						});
					}
					{
						final LinearLayout okLayout = new LinearLayout(activity);
						okLayout.setGravity(Gravity.CENTER);
						buttonLayout.addView(okLayout, params);

						final Button okButton = new Button(activity);
						identifier = activity.getResources().getIdentifier("ok", "drawable", activity.getPackageName());
						if (identifier == 0) {
							okButton.setBackgroundResource(android.R.drawable.ic_menu_compass);
						} else {
							okButton.setBackgroundResource(identifier);
						}
						okLayout.addView(okButton, wrap_wrap_params);
						okButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// finish only asks the activity to close; System.exit then ends
								// the whole process at once, so later lifecycle callbacks such as
								// onDestroy may not run.
								activity.finish();
								System.exit(0);
							}
						});
					}
				}
			}

		}
		return adQuitLayout;
	}


	/**
	 * Create quit view for landscape mode.
	 */
	public static View createAdQuitViewLandscape(final View adView, final AdInst plugin, boolean showMoreApps) {
		final Activity activity = plugin.mActivity;

		final LinearLayout.LayoutParams wrap_wrap_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final LinearLayout adQuitLayout = new LinearLayout(activity);
		// Horizontal here: a left column with the icon and buttons sits beside a right column
		// holding the ad.
		adQuitLayout.setOrientation(LinearLayout.HORIZONTAL);
		adQuitLayout.setGravity(Gravity.CENTER);
		{
			final LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			adQuitLayout.setLayoutParams(layoutParams);
		}

		int identifier = activity.getResources().getIdentifier("quit_background", "drawable", activity.getPackageName());
		if (identifier == 0) {
			adQuitLayout.setBackgroundColor(0xFF000000);
			// Alpha 208 of 255 makes the fallback black about 82% opaque, a little lighter than
			// the portrait version.
			adQuitLayout.getBackground().setAlpha(208);
		} else {
			adQuitLayout.setBackgroundResource(identifier);
		}

		adQuitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});

		{
			// Zero width with weights 2 and 3 gives the left column 40% of the screen width and
			// the ad column 60%.
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			final LinearLayout leftLayout = new LinearLayout(activity);
			{
				leftParams.weight = 2;
				leftLayout.setOrientation(LinearLayout.VERTICAL);
				leftLayout.setGravity(Gravity.CENTER);
				adQuitLayout.addView(leftLayout, leftParams);
			}

			//Quit icon
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			// Within the left column the icon weighs 1 against the buttons' 4, so the icon gets
			// 20% of the height and the buttons 80%.
			iconParams.weight = 1;

			final LinearLayout iconLayout = new LinearLayout(activity);
			iconLayout.setGravity(Gravity.CENTER);
			iconLayout.setClickable(false);
			leftLayout.addView(iconLayout, iconParams);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			final TextView iconView = new TextView(activity);
			identifier = activity.getResources().getIdentifier("quit", "drawable", activity.getPackageName());
			if (identifier == 0) {
				iconView.setBackgroundResource(android.R.drawable.sym_action_chat);
			} else {
				iconView.setBackgroundResource(identifier);
			}
			iconLayout.addView(iconView, params);

			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			{
				buttonLayoutParams.weight = 4;
				iconLayout.setGravity(Gravity.CENTER);
				final LinearLayout buttonLayout = new LinearLayout(activity);
				buttonLayout.setOrientation(LinearLayout.VERTICAL);
				buttonLayout.setGravity(Gravity.CENTER);
				leftLayout.addView(buttonLayout, buttonLayoutParams);

				{
					{
						// The buttons stack top to bottom as more, cancel, ok, unlike the portrait
						// row's cancel, more, ok.
						final Button moreButton = new Button(activity);
						identifier = activity.getResources().getIdentifier("more", "drawable", activity.getPackageName());
						if (identifier == 0) {
							moreButton.setBackgroundResource(android.R.drawable.ic_menu_more);
						} else {
							moreButton.setBackgroundResource(identifier);
						}

						// INVISIBLE keeps the top slot, so cancel and ok do not move up when
						// more-apps is hidden.
						if (showMoreApps == false) moreButton.setVisibility(View.INVISIBLE);

						buttonLayout.addView(moreButton, wrap_wrap_params);

						moreButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								plugin.showMoreApps();
							}
						});
					}

					{
						final Button cancelButton = new Button(activity);
						identifier = activity.getResources().getIdentifier("cancel", "drawable", activity.getPackageName());
						if (identifier == 0) {
							cancelButton.setBackgroundResource(android.R.drawable.ic_menu_call);
						} else {
							cancelButton.setBackgroundResource(identifier);
						}
						buttonLayout.addView(cancelButton, wrap_wrap_params);
						cancelButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// As in portrait, cancel only hides the overlay without removing
								// it.
								adQuitLayout.setVisibility(View.GONE);
							}
						});
					}
					{
						final Button okButton = new Button(activity);
						identifier = activity.getResources().getIdentifier("ok", "drawable", activity.getPackageName());
						if (identifier == 0) {
							okButton.setBackgroundResource(android.R.drawable.ic_menu_compass);
						} else {
							okButton.setBackgroundResource(identifier);
						}
						buttonLayout.addView(okButton, wrap_wrap_params);
						okButton.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Same exit path as portrait: close the activity, then end the
								// process.
								activity.finish();
								System.exit(0);
							}
						});
					}
				}
			}
		}
		
		{
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			{						
				rightParams.weight = 3;
				LinearLayout linearLayout = new LinearLayout(activity);
				linearLayout.setGravity(Gravity.CENTER);
				// The second call replaces the black, so the ad column ends fully transparent and
				// the overlay's dim background shows behind the ad.
				linearLayout.setBackgroundColor(0xFF000000);
				linearLayout.setBackgroundColor(0x00000000);
				adQuitLayout.addView(linearLayout, rightParams);
				if (adView != null) {
					// Without explicit params the ad gets the LinearLayout default of wrap content
					// in both directions, so it is centred at its own size instead of filling the
					// column as in portrait.
					linearLayout.addView(adView);
				}
			}
		}

		// The caller receives the whole overlay tree and is responsible for adding it to a window
		// or parent view.
		return adQuitLayout;
	}
}
