/*
 * Given a package name in the "packageNameKey" extra, finds the RUNNING task for that package in
 * the cached "currentTask" list and starts an AppInstallCheckRunnable thread for it. A task with
 * zero experience time skips the thread and goes straight to TaskActionDispatcher. A null intent,
 * an empty name or no matching task stops checking through TaskManager. The runnable and the
 * SystemDialogReceiver both receive this service, and the public static accessors expose the retry
 * count, the retry limit, the 5-second retry pause and stopping to code outside the class.
 * isCheckThread lets a running thread see that it has been replaced or dropped.
 */
package com.torrario.sdk.task.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import app.task.AppInstallCheckRunnable;
import app.task.Logger;
import app.task.SystemDialogReceiver;
import app.task.TaskActionDispatcher;
import app.task.TaskBean;
import app.task.TaskBean.TaskState;
import app.task.TaskContent;
import app.task.TaskManager;
import app.task.TaskStatistics;
import app.task.AppUtils;

import java.util.List;

public class TaskCheckAppInstallService extends Service {
	private String logTag = "TaskCheckAppInstallService";
	/**
	 * Written on the service's main thread and read by the check thread through isCheckThread,
	 * hence volatile. Null means no check is active.
	 */
	private volatile Thread checkThread; 
	private BroadcastReceiver systemDialogReceiver;
	/**
	 * Reset to 0 on each start with a package; onDestroy pushes it past maxRetryCount.
	 */
	private int retryCount = 0;
	private int maxRetryCount = 12;

	// Static accessors to the service's private state
	public static int getRetryCount(TaskCheckAppInstallService service) {
		return service.retryCount;
	}

	public static int setRetryCount(TaskCheckAppInstallService service, int retryCount) {
		service.retryCount = retryCount;
		// Returns the value just stored.
		return retryCount;
	}

	public static void stopTaskCheck(TaskCheckAppInstallService service, Context context) {
		service.stopTaskCheck(context);
	}

	public static int getMaxRetryCount(TaskCheckAppInstallService service) {
		return service.maxRetryCount;
	}

	public static String getLogTag(TaskCheckAppInstallService service) {
		return service.logTag;
	}

	public static void sleepBeforeRetry(TaskCheckAppInstallService service) {
		service.sleepBeforeRetry();
	}

	/** False once the service has dropped the calling thread (a new start, or onDestroy). */
	public static boolean isCheckThread(TaskCheckAppInstallService service) {
		return Thread.currentThread() == service.checkThread;
	}

	public static int incrementRetryCount(TaskCheckAppInstallService service) {
		// Post-increment returns the old value: a count of 3 returns 3 and leaves 4.
		return service.retryCount++;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if(intent!=null){
				String pkgName = intent.getStringExtra("packageNameKey");
				Logger.info(logTag+" onStartCommand pkgName:"+pkgName);
				// A fresh check starts for every start command that carries an intent, even when
				// one is already running.
				startTaskCheck(getApplicationContext(),pkgName);
			}else{
				stopTaskCheck(getApplicationContext());
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startTaskCheck(Context context,String packageName) {
		try {
			if(TextUtils.isEmpty(packageName)){
				Logger.info(logTag+" packageName is null");
				stopTaskCheck(context);
				return;
			}
			// Reset before the lookup, so every start begins at zero retries.
			retryCount =  0;
			TaskBean currentTask = findRunningTask(packageName);
			if(currentTask==null){
				Logger.info(logTag+" task is null");
				stopTaskCheck(context);
			}else{
				TaskContent taskContent = currentTask.getTaskContentBean();
				String targetId = taskContent.getTarget_id();
				long experienceTime = currentTask.getCurTaskBranch().getExprienceTime();
				// Zero experience time needs no waiting, so the task is dispatched at once and no
				// thread or receiver is set up.
				if(experienceTime==0){
					Logger.info(logTag+" experience time is 0");
				    new TaskActionDispatcher().startTaskCheck(context, currentTask);
				    stopTaskCheck(context);
				    return;
				}
				// A check still running for an earlier start is dropped and interrupted, which ends it.
				if(checkThread!=null){
					// The old thread is cleared before it is interrupted, so isCheckThread is
					// already false for it when it wakes.
					Thread oldThread = checkThread;
					checkThread = null;
					oldThread.interrupt();
				}
				// Created and registered once, then kept for later starts rather than registered
				// again. If construction fails it stays null and the next start tries again.
				if(systemDialogReceiver==null){
					systemDialogReceiver = createSystemDialogReceiver();
					if(systemDialogReceiver!=null){
						registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
					}	
				}
				// checkThread is always null here after the block above, so each start with a
				// positive experience time launches a new thread.
				if(checkThread==null){
					checkThread = new Thread(new AppInstallCheckRunnable(this,experienceTime,currentTask,context,targetId,taskContent));
					checkThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopTaskCheck(Context context) {	
		// Stopping is left to TaskManager; this method does not touch checkThread or the receiver.
		TaskManager.getInstance().stopCheck(context);
	}

	/**
	 * Returns null if the SystemDialogReceiver constructor throws, in which case no receiver is
	 * registered.
	 */
	private BroadcastReceiver createSystemDialogReceiver() {
		BroadcastReceiver receiver = null;
		try{
			receiver = new SystemDialogReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return receiver;
	}
	
	private void sleepBeforeRetry(){
		try {
			// Pauses for 5000 ms. An interrupt ends the pause early and is swallowed, so the
			// caller cannot tell it apart from a full pause.
			Thread.sleep(5*1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	private TaskBean findRunningTask(String packageName){
		TaskBean currentTask = null;
		try {
			@SuppressWarnings("unchecked")
			List<TaskBean> currentTaskList = (List<TaskBean>) AppUtils.getCache("currentTask");
			if (currentTaskList!= null&&currentTaskList.size()>0) {
				for (TaskBean taskBean : currentTaskList) {
					String taskPkg = taskBean.getTaskContentBean().getTarget_id();
					// A name with the "package:" prefix is matched by giving each target id the
					// same prefix. For example, "package:com.example.game" matches target id
					// "com.example.game".
					if(packageName.contains("package:")){
						taskPkg = "package:"+taskPkg;
					}
					if(packageName.equals(taskPkg)){
						TaskState curTaskState = taskBean.getTaskState();
						// Only a RUNNING task matches. The first match is recorded as an install
						// and ends the search.
						if(TaskState.RUNNING.equals(curTaskState)){
							currentTask = taskBean;
							TaskStatistics.trackInstall(currentTask);
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any error is logged and leaves the result null, which the caller treats as no task.
			Logger.error(logTag+" "+e.getMessage());
 		}
		return currentTask;
	}

	@Override
	public void onDestroy() {
		Logger.info(logTag + " onDestroy");
		if (checkThread != null) {
			// Sets retryCount to 14, beyond maxRetryCount of 12, and drops the reference, which
			// ends the thread after its current pause. It is not interrupted or joined.
			retryCount = maxRetryCount+2;
			if (systemDialogReceiver != null) {
				unregisterReceiver(systemDialogReceiver);
				systemDialogReceiver = null;
			}
			checkThread = null;
		}
		super.onDestroy();
	}

}
