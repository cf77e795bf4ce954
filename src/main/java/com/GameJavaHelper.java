/*
 * Bridges a Cocos2d-x game and Android: static methods called from game code dispatch ad, billing,
 * analytics and link requests, and native methods send results back. The constructor stores the
 * instance in the static sHelper, which the static entry points read, so it must run before them.
 * Ad SDK calls are posted to the UI thread, while results for the game go through runOnGLThread to
 * the native methods. Ads start only when the game sends ad event 0, which runs initAd.
 */
package com;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cosplay.Iap;
import com.torrario.rabbitpop.R;
import com.torrario.sdk.AdListener;
import com.torrario.sdk.ExitListener;
import com.torrario.sdk.SDKAgent;
import com.torrario.sdk.ads.model.AdBase;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameJavaHelper {
	public static final String GOOGLE_MARKET_PREFIX = "market://details?id=";
	public static String TAG = "GameAdHelper";
	/**
	 * Holds the most recently constructed instance. Static methods that reach the activity
	 * dereference it, so they need the constructor to have run.
	 */
	public static GameJavaHelper sHelper;
	public Cocos2dxActivity mainAct;
	public SDKAgent AdPlugin;

	/**
	 * Takes a JSON object whose "call" field picks the action. Returns 0 once the request is
	 * parsed and queued, even for "removeAds" or an unknown call, and returns -1 when parsing or a
	 * missing field throws. The ad work runs later on the UI thread, so its failures do not affect
	 * the result.
	 */
	public static int onCallFromGame(final String args) {
		Log.e(TAG, "onCallFromGame " + args);
		try {
			JSONObject o = new JSONObject(args);
			String call = o.getString("call");
			if (call.equals("showNative")) {
				final int width = o.getInt("width");
				final int height = o.getInt("height");
				final int x = o.getInt("x");
				final int y = o.getInt("y");

				int Dessity = (int) GetScreenDessity();
				int screenWidth = GetScreenWidth();
				int screenHeight = GetScreenHeight();
				// scale from the game's 480x800 design resolution to the screen
				final int p_width = width * screenWidth / 480;
				final int p_height = height * screenHeight / 800;
				final int p_pointX = -1;
				// Example on a 1080x1920 screen: width 240, height 100 and y 400 give p_width 540,
				// p_height 240 and p_pointY 960 - 120 = 840, so y is treated as the vertical
				// centre of the view.
				final int p_pointY = y * screenHeight / 800 - p_height / 2;
				sHelper.mainAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SDKAgent.hideBanner(sHelper.mainAct);
						SDKAgent.showNative(sHelper.mainAct, p_width, p_height, p_pointX, p_pointY, "main");
					}
				});
			} else if (call.equals("hideNative")) {
				sHelper.mainAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SDKAgent.hideNative(sHelper.mainAct);
					}
				});
			} else if (call.equals("showBanner")) {
				sHelper.mainAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SDKAgent.showBanner(sHelper.mainAct);
					}
				});
			} else if (call.equals("hideBanner")) {
				sHelper.mainAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SDKAgent.hideBanner(sHelper.mainAct);
					}
				});
			} else if (call.equals("removeAds")) {
			}
			return 0;
		} catch (Exception e) {
			Log.e(TAG, "onCallFromGame " + args + " exception:" + e.getMessage());
		}
		return -1;
	}

	/**
	 * Returns 1 when an ad of the asked type is available and 0 otherwise. Type 1 checks the
	 * "gift" interstitial and type 2 the "main" video; any other type returns 0 without asking the
	 * SDK.
	 */
	public static int getAdState(int type) {
		int ret = 0;
		if (type == 1) {
			ret = SDKAgent.hasInterstitialGift("gift") ? 1 : 0;
		} else if (type == 2) {
			ret = SDKAgent.hasVideo("main") ? 1 : 0;
		}
		Log.d("GameAdHelper", " getAdState " + (type == 1 ? "interstial" : "video") + " return:" + (ret == 1 ? " ok " : " fail"));
		return ret;
	}

	/**
	 * Always returns 0, and the value is only logged.
	 */
	public static int getSocialState() {
		int ret = 0;
		Log.d("GameAdHelper", " getSocialState " + " return:" + (ret == 1 ? " ok " : " not sigh"));
		return ret;
	}

	/**
	 * For types of 1000 and above, 1000 is subtracted first. 1002 starts billing for key with val,
	 * and 1003 sends the stored product info for key back through onIAPProdectsCall, or an error
	 * text when the info is empty; a non-numeric val then throws NumberFormatException to the
	 * caller. Types below 1000 go unchanged to onSocialEvent on the UI thread.
	 */
	public static void onPlayEvent(int type, final String key, final String val) {
		Log.d("GameAdHelper", "onPlayEvent eid= " + type  + " key = " + key +  " val = " + val);
		if (type >= 1000) {
			type -= 1000;
			if (type == 1){
			}else if(type == 2){//pay
				Iap.inst.DoBilling(key, val);
			}else if(type == 3){//pay list info
				String info = Iap.inst.GetIAPLocalInfo(key);
				if(info == ""){
					info = "Network error!";
				}
				onIAPProdectsCall(3, info, Integer.parseInt(val));
			}
		}else{
			final int eid = type;
			sHelper.mainAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sHelper.onSocialEvent(eid, key, val);
					
				}
			});
		}
	}

	/**
	 * Returns at once, and handleAdEvent runs later on the UI thread.
	 */
	public static void onAdEvent(final int key) {
		sHelper.mainAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				sHelper.handleAdEvent(key);
			}
		});
	}

	/**
	 * Branches on the event "name". The level, prop and IAP names go to UMGameAgent, with string
	 * fields parsed as integers. Any other name sends the "values" array of key/val objects as
	 * parameters to MobclickAgent. For TRACK_IAP, val1 is divided by 100, so "199" is reported as
	 * 1.99. Any exception, such as a missing field or a non-numeric value, is only logged.
	 */
	public static void onStatisticsEvent(String args) {
		Log.e(TAG, "callEvent " + args);
		try {
			JSONArray array;
			HashMap<String, String> params = new HashMap<>();
			JSONObject o = new JSONObject(args);
			String eventid = o.getString("name");
			if (eventid.equals("TRACK_START_LEVEL")) {
				UMGameAgent.startLevel(o.getString("values"));
			} else if (eventid.equals("TRACK_CLEAR_LEVEL")) {
				UMGameAgent.finishLevel(o.getString("values"));
			} else if (eventid.equals("TRACK_FAILD_LEVEL")) {
				UMGameAgent.failLevel(o.getString("values"));
			} else if (eventid.equals("TRACK_USE_PROP")) {
				UMGameAgent.use(o.getString("propname"), Integer.parseInt(o.getString("val1")), Integer.parseInt(o.getString("val2")));
			} else if (eventid.equals("TRACK_IAP")) {
				o.getString("propname");
				UMGameAgent.pay(Integer.parseInt(o.getString("val1"))/100.0F,Integer.parseInt(o.getString("val2")),1);
			} else {
				array = o.getJSONArray("values");
				for (int index = 0; index < array.length(); index++) {
					JSONObject item = array.getJSONObject(index);
					params.put(item.getString("key"), item.getString("val"));
				}
				MobclickAgent.onEvent(sHelper.mainAct, eventid, params);
			}
		} catch (Exception e) {
			Log.d(TAG, "callEvent " + args + " exception:" + e.getMessage());
		}
	}

	/**
	 * A bad URI, or no app to open it, is only logged.
	 */
	public static void callFaceBook(String args) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(args));
			sHelper.mainAct.startActivity(intent);
		} catch (Exception e) {
			Log.e(TAG, "callFaceBook  exception:" + e.getMessage());
		}
	}

	/**
	 * Ignores its first two arguments and sends game call 0 with arg2.
	 */
	public void onSocialCall(int arg0, String arg1, int arg2) {
		onGameCallInGameThread(0, arg2);

	}

	public static void onSocial(String args) {
		Log.d("onSocial", args);
	}

	public void onSocialRet(String arg0) {

		mainAct.runOnGLThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * The product ids and the callback are registered before InitBillData, so billing starts with
	 * both in place.
	 */
	public GameJavaHelper(Cocos2dxActivity ca) {
		sHelper = this;

		mainAct = ca;
		ArrayList<String> pidlist = new ArrayList<String>();
		pidlist.add("iap_coin_01");
		pidlist.add("iap_coin_02");
		pidlist.add("iap_coin_03");
		pidlist.add("iap_coin_04");
		Iap.inst.setPids(pidlist);
		Iap.inst.setCallback(new Iap.Callback() {
			@Override
			public void onCall(String type, final int resultCode, String message) {
                // Results reach the game on the GL thread as onIAPResoultCall(kind, ok, id). "buy"
                // sends kind 2, with ok 1 only when resultCode is 0, and message parsed as the
                // product id. "init" sends kind 1 with the parsed product count on success, or a
                // count of 0 on failure.
                if (type == "buy" && message != null) {
                	final int pid = Integer.parseInt(message);
                	mainAct.runOnGLThread(new Runnable() {
                		@Override
                		public void run() {
                			if(resultCode == 0){
                				onIAPResoultCall(2, 1, pid);
                			}else{
                				onIAPResoultCall(2, 0, pid);
                			}
                		}
                	});
                }else if(type == "init")
                {
                	final int productnum = Integer.parseInt(message);
                	mainAct.runOnGLThread(new Runnable() {
                		@Override
                		public void run() {
                			if(resultCode == 0){
                				onIAPResoultCall(1, 1, productnum);
                			}else{
                				onIAPResoultCall(1, 0, 0);
                			}
                		}
                	});
                }
			}
		});
		Iap.inst.InitBillData(mainAct, mainAct.getString(R.string.base64EncodedPublicKey));

		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(mainAct);
	}

	public void initAd() {
		// The listener is set before SDKAgent.onCreate. A video reward sends game call (1,1); other
		// types send nothing (ad event 15 grants the gift itself).
		SDKAgent.setAdListener(new AdListener() {
			@Override
			public void onRewarded(AdBase adBase) {
				if (adBase.type.equals("video")) {
					Log.d("showVideoAd", " onRewarded:");
					onGameCallInGameThread(1, 1);
				}
			}

			@Override
			public void onAdNoFound(AdBase adBase) {
			}

			@Override
			public void onAdLoadSucceeded(AdBase adBase) {
			}

			@Override
			public void onAdError(AdBase adBase, String s, Exception e) {
			}

			@Override
			public void onAdClosed(AdBase adBase) {
			}

			@Override
			public void onAdClicked(AdBase adBase) {
			}
		});
		SDKAgent.onCreate(mainAct);
	}

	/**
	 * Runs on the UI thread through onAdEvent and maps each code to an SDK call. Codes 14, 16 and
	 * 17 all show the "main" video, and codes without a case, such as 6 or 8, do nothing.
	 */
	public void handleAdEvent(int code) {
		Log.e("GameAdHelper", " onAdEvent:" + code);
		switch(code){
		case 0://初始化广告
		{
			initAd();
		}
		break;
		case 1://开始全屏广告
		{
			SDKAgent.showInterstitial("home");
		}
		break;
		case 2://暂停 全屏双
		{
			SDKAgent.showInterstitial(true , 1,"pause");
			SDKAgent.showInterstitial(true , 2,"pause");
		}
		break;
		case 3://过关
		{
			SDKAgent.showInterstitial(true ,1, "success");
		}
		break;
		case 4://失败过关
		{
			SDKAgent.showInterstitial(true , 1,"failed");
		}
		break;
		case 5://开始退出广告
		{
			// The same exit dialog is shown by onBackPressed, and only onExit calls SDKAgent.exit.
			SDKAgent.showExit(sHelper.mainAct, new ExitListener() {
				@Override
				public void onExit() {
					SDKAgent.exit(sHelper.mainAct);
				}

				@Override
				public void onNo() {

				}
			});
		}
		break;
		case 7://隐藏原生广告
		{
			SDKAgent.hideNative(sHelper.mainAct);
		}
		break;
		case 11:
		{
			// Passing no market package leaves the choice of handler to the system.
			viewInMarket(mainAct, mainAct.getPackageName(), null);
		}
		break;
		case 14://视频广告
		{
			SDKAgent.showVideo("main");
		}
		break;
		case 15:
		{
			if(SDKAgent.hasInterstitialGift("gift")){
				SDKAgent.showInterstitialGift("gift");
			}else{
				SDKAgent.showInterstitial("gift");
			}
			// The gift reward is sent straight away, once, whether or not a gift interstitial shows.
			onGameCallInGameThread(2, 1);

		}
		break;
		case 16://视频广告
		{
			SDKAgent.showVideo("main");
		}
		break;
		case 17://视频广告
		{
			SDKAgent.showVideo("main");
		}
		break;
		case 19:// 成功
		{
			SDKAgent.showInterstitial(true ,2, "success");
		}
		break;
		case 20:// 失败
		{
			SDKAgent.showInterstitial(true , 2,"failed");
		}
		break;
		}
	}

	/**
	 * These are implemented in a loaded native library, and calling them before it is loaded
	 * throws UnsatisfiedLinkError. functionId 0 comes from onSocialCall, 1 from a video reward and
	 * 2 from ad event 15.
	 */
	public static native void onGameCall(int functionId, int arg);
	public static native void onIAPResoultCall(int type, int result,int productId);
	public static native void onIAPProdectsCall(int type, String info, int productId);

	public static int GetScreenWidth() {
		return sHelper.mainAct.getResources().getDisplayMetrics().widthPixels;
	}

	public static int GetScreenHeight() {
		return sHelper.mainAct.getResources().getDisplayMetrics().heightPixels;
	}

	public static float GetScreenDessity() {
		return sHelper.mainAct.getResources().getDisplayMetrics().density;
	}

	/**
	 * Builds a store-details URI for packageName. A non-null market restricts the intent to that
	 * package, and if no activity can handle it, nothing happens.
	 */
	public static void viewInMarket(Context context, String packageName, String market) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(GOOGLE_MARKET_PREFIX + packageName));
		if (market != null) {
			intent.setPackage(market);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public void onSocialEvent(int eid, String key, String val) {
		Log.e("GamePlayHelper", "onSocialEvent eid:"+eid+" key:"+key+" val:"+val);
	}

	public void onStart() {

	}

	/**
	 * Resume and pause are forwarded to both the analytics agent and the ad agent, while onDestroy
	 * is forwarded only to the ad agent.
	 */
	public void onResume() {
		UMGameAgent.onResume(sHelper.mainAct);
		SDKAgent.onResume(sHelper.mainAct);
	}

	public void onPause() {
		UMGameAgent.onPause(sHelper.mainAct);
		SDKAgent.onPause(sHelper.mainAct);
	}

	public void onStop() {

	}

	public void onDestroy() {
		SDKAgent.onDestroy(sHelper.mainAct);
	}

	public void onBackPressed() {
		SDKAgent.showExit(mainAct, new ExitListener() {
			@Override
			public void onExit() {
				SDKAgent.exit(mainAct);
			}

			@Override
			public void onNo() {
			}
		});
	}

	/**
	 * Every result is forwarded to Iap.inst, whatever its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Iap.inst.onActivityResult(requestCode,resultCode,data);
	}

	/**
	 * Returns at once, and onGameCall then runs on the GL thread, so callbacks from the UI thread
	 * or SDK threads reach native code on the game's thread.
	 */
	public void onGameCallInGameThread(final int functionid, final int arg) {
		mainAct.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				GameJavaHelper.onGameCall(functionid, arg);
			}
		});

	}
}
