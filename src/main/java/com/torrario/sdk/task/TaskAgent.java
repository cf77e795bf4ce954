/*
 * Static entry point the host app calls to drive tasks. initData resets and initializes
 * TaskManager and restores the task pool. The show and push methods check AppConfig.taskStrategy,
 * pool contents or the adType key before opening a dialog, a notification or WebActivity. The
 * setters write display and reward settings into static AppConfig fields or into AdStorage.store,
 * where other classes read them. onDestroy clears rewardsListener and stops TaskCheckService.
 */
package com.torrario.sdk.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torrario.sdk.task.service.TaskCheckService;
import com.torrario.sdk.task.ui.TaskShowMsg;
import com.torrario.sdk.task.ui.WebActivity;

import app.task.AdLogger;
import app.task.AdStorage;
import app.task.AdSwitch;
import app.task.AppConfig;
import app.task.AppUtils;
import app.task.CurrentActivity;
import app.task.LocalizedText;
import app.task.RewardsListener;
import app.task.StrategyUtils;
import app.task.TaskBean;
import app.task.TaskBranch;
import app.task.TaskContent;
import app.task.TaskManager;
import app.task.TaskNotifier;
import app.task.TaskPool;
import app.task.TaskPoolManager;
import app.task.TaskStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAgent {

    /**
     * Prefix for every log line written by this class.
     */
    private static String TAG = TaskAgent.class.getSimpleName();
    /**
     * Set by the host; the only place this class touches it is onDestroy, which clears it.
     */
    public static RewardsListener rewardsListener;

    /**
     * A null context does nothing, and any exception is printed and swallowed, so a failure midway
     * leaves the remaining steps unrun without telling the caller.
     */
    public static void initData(Context context){
        if (context != null){
           try {
               AdLogger.debug(TAG + " init task data");
               long now = System.currentTimeMillis();
               // startTime is set to now when unset (zero or negative) or when it lies in the
               // future: for example, startTime 2000 and now 1500 give a negative difference, so
               // startTime becomes 1500; an earlier value is kept across calls.
               if (AppConfig.startTime <= 0){
                   AppConfig.startTime = now;
               }else {
                   if (now - AppConfig.startTime < 0){
                       AppConfig.startTime = now;
                   }
               }
               // The steps run in this order: reset, init with the context, restore the pool, then
               // grant rewards for tasks completed in the app, passing whatever
               // CurrentActivity.activity holds at that moment.
               TaskManager.getInstance().reset();
               TaskManager.getInstance().init(context);
               TaskPool.restoreTaskPool();
               TaskShowMsg.rewardsCompleteTaskTaskByApp(CurrentActivity.activity);
           }catch (Exception e){
               e.printStackTrace();
           }
        }
    }

    /**
     * The dialog opens only when the strategy is not limited and the pool has task data for adType
     * with UI-pool filtering off; otherwise nothing happens and the caller gets no signal.
     */
    public static void showTaskByDialog(final Activity activity, int adType, String enterType){
        if (!StrategyUtils.isLimited(AppConfig.taskStrategy,null,null)){
            AdLogger.debug(TAG + " showTaskByDialog");
            if (hasData(adType,false)){
                TaskManager.getInstance().showTaskDialog(activity,adType,enterType);
            }
        }
    }

    /**
     * Asks the pool for an available task, while the two-argument form asks hasTaskData with an
     * explicit filter flag and logs the answer.
     */
    public static boolean hasData(int adType){
        return TaskPoolManager.getInstance().hasAvailableTask(adType);
    }

    public static boolean hasData(int adType,boolean isFilterUiPool){
        boolean hasData = TaskPoolManager.getInstance().hasTaskData(adType,null,isFilterUiPool);
        AdLogger.debug(TAG + " hasData:" + hasData);
        return hasData;
    }

    /**
     * adType is mapped to its key, and an empty or null key means no notification; exceptions are
     * logged rather than thrown.
     */
    public static void pushTask(Context context, int adType){
       try {
           String adTypeKey = TaskManager.getInstance().getAdTypeKey(adType);
           if (!TextUtils.isEmpty(adTypeKey)) {
               TaskNotifier.showTaskNotification(context,adTypeKey);
           }
       } catch (Exception e) {
            AdLogger.error(TAG + " pushTask is error:" + e.getMessage());
        }
    }

    /**
     * Nothing starts when the strategy is limited or the key is empty. WebActivity receives the
     * key and the enterType converted to a code by TaskStatistics, and any failure from
     * startActivity is logged rather than propagated.
     */
    public static void showTaskList(Context context, int adType,String enterType){
        try {
            AdLogger.debug(TAG + " showTaskList");
            if (!StrategyUtils.isLimited(AppConfig.taskStrategy,null,null)) {
                String adTypeKey = TaskManager.getInstance().getAdTypeKey(adType);
                AdLogger.debug(TAG + " showTaskList adType：" + adType + " " + adTypeKey + " enterType:" + enterType);
                if (!TextUtils.isEmpty(adTypeKey)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("adTypeKey",adTypeKey );
                    intent.putExtra("enterType",TaskStatistics.toEnterTypeCode(enterType));
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
            AdLogger.error(TAG + " start WebActivity error!" + e.getMessage());
        }
    }

    /**
     * Clears the static listener so it is not kept after the host goes away; the service stop runs
     * whether or not a listener was set.
     */
    public static void onDestroy(Context context){
       if (rewardsListener != null){
           rewardsListener = null;
       }
       try {
           AdLogger.debug(TAG + " TaskAgent  onDestroy");
           Intent service = new Intent(context, TaskCheckService.class);
           context.stopService(service);
       }catch (Exception e){
           AdLogger.error(TAG + " stop TaskCheck service is error: " + e.getMessage());
       }
    }

    /**
     * This setter and the ones below are plain writes to AppConfig statics with no validation,
     * seen by any reader that reads AppConfig afterwards.
     */
    public static void setCoinUnit(String unit){
        AppConfig.coinUnit = unit;
    }

    public static void setCoinCurrency(float currency){
        AppConfig.coinCurrency = currency;
    }

    /**
     * One-way switch: nothing in this class sets offerShowCoins back to true.
     */
    public static void setOfferNotShowCoins(){
        AppConfig.offerShowCoins = false;
    }

    public static void setRewardsIcon(String iconUrl) {
        AppConfig.rewardsIcon = iconUrl;
    }

    public static void setRewardsCount(int count) {
        AppConfig.rewardsCount = count;
    }

    public static void isOpenRemindDialog(boolean isOpen){
        AppConfig.openRemindDialog = isOpen;
    }

    /**
     * Builds a TaskBean with a single branch (index INDEX1, current branch BRANCH1) that carries
     * the reward name, icon, count and rate. It appends the bean to the list stored under
     * "singleRewards" and writes the list back. There is no check for an existing taskId, so two
     * calls with the same id store two entries.
     */
    public static void setRewards(String taskId,String rewardsName, String rewardsIcon, int rewardsCount, float coinCurrency){
        try {
            // The stored object must be a List of TaskBean or null; anything else throws
            // ClassCastException, which is caught below, and nothing is stored.
            List<TaskBean> taskBeanList = (List<TaskBean>) AdStorage.store.getObject("singleRewards");
            TaskBean taskBean = new TaskBean();
            TaskContent taskContent = new TaskContent();
            TaskBranch taskBranch = new TaskBranch();
            taskBranch.setRewards_icon(rewardsIcon);
            taskBranch.setRewards_rate(coinCurrency);
            taskBranch.setRewards_count(rewardsCount);
            taskBranch.setRewards_name(rewardsName);
            taskBranch.setIndex(TaskBranch.BranchIndex.INDEX1);
            List<TaskBranch> taskBranchBeans = new ArrayList<>();
            taskBranchBeans.add(taskBranch);
            taskContent.setTaskBranchBeans(taskBranchBeans);
            taskBean.setId(taskId);
            taskBean.setNowTaskBranch(TaskBean.BranchType.BRANCH1);
            taskBean.setTaskContentBean(taskContent);
            // No stored list yet means this is the first reward, so a new list is started.
            if (taskBeanList == null){
                taskBeanList = new ArrayList<>();
            }
            taskBeanList.add(taskBean);
            AdLogger.debug(TAG + " rewards taskId：" + taskId);
            AdStorage.store.putObject("singleRewards",taskBeanList);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the map stored under "headAttribute": an empty or null title falls back to the
     * localized text, and an empty or null colour falls back to "#DC2625". Keys are spelled as
     * stored and must match what readers look up.
     */
    public static void setTaskListHead(String headTitle,String backColor,String imageHead){
        try {
            Map<String,String> headMaps = new HashMap<>();
            String abBranch = AdSwitch.abBranch;
            // With an AB branch set, "_" plus the branch goes into the image name at the index of
            // its first underscore; for "head_bg.png" that index is 4, and indexOf gives -1 when
            // there is no underscore.
            if (!TextUtils.isEmpty(abBranch) && !TextUtils.isEmpty(imageHead)) {
                imageHead = AppUtils.insertString(imageHead, "_" + abBranch, imageHead.indexOf("_"));
            }
            // The image key is written even when imageHead is null or empty.
            headMaps.put("backgroudimg",imageHead);
            if (!TextUtils.isEmpty(imageHead)) {
                // localPath is computed for any non-empty image, but the image is cached only when
                // an AB branch is set.
                String localPath = AppUtils.getLocalPath(imageHead);
                if (!TextUtils.isEmpty(abBranch)) {
                    AppUtils.getInstance().cacheImage(localPath);
                }
            }
            if (!TextUtils.isEmpty(headTitle)){
                headMaps.put("headTitle", headTitle);
            }else {
                headMaps.put("headTitle", LocalizedText.earnYourRewardText());
            }
            if (!TextUtils.isEmpty(backColor)){
                headMaps.put("backgroudColor", backColor);
            }else {
                headMaps.put("backgroudColor", "#DC2625");
            }
            AdStorage.store.putObject("headAttribute",headMaps);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Completes the task only when isFinish is true, the task is RUNNING, its current branch
     * verifies by app, and its target id equals the package name of CurrentActivity.activity;
     * every other case logs the reason and returns.
     */
    public static void setTaskFinished(String taskId,boolean isFinish){
        AdLogger.debug(TAG + " finish taskId:" + taskId + " isFinish");
        if (TextUtils.isEmpty(taskId)){
            return;
        }
        TaskBean taskBean = TaskPoolManager.getInstance().getTaskById(taskId);
        if (taskBean != null && isFinish){
            TaskBean.TaskState thisTaskState = taskBean.getTaskState();
            if (!TaskBean.TaskState.RUNNING.equals(thisTaskState)){
                AdLogger.debug(TAG + " !TaskBean.TaskSTATE.RUNNING");
                return;
            }
            TaskBranch curBranch = taskBean.getCurTaskBranch();
            if (curBranch != null){
                if (curBranch.isVerificationByApp()){
                    TaskContent taskContent = taskBean.getTaskContentBean();
                    if (taskContent != null){
                        String targetId = taskContent.getTarget_id();
                        if (!TextUtils.isEmpty(targetId)){
                            Activity context = CurrentActivity.activity;
                            if (context != null){
                                // The target must be the host's own package: a target of
                                // "com.example.game" passes only when the current activity belongs
                                // to that package.
                                if (targetId.equals(context.getPackageName())) {
                                    TaskManager.getInstance().completeTask(context,taskBean);
                                }else {
                                    AdLogger.debug(TAG + " !targetId.equals(pkg)");
                                }
                            }else {
                                AdLogger.debug(TAG + " context == null");
                            }
                        }else {
                            AdLogger.debug(TAG + " TextUtils.isEmpty(targetId)");
                        }
                    }else {
                        AdLogger.debug(TAG + " content == null");
                    }
                }else {
                    AdLogger.debug(TAG + " !isVerificationByApp");
                }
            }else {
                AdLogger.debug(TAG + " branch == null");
            }
        }
    }

}
