/*
 * Loads and binds a self-served ad in one of two styles: a native view with a large image, or a
 * banner with an icon. loadAd checks the global ad switch and the cache for the chosen style.
 * renderAd then takes an ad from AdDataCache, inflates the layout, fills in the title,
 * description, image and a randomly picked call-to-action, and wires click listeners built around
 * this view. reportShow and handleClick act on the ad held in adData, so they do nothing until a
 * render has stored one. setStyle and setListener take effect only if called before loadAd, which
 * reads both.
 */
package app.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrario.sdk.R;
import com.torrario.sdk.adboost.AdError;
import com.torrario.sdk.adboost.model.SelfAdData;
import com.torrario.sdk.adboost.model.SelfImageInfo;

import java.util.Random;

public class SelfAdView implements AdLoader {

	/**
	 * Ad taken from the cache by the last renderAd; null before that, or when the cache had none.
	 */
	private SelfAdData adData;
	/**
	 * Set by loadAd; used to inflate the banner layout and to perform the click.
	 */
	private Context context;
	private ImageView iconView;
	private TextView titleView, descView, actionView;
	View adView;
	private AdStyle style;
	SelfAdListener listener;

	public void setStyle(AdStyle style) {
		this.style = style;
	}

	public void setListener(SelfAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(Context context) {
		this.context = context;
		if (!SdkConfig.adEnabled) {
			if (listener != null) {
				listener.onAdError(this, AdError.NETWORK_ERROR);
			}
			return;
		}
		// A null style falls to the banner branch, so canShow decides availability for anything
		// other than NATIVE.
		if (style == AdStyle.NATIVE ? AdDataCache.isAvailable(AdPosition.NATIVE, null) : canShow()) {
			renderAd();
		} else {
			if (listener != null) {
				listener.onAdError(this, AdError.NO_FILL);
			}
		}
	}

	private void renderAd() {
		boolean success = false;
		if (style == AdStyle.NATIVE) {
			int layoutId = -1;
			// Every layout key ends with torrario_native_1, including a null adItem. The -1
			// sentinel only marks that no key matched.
			AdItem adItem = AdManager.getInstance().getAdItem("native");
			if (adItem != null) {
				String key = adItem.getLayoutKey();
				if (key.equals("n1")) {
					layoutId = R.layout.torrario_native_1;
				}
			}
			if (layoutId == -1) {
				layoutId = R.layout.torrario_native_1;
			}
			LayoutInflater inflater = (LayoutInflater) CacheStore.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated through CacheStore.context rather than the context passed to loadAd.
			adView = inflater.inflate(layoutId, null);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			adView.setLayoutParams(lp);
			adData = AdDataCache.getAd(AdPosition.NATIVE, null);
			SelfImageInfo info = null;
			if (adData != null) {
				// Success needs both a cached native ad and an image of type "l" from it; if
				// either is missing, NO_FILL is reported.
				info = adData.getRandomImageByType("l");
				if (info != null) {
					success = true;
				}
			}
			if (!success) {
				if (listener != null) {
					listener.onAdError(this, AdError.NO_FILL);
				}
				return;
			}
			// These locals shadow the view fields, so in native mode the titleView, descView and
			// actionView fields stay unset.
			TextView titleView = (TextView) adView
					.findViewById(R.id.torrario_adTitle);
			TextView descView = (TextView) adView
					.findViewById(R.id.torrario_adDesc);
			ImageView mediaView = (ImageView) adView
					.findViewById(R.id.torrario_adMedia);
			TextView actionView = (TextView) adView
					.findViewById(R.id.torrario_adAction);
			if (titleView != null) {
				titleView.setText(adData.title);
			}
			if (descView != null) {
				descView.setText(adData.sdesc);
			}
			if (mediaView != null) {
				if (adData != null && info != null) {
					// Records the chosen image URL in res, which reportShow sends as the shown
					// resource.
					adData.res = info.imgurl;
					ImageLoader.getInstance().load(
							SdkConfig.joinUrl(SdkConfig.imageBaseUrl,
									info.imgurl), mediaView);
				}
			}
			if (actionView != null) {
				Random random = new Random();
				// nextInt(2) gives 0 or 1 with equal chance, choosing one of two call-to-action
				// texts.
				if (random.nextInt(2) == 0) {
					actionView.setText(R.string.torrario_play_now);
				} else {
					actionView.setText(R.string.torrario_start_now);
				}
				actionView.setOnClickListener(new SelfAdActionClickListener(
						this));
			}
			adView.setOnClickListener(new SelfAdRootClickListener(this));
		} else {
			adData = AdDataCache.getAd(AdPosition.BANNER, null);
			if (adData != null) {
				success = true;
			}
			if (!success) {
				if (listener != null) {
					listener.onAdError(this, AdError.NO_FILL);
				}
				return;
			}
			int layoutId = -1;
			// As in the native branch, every case ends on torrario_banner_1.
			AdItem adItem = AdManager.getInstance().getAdItem("banner");
			if (adItem != null) {
				String key = adItem.getLayoutKey();
				if (key.equals("b1")) {
					layoutId = R.layout.torrario_banner_1;
				}
			}
			if (layoutId == -1) {
				layoutId = R.layout.torrario_banner_1;
			}
			adView = View.inflate(context, layoutId, null);
			iconView = (ImageView) adView.findViewById(R.id.torrario_adIcon);
			titleView = (TextView) adView.findViewById(R.id.torrario_adTitle);
			descView = (TextView) adView.findViewById(R.id.torrario_adDesc);
			actionView = (TextView) adView.findViewById(R.id.torrario_adAction);
			// Any binding exception is logged and swallowed.
			try {
				if (iconView != null) {
					// Marks the icon as the shown resource for reportShow; this happens only when
					// the layout has an icon view.
					adData.res = adData.icon;
					ImageLoader.getInstance().load(adData.iconurl, iconView);
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconView
							.getLayoutParams();
					if (layoutParams != null && style != null) {
						// The icon is square at 80% of the style width, with the other 20% split
						// into equal margins. Example: width 100 gives an 80x80 icon and 10 on
						// every side. With no style set the icon keeps its layout size.
						int width = style.getWidth(context);
						int totalMargin = (int) (width * 0.2);
						int iconWidth = width - totalMargin;
						layoutParams.width = iconWidth;
						layoutParams.height = iconWidth;
						layoutParams.setMargins(totalMargin / 2,
								totalMargin / 2, totalMargin / 2,
								totalMargin / 2);
					}
				}
				if (titleView != null) {
					titleView.setText(adData.title);
				}
				if (descView != null) {
					descView.setText(adData.sdesc);
				}
				if (actionView != null) {
					Random random = new Random();
					if (random.nextInt(2) == 0) {
						actionView.setText(R.string.torrario_play_now);
					} else {
						actionView.setText(R.string.torrario_start_now);
					}
					actionView.setOnClickListener(new SelfAdBannerActionClickListener(
							this));
				}
				adView.setOnClickListener(new SelfAdBannerRootClickListener(this));
			} catch (Exception e) {
				Logger.error("loadad e ", e);
			}
		}
		// The listener is notified even when binding the banner views failed.
		if (listener != null) {
			// Posting hands the notification to CurrentActivity.handler instead of running it
			// inside renderAd.
			CurrentActivity.handler.post(new SelfAdLoadedRunnable(this));
		}
	}

	/**
	 * Logs adData and, only when AdDebug.enabled is set, reports a SHOW for it under the BANNER
	 * position, whichever style was rendered. Any exception is logged and dropped.
	 */
	public void reportShow() {
		if (adData != null) {
			try {
				Logger.info(AdPosition.TAG, AdPosition.BANNER, null, "show==>"
						+ adData.pkgname);
				if (AdDebug.enabled) {
					AdReporter
							.report(AdPosition.BANNER, adData.res,
									AdReporter.SHOW, null, this.adData.pkgname);
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * True exactly when AdDataCache reports a banner ad available.
	 */
	public static boolean canShow() {
		boolean result = true;
		if (!AdDataCache.isAvailable(AdPosition.BANNER, null)) {
			result = false;
		}
		return result;
	}

	/**
	 * Does nothing until a render has stored adData. Resets res to the icon before clicking, so
	 * the click is reported with the icon even after the native branch stored an image URL.
	 */
	final void handleClick() {
		if (adData != null) {
			Logger.info(AdPosition.TAG, AdPosition.BANNER, null, "click==>"
					+ this.adData.pkgname);
			adData.res = adData.icon;
			AdClicker.click(context, adData, AdPosition.BANNER);
			if (listener != null) {
				listener.onAdClick(this);
			}
			if (AdDebug.enabled) {
				AdReporter.report(AdPosition.BANNER, adData.res,
						AdReporter.CLICK, null, this.adData.pkgname);
			}
		}
	}

}
