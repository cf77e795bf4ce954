/*
 * Keeps one static queue of reward tasks and one static background thread that walks it. For each
 * task, the thread sleeps for the task's experience time, then decides by task type whether to
 * complete it or drop it. Completing marks the task COMPLETED, saves it, adds a reward, tracks it
 * and calls back with the reward. Tasks arrive through the two addCheckTask overloads or through
 * onStartCommand, which queues running app tasks from TaskPoolManager. Queueing wakes the thread
 * with notify on the checkThread monitor, and an empty queue makes it wait there. Above API 23 the
 * web, app, follow, shop and read checks reduce to the experience-time check; at 23 and below they
 * first need an installed package that is in the foreground.
 */
package com.torrario.sdk.task.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.torrario.sdk.task.ui.TaskShowMsg;

import app.task.AppUtils;
import app.task.CheckLoopRunnable;
import app.task.CurrentActivity;
import app.task.Logger;
import app.task.ShareTaskHelper;
import app.task.TaskBean;
import app.task.TaskBean.TaskState;
import app.task.TaskBranch;
import app.task.TaskContent;
import app.task.TaskManager;
import app.task.TaskPool;
import app.task.TaskPoolManager;
import app.task.TaskStatistics;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TaskCheckService extends Service {		
	/**
	 * Its identity decides whether the loop keeps running, and it also serves as the monitor for
	 * wait and notify. It is static and survives across service instances until onDestroy clears
	 * it.
	 */
	public static volatile Thread checkThread;
	/**
	 * Copy-on-write lets the check thread iterate over a snapshot while other threads add or
	 * remove tasks. It is created lazily by whichever entry point runs first.
	 */
	private static CopyOnWriteArrayList<TaskBean> checkTasks;
	/**
	 * Target for the reward callback. It is set by the Activity overload of addCheckTask, and
	 * CurrentActivity.current is used when it is still null at completion.
	 */
	private static Activity rewardActivity;

	// Static accessor that runs the check loop of the given service, one pass after another,
	// until the service drops or replaces the calling thread
	public static void runCheckTasksLoop(TaskCheckService service) {
		// Exits as soon as checkThread is cleared or replaced, so an old thread's run ends after
		// its current pass.
		while (checkThread == Thread.currentThread()) {
			service.checkTasksOnce();
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Since checkThread is static, a new service instance starts no second thread while
			// the previous one is still recorded.
			if(checkThread==null){
			   Logger.info("TaskCheckService "+"start service thread");	
			   checkThread = new Thread(new CheckLoopRunnable(this));
			   checkThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Stops the share check and the TaskManager check first. It skips tasks verified by the app.
	 * With no check thread, it asks TaskManager to start checking instead, and the task is not
	 * queued on that call.
	 */
	public  static void addCheckTask(Context context,TaskBean task) {
		Logger.info("TaskCheckService "+"addCheckTask context");	
		try {	         
			 ShareTaskHelper.stopShareCheck();  
			 TaskManager.getInstance().stopCheck(context);
			 TaskBranch branch = task.getCurTaskBranch();
			 if(branch!=null&&branch.isVerificationByApp()){
				 Logger.info("TaskCheckService "+"isVerificationByApp,so not complete task!");
				 return;
			 }	
			 if(checkTasks==null){
				 checkTasks = new CopyOnWriteArrayList<TaskBean>(); 
			 }
			 if(checkThread!=null){
				 List<String> checkTaskIdList = TaskPoolManager.getInstance().collectTaskIds(checkTasks);
				 // Duplicates are rejected by id. For example, with queued ids [a, b], adding b
				 // returns without changing the queue.
				 if(checkTaskIdList!=null&&checkTaskIdList.size()>0&&checkTaskIdList.contains(task.getId())){
					 return;
				 }
				 checkTasks.add(task);	
				 notifyCheckThread();	
			}else{
				TaskManager.getInstance().startCheck(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	public  static void addCheckTask(Activity activity,TaskBean task) {		
		  try {	
			 Logger.info("TaskCheckService "+"addCheckTask activity");	
			 ShareTaskHelper.stopShareCheck();  
			 TaskManager.getInstance().stopCheck(activity);
			 TaskBranch branch = task.getCurTaskBranch();
			 if(branch!=null&&branch.isVerificationByApp()){
				 Logger.info("TaskCheckService "+"isVerificationByApp,so not complete task!");
				 return;
			 }	
			 // Stored before the duplicate and no-thread branches, so even a rejected duplicate
			 // updates the callback target.
			 rewardActivity = activity;
			 if(checkTasks==null){
				 checkTasks = new CopyOnWriteArrayList<TaskBean>(); 
			 }
			 if(checkThread!=null){
				 List<String> checkTaskIdList = TaskPoolManager.getInstance().collectTaskIds(checkTasks);
				 if(checkTaskIdList!=null&&checkTaskIdList.size()>0&&checkTaskIdList.contains(task.getId())){
					 return;
				 }
				 checkTasks.add(task);	
				 notifyCheckThread();	
			}else{
				TaskManager.getInstance().startCheck(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Runs one pass; runCheckTasksLoop runs the next. The for-each runs on a snapshot, so removals
	 * during the pass do not disturb it. A task without a current branch is dropped.
	 */
	private void checkTasksOnce(){
	    try {
	    	if(checkTasks!=null&&checkTasks.size()>0){
    			Logger.info("TaskCheckService "+"checkTasks size:"+checkTasks.size());
	    		// A task is skipped once the calling thread is no longer checkThread, so a dropped
	    		// thread stops doing work mid-pass.
	    		for (TaskBean task : checkTasks) {
					if(task!=null&&checkThread==Thread.currentThread()){
	    				TaskBranch branch = task.getCurTaskBranch();
	    				if(branch!=null){
	    					long experienceTime    = branch.getExprienceTime();    					
	    					Logger.info("TaskCheckService "+"checkTask taskId:"+task.getId());
	    					// The sleep comes before the check, so the experience period passes
	    					// before the task is judged.
	    					sleepCheckThread(experienceTime); 
	    					checkTaskByType(task,experienceTime);
	    				}else{
	    					removeCheckTask(task,false);
	    				}
	    			} 			
				}
	    	}else{
	    		//if the checkTasks is empty then let the current thread wait
	    		waitCheckThread();
	    	}
	    } catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if(checkTasks==null){
		    	checkTasks = new CopyOnWriteArrayList<TaskBean>();
		    }
			List<TaskBean> tasks =  TaskPoolManager.getInstance().getRunningAppTasks(getApplicationContext());
			if(tasks!=null&&tasks.size()>0){
				// Appends those whose id is not queued yet, as addCheckTask does, and wakes the
				// thread only if it exists.
				List<String> checkTaskIdList = TaskPoolManager.getInstance().collectTaskIds(checkTasks);
				for (TaskBean task : tasks) {
					// Tasks already queued by id are not added again; new ones are appended after
					// the existing queue.
					if (!checkTaskIdList.contains(task.getId())) {
						checkTasks.add(task);
					}
				}
				if(checkThread!=null){
					notifyCheckThread();		
				}				
			}
        } catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Dispatches on the task type. Missing content, an empty type or an unknown type removes the
	 * task without completing it.
	 */
	private void checkTaskByType(TaskBean task,long experienceTime){
		try {
			Logger.info("TaskCheckService "+"start to check task....");	
			TaskContent content = task.getTaskContentBean();
	    	if(content==null){
	    		removeCheckTask(task,false);
	    		return;
	    	}
	    	String taskType = task.getTaskContentBean().getTasktype();
	    	if(TextUtils.isEmpty(taskType)){
	    		removeCheckTask(task,false);
	    		return; 
	    	}	    	
	    	if("share".equals(taskType)){
	    		// Share tasks complete without any check.
	    		completeShareTask(task);
			}else if("web".equals(taskType)){			
				checkWebTask(task,experienceTime);
			}else if("app".equals(taskType)){
				checkAppTask(task,experienceTime);
			}else if("follow".equals(taskType)){
				checkFollowTask(task,experienceTime);
			}else if("shop".equals(taskType)){
				checkShopTask(task,experienceTime);
			}else if("read".equals(taskType)){
				checkReadTask(task,experienceTime);
			}else{
				removeCheckTask(task,false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void completeShareTask(TaskBean task){	
		finishTask(task);		
	}

	private void checkFollowTask(TaskBean task,long experienceTime) {
		try {			
			// Above API 23 only the experience time is checked; installed and foreground packages
			// are not consulted.
			if (Build.VERSION.SDK_INT > 23){
				checkExperienceTime(task,experienceTime);
				return;
			}
			// Tries the browser first, then the target package, and checks visibility of the first
			// one installed. If neither is installed, the task is dropped.
			String browserName = task.getRealBrowser();
			if (AppUtils.isPackageInstalled(getApplication(), browserName)) {
				checkPackageVisible(task,browserName,experienceTime);
				return;
			}
			TaskContent taskContent = task.getTaskContentBean();
			String packageName = taskContent.getTarget_pkgname();
			if(AppUtils.isPackageInstalled(getApplication(), packageName)){
				checkPackageVisible(task,packageName,experienceTime);
				return;
			}	
			removeCheckTask(task,false);
           } catch (Exception e) {			
			e.printStackTrace();
			}			
	}
	
	private void checkReadTask(TaskBean task,long experienceTime) {
		try {	
			if (Build.VERSION.SDK_INT > 23){
				checkExperienceTime(task,experienceTime);
				return;
			}			
			
			String browserName = task.getRealBrowser();
			// Unlike the follow and shop checks, an empty browser name is skipped before the
			// install lookup.
			if (!TextUtils.isEmpty(browserName)&& AppUtils.isPackageInstalled(getApplication(), browserName)) {
				checkPackageVisible(task,browserName,experienceTime);
				return;
			}
			TaskContent taskContent = task.getTaskContentBean();
			String packageName = taskContent.getTarget_pkgname();
			if(AppUtils.isPackageInstalled(getApplication(), packageName)){
				checkPackageVisible(task,packageName,experienceTime);
				return;
			}	
			removeCheckTask(task,false);		        	
           } catch (Exception e) {
			e.printStackTrace();
			}
	}
	
	private void checkShopTask(TaskBean task,long experienceTime){
		try {
			if (Build.VERSION.SDK_INT > 23){
				checkExperienceTime(task,experienceTime);
				return;
			}			
			String browserName = task.getRealBrowser();
			if (AppUtils.isPackageInstalled(getApplication(), browserName)) {
				checkPackageVisible(task,browserName,experienceTime);
				return;
			}
			TaskContent taskContent = task.getTaskContentBean();
			String packageName = taskContent.getTarget_pkgname();
			if(AppUtils.isPackageInstalled(getApplication(), packageName)){
				checkPackageVisible(task,packageName,experienceTime);
				return;
			}
			removeCheckTask(task,false);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}
	
	
	private void checkAppTask(TaskBean task,long experienceTime){
		try {
			if (Build.VERSION.SDK_INT > 23){
				checkExperienceTime(task,experienceTime);
				return;
			}			
			TaskContent taskContent = task.getTaskContentBean();
			// App tasks use target_id as the package name, not target_pkgname.
			String packageName = taskContent.getTarget_id();
			if(AppUtils.isPackageInstalled(getApplication(), packageName)){
				checkPackageVisible(task,packageName,experienceTime);
				return;
			}
			removeCheckTask(task,false);		
        } catch (Exception e) {
			e.printStackTrace();
		}			
	}

	private void checkWebTask(TaskBean task,long experienceTime){
		try {
			if (Build.VERSION.SDK_INT > 23){
				checkExperienceTime(task,experienceTime);
				return;
			}
			String browserName = task.getRealBrowser();
			if (AppUtils.isPackageInstalled(getApplication(), browserName)) {
				checkPackageVisible(task,browserName,experienceTime);
				return;
			}
			// Falls back to this app's own package, so a web task is never dropped for lack of an
			// installed browser.
			String packageName = getPackageName();
			checkPackageVisible(task,packageName,experienceTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void checkPackageVisible(TaskBean task,String packageName,long experienceTime){
		try {			
			if (Build.VERSION.SDK_INT > 23){
				checkExperienceTime(task,experienceTime);
				return;
			}
			
			boolean isForegroundPkg = AppUtils.isPackageForeground(getApplication(), packageName);
			if(isForegroundPkg){								
				checkExperienceTime(task,experienceTime);
			}else{
				// A package that is not in the foreground still completes a zero-time task; any
				// other task is dropped.
				if(experienceTime==0){
					finishTask(task);
				}else{
					Logger.info("TaskCheckService "+"current page not task page! "+packageName);
					removeCheckTask(task,false);					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * With experienceTime 30, the task finishes if AppUtils.isExperienceFinished reports true and
	 * is dropped otherwise. With 0 or less it finishes at once.
	 */
	private void checkExperienceTime(TaskBean task,long experienceTime){
		if(experienceTime > 0){			
			if(AppUtils.isExperienceFinished(task)){
				 finishTask(task);
			}else{
				removeCheckTask(task,false);
			}					
		}else{
			finishTask(task);
		}
	}	
	
	/**
	 * Wakes a waiting thread. A task added while the thread sleeps or runs is picked up on the next
	 * pass. The monitor is checkThread, matching waitCheckThread.
	 */
	private static void notifyCheckThread(){
		 try {
			// notify needs the monitor held. When checkThread is null the synchronized statement
			// throws NullPointerException, which is caught and printed.
			synchronized (checkThread) {
				Logger.info("TaskCheckService "+"notify service thread");
				checkThread.notify();
			}
		 } catch (Exception e) {
			e.printStackTrace();
		 }
		 	    
	}

	/**
	 * Blocks the calling check thread on the checkThread monitor until notifyCheckThread, unless a
	 * task was queued in the meantime. A thread that is no longer checkThread returns at once.
	 */
	private void  waitCheckThread(){
		try {
			// A thread that is no longer checkThread returns without waiting.
			if(checkThread==Thread.currentThread()){
				synchronized (checkThread) {	
					Logger.info("TaskCheckService "+"service thread is waiting");
					// The emptiness check runs under the same monitor that notifyCheckThread
					// takes. A task queued before this check skips the wait; one queued after it
					// can notify only once wait has released the monitor, so the wakeup is not
					// lost.
					if(checkTasks==null||checkTasks.size()<=0){
						checkThread.wait();
					}
				}				
			}
		} catch (InterruptedException e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * experienceTime is in seconds: 30 sleeps 30000 ms, and a negative value is clamped to 0.
	 */
	private void sleepCheckThread(long experienceTime) {
		if (experienceTime < 0) {
			experienceTime = 0;
		}
		try {
			if (checkThread != null) {
				Logger.info("TaskCheckService " + "service thread is sleeping " + experienceTime + " second");
				Thread.sleep(1000 * experienceTime);
			}
		} catch (InterruptedException t) {
			// An interrupt (onDestroy's) empties the whole queue, then starts a new pass, which
			// waits because the list is empty, or returns at once for a dropped thread.
			try {
				Logger.info("TaskCheckService " + "interrupted check thread");
				// Each element is removed while iterating, which is allowed because iteration runs
				// on a snapshot of the copy-on-write list.
				if (checkTasks != null&& checkTasks.size() > 0) {
					for (TaskBean checkTask : checkTasks) {
						Logger.info("TaskCheckService " + "remove check task array");
						checkTasks.remove(checkTask);						
					}
					checkTasksOnce();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
	 * Removes the first queued task whose non-empty id equals the given task's id; null entries
	 * are skipped. With continueCheck false, each non-matching element is followed by an
	 * empty-queue check that can block in waitCheckThread.
	 */
	private void removeCheckTask(TaskBean task,boolean continueCheck){
		    String checkedTaskId = task.getId();
	    	Iterator<TaskBean> iter = checkTasks.iterator();
    		while (iter.hasNext()) {
    			TaskBean queuedTask = iter.next();
    			if(queuedTask==null){
    				continue;
    			}
    			String queuedTaskId = queuedTask.getId(); 
    			if(!TextUtils.isEmpty(queuedTaskId)&&queuedTaskId.equals(checkedTaskId)){
    				Logger.info("TaskCheckService "+"task:"+task.getName()+" remove the task from check task array");
    				checkTasks.remove(queuedTask);
    				break;
    			}
    			if(!continueCheck){
    				if(checkTasks==null||checkTasks.size()<=0){
    					//if the checkTasks is empty then let the current thread wait
    					waitCheckThread();
    				}
    			}	    			
    		}
	}
	
	/**
	 * The state is set and saved before the reward is added and tracked, then the callback runs.
	 * Removal passes continueCheck true so that completing a task does not lead into a wait.
	 */
	private void finishTask(TaskBean task){
		try {	
			    TaskState taskState = task.getTaskState();
				// Completed or closed tasks are never rewarded again; such a copy leaves the queue.
				if(TaskState.COMPLETED.equals(taskState)||TaskState.CLOSE.equals(taskState)){
						removeCheckTask(task, true);
						return;
				}		
				task.setTaskState(TaskState.COMPLETED);
				TaskPool.saveTaskState(task);
				TaskPool.addRewardsTask(task);
				TaskStatistics.trackComplete(task);
				if(rewardActivity==null){
				   rewardActivity = CurrentActivity.current;
				}
				TaskShowMsg.callbackRewards(rewardActivity,task);
				// If the queue was emptied in the meantime, removal is skipped.
				if(checkTasks==null||checkTasks.size()<=0){
					return;
				}
				removeCheckTask(task, true);					
		} catch (Exception e) {
			e.printStackTrace();
		}
			

	}


	@Override
	public void onDestroy() {
		// Clearing the static state lets the next onCreate start a new thread with an empty queue.
		// The dropped thread is interrupted, which ends its loop.
		super.onDestroy();	
		Logger.info("destroy checkService!");
		
		Thread thread = checkThread;
		if (thread!=null) {
			checkThread = null;
			thread.interrupt();
		}
		
		if (rewardActivity!=null) {
			rewardActivity = null;
		}
		
		if (checkTasks!=null) {
			checkTasks.clear();
		}
		
		if (rewardActivity!=null) {
			rewardActivity = null;
		}
	}


}
