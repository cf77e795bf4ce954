/*
 * Task form of SelfAdData whose hasTaskResult decides whether a timed or install task is complete.
 * It reports completion once.
 */
package com.torrario.sdk.adboost.model;

import app.task.AdConstants;
import app.task.AdReporter;
import app.task.AppState;
import app.task.Logger;
import app.task.SdkConfig;

import java.io.Serializable;

public class TaskData extends SelfAdData implements Serializable {
	/**
	 * Hides SelfAdData.adtype, so code in this class reads and writes its own field.
	 */
	public String adtype;
	public boolean result;
	
	public boolean hasTaskResult() {
		if(result) {
			// result latches true after the first success, so later calls return false and the
			// completion is not counted twice.
			return false;
		}
		
		long nowTime = System.currentTimeMillis();

		if(AdConstants.TASK_TIMED.equals(tasktype)) {
			
			// 有效时长是否符合
			if (nowTime - taskStartTime >= duration * 1000) {
				result = true;
				return true;
			}
			
		}else if(AdConstants.TASK_INSTALL.equals(tasktype)) {
			
			//安装时间是否在6小时内
			if(nowTime - taskStartTime <= 6*60*60*1000
					&& SdkConfig.installPkgs.contains(pkgname)) {
				try {
					Logger.report(AdConstants.LOG_TAG, adtype, page,"install==>" + pkgname);
		    		if(AppState.dataAgentReady) {
		    			AdReporter.report(adtype, res,AdReporter.ACTION_INSTALL, page, pkgname);
		            }
		    		// If reporting throws, result stays false, and the task can complete on a
		    		// later call.
		    		result = true;
		    		return true;
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		}
		
		return result;
	}
}
