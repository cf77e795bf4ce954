/*
 * Provides static handlers for the JsModule named "offer", each taking the hosting WebActivity and
 * a string parameter. The string-returning handlers turn JSON from TaskOfferModuleManager, or
 * header attributes from CacheStore, into a string. The void handlers forward to
 * TaskOfferModuleManager or TaskPoolManager, finish the activity, set a flag on it or show a
 * message. gotoTaskDetial records startTime, and getTaskDetailData logs the time elapsed since
 * then, so that figure means something only after gotoTaskDetial has run.
 */
package com.torrario.sdk.task.jsmodule;

import android.text.TextUtils;
import android.widget.Toast;

import com.torrario.sdk.base.utils.jsbridge.JsModule;
import com.torrario.sdk.task.ui.TaskShowMsg;
import com.torrario.sdk.task.ui.WebActivity;

import app.task.AppUtils;
import app.task.CacheStore;
import app.task.LocalizedText;
import app.task.Logger;
import app.task.TaskBean;
import app.task.TaskOfferModuleManager;
import app.task.TaskPoolManager;
import app.task.TaskStatistics;

import java.util.Map;

import org.json.JSONObject;

public class OfferModule implements JsModule{

	private static final String TAG = "Task_OfferModule";

	@Override
	public String getModuleName() {
		return "offer";
	}


	/**
	 * Returns an empty string, not null, when the manager returns null or throws. params is not
	 * read.
	 */
	public static String getOfferDatas(WebActivity activity, String params){
		Logger.info(TAG+" Fantasy 1");
		String taskDatas ="";
		try {
			JSONObject datas = TaskOfferModuleManager.getInstance().getTaskJson(activity);
			if(datas!=null){
				taskDatas = datas.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return taskDatas;
	}

	/**
	 * Only logs; neither argument is used.
	 */
	public static void gotoMarket(WebActivity activity, String params){
		Logger.info(TAG+" Fantasy 2");
	}

	/**
	 * A null activity throws inside the try, so the exception is printed and nothing else happens.
	 */
	public static void exit(WebActivity activity, String params){
		try {
			Logger.info(TAG+" Fantasy 3");
			activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static, so it is shared by every WebActivity. It stays 0 until the first gotoTaskDetial, and
	 * the loading-time log would then show milliseconds since the epoch. Example: opened at 1000
	 * ms and detail data requested at 1350 ms, the log reads 350 ms.
	 */
	private static long startTime;
	public static void gotoTaskDetial(WebActivity activity, String params){
		Logger.info(TAG+" Fantasy 4");
		// With a null activity or empty params, neither the timestamp nor the open call happens.
		if(activity !=null&& !TextUtils.isEmpty(params)){
			startTime = System.currentTimeMillis();
			TaskOfferModuleManager.getInstance().openTask(activity, params);
		}

	}

	public static String getTaskDetailData(WebActivity activity, String params){
		Logger.info(TAG+" Fantasy 5, js loading time :"+(System.currentTimeMillis()-startTime)+" ms");
		String taskDetailDatas = null;
		try {
			// Only NullPointerException is caught, covering a null detail JSON, in which case the
			// method returns null. Any other exception reaches the caller.
			taskDetailDatas = TaskOfferModuleManager.getInstance().getTaskDetailJson(activity).toString();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return taskDetailDatas;
	}

	public static void gotoFollow(WebActivity activity, String params){
		Logger.info(TAG+" Fantasy 6");
		
	}

	public static void startAction(WebActivity activity, String params){
		
		try {
			Logger.info(TAG+" Fantasy 7");
			// Same guard as gotoTaskDetial, but here any exception from startTask is also caught.
			if(activity !=null && !TextUtils.isEmpty(params)){
				TaskOfferModuleManager.getInstance().startTask(activity, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public static void gotoOffer(WebActivity activity, String params){
		try {
			Logger.info(TAG+" Fantasy 8:"+params);
			// params is only logged; closing uses just the activity.
			TaskOfferModuleManager.getInstance().closeTaskPage(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void identifyingCode(final WebActivity activity,final String code){
		try {
			Logger.info(TAG+"验证码:"+code);
			//弹出验证码成功提示
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, "验证码验证成功："+code, Toast.LENGTH_LONG).show();					
				}
			});
			 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showRuleDetailCallBack(WebActivity activity,String params){
		if(activity!=null){
			// The flag is only set here and is never cleared in this class.
			activity.isShowRuleDialog =true;
		}
	}
	
	public static void copyToClipboard(WebActivity activity, String params){
		try {
			if (!TextUtils.isEmpty(params)) {
				// params is taken as a task id. A missing task or branch throws inside the try,
				// which logs the failure and skips the message and the tracking.
				TaskBean currTask = TaskPoolManager.getInstance().getTaskById(params);
				String copyInfo = currTask.getCurTaskBranch().getDetail_copy();
				Logger.info(TAG+" Fantasy copy");
				AppUtils.copyToClipboard(activity, copyInfo);
				new TaskShowMsg().showMsg(activity, LocalizedText.copySuccessfulText());
				TaskStatistics.trackHasCopyData(activity, currTask);
			}
		} catch (Exception e) {
			Logger.info(TAG+"复制内容出错!");
			e.printStackTrace();
		}

	}
	
	/**
	 * task列表顶部展示属性,如果没有定制则采用以下默认属性
	 */
	public static String getHeadAttribute(WebActivity activity,String params){
		String headDatas ="";
		try {
			@SuppressWarnings("unchecked")
			Map<String, String> attributeMap =(Map<String, String>) CacheStore.store.get("headAttribute");
			JSONObject attributeJson =new JSONObject();
			// With no cached map, the header falls back to the localized title and a fixed red
			// background.
			if(attributeMap==null){
				attributeJson.put("headTitle", LocalizedText.earnYourRewardText());
				attributeJson.put("backgroudColor", "#DC2625");
			}else{				
				for(String key: attributeMap.keySet()){
					if(key.equals("backgroudimg")){
						String imageUrl = attributeMap.get(key);
						// Only the "backgroudimg" entry is replaced, with the URL that
						// AppUtils.cacheImage returns. All other entries are copied unchanged.
						String cachedImageUrl = AppUtils.cacheImage(imageUrl);
						attributeJson.put(key, cachedImageUrl);
						Logger.info(TAG+" task title bg img:"+cachedImageUrl);
					}else{						
						attributeJson.put(key, attributeMap.get(key));
					}
				 }
			}
			// These three keys are written after the map, so they override same-named cached
			// entries. Example: a map {"headTitle":"X","earnRewards":"Y"} yields headTitle "X",
			// but earnRewards becomes the localized earn text.
			attributeJson.put("earnRewards", LocalizedText.earnText());
			attributeJson.put("copyButton", LocalizedText.copyText());
			attributeJson.put("headDetail", LocalizedText.detailText());
			 
			headDatas = attributeJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headDatas;
	}

}
