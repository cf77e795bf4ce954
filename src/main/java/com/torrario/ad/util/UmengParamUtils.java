package com.torrario.ad.util;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torrario.ad.AdInst;
import com.torrario.ad.Constants;
import com.torrario.ad.adapter.operation.LocalWeightStrategy;
import com.torrario.ad.json.AppInfo;
import com.torrario.ad.json.OpFile;
import com.torrario.ad.json.OpInfo;
import com.torrario.ad.json.Weight;
import com.torrario.ad.json.op.OpPush;
import com.torrario.ad.push.OpPusher;
import com.torrario.ad.push.PushItem;
import com.torrario.ad.push.Pusher;
import com.google.gson.Gson;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plugin's config, from the app's Umeng online params: "app_info" (AppInfo with its "ads"),
 * "weight" (Weight), "op_file" (OpFile), "op_info" (OpInfo), "market" (0 Google Play, 1 Amazon),
 * "push" (PushItem's title and text, with "interval" in days) and "op_push" (OpPush).
 */
public abstract class UmengParamUtils {
	private static final String TAG = "UmengParamUtils";
	public static AppInfo sAppInfoNew;
	public static JSONObject sAppInfoEnJsonObject;
	public static Weight sOnlineWeight;
	/** set by LocalWeightStrategy.reload from the stored op info */
	public static OpInfo sOpInfo;
	public static OpFile sOpFile = new OpFile();
	private static int sPublishedMarket = Constants.GOOGLE_MARKET;
	private static final AppInfo DEFAULT_APP_INFO = new AppInfo();

	/**
	 * Loads the online params, starts the op strategy and the pushes they ask for, then sets the
	 * ads up on the UI thread.
	 */
	public static void initUmengOnlineParam(final Activity activity) {
		OnlineConfigAgent.getInstance().updateOnlineConfig(activity);
		loadParams(activity);
		Gson gson = new Gson();
		String push = getParam(activity, "push");
		if (getAppInfo().push_on != Constants.SWITCH_OFF && !TextUtils.isEmpty(push)) {
			try {
				PushItem item = gson.fromJson(push, PushItem.class);
				item.cls = activity.getClass().getName();
				item.iconId = activity.getApplicationInfo().icon;
				Pusher.schedule(activity, item, new JSONObject(push).optInt("interval", 1));
			} catch (JSONException e) {
				LogUtil.e(TAG, "invalid push: " + e.getMessage());
			}
		}
		String opPush = getParam(activity, "op_push");
		if (!TextUtils.isEmpty(opPush)) {
			OpPusher.schedule(activity, gson.fromJson(opPush, OpPush.class));
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdInst.inst().initConfig();
			}
		});
	}

	/** Fetches the online params again (network back) and takes them in. */
	public static void updateUmengOnlineConfig(Context context) {
		OnlineConfigAgent.getInstance().updateOnlineConfig(context);
		loadParams(context);
	}

	/** What a receiver needs, from the params last fetched: the market and the op server. */
	public static void initPluginConfig(Context context) {
		try {
			String opFile = getParam(context, "op_file");
			if (!TextUtils.isEmpty(opFile)) {
				sOpFile = new Gson().fromJson(opFile, OpFile.class);
			}
			sPublishedMarket = Integer.parseInt(getParam(context, "market"));
		} catch (NumberFormatException e) {
			LogUtil.e(TAG, "plugin config: " + e.getMessage());
		}
	}

	private static void loadParams(Context context) {
		initPluginConfig(context);
		String appInfo = getParam(context, "app_info");
		try {
			sAppInfoEnJsonObject = TextUtils.isEmpty(appInfo) ? null : new JSONObject(appInfo);
			sAppInfoNew = new Gson().fromJson(appInfo, AppInfo.class);
			sOnlineWeight = new Gson().fromJson(getParam(context, "weight"), Weight.class);
		} catch (JSONException e) {
			LogUtil.e(TAG, "invalid app info: " + e.getMessage());
		}
		String opInfo = getParam(context, "op_info");
		if (!TextUtils.isEmpty(opInfo)) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(Constants.PREFER_OP_INFO_JSON, opInfo).commit();
			LocalWeightStrategy.getInst().reload(context);
		}
	}

	private static String getParam(Context context, String key) {
		return OnlineConfigAgent.getInstance().getConfigParams(context, key);
	}

	private static AppInfo getAppInfo() {
		return sAppInfoNew != null ? sAppInfoNew : DEFAULT_APP_INFO;
	}

	public static int getPublishedMarket() {
		return sPublishedMarket;
	}

	public static boolean isShowBanner() {
		return getAppInfo().banner_on != Constants.SWITCH_OFF;
	}

	public static boolean isShowInterstitial() {
		return getAppInfo().interstitial_on != Constants.SWITCH_OFF;
	}

	public static boolean isShowSplash() {
		return getAppInfo().splash_on != Constants.SWITCH_OFF;
	}

	/** 0..3, see ShowLogicFacade */
	public static int getInterstitialDisplayStrategy() {
		return getAppInfo().interstitial_ds;
	}

	/** 0..2, see LocalWeightStrategy.selectAd */
	public static int getInterstitialWeightStrategy() {
		return getAppInfo().interstitial_ws;
	}

	public static int getInterstitialDisplayCount() {
		return getAppInfo().interstitial_count;
	}

	/** a mask of AppInfo.INTERSTITIAL_FULLSCREEN, INTERSTITIAL_CHARTBOOST and INTERSTITIAL_ADMOB */
	public static int getInterstitialDisplayType() {
		return getAppInfo().interstitial_type;
	}

	public static Weight.AdsWeight[] getInterstitialAdsWeight() {
		if (sOnlineWeight != null && sOnlineWeight.interstitial != null && sOnlineWeight.interstitial.ads_weight != null) {
			return sOnlineWeight.interstitial.ads_weight;
		}
		return new Weight.AdsWeight[0];
	}
}
