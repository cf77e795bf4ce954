/*
 * Keeps three task lists in CacheStore.storage: the full pool under AppConfig.TASK_POOL_KEY, which
 * loadNewTasks refreshes from the server; the day's shown list under "currentTask"; and completed
 * tasks under "rewardsTask". getTaskJsonForActivity and pickDialogTask reuse the current list
 * while its stored "currentDate" matches today, and they try to reopen closed tasks through a next
 * branch or a revival. Otherwise they write the current tasks back into the pool and rebuild the
 * list. The rebuild starts from the still-open current tasks, adds unseen server tasks up to
 * AppConfig.MAX_TASK_COUNT, sorts by descending weight and stamps today's date.
 */
package app.task;

import android.text.TextUtils;

import com.torrario.sdk.task.ui.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 任务池管理器
 */
public class TaskPool {
    private static String TAG = "TaskPool";

    /**
     * Restore  task pool.
     */
    public static void restoreTaskPool() {
        try {
            // Restores from the last stored app data string. A missing or empty string does
            // nothing, and if the template update from that data fails, the pool is reloaded from
            // the server.
            String taskJsonStr = CacheStore.storage.getString("last_app_data");
            if (!TextUtils.isEmpty(taskJsonStr)) {
                JSONObject taskJson = new JSONObject(taskJsonStr);
                TaskTemplateManager manager = TaskTemplateManager.getInstance();
                boolean result = manager.updateTemplateFromConfig(taskJson);
                if (!result) {
                    loadNewTasks();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 从服务器加载任务列表，并缓存下载模板
     */
    public static void loadNewTasks() {
        try {
            Logger.debug(TAG + " init task data");
            TaskManager tm = TaskManager.getInstance();
            // 从服务器取任务列表，并过滤更新本地任务池，并下载指定任务模板
            List<TaskBean> serverTasks = tm.fetchServerTasks();
            // A null server list is still passed to mergeTaskLists.
            if (serverTasks != null) {
                Logger.debug(TAG + " get new task form server, total " + serverTasks.size());
            }
            // The local pool goes through the daily reset and the eligibility filter before the
            // server list is merged in. The merged result then passes the tactics, expiry and
            // common-type filters, in that order.
            List<TaskBean> poolTasks = getTaskPool();
            List<TaskBean> resetTasks = TaskPoolManager.getInstance().resetDailyTasks(poolTasks);
            List<TaskBean> eligibleTasks = TaskPoolManager.getInstance().filterEligibleTasks(resetTasks);
            List<TaskBean> filteredTasks = TaskPoolManager.getInstance().mergeTaskLists(eligibleTasks, serverTasks);

            filteredTasks = TaskFilterManager.getInstance().filterByTactics(filteredTasks);
            filteredTasks = TaskFilterManager.getInstance().filterExpired(filteredTasks);
            filteredTasks = TaskFilterManager.getInstance().filterCommonTypes(filteredTasks);
            // Templates are downloaded only for tasks that passed every filter, and the returned
            // list is what gets stored.
            List<TaskBean> finalTasks = TaskTemplateManager.getInstance().downloadBranchTemplates(filteredTasks);

            if (finalTasks != null) {
                Logger.debug(TAG + " filter after , cache size: " + finalTasks.size());
            }
            // saveTaskPool ignores a null or empty list, so a run that filters out every task
            // keeps the previous pool.
            saveTaskPool(finalTasks);
        } catch (Exception e) {
            // A failure anywhere before the save is printed, and nothing is stored.
            e.printStackTrace();
        }
    }


    /**
     * 获取到任务列表
     */
    public static JSONObject getTaskJsonForActivity(WebActivity activity) {
        JSONObject taskJson = null;
        try {
            boolean hasTask = false;
            String taskType = "";
            // The activity's adType selects the task type. With a null activity the type stays
            // empty, which later skips the server refill.
            if (activity != null && activity instanceof WebActivity) {
                taskType = activity.adType;
            }
            List<TaskBean> currentTasks = getCurrentTasks();
            if (currentTasks != null && currentTasks.size() > 0) {
                // 1* 如果有缓存任务且此次点击时间和上次点击时间为同一天，则从缓存中取任务
                // 2* 如果有缓存任务但是和上次点击时间几天，则从服务器取任务
                List<TaskBean> sortedTasks = TaskPoolManager.getInstance().filterTasksByType(currentTasks, taskType);
                // If no cached task matches the type, the activity is finished, but hasTask stays
                // false and the refill below still runs.
                if (sortedTasks != null && sortedTasks.size() > 0) {
                    Logger.debug(TAG + " taskType:" + taskType + " size2:" + sortedTasks.size());
                    // currentDate is stamped whenever the current list is rebuilt, so matching
                    // today's date value means the cached list is still today's.
                    long currentDate = CacheStore.storage.getLong("currentDate");
                    long nowDate = AppUtils.getDateValue(AppConfig.StorageKey.DATE);
                    Logger.debug(TAG + " nowDate:" + nowDate + " cacheDate:" + currentDate);
                    // On a new day, the stale current tasks are written back into the pool and
                    // hasTask stays false, so the list is rebuilt below.
                    if (currentDate == nowDate) {
                        hasTask = true;
                        Logger.debug(TAG + " load cache task.. ");
                        List<TaskBean> cacheTasks = new ArrayList<>();
                        for (TaskBean taskBean : sortedTasks) {
                            // A closed task is first moved to its next branch and, if still
                            // closed, revived. Unlike in the refill path, a task still closed
                            // after both steps stays in the list.
                            TaskBean.TaskState taskState = taskBean.getTaskState();
                            if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                                // 判断是否有下一个分支任务
                                taskBean = TaskPoolManager.getInstance().activateNextBranch(taskBean);
                                taskState = taskBean.getTaskState();
                            }
                            if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                                taskBean = TaskPoolManager.getInstance().reLiveTask(taskBean);
                            }
                            cacheTasks.add(taskBean);
                        }
                        // The sort works on the new list, so the order of the cached list object
                        // is not changed here.
                        cacheTasks = sortByWeight(cacheTasks);
                        taskJson = TaskPoolManager.getInstance().getTaskListJson(activity, cacheTasks);
                    } else {
                        // 缓存写入动作
                        updateTaskPool(currentTasks);
                    }
                } else if (activity != null) {
                    // 如果该类型任务为空，则关闭界面，当前没有可用任务
                    activity.finish();
                }
            }
            // Refill path, reached when there are no cached tasks, when it is a new day, or when
            // no cached task has this type.
            if (!hasTask) {
                List<TaskBean> newTasks = getServerTasks();
                // With an empty task type nothing is rebuilt, and null is returned.
                if (!TextUtils.isEmpty(taskType)) {
                    newTasks = TaskPoolManager.getInstance().filterTasksByType(newTasks, taskType);
                    // This sort only orders the server candidates; the merged list is sorted again
                    // after the merge.
                    newTasks = sortByWeight(newTasks);
                    List<TaskBean> cTasks = new ArrayList<>();
                    // Current tasks come first: closed ones get the same next-branch and revival
                    // attempts, and any that are still closed are dropped.
                    if (currentTasks != null && currentTasks.size() > 0) {
                        for (TaskBean tb : currentTasks) {
                            TaskBean.TaskState taskState = tb.getTaskState();
                            if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                                // 判断是否有下一个分支任务
                                tb = TaskPoolManager.getInstance().activateNextBranch(tb);
                                taskState = tb.getTaskState();
                            }
                            if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                                tb = TaskPoolManager.getInstance().reLiveTask(tb);
                                taskState = tb.getTaskState();
                            }
                            if (TaskBean.TaskState.CLOSE.equals(taskState)) continue;
                            cTasks.add(tb);
                        }
                    }
                    List<String> cIds = TaskPoolManager.getInstance().collectTaskIds(cTasks);
                    for (TaskBean taskBean : newTasks) {

                        String taskId = taskBean.getId();
                        // A server task whose id is already among the open current tasks is
                        // skipped.
                        if (cIds != null && cIds.size() > 0 && cIds.contains(taskId)) {
                            continue;
                        }
                        // Adding stops once the merged list reaches the cap. For example, with a
                        // cap of 10 and 8 open current tasks, at most 2 server tasks are added.
                        if (cTasks.size() >= AppConfig.MAX_TASK_COUNT) {
                            break;
                        }
                        cTasks.add(taskBean);
                    }
                    newTasks = sortByWeight(cTasks);

                    if (newTasks != null && newTasks.size() > 0) {
                        Logger.debug(TAG + " load update task.. ");
                        // The merged list is saved as the new current list and today's date is
                        // stamped, so the next call on the same day reads from the cache.
                        saveCurrentTasks(newTasks);
                        CacheStore.storage.putLong("currentDate", AppUtils.getDateValue(AppConfig.StorageKey.DATE));
                        // The saved list holds tasks of every type, so it is filtered by type
                        // again for the page.
                        taskJson = TaskPoolManager.getInstance().getTaskListJson(activity, TaskPoolManager.getInstance().filterTasksByType(newTasks, taskType));
                    }
                }
            }
        } catch (Exception e) {
            // The exception is printed, and whatever JSON was built so far, possibly null, is
            // returned.
            e.printStackTrace();
        }
        return taskJson;
    }


    /**
     * 通过taskType 选取任务
     */
    public static TaskBean pickDialogTask(String taskType) {
        TaskBean taskBean = null;
        boolean hasTask = false;
        List<TaskBean> currentTasks = getCurrentTasks();
        if (currentTasks != null && currentTasks.size() > 0) {
            List<TaskBean> fTasks = TaskPoolManager.getInstance().filterTasksByType(currentTasks, taskType);
            // If the cached list has no task of this type, or storage is null, the method returns
            // null at once without a server refill.
            if (fTasks == null || CacheStore.storage == null || fTasks.size() <= 0) {
                return null;
            }
            // On a day other than the stored currentDate, the current tasks are written back into
            // the pool and the server refill below picks the task.
            long currentDate = CacheStore.storage.getLong("currentDate");
            long nowDate = AppUtils.getDateValue(AppConfig.StorageKey.DATE);
            // Same-day cache: candidates are taken in weight order, closed tasks get a next-branch
            // or revival attempt, and tasks that are still closed or already completed are
            // skipped.
            if (currentDate == nowDate) {
                Logger.debug(TAG + " load cache task.. ");
                List<TaskBean> dialogTasks = new ArrayList<>();
                String dTaskStr = "";
                int count = 0;
                for (TaskBean tb : sortByWeight(fTasks)) {
                    TaskBean.TaskState taskState = tb.getTaskState();
                    if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                        // 判断是否有下一个分支任务
                        tb = TaskPoolManager.getInstance().activateNextBranch(tb);
                        taskState = tb.getTaskState();
                    }
                    if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                        tb = TaskPoolManager.getInstance().reLiveTask(tb);
                        taskState = tb.getTaskState();
                    }
                    if (TaskBean.TaskState.CLOSE.equals(taskState) || TaskBean.TaskState.COMPLETED.equals(taskState)) {
                        continue;
                    }
                    // 最多从前5个可用任务中选取
                    if (++count > 5) {
                        break;
                    }
                    dTaskStr = dTaskStr + tb.getId() + ",";
                    dialogTasks.add(tb);
                }
                Logger.debug(TAG + " showTaskByDialog id:" + dTaskStr);
                if (dialogTasks.size() > 0) {
                    Random r = new Random();
                    // nextInt returns an index from 0 to size minus 1, so with 5 candidates each
                    // one has the same chance.
                    int index = r.nextInt(dialogTasks.size());
                    taskBean = dialogTasks.get(index);
                    if (taskBean != null) {
                        Logger.debug(TAG + " single1 task id:" + taskBean.getId());
                    }
                }
                // hasTask is set even when no candidate survived, so the method returns null
                // rather than refilling from the server.
                hasTask = true;
            } else {
                // 缓存写入动作
                updateTaskPool(currentTasks);
            }
        }
        List<TaskBean> newTasks;
        List<TaskBean> cTasks = new ArrayList<>();
        // Builds the merge base the same way as getTaskJsonForActivity: closed tasks get a
        // next-branch and revival attempt, and still-closed ones are dropped.
        if (currentTasks != null && currentTasks.size() > 0) {
            for (TaskBean tb : currentTasks) {
                TaskBean.TaskState taskState = tb.getTaskState();
                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    // 判断是否有下一个分支任务
                    tb = TaskPoolManager.getInstance().activateNextBranch(tb);
                    taskState = tb.getTaskState();
                }
                if (TaskBean.TaskState.CLOSE.equals(taskState)) {
                    tb = TaskPoolManager.getInstance().reLiveTask(tb);
                    taskState = tb.getTaskState();
                }
                if (TaskBean.TaskState.CLOSE.equals(taskState)) continue;
                cTasks.add(tb);
            }

        }
        List<String> cIds = TaskPoolManager.getInstance().collectTaskIds(cTasks);
        if (!hasTask) {
            // Unlike in getTaskJsonForActivity, this refill runs without checking the task type.
            // The id dedup and the MAX_TASK_COUNT cap work the same way.
            newTasks = getServerTasks();
            if (newTasks != null && newTasks.size() > 0) {
                newTasks = sortByWeight(newTasks);
                for (TaskBean newTask : newTasks) {
                    String taskId = newTask.getId();
                    if (cIds != null && cIds.size() > 0 && cIds.contains(taskId)) {
                        continue;
                    }
                    if (cTasks.size() >= AppConfig.MAX_TASK_COUNT) {
                        break;
                    }
                    cTasks.add(newTask);
                }
                newTasks = sortByWeight(cTasks);
                if (newTasks != null && newTasks.size() > 0) {
                    saveCurrentTasks(newTasks);
                    // The merged list is saved with today's date before the dialog pick, so later
                    // calls on the same day take the cache path.
                    CacheStore.storage.putLong("currentDate", AppUtils.getDateValue(AppConfig.StorageKey.DATE));
                    List<TaskBean> fTasks = TaskPoolManager.getInstance().filterTasksByType(newTasks, taskType);
                    fTasks = sortByWeight(fTasks);
                    if (fTasks != null && fTasks.size() > 0) {
                        List<TaskBean> dialogTasks = new ArrayList<>();
                        String dTaskStr = "";
                        int count = 0;
                        for (TaskBean tb : fTasks) {
                            TaskBean.TaskState taskState = tb.getTaskState();
                            // Closed and completed tasks are skipped, and the limit of five
                            // candidates is the same as on the cache path.
                            if (TaskBean.TaskState.CLOSE.equals(taskState) || TaskBean.TaskState.COMPLETED.equals(taskState)) {
                                continue;
                            }
                            // 最多从前5个可用任务中选取
                            if (++count > 5) {
                                break;
                            }
                            dTaskStr = dTaskStr + tb.getId() + ",";
                            dialogTasks.add(tb);
                        }
                        Logger.debug(TAG + " dialog id:" + dTaskStr);
                        if (dialogTasks.size() > 0) {
                            Random r = new Random();
                            int index = r.nextInt(dialogTasks.size());
                            taskBean = dialogTasks.get(index);
                            if (taskBean != null) {
                                Logger.debug(TAG + " single2 task id:" + taskBean.getId());
                                return taskBean;
                            }
                        }
                    }

                }
            }
        }
        // Null when no task was usable; otherwise the task picked on the cache path.
        return taskBean;
    }

    /**
     * Each task is passed to updateTaskInList against the pool key, one at a time; a null or empty
     * list does nothing.
     */
    public static void updateTaskPool(List<TaskBean> taskBeans) {
        if (taskBeans != null && taskBeans.size() > 0) {
            Logger.debug(TAG + " update total task pool:" + taskBeans.size());
            for (TaskBean taskBean : taskBeans) {
                TaskPoolManager.getInstance().updateTaskInList(taskBean, AppConfig.TASK_POOL_KEY);
            }
        }
    }

    /**
     * 保存任务
     *
     * @param tasks tasks.
     */
    public static void saveTaskPool(List<TaskBean> tasks) {
        try {
            // A null or empty list is not written, so the previous pool remains; a
            // NullPointerException is printed and swallowed.
            if (tasks != null && tasks.size() > 0) {
                CacheStore.storage.putObject(AppConfig.TASK_POOL_KEY, tasks);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static List<TaskBean> getTaskPool() {
        List<TaskBean> list = null;
        try {
            // Returns null on a NullPointerException, and the unchecked cast assumes the stored
            // object is a task list.
            list = (List<TaskBean>) CacheStore.storage.getObject(AppConfig.TASK_POOL_KEY);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return list;

    }

    /**
     * 保存当前任务列表
     *
     * @param tasks tasks.
     */
    public static void saveCurrentTasks(List<TaskBean> tasks) {
        try {
            // Empty lists are not saved, so the previous current list stays in place.
            if (tasks != null && tasks.size() > 0) {
                Logger.debug(TAG + " save current task size:" + tasks.size());
                CacheStore.storage.putObject("currentTask", tasks);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    public static List<TaskBean> getCurrentTasks() {
        List<TaskBean> tasks = null;
        try {
            tasks = (List<TaskBean>) CacheStore.storage.getObject("currentTask");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    public static List<TaskBean> getCurrentTaskList() {
        List<TaskBean> tasks = null;
        try {
            // Reads the same "currentTask" key as getCurrentTasks.
            tasks = (List<TaskBean>) CacheStore.storage.getObject("currentTask");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    private static List<TaskBean> sortByWeight(List<TaskBean> tasks) {
        // Sorts the given list in place by descending weight and returns the same list, so weights
        // 3, 7, 5 come out as 7, 5, 3; a null or empty list is returned unchanged.
        if (tasks != null && tasks.size() > 0)
            Collections.sort(tasks, new TaskWeightComparator());
        return tasks;
    }


    /**
     * 记录任务状态
     */
    public static void saveTaskState(TaskBean taskBean) {
        Logger.debug(TAG + " update  task state:" + taskBean.getId() + " state：" + taskBean.getTaskState());
        // State changes go to the "currentTask" list, not to the pool; the pool picks them up when
        // the current tasks are written back on a new day.
        TaskPoolManager.getInstance().updateTaskInList(taskBean, "currentTask");
    }

    /**
     * 获取奖励任务列表
     */
    public static List<TaskBean> getRewardsTasks() {
        List<TaskBean> tasks = null;
        try {
            tasks = (List<TaskBean>) CacheStore.storage.getObject("rewardsTask");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return tasks;
    }

    public static void removeRewardsTask(String taskId) {
        try {
            // A null or empty id leaves the rewards list untouched.
            if (TextUtils.isEmpty(taskId)) {
                return;
            }
            List<TaskBean> tasks = getRewardsTasks();
            if (tasks != null && tasks.size() > 0) {
                // Only the first task with a matching id is removed, and breaking right after the
                // remove ends the for-each loop before it advances over the changed list. The list
                // is stored back even when no id matched.
                for (TaskBean taskBean : tasks) {
                    if (taskId.equals(taskBean.getId())) {
                        tasks.remove(taskBean);
                        break;
                    }
                }
                CacheStore.storage.putObject("rewardsTask", tasks);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void addRewardsTask(TaskBean taskBean) {
        if (taskBean == null)
            return;
        try {
            Logger.debug(TAG + " complete task , taskId :" + taskBean.getId());
            // A task shown on its own is never added to rewards, and nothing is added unless
            // AppConfig.REWARDS_ENABLED is set.
            if (taskBean.isSingleShow()) {
                return;
            }
            if (AppConfig.REWARDS_ENABLED) {
                String currentTaskId = taskBean.getId();
                List<TaskBean> cTasks = (List<TaskBean>) CacheStore.storage.getObject("rewardsTask");
                // An absent or empty rewards list starts again with just this task.
                if (cTasks == null || cTasks.size() <= 0) {
                    cTasks = new ArrayList<>();
                    cTasks.add(taskBean);
                    CacheStore.storage.putObject("rewardsTask", cTasks);
                } else {
                    List<String> cTIds = TaskPoolManager.getInstance().collectTaskIds(cTasks);
                    // A duplicate id is ignored, and if no ids can be collected from a non-empty
                    // list, the task is not added either.
                    if (cTIds != null && cTIds.size() > 0) {
                        if (cTIds.contains(currentTaskId)) {
                            return;
                        }
                        cTasks.add(taskBean);
                        CacheStore.storage.putObject("rewardsTask", cTasks);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasRewardsTasks() {
        boolean hasRewards = false;
        try {
            List<TaskBean> tasks = getRewardsTasks();
            // True only when the stored rewards list has at least one entry; a read error counts
            // as false.
            if (tasks != null && tasks.size() > 0) {
                hasRewards = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasRewards;
    }


    /**
     * 直接从服务器缓存返回并过滤
     */
    public static List<TaskBean> getServerTasks() {
        List<TaskBean> sTasks = new ArrayList<>();
        try {
            // Available tasks are capped by limitTaskCount. If that call throws, the uncapped list
            // from getAvailableTasks is returned; if getAvailableTasks throws, an empty list is
            // returned.
            sTasks = TaskPoolManager.getInstance().getAvailableTasks();
            sTasks = TaskFilterManager.getInstance().limitTaskCount(sTasks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sTasks;
    }

}
