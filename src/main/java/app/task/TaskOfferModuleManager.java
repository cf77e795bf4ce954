/*
 * Connects the task web page to the cached task list. It finds a task by id in the "currentTask"
 * cache, then dispatches the task's action, returns to the list page, or loads the branch's detail
 * template into the activity's web view. The detail route of openTask stores the task's id in the
 * shared field currentTaskId, and getTaskDetailJson reads it back later, so a detail page only
 * gets data after openTask has chosen that route. closeTaskPage finishes a detail activity or
 * reloads the list page.
 */
package app.task;

import android.text.TextUtils;

import com.torrario.sdk.task.ui.WebActivity;
import com.torrario.sdk.task.ui.webview.TaskWebView;

import java.util.List;

import org.json.JSONObject;

public class TaskOfferModuleManager {
    /**
     * Static instance created on the first getInstance call, so every caller shares the same
     * currentTaskId.
     */
    private static TaskOfferModuleManager instance;
    /**
     * Set only by the detail route of openTask and read by getTaskDetailJson.
     */
    private String currentTaskId; // 当前上下文使用的最新任务ID
    private String TAG = "Task_OfferModuleManager";

    private TaskOfferModuleManager() {

    }

    public static TaskOfferModuleManager getInstance() {
        if (instance == null) {
            instance = new TaskOfferModuleManager();
        }
        return instance;
    }

    public JSONObject getTaskJson(WebActivity webActivity) {
        return TaskPool.getTaskJsonForActivity(webActivity);
    }


    /**
     * Looks the task up in the cached "currentTask" list. The rule flag takes precedence over the
     * detail flag, and webActivity must be non-null.
     */
    public void openTask(WebActivity webActivity, String taskId) {
        List<TaskBean> tasks = (List<TaskBean>) AppUtils.getCache("currentTask");
        TaskBean taskBean = TaskPoolManager.getInstance().findTaskById(tasks, taskId);
        // An id not found in the cache, or a task with no current branch, is ignored and nothing
        // happens.
        if (taskBean != null && taskBean.getNowTaskBranch() != null) {
            Logger.debug(TAG + " current task name:" + taskBean.getName());
            TaskBranch taskBranch = taskBean.getCurTaskBranch();
            boolean isShowDetail = taskBranch != null && taskBranch.isShowDetail();
            boolean isShowRule = taskBranch != null && taskBranch.isShowRule();
            boolean handled = false;
            // The rule flag is checked first, so a branch with both flags set never takes the
            // detail route.
            if (isShowRule) {
                if (taskBranch != null && taskBranch.isVerificationByApp()) {
                    TaskContent content = taskBean.getTaskContentBean();
                    if (content != null) {
                        String targetId = content.getTarget_id();
                        String pkgName = webActivity.getPackageName();
                        Logger.debug(TAG + " current pkgName:" + pkgName);
                        // The task counts as done in place only when its target id equals this
                        // app's own package name. It is then marked RUNNING (saved only if the
                        // state changed), and the list page is reloaded instead of dispatching the
                        // action.
                        if (!TextUtils.isEmpty(targetId) && targetId.equals(pkgName)) {
                            // 操作完成后，直接返回app
                            Logger.debug(TAG + " isVerificationByApp , so come back!");
                            TaskBean.TaskState curState = taskBean.getTaskState();
                            if (!TaskBean.TaskState.RUNNING.equals(curState)) {
                                taskBean.setTaskState(TaskBean.TaskState.RUNNING);
                                TaskPool.saveTaskState(taskBean);
                            }
                            TaskWebView webView = webActivity.getWebView();
                            if (webView != null) {
                                String url = AppUtils.buildPageUrl(null, false);
                                webView.loadUrl(url);
                            }
                            return;
                        }
                    }
                }
                Logger.debug(TAG + " start action");
                // 先记录进入方式
                taskBean.setEnterType(webActivity.getEnterType());
                taskBean.setSingleShow(webActivity.isSingleTask);
                new TaskActionDispatcher().execute(webActivity, taskBean);
                handled = true;
            } else if (isShowDetail) {
                TaskWebView webView = webActivity.getWebView();
                if (webView != null) {
                    handled = true;
                    // Recorded before the template loads so getTaskDetailJson can find this task
                    // when the page asks for its data.
                    currentTaskId = taskBean.getId();
                    String url = AppUtils.buildPageUrl(taskBranch.getDetail_templet(), true);
                    Logger.debug(TAG + " template path:" + url);
                    webView.loadUrl(url);
                }
            }
            // Reached when neither flag is set, or when the detail route had no web view.
            if (!handled) {
                Logger.debug(TAG + " gotoTaskDetail, start action");
                taskBean.setEnterType(webActivity.getEnterType());
                taskBean.setSingleShow(webActivity.isSingleTask);
                new TaskActionDispatcher().execute(webActivity, taskBean);
            }
        }
    }

    public void startTask(WebActivity webActivity, String taskId) {
        List<TaskBean> tasks = (List<TaskBean>) AppUtils.getCache("currentTask");
        TaskBean taskBean = TaskPoolManager.getInstance().findTaskById(tasks, taskId);
        // Unlike openTask, this dispatches right away, without checking the rule or detail flags
        // and without setting the enter type.
        if (taskBean != null && taskBean.getNowTaskBranch() != null) {
            taskBean.setSingleShow(webActivity.isSingleTask);
            new TaskActionDispatcher().execute(webActivity, taskBean);
        }
    }

    public JSONObject getTaskDetailJson(WebActivity webActivity) {
        JSONObject json = null;
        try {
            long start = System.currentTimeMillis() / 1000L;
            // Any exception from the lookup, tracking or serialization is printed, and the method
            // then returns null.
            TaskBean task = TaskPoolManager.getInstance().getTaskById(currentTaskId);
            if (!TextUtils.isEmpty(task.getId())) {
                TaskStatistics.trackDetailOrCopy(webActivity, task);
            }
            json = task.getTaskJson();
            // Both times are whole seconds, so the logged value is a truncated difference; for
            // example, a sub-second load logs 0.0.
            float loadTime = System.currentTimeMillis() / 1000L - start;
            Logger.debug(TAG + " detail template load time :" + loadTime + " seconds");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * 如果是详情页，关闭当前page
     * 否则重新加载任务列表页面
     */
    public void closeTaskPage(WebActivity webActivity) {
        if (webActivity != null) {
            if (webActivity.isShowDetailTask()) {
                webActivity.finish();
            } else {
                TaskWebView webView = webActivity.getWebView();
                if (webView != null) {
                    String url = AppUtils.buildPageUrl(null, false);
                    webView.loadUrl(url);
                }
            }
        }
    }

}
