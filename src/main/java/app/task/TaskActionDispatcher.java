/*
 * Turns a task into the action that carries it out. execute rejects tasks with no content or type
 * and tasks already CLOSE or COMPLETED, tracks the start, saves the RUNNING state, then
 * dispatchByType picks one open…Task method from the type string. The open methods try the target
 * app first, directly, through a store or by URI, and fall back to a WebView or openBrowser when
 * the app is missing or a step throws. Launch paths that call startTaskCheck stamp a start time,
 * save the task and register it with TaskCheckService. replaceVariables fills URI placeholders
 * before each URI is parsed.
 */
package app.task;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.torrario.sdk.task.service.TaskCheckService;
import com.torrario.sdk.task.ui.WebActivity;

/**
 * 任务行为分发器
 *
 *
 * 功能说明：
 *  1. 负责根据任务类型将任务分发到对应的处理方法
 *  2. 统一处理任务执行前的状态检查
 */
public class TaskActionDispatcher {

    /**
     * Prefixed to every log line written by this class.
     */
    private String logTag = "TaskAction";

    /**
     * 执行任务行为
     *
     * 流程说明：
     *  1. 校验任务内容
     *  2. 检查任务状态（关闭/完成）
     *  3. 记录任务开始埋点
     *  4. 更新任务状态为运行中
     *  5. 根据任务类型调用对应的处理方法
     *
     * @param activity 上下文
     * @param taskBean 任务对象
     */
    public void execute(Activity activity, TaskBean taskBean) {
        // 1. 校验任务内容
        TaskContent taskContentBean = taskBean.getTaskContentBean();
        // A null content or an empty type ends here quietly, before any statistics or state
        // change.
        if (taskContentBean == null || TextUtils.isEmpty(taskContentBean.getTasktype())) {
            return;
        }

        String taskType = taskContentBean.getTasktype();
        TaskBean.TaskState taskState = taskBean.getTaskState();

        // 2. 检查任务状态（已关闭或已完成则不执行）
        if (TaskBean.TaskState.CLOSE.equals(taskState)
                || TaskBean.TaskState.COMPLETED.equals(taskState)) {
            // A closed or completed task is only logged; nothing is tracked, saved or opened.
            AdLogger.info(logTag + " task is " + taskState);
            return;
        }

        // 3. 记录任务开始埋点
        TaskStatistics.trackStart(activity, taskBean);

        // 4. 更新任务状态为运行中
        if (!TaskBean.TaskState.RUNNING.equals(taskState)) {
            // The state is saved only when it actually changes. A task already RUNNING is
            // dispatched again without a save, so a retry still reaches dispatchByType.
            taskBean.setTaskState(TaskBean.TaskState.RUNNING);
            TaskPool.saveTaskState(taskBean);
        }

        // 5. 根据任务类型分发到对应的处理方法
        dispatchByType(activity, taskBean, taskType);
    }

    /**
     * 根据任务类型分发
     */
    private void dispatchByType(Activity activity, TaskBean taskBean, String taskType) {
        // 应用任务
        if ("app".equals(taskType)) {
            openAppTask(activity, taskBean);
        }
        // 关注任务
        else if ("follow".equals(taskType)) {
            openFollowTask(activity, taskBean);
        }
        // 阅读任务
        else if ("read".equals(taskType)) {
            openReadTask(activity, taskBean);
        }
        // 购物任务
        else if ("shop".equals(taskType)) {
            openShopTask(activity, taskBean);
        }
        // 分享任务
        else if ("share".equals(taskType)) {
            openShareTask(activity, taskBean);
        }
        // Web 网页任务
        else if ("web".equals(taskType)) {
            // Type strings are matched exactly and case-sensitively. A type outside these six,
            // such as "App", opens nothing, although execute has already tracked the start and
            // saved RUNNING.
            openWebTask(activity, taskBean);
        }
    }

    /**
     * 打开关注任务
     */
    public void openFollowTask(Activity activity, TaskBean taskBean) {
        // Content is not null-checked here; execute rejects null content first, so a direct caller
        // must ensure it is present.
        TaskContent taskContentBean = taskBean.getTaskContentBean();
        String targetPkg = taskContentBean.getTarget_pkgname();
        // One manager per call is passed down, so the fallback openBrowser uses the same instance
        // as the first attempt.
        TaskActionManager actionManager = new TaskActionManager();

        try {
            // 记录关注任务时间
            String target_feature = taskContentBean.getTarget_feature();
            // The key is the fixed prefix joined with the feature, so each feature keeps its own
            // last-open time in seconds. For example, feature "wechat" is saved under
            // "task_follow_last_timewechat".
            AdStorage.storage.save("task_follow_last_time" + target_feature, System.currentTimeMillis() / 1000);

            // 判断是否是 Facebook 相关任务
            boolean isFacebook = false;
            // The first branch needs both an exact match in facebookKeys and an installed target
            // package. The loop stops at the first match. Because of short-circuit evaluation, the
            // install check runs only for a matching key.
            for (int i = 0; i < AppConfig.TaskConfigKeys.facebookKeys.length; i++) {
                if (AppConfig.TaskConfigKeys.facebookKeys[i].equals(target_feature)
                        && AppUtils.isPackageInstalled(activity, targetPkg)) {
                    isFacebook = true;
                    break;
                }
            }

            // The order of the checks sets precedence: a listed facebook key, then "wechat", then
            // any installed target, and only then the browser.
            if (isFacebook) {
                AdLogger.info(logTag + " Open follow task type facebook by facebook");
                openUri(activity, taskBean, actionManager);
            }
            // 微信任务
            else if ("wechat".equals(target_feature)
                    && AppUtils.isPackageInstalled(activity, targetPkg)) {
                AdLogger.info(logTag + " Open follow task type weChat by weChat");
                // The wechat path launches the package through its launcher with no URI, then
                // starts the check itself, because openPackage does not.
                openPackage(activity, taskBean, actionManager);
                startTaskCheck(activity, taskBean);
            }
            // 应用安装了，使用专用处理方法
            else if (AppUtils.isPackageInstalled(activity, targetPkg)) {
                AdLogger.info(logTag + " Open follow task type target by targetPkg:" + taskContentBean.getTarget_feature());
                // The URI gets the target id and the target package (isAppStoreTask false) before
                // it is opened in targetPkg.
                String uri = replaceVariables(activity, taskBean, taskContentBean.getUri(), false);
                actionManager.openAppWithUri(activity, taskBean, Uri.parse(uri), targetPkg);
                startTaskCheck(activity, taskBean);

                // 埋点
                TaskStatistics.trackOpenTarget(taskBean);
            }
            // 应用未安装，打开浏览器
            else {
                AdLogger.info(logTag + " Open follow task type target by browser");
                openBrowser(activity, taskBean, taskContentBean, actionManager);
            }
        } catch (Exception e) {
            // Any exception from the steps above, from storage, parsing or launching, retries
            // through openBrowser, which catches its own errors.
            e.printStackTrace();
            openBrowser(activity, taskBean, taskContentBean, actionManager);
        }
    }

    /**
     * 打开App任务
     */
    public void openAppTask(Activity activity, TaskBean taskBean) {
        // target_id is used as a package name here: both the install check and openApp receive it.
        TaskContent taskContentBean = taskBean.getTaskContentBean();
        String targetId = taskContentBean.getTarget_id();
        TaskActionManager actionManager = new TaskActionManager();

        try {
            // 如果目标应用已安装，直接启动
            if (AppUtils.isPackageInstalled(activity, targetId)) {
                AdLogger.info(logTag + " Open app task type by application:" + targetId);
                // The check starts before openApp, so the start time is already stamped if the
                // launch throws and the catch falls back to the browser.
                startTaskCheck(activity, taskBean);

                actionManager.openApp(activity, taskBean, targetId);

                // 埋点
                TaskStatistics.trackRunning(taskBean);
                return;
            }

            // 目标应用未安装，打开应用商店
            String targetPkg = taskContentBean.getTarget_pkgname();
            String target_feature = taskContentBean.getTarget_feature();
            // targetPkg is the store app here. "googleplay_search" just opens the store app, and
            // other features open it with the filled-in URI. This path and the spare-store path
            // record trackOpenTarget but do not call startTaskCheck.
            if (AppUtils.isPackageInstalled(activity, targetPkg)) {
                AdLogger.info(logTag + " Open app task type by app store :" + taskContentBean.getTarget_feature());
                if ("googleplay_search".equals(target_feature)) {
                    actionManager.openApp(activity, taskBean, targetPkg);
                } else {
                    String uri = replaceVariables(activity, taskBean, taskContentBean.getUri(), false);
                    actionManager.openAppWithUri(activity, taskBean, Uri.parse(uri), targetPkg);
                }
                TaskStatistics.trackOpenTarget(taskBean);
                return;
            }

            // 尝试备用应用商店
            String spareAppStore = taskContentBean.getAppstore();
            // The spare store is used only when the target and targetPkg are both missing.
            // isAppStoreTask is true, so $PKGNAME becomes the spare store's own package. For
            // example, with appstore "s.t", the URI "x/$PKGNAME" becomes "x/s.t".
            if (AppUtils.isPackageInstalled(activity, spareAppStore)) {
                AdLogger.info(logTag + " Open app task type by spare app store :" + taskContentBean.getAppstoreName());
                String uri = replaceVariables(activity, taskBean, taskContentBean.getAppstore_uri(), true);
                actionManager.openAppWithUri(activity, taskBean, Uri.parse(uri), spareAppStore);
                TaskStatistics.trackOpenTarget(taskBean);
                return;
            }

            // 都没有安装，打开浏览器
            AdLogger.info(logTag + " Open app task type by browser");
            // Reached only when none of the three packages is installed.
            openBrowser(activity, taskBean, taskContentBean, actionManager);

        } catch (Exception e) {
            e.printStackTrace();
            openBrowser(activity, taskBean, taskContentBean, actionManager);
        }
    }

    /**
     * 打开阅读任务
     */
    public void openReadTask(Activity activity, TaskBean taskBean) {
        // A read task checks no installation: a non-empty URI alone picks the app path. If
        // launching it throws, the catch opens the browser instead.
        TaskContent taskContentBean = taskBean.getTaskContentBean();
        String targetPkg = taskContentBean.getTarget_pkgname();
        TaskActionManager actionManager = new TaskActionManager();

        try {
            // 有URI则打开应用
            if (!TextUtils.isEmpty(taskContentBean.getUri())) {
                String taskFeature = taskContentBean.getTarget_feature();
                AdLogger.info(logTag + " Open read task type by application:" + taskFeature);
                String uri = replaceVariables(activity, taskBean, taskContentBean.getUri(), false);
                actionManager.openAppWithUri(activity, taskBean, Uri.parse(uri), targetPkg);
                startTaskCheck(activity, taskBean);
                TaskStatistics.trackOpenTarget(taskBean);
            }
            // 否则打开浏览器
            else {
                AdLogger.info(logTag + " Open read task type by browser");
                openBrowser(activity, taskBean, taskContentBean, actionManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser(activity, taskBean, taskContentBean, actionManager);
        }
    }

    /**
     * 打开购物任务
     */
    public void openShopTask(Activity activity, TaskBean taskBean) {
        TaskContent taskContentBean = taskBean.getTaskContentBean();
        String targetPkg = taskContentBean.getTarget_pkgname();
        TaskActionManager actionManager = new TaskActionManager();

        try {
            // Set once a step has launched something, so the later fallbacks are skipped.
            boolean hasOpened = false;

            // 1. 如果应用已安装且有URI，打开应用
            if (AppUtils.isPackageInstalled(activity, targetPkg)
                    && !TextUtils.isEmpty(taskContentBean.getUri())) {
                AdLogger.info(logTag + " Open shop task type by application:" + targetPkg);
                String uri = replaceVariables(activity, taskBean, taskContentBean.getUri(), false);
                actionManager.openAppWithUri(activity, taskBean, Uri.parse(uri), targetPkg);
                startTaskCheck(activity, taskBean);
                TaskStatistics.trackOpenTarget(taskBean);
                hasOpened = true;
            }

            if (hasOpened) {
                return;
            }

            // 2. 如果配置了WebView运行，使用WebView打开
            if (taskContentBean.isRunByWebView()) {
                // A current WebActivity is finished as soon as runByWebView is set, even if webUrl
                // then turns out empty and no WebView opens.
                if (activity != null && activity instanceof WebActivity) {
                    activity.finish();
                }

                if (!TextUtils.isEmpty(taskContentBean.getWebUrl())) {
                    AdLogger.info(logTag + " Open shop task type by webView");
                    String url = replaceVariables(activity, taskBean, taskContentBean.getWebUrl(), false);
                    // openWebView's return value is kept on the task as its real browser, as
                    // openBrowser does with its own result.
                    taskBean.setRealBrowser(actionManager.openWebView(activity, url, taskBean));
                    startTaskCheck(activity, taskBean);
                    hasOpened = true;
                }
            }

            // Still false here when runByWebView is off or webUrl is empty. In the empty case
            // openBrowser also returns at once, so nothing opens.
            if (hasOpened) {
                return;
            }

            // 3. 最后打开浏览器
            AdLogger.info(logTag + " Open shop task type by browser");
            openBrowser(activity, taskBean, taskContentBean, actionManager);

        } catch (Exception e) {
            e.printStackTrace();
            openBrowser(activity, taskBean, taskContentBean, actionManager);
        }
    }

    /**
     * 打开Web网页任务
     */
    public void openWebTask(Activity activity, TaskBean taskBean) {
        TaskContent taskContentBean = taskBean.getTaskContentBean();
        TaskActionManager actionManager = new TaskActionManager();

        try {
            // 1. 如果配置了WebView运行，使用WebView打开
            if (taskContentBean.isRunByWebView()) {
                if (activity != null && activity instanceof WebActivity) {
                    activity.finish();
                }

                AdLogger.info(logTag + " Open web task type by webView");
                // A null or empty webUrl comes back from replaceVariables unchanged and is passed
                // to openWebView as it is.
                String url = replaceVariables(activity, taskBean, taskContentBean.getWebUrl(), false);
                taskBean.setRealBrowser(actionManager.openWebView(activity, url, taskBean));
                startTaskCheck(activity, taskBean);
            }
            // 2. 否则打开浏览器
            else {
                // With runByWebView off, the task always goes to the external browser path, which
                // itself returns early on an empty webUrl.
                AdLogger.info(logTag + " Open web task type by browser");
                openBrowser(activity, taskBean, taskContentBean, actionManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser(activity, taskBean, taskContentBean, actionManager);
        }
    }

    /**
     * 打开分享任务
     */
    public void openShareTask(Activity activity, TaskBean taskBean) {
        try {
            // Share tasks are handed entirely to ShareTaskHelper. Errors are only printed, with no
            // browser fallback and no startTaskCheck here.
            AdLogger.info(logTag + " Open share task type");
            ShareTaskHelper shareTaskHelper = new ShareTaskHelper();
            shareTaskHelper.shareTask(activity, taskBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 替换变量
     * <p/>
     * $ACCOUNT 为目标 id
     * $PKGNAME 为目标包名（备用应用商店任务时为应用商店包名）
     * $HostPKGNAME 为宿主包名
     */
    private String replaceVariables(Context context, TaskBean taskBean, String uri, boolean isAppStoreTask) {
        // A null content or a null or empty uri is returned unchanged.
        TaskContent taskContent = taskBean.getTaskContentBean();
        if (taskContent == null || TextUtils.isEmpty(uri)) {
            return uri;
        }

        try {
            String hostPkgName = context.getPackageName();
            // An empty host package name returns the uri with no placeholder replaced at all.
            if (TextUtils.isEmpty(hostPkgName)) {
                return uri;
            }

            // String.replace substitutes every occurrence. For example,
            // "a?id=$ACCOUNT&h=$HostPKGNAME" with target id 7 and host package p.q becomes
            // "a?id=7&h=p.q". A null replacement value makes replace throw NullPointerException,
            // which is caught below.
            uri = uri.replace("$ACCOUNT", taskContent.getTarget_id());

            if (isAppStoreTask) {
                uri = uri.replace("$PKGNAME", taskContent.getAppstore());
            } else {
                uri = uri.replace("$PKGNAME", taskContent.getTarget_pkgname());
            }

            uri = uri.replace("$HostPKGNAME", hostPkgName);

        } catch (Exception e) {
            // Each replace reassigns uri, so after an exception the uri is returned with the
            // replacements done so far.
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * 开始检查任务状态（调用TaskCheckService服务）
     */
    public void startTaskCheck(Context context, TaskBean taskBean) {
        // The start time is in whole seconds. It is set before the save so TaskPool persists it,
        // and the save comes before the task is queued with TaskCheckService.
        taskBean.setTaskStartTime(System.currentTimeMillis() / 1000);
        TaskPool.saveTaskState(taskBean);
        TaskCheckService.addCheckTask(context, taskBean);
    }

    /**
     * 打开浏览器
     */
    public void openBrowser(Activity activity, TaskBean taskBean, TaskContent taskContent, TaskActionManager actionManager) {
        try {
            String browser = taskContent.getBrowser();
            // An empty webUrl returns without opening anything or calling startTaskCheck, so the
            // task stays RUNNING with no check queued.
            if (TextUtils.isEmpty(taskContent.getWebUrl())) {
                return;
            }

            String url = replaceVariables(activity, taskBean, taskContent.getWebUrl(), false);
            Uri uri = Uri.parse(url);
            // Only the path part of the parsed URI is logged.
            AdLogger.error("openBrowser:" + uri.getPath());

            // The browser named in the content is passed to the manager, and the browser it
            // actually used is stored on the task.
            taskBean.setRealBrowser(actionManager.openBrowser(activity, taskBean, uri, browser));
            startTaskCheck(activity, taskBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开指定URI（用于关注任务）
     */
    private void openUri(Activity activity, TaskBean taskBean, TaskActionManager actionManager) {
        if (taskBean == null) {
            return;
        }

        TaskContent taskContent = taskBean.getTaskContentBean();
        try {
            String url;
            if (taskBean.getId().equals(taskBean.getName())) {
                url = replaceVariables(activity, taskBean, taskContent.getUri(), false);
            } else {
                url = replaceVariables(activity, taskBean, taskContent.getUri(), false);
            }

            Uri uri = Uri.parse(url);
            AdLogger.error(logTag + " URI:" + taskContent.getUri());

            // On success the check starts and the open is tracked. Any failure, including a null
            // content, falls back to openBrowser.
            actionManager.openAppWithUri(activity, taskBean, uri, taskContent.getTarget_pkgname());
            startTaskCheck(activity, taskBean);
            TaskStatistics.trackOpenTarget(taskBean);
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser(activity, taskBean, taskContent, actionManager);
        }
    }

    /**
     * 打开包名（用于微信任务）
     */
    private void openPackage(Activity activity, TaskBean taskBean, TaskActionManager actionManager) {
        if (taskBean == null) {
            return;
        }

        TaskContent taskContent = taskBean.getTaskContentBean();
        try {
            // A null URI is passed, so the package is started through its launcher entry.
            // startTaskCheck is left to the caller.
            actionManager.openAppByLauncher(activity, taskBean, null, taskContent.getTarget_pkgname());
            TaskStatistics.trackOpenTarget(taskBean);
        } catch (Exception e) {
            e.printStackTrace();
            openBrowser(activity, taskBean, taskContent, actionManager);
        }
    }
}
