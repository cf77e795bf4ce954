/*
 * Moves tasks through their states and answers whether a task of a given type can be shown. Tasks
 * read from TaskPool or the "currentTask" cache are changed in place: INACTIVITY becomes ACTIVITY
 * once every branch template exists, a CLOSE task moves to its next branch after that branch's
 * start delay, and a CLOSE task on its last branch is relived after its interval, up to its relive
 * limit. Each change is saved with TaskPool.saveTaskState. The availability checks try these steps
 * in that order and stop at the first usable task. Local and server lists are merged by id, save
 * time and version.
 */
package app.task;

import android.content.Context;
import android.text.TextUtils;

import app.task.TaskBean.BranchType;
import app.task.TaskBean.TaskState;

import com.torrario.sdk.task.ui.WebActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskPoolManager {
    private String tag = "TaskPoolManager";
    private static TaskPoolManager instance;
    private boolean isOpenTaskPool = true;


    private TaskPoolManager() {
    }

    /**
     * Creates the single instance on first call; the private constructor keeps other code from
     * making more.
     */
    public static TaskPoolManager getInstance() {
        if (instance == null) {
            instance = new TaskPoolManager();
        }
        return instance;
    }


    /**
     * 返回任务列表json数据
     */
    public JSONObject getTaskListJson(WebActivity webActivity, List<TaskBean> taskBeans) {
        // Builds {"list": [...]} with open tasks first, in input order, and closed or completed
        // tasks appended after them. Null entries are skipped. A JSONException is only logged, so
        // the result may lack "list".
        JSONObject resultJson = new JSONObject();
        JSONArray poolJson = new JSONArray();
        try {
            String taskIds = "";

            List<TaskBean> taskCloseList = new ArrayList<TaskBean>();
            for (TaskBean task : taskBeans) {
                if (task == null) {
                    continue;
                }
                TaskState taskState = task.getTaskState();
                if (TaskState.CLOSE.equals(taskState) || TaskState.COMPLETED.equals(taskState)) {
                    taskCloseList.add(task);
                } else {
                    // The first id gets no leading comma. Open tasks a and b give "a,b", which is
                    // split back into an array for the show event.
                    if (TextUtils.isEmpty(taskIds)) {
                        taskIds = task.getId();
                    } else {
                        taskIds += "," + task.getId();
                    }
                    Logger.i(tag + " task weight:" + task.getWeight() + " taskId:" + task.getId() + " version:" + task.getVersion() + " state:" + taskState);
                    poolJson.put(task.getTaskJson());
                }
            }
            // Finished tasks go after the open ones, so they sit at the end of the list.
            if (taskCloseList.size() > 0) {
                for (TaskBean task : taskCloseList) {
                    if (task != null) {
                        Logger.i(tag + " task weight:" + task.getWeight() + " taskId:" + task.getId() + " version:" + task.getVersion());
                        poolJson.put(task.getTaskJson());
                    }
                }
            }
            // When every task is closed or completed, no show event is tracked and webActivity is
            // not read.
            if (!TextUtils.isEmpty(taskIds)) {
                String[] taskIdArray = taskIds.split(",");
                Logger.i(tag + " taskListShow enterType:" + webActivity.getEnterType() + " taskId:" + taskIds);
                TaskStatistics.trackEvent(webActivity, taskIdArray);
            }
            resultJson.putOpt("list", poolJson);
        } catch (JSONException e) {
            Logger.e(e);
        }
        return resultJson;
    }


    /**
     * 获取任务数,返回任务数
     */
    public int getTaskCount(String taskType) {
        // Counts the tasks in TaskPool's current list whose type matches; "allTask" counts them
        // all. Any exception yields 0.
        int taskCount = 0;
        try {
            List<TaskBean> taskBeans = TaskPool.getCurrentTaskList();
            taskBeans = getInstance().filterTasksByType(taskBeans, taskType);
            if (taskBeans != null) {
                taskCount = taskBeans.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskCount;
    }

    /**
     * 将任务筛选出所需任务
     */
    public List<TaskBean> filterTasksByType(List<TaskBean> taskBeans, String taskType) {
        // Null or empty input gives a new empty list.
        List<TaskBean> filterList = new ArrayList<TaskBean>();
        try {
            if (taskBeans == null || taskBeans.size() <= 0) {
                return filterList;
            }
            // "allTask" returns the caller's own list, not a copy, so changing the result changes
            // the input. Other types build a new list of tasks whose content tasktype equals
            // taskType exactly.
            if ("allTask".equals(taskType)) {
                filterList = taskBeans;
            } else {
                for (TaskBean task : taskBeans) {
                    if (task == null) {
                        continue;
                    }
                    // Tasks with no content or an empty tasktype can never match and are skipped.
                    TaskContent taskContentBean = task.getTaskContentBean();
                    if (taskContentBean == null) {
                        continue;
                    }
                    String tasktype = taskContentBean.getTasktype();
                    if (!TextUtils.isEmpty(tasktype)) {
                        if (tasktype.equals(taskType)) {
                            filterList.add(task);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterList;
    }

    /**
     * 将当前任务刷新,返回任务列表
     */
    public List<TaskBean> resetDailyTasks(List<TaskBean> taskBeans) {
        // The input list is only checked for being non-empty and is always returned unchanged.
        try {
            // The pool is refreshed only when the cache exists, the input is non-empty, the
            // current tasks are non-empty and a positive "currentDate" is stored. A
            // NullPointerException anywhere is printed and the input is still returned.
            if (CacheStore.cache != null && taskBeans != null && taskBeans.size() > 0) {
                List<TaskBean> currentTask = TaskPool.getCurrentTasks();
                if (currentTask != null && currentTask.size() > 0) {
                    long curDate = CacheStore.cache.getLong("currentDate");
                    if (curDate > 0) {
                        TaskPool.updateTaskPool(currentTask);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return taskBeans;
    }

    /**
     * Reopens, in place, closed tasks that have finished their last branch, and returns the same
     * list. Example: closed 120 000 ms ago gives differTime 120. With interval 60, limit 2 and
     * count 1, the count becomes 2, the state becomes ACTIVITY, the branch resets to BRANCH1 and
     * the task is saved. On a later call the count equals the limit, so the task stays closed.
     */
    public List<TaskBean> reLiveTasks(List<TaskBean> taskBeans) {
        if (taskBeans == null || taskBeans.size() <= 0) {
            return taskBeans;
        }
        Logger.i(tag + " reLiveTask");
        for (TaskBean task : taskBeans) {
            if (task == null) {
                continue;
            }
            BranchType nowTaskBranch = task.getNowTaskBranch();
            BranchType lastBranch = task.getLastBranch();
            TaskState taskState = task.getTaskState();
            // Only tasks whose current branch is their last one qualify. A close on an earlier
            // branch is handled by activateNextBranch instead.
            if (nowTaskBranch.equals(lastBranch) && taskState.equals(TaskState.CLOSE)) {
                String name = task.getName();
                // A task whose name equals its own id is never relived.
                if (!TextUtils.isEmpty(name) && name.equals(task.getId())) {
                    continue;
                }
                int reLiveTimes = task.getReliveTimes();
                int wasReLiveCount = task.getReLiveCount();
                int intervalTime = task.getReliveInterval();
                // A zero or negative interval disables reliving for that task.
                if (intervalTime <= 0) {
                    Logger.i(tag + " reLive task time is 0, so not to reLive task!");
                    continue;
                }
                long startTime = task.getTaskCloseTime();
                long currTime = System.currentTimeMillis();
                // Close time is in milliseconds and the interval is in seconds, hence the division
                // by 1000 before comparing.
                int differTime = (int) ((currTime - startTime) / 1000);
                if (wasReLiveCount < reLiveTimes && differTime >= intervalTime) {
                    wasReLiveCount++;
                    task.setReLiveCount(wasReLiveCount);
                    task.setTaskState(TaskState.ACTIVITY);
                    task.setNowTaskBranch(BranchType.BRANCH1);
                    TaskPool.saveTaskState(task);
                    Logger.i(tag + " reLive task wasReLiveCount: " + wasReLiveCount + " reLiveTime:" + reLiveTimes + " differTime:" + differTime + " intervalTime:" + intervalTime + " times, taskId: " + task.getId());
                } else {
                    // Both reasons can be logged for the same task when the limit is reached and
                    // the interval has not passed.
                    if (wasReLiveCount >= reLiveTimes) {
                        Logger.i(tag + " reLive task: " + wasReLiveCount + " times, the task is over, taskId:" + task.getId());
                    }

                    if (differTime < intervalTime) {
                        Logger.i(tag + " It's early time, so not to reLive task, the task was reLived: " + wasReLiveCount + " times, taskId:" + task.getId());
                    }
                }
            }
        }
        return taskBeans;
    }

    /**
     * Applies the same relive rule as reLiveTasks to one task, changing and saving it in place.
     * Null input returns null, and the same object is always returned.
     */
    public TaskBean reLiveTask(TaskBean task) {
        if (task == null) {
            return task;
        }
        Logger.i(tag + " reLiveTask");
        BranchType nowTaskBranch = task.getNowTaskBranch();
        BranchType lastBranch = task.getLastBranch();
        TaskState taskState = task.getTaskState();
        if (nowTaskBranch.equals(lastBranch) && taskState.equals(TaskState.CLOSE)) {
            String name = task.getName();
            if (!TextUtils.isEmpty(name) && name.equals(task.getId())) {
                return task;
            }
            int reLiveTime = task.getReliveTimes();
            int wasReLiveCount = task.getReLiveCount();
            Logger.i(tag + " wasReLiveCount:" + wasReLiveCount);
            int intervalTime = task.getReliveInterval();
            if (intervalTime <= 0) {
                Logger.i(tag + " reLive task time is 0, so not to reLive task!");
                return task;
            }
            long startTime = task.getTaskCloseTime();
            long currTime = System.currentTimeMillis();
            int differTime = (int) ((currTime - startTime) / 1000);
            if (wasReLiveCount < reLiveTime && differTime >= intervalTime) {
                wasReLiveCount++;
                task.setReLiveCount(wasReLiveCount);
                task.setTaskState(TaskState.ACTIVITY);
                task.setNowTaskBranch(BranchType.BRANCH1);
                TaskPool.saveTaskState(task);
                Logger.i(tag + " reLive task: " + wasReLiveCount + " times, taskId: " + task.getId());
            } else {
                if (wasReLiveCount >= reLiveTime) {
                    Logger.i(tag + " reLive task: " + wasReLiveCount + " times, the task is over, taskId:" + task.getId());
                }

                if (differTime < intervalTime) {
                    Logger.i(tag + " It's early time, so not to reLive task, the task was reLived: " + wasReLiveCount + " times, taskId:" + task.getId());
                }
            }
        }
        return task;
    }

    /**
     * Replaces the cached task with the same id and writes the list back under cacheKey. An empty
     * id matches nothing, so the cache is left unchanged. Exceptions are printed and swallowed.
     */
    public void updateTaskInList(TaskBean task, String cacheKey) {
        if (task == null || TextUtils.isEmpty(cacheKey)) {
            return;
        }
        try {
            List<TaskBean> currentTaskBeans = (List<TaskBean>) AppUtils.getCache(cacheKey);
            if (currentTaskBeans != null && currentTaskBeans.size() > 0) {
                String taskId = task.getId();
                for (Iterator<TaskBean> iterator = currentTaskBeans.iterator(); iterator.hasNext(); ) {
                    TaskBean curTask = iterator.next();
                    String id = curTask.getId();
                    if (TextUtils.isEmpty(taskId)) {
                        continue;
                    } else if (taskId.equals(id)) {
                        // The old entry is removed through the iterator, and the new one is
                        // appended at the end, so the task's position changes.
                        iterator.remove();
                        currentTaskBeans.add(task);
                        AppUtils.setCache(currentTaskBeans, cacheKey);
                        // The break is required: the list was just changed by add(), so another
                        // iterator.next() would throw ConcurrentModificationException.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty server list returns currentTask itself, which may be null; an empty local list
     * returns serverTask. Otherwise, local tasks missing on the server are kept. A local task also
     * on the server is kept only if it is newer, and the server copy fills in the rest. Example:
     * local A(v2), B(v1), C and server A(v1), B(v3), D, with equal save times, give [A local, C, B
     * server, D].
     */
    public List<TaskBean> mergeTaskLists(List<TaskBean> currentTask, List<TaskBean> serverTask) {
        List<TaskBean> filterList = new ArrayList<TaskBean>();
        try {
            if (serverTask == null || serverTask.size() <= 0) {
                return currentTask;
            } else if (currentTask == null || currentTask.size() <= 0) {
                return serverTask;
            }
            Logger.i(tag + " filterCommonTask");
            List<String> ids = collectTaskIds(serverTask);
            for (TaskBean localTask : currentTask) {
                // 本地任务Id
                String id = localTask.getId();
                if (ids.contains(id)) {
                    // 服务器任务对象
                    TaskBean serTask = findTaskById(serverTask, id);
                    // Save time is checked first; the version is only consulted when the local
                    // save time is not later.
                    if (isSaveTimeNewer(localTask, serTask)) {
                        Logger.i(tag + " new task save time update task id:" + id);
                        filterList.add(localTask);
                        // Removing the id stops the server copy from being appended below.
                        ids.remove(id);
                    } else if (isNewerVersion(localTask, serTask)) {
                        Logger.i(tag + " new task version update task id:" + id);
                        filterList.add(localTask);
                        ids.remove(id);
                    }
                } else {
                    filterList.add(localTask);
                }
            }

            //打印日志用
            for (TaskBean taskBean : filterList) {
                Logger.i(tag + " 版本更新的数据id：" + taskBean.getId());
            }

            // Every id still here belongs to a task that is new on the server or whose server copy
            // won, and that task is appended from serverTask.
            if (ids != null && ids.size() > 0) {
                for (String id : ids) {
                    Logger.i(tag + " 本地缓存的任务id：" + id);
                    TaskBean newTask = findTaskById(serverTask, id);
                    if (newTask != null) {
                        filterList.add(newTask);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterList;
    }

    /**
     * 判断版本是否更新,如果 currentTask 的版本高于 serTask 的版本,返回true
     */
    private boolean isNewerVersion(TaskBean currentTask, TaskBean serTask) {
        // The comparison is strict, so equal versions favour the server copy.
        int serTaskVersion = serTask.getVersion();
        int curTaskVersion = currentTask.getVersion();
        return curTaskVersion > serTaskVersion;
    }

    /**
     * Returns the first task whose id equals taskId. Null entries and entries with empty ids are
     * skipped, and a null or empty list yields null.
     */
    public TaskBean findTaskById(List<TaskBean> serverTask, String taskId) {
        if (serverTask != null && serverTask.size() > 0) {
            for (TaskBean serTask : serverTask) {
                if (serTask == null) {
                    continue;
                }
                String serTaskId = serTask.getId();
                if (TextUtils.isEmpty(serTaskId)) {
                    continue;
                } else if (serTaskId.equals(taskId)) {
                    return serTask;
                }
            }
        }
        return null;
    }

    /**
     * 返回任务id列表
     */
    public List<String> collectTaskIds(List<TaskBean> taskBeans) {
        // Ids are kept in list order, and duplicates are kept. Null tasks and empty ids are
        // dropped, so the result may be shorter than the input.
        List<String> ids = new ArrayList<String>();
        if (taskBeans == null || taskBeans.size() <= 0) {
            return ids;
        } else {
            for (TaskBean newTask : taskBeans) {
                if (newTask == null) {
                    continue;
                } else if (TextUtils.isEmpty(newTask.getId())) {
                    continue;
                } else {
                    ids.add(newTask.getId());
                }
            }
        }
        return ids;
    }

    /**
     * The comparison is strict, so equal save times fall through to the version check.
     */
    private boolean isSaveTimeNewer(TaskBean currentTask, TaskBean serTask) {
        long serTaskSaveTime = serTask.getTaskSaveTime();
        long curTaskSaveTime = currentTask.getTaskSaveTime();
        return curTaskSaveTime > serTaskSaveTime;
    }


    /**
     * 任务列表是否为空,有任务则返回任务列表，没有返回空
     */
    public List<TaskBean> getAvailableTasks() {
        // Makes one pass over the pool: ACTIVITY and RUNNING tasks are kept, ready INACTIVITY
        // tasks are promoted and saved, and CLOSE tasks are kept only if activateNextBranch makes
        // them ACTIVITY. Returns null rather than an empty list when nothing is available, or when
        // an exception is caught.
        try {
            List<TaskBean> poolTasks = TaskPool.getTaskPool();
            if (poolTasks == null || poolTasks.size() <= 0) {
                return null;
            }
            List<TaskBean> taskBeans = new ArrayList<TaskBean>();
            for (TaskBean task : poolTasks) {
                if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                    taskBeans.add(task);
                } else if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                    if (isTemplateReady(task)) {
                        task.setTaskState(TaskState.ACTIVITY);
                        TaskPool.saveTaskState(task);
                        taskBeans.add(task);
                    }
                } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                    taskBeans.add(task);
                } else if (TaskState.CLOSE.equals(task.getTaskState())) {
                    TaskBean resultTask = activateNextBranch(task);
                    if (TaskState.ACTIVITY.equals(resultTask.getTaskState())) {
                        taskBeans.add(resultTask);
                    }
                }
            }
            if (taskBeans.size() > 0) {
                return taskBeans;
            }
            // Reliving runs only when the first pass found nothing, so a finished task is not
            // reopened while another task is usable. Changes made by the first pass stay saved
            // either way.
            List<TaskBean> resultTasks = reLiveTasks(poolTasks);
            if (resultTasks != null && resultTasks.size() > 0) {
                for (TaskBean task : resultTasks) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        taskBeans.add(task);
                    }
                }
            }
            if (taskBeans.size() > 0) {
                return taskBeans;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false until TaskFilterManager reports the delay has passed. Closed tasks are not
     * moved to their next branch here, unlike in getAvailableTasks and checkTaskAvailable.
     */
    public boolean hasAvailableTask(int taskType) {
        boolean isHaveTask = false;
        try {
            if (!TaskFilterManager.getInstance().isDelayArrived()) {
                return isHaveTask;
            }
            String taskTypeName = TaskManager.getInstance().getTaskTypeName(taskType);
            // Any non-empty "currentTask" cache answers true without checking its tasks' type or
            // state.
            List<TaskBean> currentTask = (List<TaskBean>) CacheStore.cache.getObject("currentTask");
            if (currentTask != null && currentTask.size() > 0) {
                return true;
            }
            List<TaskBean> taskBeans = TaskPool.getTaskPool();
            if (taskBeans != null && taskBeans.size() > 0) {
                for (TaskBean task : taskBeans) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        if (matchesTaskType(task, taskTypeName)) {
                            isHaveTask = true;
                            break;
                        }
                    } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                        if (matchesTaskType(task, taskTypeName)) {
                            isHaveTask = true;
                            break;
                        }
                    }
                }
                // Every ready inactive task met before a match is promoted and saved, even one of
                // another type, because the promotion happens before the type check.
                if (!isHaveTask) {
                    for (TaskBean task : taskBeans) {
                        if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                            if (isTemplateReady(task)) {
                                task.setTaskState(TaskState.ACTIVITY);
                                TaskPool.saveTaskState(task);
                                if (matchesTaskType(task, taskTypeName)) {
                                    isHaveTask = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Reliving is the last resort and changes and saves matching and non-matching
                // tasks alike.
                if (!isHaveTask) {
                    List<TaskBean> resultTasks = reLiveTasks(taskBeans);
                    if (resultTasks != null && resultTasks.size() > 0) {
                        for (TaskBean task : resultTasks) {
                            if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                                if (matchesTaskType(task, taskTypeName)) {
                                    isHaveTask = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHaveTask;
    }

    /**
     * 判断任务池中是否缓存有任务信息,并且更新任务池
     */
    public boolean hasTaskData(int taskType, String taskTypeName, boolean isShowTaskList) {
        // Requires both the delay to have passed and the default template to exist. An empty
        // taskTypeName is resolved from the numeric taskType.
        boolean hasTask = false;
        try {
            Logger.i(tag + " hasTaskData taskType:" + taskType + " isShowTaskList:" + isShowTaskList);
            if (!TaskFilterManager.getInstance().isDelayArrived()) {
                return hasTask;
            }
            if (!AppUtils.isDefaultTemplateReady(null, false)) {
                Logger.i(tag + " default template not exist");
                return hasTask;
            }
            if (TextUtils.isEmpty(taskTypeName)) {
                taskTypeName = TaskManager.getInstance().getTaskTypeName(taskType);
            }
            List<TaskBean> currentTask = (List<TaskBean>) CacheStore.cache.getObject("currentTask");
            if (currentTask != null && currentTask.size() > 0) {
                List<TaskBean> taskBeans = getInstance().filterTasksByType(currentTask, taskTypeName);
                if (taskBeans != null && taskBeans.size() > 0) {
                    hasTask = checkTaskAvailable(taskBeans, taskTypeName);

                } else {
                    // Current tasks exist but none has this type, so the pool is not consulted and
                    // the result is false.
                    return hasTask;
                }
            }
            if (!hasTask) {
                if (currentTask != null && currentTask.size() > 0) {
                    long curDate = CacheStore.cache.getLong("currentDate");
                    long storageValue = AppUtils.getDateValue(AppConfig.StorageKey.DATE);
                    // The stored day differs from the cached one, so the pool's task states are
                    // refreshed before the pool is checked again.
                    if (curDate != storageValue) {
                        // 重新判断重置任务状态
                        TaskPool.updateTaskPool(currentTask);
                        hasTask = hasCachedTask(taskTypeName);
                    } else if (isShowTaskList) {
                        hasTask = true;
                    }
                } else {
                    hasTask = hasCachedTask(taskTypeName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasTask;
    }

    /**
     * Filters the pool by type and checks it. Only a NullPointerException is caught; it gives
     * false.
     */
    private boolean hasCachedTask(String taskTypeName) {
        boolean hasTask = false;
        try {
            List<TaskBean> taskBeans = TaskPool.getTaskPool();
            taskBeans = getInstance().filterTasksByType(taskBeans, taskTypeName);
            if (taskBeans != null && taskBeans.size() > 0) {
                hasTask = checkTaskAvailable(taskBeans, taskTypeName);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return hasTask;
    }

    /**
     * Tries three passes and stops at the first usable task: active or running, then ready
     * inactive tasks promoted and saved, then relived tasks. In the last pass, closed tasks not
     * reopened get a next-branch attempt.
     */
    private boolean checkTaskAvailable(List<TaskBean> taskBeans, String taskTypeName) {
        boolean hasTask = false;
        for (TaskBean task : taskBeans) {
            if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                if (matchesTaskType(task, taskTypeName)) {
                    hasTask = true;
                    break;
                }
            } else if (TaskState.RUNNING.equals(task.getTaskState())) {
                if (matchesTaskType(task, taskTypeName)) {
                    hasTask = true;
                    break;
                }
            }
        }
        if (!hasTask) {
            for (TaskBean task : taskBeans) {
                if (TaskState.INACTIVITY.equals(task.getTaskState())) {
                    if (isTemplateReady(task)) {
                        task.setTaskState(TaskState.ACTIVITY);
                        TaskPool.saveTaskState(task);
                        if (matchesTaskType(task, taskTypeName)) {
                            hasTask = true;
                            break;
                        }
                    }
                }
            }
        }
        if (!hasTask) {
            List<TaskBean> resultTasks = reLiveTasks(taskBeans);
            if (resultTasks != null && resultTasks.size() > 0) {
                for (TaskBean task : resultTasks) {
                    if (TaskState.ACTIVITY.equals(task.getTaskState())) {
                        if (matchesTaskType(task, taskTypeName)) {
                            hasTask = true;
                            break;
                        }
                    } else if (TaskState.CLOSE.equals(task.getTaskState())) {
                        // The first closed task of a matching type ends the search even if it
                        // stays closed, so later closed tasks get no branch attempt.
                        TaskBean resultTask = getInstance().activateNextBranch(task);
                        if (matchesTaskType(resultTask, taskTypeName)) {
                            if (resultTask != null && (TaskState.ACTIVITY.equals(resultTask.getTaskState()) || TaskState.RUNNING.equals(resultTask.getTaskState()))) {
                                hasTask = true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return hasTask;
    }

    private boolean matchesTaskType(TaskBean task, String taskTypeName) {
        try {
            // "allTask" matches every task, including one with no content.
            if ("allTask".equals(taskTypeName)) {
                return true;
            }
            // A task with no content throws here; the exception is caught and the task does not
            // match.
            String tasktype = task.getTaskContentBean().getTasktype();
            if (!TextUtils.isEmpty(taskTypeName) && taskTypeName.equals(tasktype)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断本地的模版是否存在
     */
    public boolean isTemplateReady(TaskBean task) {
        // Starts true, so a task with no branches counts as ready. Branches flagged isDownTemplate
        // are skipped, and the first missing template file gives false. An exception, such as
        // missing content, is printed and the result stays true.
        boolean ready = true;
        try {
            List<TaskBranch> taskBranches = task.getTaskContentBean().getTaskBranchBeans();
            if (taskBranches == null || taskBranches.size() <= 0) {
                return ready;
            }
            for (TaskBranch taskBranchBean : taskBranches) {
                if (taskBranchBean.isDownTemplate()) {
                    continue;
                }
                String templatePath = TaskTemplateManager.getInstance().getTemplateName(taskBranchBean);
                if (!TaskTemplateManager.getInstance().isTemplateExist(templatePath)) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ready;
    }

    /**
     * 任务列表进行普遍性验证,返回有效的任务列表
     */
    public List<TaskBean> filterEligibleTasks(List<TaskBean> taskBeans) {
        // The persona is loaded once and reused for every task. Null tasks and tasks the persona
        // filter hides are dropped, and the order is kept. Null input gives an empty list.
        List<TaskBean> filterList = new ArrayList<TaskBean>();
        if (taskBeans == null || taskBeans.size() <= 0) {
            return filterList;
        }
        TaskCounters persona = TaskPersonaFilter.getInstance().loadPersona();
        for (TaskBean task : taskBeans) {
            if (task == null) {
                continue;
            }
            if (!TaskPersonaFilter.getInstance().isTaskVisible(task, persona)) {
                continue;
            }
            filterList.add(task);
        }
        return filterList;
    }

    /**
     * 任务走子域验证,并启用子域分支
     */
    public TaskBean activateNextBranch(TaskBean task) {
        // Acts only on closed tasks. One on branch 1 moves to branch 2, and one on branch 2 moves
        // to branch 3, when the current branch is not its last and the next branch's start delay
        // has passed. Example: closed 300 s ago with a branch-2 start time of 240 makes it
        // ACTIVITY on BRANCH2 and saves it; at 100 s it stays closed.
        if (task == null) {
            return task;
        }
        try {
            BranchType lastBranchType = task.getLastBranch();
            BranchType nowTaskBranch = task.getNowTaskBranch();
            TaskState taskState = task.getTaskState();
            // 没有结束,直接返回
            if (!TaskState.CLOSE.equals(taskState)) {
                return task;
            }
            if (nowTaskBranch.equals(BranchType.BRANCH1)) {
                if (!nowTaskBranch.equals(lastBranchType)) {
                    TaskBranch branchTwo = task.getTaskBranch(TaskBranch.BranchIndex.INDEX2);
                    boolean isBranchReady = isBranchStarted(task, branchTwo);
                    if (isBranchReady) {
                        Logger.i(tag + " active branch 2");
                        task.setTaskState(TaskState.ACTIVITY);
                        task.setNowTaskBranch(BranchType.BRANCH2);
                        TaskPool.saveTaskState(task);
                    }
                }
            } else if (nowTaskBranch.equals(BranchType.BRANCH2)) {
                if (!nowTaskBranch.equals(lastBranchType)) {
                    TaskBranch branchThree = task.getTaskBranch(TaskBranch.BranchIndex.INDEX3);
                    boolean isBranchReady = isBranchStarted(task, branchThree);
                    if (isBranchReady) {
                        Logger.i(tag + " active branch 3");
                        task.setTaskState(TaskState.ACTIVITY);
                        task.setNowTaskBranch(BranchType.BRANCH3);
                        TaskPool.saveTaskState(task);
                    }
                }
            } else if (nowTaskBranch.equals(BranchType.BRANCH3)) {
                // A closed task on branch 3, or on its last branch, is left for reliving.
                return task;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }

    /**
     * Compares whole seconds since the close with the branch's start time. Example: closed 90 s
     * ago with start time 60 gives true. A null branch throws inside the try and gives false.
     */
    public boolean isBranchStarted(TaskBean task, TaskBranch branch) {
        boolean isBranchReady = false;
        try {
            long taskCloseTime = task.getTaskCloseTime();
            long passTime = (System.currentTimeMillis() - taskCloseTime) / 1000;
            long checkTime = branch.getStartTime();
            Logger.i(tag + " activeTask passTime:" + passTime + " checkTime:" + checkTime);
            if (passTime >= checkTime) {
                isBranchReady = true;
            } else if (passTime <= 0) {
                task.setTaskCloseTime(System.currentTimeMillis());
                TaskPool.saveTaskState(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isBranchReady;
    }

    /**
     * 返回是app任务和已下载的任务列表
     */
    public List<TaskBean> getRunningAppTasks(Context context) {
        // Collects cached current tasks of type "app" that are RUNNING and whose target package is
        // installed. Tasks whose current branch is verified by the app itself are skipped. Returns
        // an empty list when none qualify.
        List<TaskBean> taskBeans = new ArrayList<TaskBean>();
        List<TaskBean> currentTasks = (List<TaskBean>) AppUtils.getCache("currentTask");
        if (currentTasks == null || currentTasks.size() <= 0) {
            return taskBeans;
        }
        for (TaskBean task : currentTasks) {
            if (task == null) {
                continue;
            }
            if (task.getTaskContentBean() == null) {
                continue;
            }
            TaskContent taskContentBean = task.getTaskContentBean();
            String tasktype = taskContentBean.getTasktype();
            if ("app".equals(tasktype)) {
                TaskBranch curTaskBranch = task.getCurTaskBranch();
                if (curTaskBranch != null && curTaskBranch.isVerificationByApp()) {
                    continue;
                }
                TaskState taskState = task.getTaskState();
                if (TaskState.RUNNING.equals(taskState)) {
                    if (AppUtils.isPackageInstalled(context, taskContentBean.getTarget_id())) {
                        taskBeans.add(task);
                    }
                }
            }
        }
        return taskBeans;
    }

    /**
     * Looks only in the cached "currentTask" list, not the pool. An empty id or no match gives
     * null.
     */
    public TaskBean getTaskById(String id) {
        TaskBean task = null;
        try {
            if (TextUtils.isEmpty(id)) {
                return null;
            }
            List<TaskBean> currentTasks = (List<TaskBean>) AppUtils.getCache("currentTask");
            task = getInstance().findTaskById(currentTasks, id);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return task;
    }
}
