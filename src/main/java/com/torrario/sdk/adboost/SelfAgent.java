/*
 * Static entry points that a host app calls from its activity lifecycle and to show or query
 * self-promoted content: offer lists, task dialogs, the more page, push, native ads, icons and the
 * exit dialog. onCreate does one-time process setup, guarded by isInit, and then per-activity icon
 * setup. Each show method first checks isDelay. It then passes a gate built from network state,
 * ConditionChecker blocking and AdManager.canShow. Finally it routes on SdkConfig.displayMode:
 * mode 1 goes to TaskAgent, any other value to OfferAd. State is shared through static fields of
 * AppState, SdkConfig and CacheStore.prefs.
 */
package com.torrario.sdk.adboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torrario.sdk.adboost.model.NativeAdData;
import com.torrario.sdk.adboost.model.SelfAdData;
import com.torrario.sdk.task.TaskAgent;

import app.task.AdConstants;
import app.task.AdManager;
import app.task.AppState;
import app.task.CacheStore;
import app.task.ClassChecker;
import app.task.ConditionChecker;
import app.task.CurrentActivity;
import app.task.ExitListener;
import app.task.ExitShower;
import app.task.ExitState;
import app.task.IconHider;
import app.task.IconListener;
import app.task.IconShower;
import app.task.Logger;
import app.task.RewardManager;
import app.task.SdkConfig;
import app.task.TaskActiveListener;
import app.task.TaskHelper;

import java.util.ArrayList;
import java.util.List;

public class SelfAgent {

	/**
	 * Holds the listener given to setTaskActivedListener. Being public static, one value is shared
	 * process-wide, and each later call replaces it.
	 */
	public static TaskActiveListener activeListener;
	/**
	 * Set by the first onCreate, so the setup block runs once per process even though onCreate
	 * runs for every activity.
	 */
	private static boolean isInit;

	public static void onCreate(Activity activity) {
		if (!isInit) {
			isInit = true;
			
			// Launch time in epoch milliseconds.
			CacheStore.prefs.put("last_app_start_time", System.currentTimeMillis());

			// 获取推送状态(系统会多次调用，只执行一次)
			int pushEnable = CacheStore.prefs.getInt("app_push_enable");
			// setPushEnable stores 1 for enabled and 2 for disabled, so a value above 0 means a
			// choice was saved. Otherwise AppState.pushEnabled keeps its current value.
			if (pushEnable > 0) {
				AppState.pushEnabled = pushEnable == 1;
			}

			// 获取是否来自通知(系统会多次调用，只执行一次)
			Intent intent = activity.getIntent();
			if (intent != null) {
				// An intent without the "push_intent_click" extra yields false.
				AppState.fromPush = intent.getBooleanExtra("push_intent_click",
						false);
				Logger.d("from notify = " + AppState.fromPush);
			}

			RewardManager.init();

			// 判断DataAgent是否可用
			try {
				// Builds a sibling class name: replacing "adboost" in this package name gives
				// "com.torrario.sdk.data.DataAgent".
				String className = SelfAgent.class.getPackage().getName()
						.replace("adboost", "data.DataAgent");
				// dataAgentReady later decides whether NativeAdData.adClick and
				// TaskData.hasTaskResult send AdReporter events.
				if (ClassChecker.exists(className)) {
					AppState.dataAgentReady = true;
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}

		// Runs outside the isInit guard, so it runs for every activity; it is paired with
		// IconManager.onDestroy.
		IconManager.onCreate(activity);
	}

	/**
	 * Queries task rewards on every resume, with no listener, unlike
	 * exeActiveTaskReward(listener).
	 */
	public static void onResume(Activity activity) {

		// 去执行任务奖励查询操作
		RewardManager.execute(null);
	}

	public static void onDestroy(Activity activity) {

		IconManager.onDestroy(activity);
	}

	public static void onPause(Activity activity) {
	}

	// Action implement ---------------------------------------------------------------

	public static void initData(Context context) {

		// Restores AdManager from the JSON last saved under "last_app_data".
		String json = CacheStore.prefs.getString("last_app_data");
		
		AdManager.restore(json);
	}

	/**
	 * setTaskActived
	 */
	public static void setTaskActivedListener(TaskActiveListener listener) {
		activeListener = listener;
	}

	/**
	 * show offer task
	 */
	public static void showOffer(int offerShowRefer, String adShowParam) {
		try {
			// Skips showing while the post-show delay from isDelay is still running.
			if (isDelay()) {
				Logger.d("task isDelay");
				return;
			}
			
			// Passes hasTask true, so in mode 1 TaskAgent.hasData is asked with true.
			// showOfferTask asks with false.
			if(!hasOffer(offerShowRefer,true)) {
				Logger.d("task !hasOffer");
				return;
			}

			// display mode 1: tasks are shown through TaskAgent
			if (SdkConfig.displayMode == 1) {
				Logger.d("show taskList");
				TaskAgent.showTaskList(CurrentActivity.current,
						offerShowRefer, adShowParam);
			} else {
				// Any displayMode other than 1 falls back to OfferAd's list view.
				OfferAd.getInstance().show(
						offerShowRefer);
			}

		} catch (Exception e) {
			Logger.e("showOffer error", e);
		}
	}

	/**
	 * show offer task
	 */
	public static void showOfferTask() {
		showOfferTask(0);
	}

	/**
	 * show offer task
	 */
	public static void showOfferTask(int offerShowRefer) {
		showOfferTask(offerShowRefer, null);
	}

	/**
	 * show offer task
	 */
	public static void showOfferTask(int offerShowRefer, String adShowParam) {
		try {
			if (isDelay()) {
				return;
			}

			// Same gate as showOffer but with hasTask false, and without debug logs.
			if (!hasOffer(offerShowRefer,false)) {
				return;
			}

			if (SdkConfig.displayMode == 1) {
				// Mode 1 shows a single task in a dialog instead of the full list.
				TaskAgent.showTaskByDialog(CurrentActivity.current,
						offerShowRefer, adShowParam);
			} else {
				OfferAd.getInstance().showTask(
						offerShowRefer);
			}

		} catch (Exception e) {
			Logger.e("showOffer error", e);
		}
	}

	/**
	 * hasOffer
	 */
	public static boolean hasOffer() {
		return hasOffer(0);
	}

	/**
	 * hasOffer
	 */
	public static boolean hasOffer(int offerShowRefer) {
		// Same checks and order as hasOffer(int, boolean) with hasTask false, minus its debug
		// logs. Missing network, a ConditionChecker block or an AdManager refusal each returns
		// false before any data lookup.
		if (!SdkConfig.netEnabled) {
			return false;
		}

		if (ConditionChecker.isBlocked(AdConstants.SELF_AD, null, null)) {
			return false;
		}

		// Of the three refusals, only this one is sent through Logger.report.
		if (!AdManager.getInstance().canShow(AdConstants.SELF_AD, null)) {
			Logger.report(AdConstants.LOG_TAG, AdConstants.SELF_AD, null,
					"can't show self Ad");
			return false;
		}

		if (SdkConfig.displayMode == 1) {
			return TaskAgent.hasData(offerShowRefer,false);
		} else {
			return OfferAd.getInstance().hasOffer(offerShowRefer);
		}
	}
	
	public static boolean hasOffer(int offerShowRefer,boolean hasTask) {
		if (!SdkConfig.netEnabled) {
			Logger.d("task !hasNetConnection");
			return false;
		}

		if (ConditionChecker.isBlocked(AdConstants.SELF_AD, null, null)) {
			Logger.d("task !adCtrl");
			return false;
		}

		if (!AdManager.getInstance().canShow(AdConstants.SELF_AD, null)) {
			Logger.report(AdConstants.LOG_TAG, AdConstants.SELF_AD, null,
					"can't show self Ad");
			return false;
		}

		if (SdkConfig.displayMode == 1) {
			return TaskAgent.hasData(offerShowRefer,hasTask);
		} else {
			return OfferAd.getInstance().hasOffer(offerShowRefer);
		}
	}

	/**
	 * show more
	 */
	public static void showMore() {
		try {
			if (isDelay()) {
				return;
			}

			// Only shows when MoreAd reports content; there is no network or block check on this
			// path.
			if (hasMore()) {
				MoreAd.getInstance().show();
			}

		} catch (Exception e) {
			Logger.e("showMore error", e);
		}
	}

	/**
	 * hasMore
	 */
	public static boolean hasMore() {
		return MoreAd.getInstance().hasMore();
	}

	/**
	 * showPush
	 */
	public static void showPush(Context context) {
		try {
			if (isDelay()) {
				return;
			}

			// PushAd decides for itself whether a push is shown; only the delay gate applies here.
			PushAd.showOptPush(context);
		} catch (Exception e) {
			Logger.e("showPush error", e);
		}
	}

	/**
	 * hasFollowTask
	 * 
	 * @return true:有可显示的任务列表
	 */
	public static boolean hasFollowTask() {
		return TaskHelper.hasFollowTask();
	}

	/**
	 * hasTask
	 * 
	 * @param pkgName
	 *            应用包名
	 * @return true:有可显示的任务列表
	 */
	public static boolean hasTask(String pkgName) {
		return TaskHelper.hasTask(pkgName);
	}

	/**
	 * clickTask
	 * 
	 * @param pkgName
	 *            应用包名
	 * @param from
	 *            任务显示来源
	 */
	public static void clickTask(String pkgName, int from) {
		TaskHelper.clickTask(pkgName, from);
	}

	/**
	 * getNativeAdData
	 * 
	 * @return 原生广告信息对象
	 */
	public static NativeAdData getNativeAdData(String cpType) {

		// adCtrl returns true when the ad must not show, and the caller then gets null rather than
		// an empty wrapper.
		if (adCtrl(AdConstants.NATIVE_AD, cpType)) {
			return null;
		}

		if (!AdManager.getInstance().canShow(AdConstants.NATIVE_AD, cpType)) {
			return null;
		}

		// If TaskHelper yields null, a wrapper is still returned, and its getters then give null
		// or 0.
		SelfAdData adData = TaskHelper.getSelfAdData(AdConstants.NATIVE_AD,
				cpType);

		NativeAdData nativeAd = new NativeAdData();

		nativeAd.setSelfAdData(adData, AdConstants.NATIVE_AD);

		return nativeAd;
	}

	public static NativeAdData getNativeAdData() {
		return getNativeAdData(null);
	}

	public static List<NativeAdData> getSelfNativeAdData(String cpType, int num) {
		// Blocked or refused returns null, while an allowed call with nothing to show returns an
		// empty list.
		if (adCtrl(AdConstants.SELF_NATIVE_AD, null)) {
			return null;
		}

		if (!AdManager.getInstance().canShow(AdConstants.SELF_NATIVE_AD, null)) {
			return null;
		}

		List<SelfAdData> adList = TaskHelper.getSelfAdDataList(cpType, num);
		List<NativeAdData> result = new ArrayList<NativeAdData>();
		if (adList != null) {
			NativeAdData nativeAd = null;
			for (SelfAdData adData : adList) {
				nativeAd = new NativeAdData();
				// Tagging each item SELF_NATIVE_AD makes its clicks report under that type.
				nativeAd.setSelfAdData(adData, AdConstants.SELF_NATIVE_AD);
				result.add(nativeAd);
			}
		}
		return result;
	}

	/**
	 * Returns true while fewer than delaySeconds have passed since SdkConfig.lastShowTime. With
	 * delaySeconds 30 and a last show 12,000 ms ago, 12000 < 30000 holds, so the show is held
	 * back. Before prefs are ready, or on any exception, it returns false and nothing is delayed.
	 */
	public static boolean isDelay() {
		try {
			if (CacheStore.prefs.isReady()) {
				long timeInterval = System.currentTimeMillis()
						- SdkConfig.lastShowTime;
				if (timeInterval < AdManager.getInstance().delaySeconds * 1000) {
					Logger.d("ad is delay");
					return true;
				}
			}

		} catch (Exception e) {
			Logger.e("isDelay error", e);
		}

		return false;
	}

	/**
	 * adCtrl
	 */
	public static boolean adCtrl(String adType, String cpType) {

		// Returns true to mean blocked: no network, or ConditionChecker refuses this ad type and
		// page.
		if (!SdkConfig.netEnabled) {
			Logger.d(adType + " page=" + cpType + " net connection is disabled");
			return true;
		}

		if (ConditionChecker.isBlocked(adType, cpType, null)) {
			return true;
		}

		return false;
	}

	// Config implement ---------------------------------------------------------------

	/**
	 * setOfferNotShowCoins
	 */
	public static void setOfferNotShowCoins() {
		// Turns off coin display for offers; no method here turns it back on.
		AppState.offerShowCoins = false;
	}

	/**
	 * setCoinCurrency
	 */
	public static void setCoinCurrency(float coinCurrency) {
		// Multiplier used by NativeAdData.getCoins on each ad's raw coins.
		AppState.coinCurrency = coinCurrency;
	}

	/**
	 * getCoinCurrency
	 */
	public static float getCoinCurrency() {
		return AppState.coinCurrency;
	}

	/**
	 * setPushEnable
	 */
	public static void setPushEnable(boolean enable) {
		AppState.pushEnabled = enable;
		// Saved as 1 or 2 so that 0 stays free to mean unset, as onCreate reads it.
		int pushEnable = enable ? 1 : 2;
		CacheStore.prefs.put("app_push_enable", pushEnable);
	}

	/**
	 * setCoinUnit
	 */
	public static void setCoinUnit(String coinUnit) {
		AppState.coinUnit = coinUnit;
	}

	/**
	 * getOnlineParam
	 */
	public static String getOnlineParam(String key) {

		// Returns whatever online parameter AdManager holds for key.
		return AdManager.getInstance().getParam(key);
	}

	// Check implement ---------------------------------------------------------------

	/**
	 * getCheckCtrl
	 */
	public static boolean getCheckCtrl() {
		// Uses the default action name "check_ctrl".
		return getCheckCtrl("check_ctrl");
	}

	/**
	 * getCheckCtrl
	 */
	public static boolean getCheckCtrl(String action) {
		return ConditionChecker.isCheckCtrl(action);
	}

	/**
	 * getCheckResult
	 */
	public static boolean getCheckResult() {
		return ConditionChecker.checkResult();
	}

	// Reward implement ---------------------------------------------------------------

	/**
	 * exeActiveTaskReward
	 */
	public static void exeActiveTaskReward(TaskActiveListener listener) {
		RewardManager.execute(listener);
	}

	/**
	 * exeActiveTaskReward
	 */
	public static void exeActiveTaskReward() {
		RewardManager.execute(null);
	}

	// Icon implement ---------------------------------------------------------------

	/**
	 * hideIcon
	 */
	public static void hideIcon(Activity activity) {
		// Icon views must be changed on the UI thread, so the work is posted there.
		activity.runOnUiThread(new IconHider());
	}

	/**
	 * showIcon
	 */
	public static void showIcon(Activity activity, int leftMargin,
			int topMargin, int showType, int adType, IconListener listener) {
		try {
			// A delayed call is dropped, not queued for later.
			if (isDelay()) {
				return;
			}

			activity.runOnUiThread(new IconShower(activity, leftMargin,
					topMargin, showType, adType, listener));

		} catch (Exception e) {
			Logger.e("showIcon error", e);
		}
	}

	/**
	 * hasIcon
	 */
	public static boolean hasIcon() {
		return IconManager.getInstance().hasIcon();
	}

	/**
	 * iconClick
	 */
	public static void iconClick() {
		try {
			// Any exception from the click is logged rather than passed to the host.
			IconAdView.adClick();
		} catch (Exception e) {
			Logger.e("iconClick error", e);
		}
	}

	// Exit implement ---------------------------------------------------------------

	/**
	 * showExit
	 */
	public static void showExit(Activity activity, ExitListener listener) {

		Logger.d("hasShowExit=" + ExitState.shown);

		// Returns early once ExitState.shown is true; this method does not set that flag itself.
		if (ExitState.shown) {
			return;
		}

		activity.runOnUiThread(new ExitShower(activity, listener));
	}

}
