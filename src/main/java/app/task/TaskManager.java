package app.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torrario.sdk.R;
import com.torrario.sdk.task.TaskType;
import com.torrario.sdk.task.service.TaskCheckAppInstallService;
import com.torrario.sdk.task.service.TaskCheckService;
import com.torrario.sdk.task.ui.TaskShowMsg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The task engine's core: its start and offer data, task types, task dialogs, completion and the
 * check services.
 */
public class TaskManager {
    public static String TAG = "TaskManager";
    /** Path of the task data answer on the offer server. */
    private static final String OFFER_DATA_PATH = "/task/offer_data.json";
    private static TaskManager instance = new TaskManager();

    /** Most follow tasks shown per feature, with a "default" entry (TaskFilterManager). */
    public Map<String, Integer> typeLimits;
    /** The task of the dialog on screen. */
    public List<TaskBean> dialogTasks;

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Forgets the dialog state and lets the delay before tasks are offered count from the start.
     */
    public void reset() {
        dialogTasks = null;
        AppConfig.lastDelayTime = AppConfig.startTime;
    }

    /**
     * Sets the template folder and the offer server, starts the completion check service, then
     * fetches the task data.
     */
    public void init(Context context) {
        Context appContext = context.getApplicationContext();
        AppConfig.templateDir = new File(appContext.getFilesDir(), "task_template").getPath();
        if (TextUtils.isEmpty(AppConfig.host)) {
            AppConfig.host = appContext.getString(R.string.torrario_offer_host);
        }
        startCheck(appContext);
        fetchOfferData();
    }

    /**
     * Fetches the offer server's answer, keeps it as "last_app_data" and restores the task pool
     * from it. On failure the last answer stays.
     */
    private void fetchOfferData() {
        HttpClient.execute(new HttpRequest("http://" + AppConfig.host + OFFER_DATA_PATH), new NetCallback() {
            @Override
            public void onFailure(HttpRequest request, IOException e) {
                Logger.error(TAG + " fetch task data failed:" + request.url + " " + e.getMessage());
            }

            @Override
            public void onResponse(HttpResponse response) {
                try {
                    String data = new String(response.data, StandardCharsets.UTF_8);
                    new JSONObject(data);
                    CacheStore.storage.put("last_app_data", data);
                    Logger.debug(TAG + " task data fetched");
                    TaskPool.restoreTaskPool();
                } catch (Exception e) {
                    Logger.error(TAG + " bad task data:" + e.getMessage());
                }
            }
        });
    }

    /**
     * The tasks of the last offer data ("tasks"), or null without data. Its follow-task limits
     * (cfg.adtype_ctrl.task_type_limits) become typeLimits.
     */
    public List<TaskBean> fetchServerTasks() {
        try {
            String data = CacheStore.storage.getString("last_app_data");
            JSONObject answer = TextUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
            JSONObject cfg = answer.optJSONObject("cfg");
            JSONObject limits = cfg != null && cfg.optJSONObject("adtype_ctrl") != null
                    ? cfg.optJSONObject("adtype_ctrl").optJSONObject("task_type_limits") : null;
            if (limits != null) {
                typeLimits = new HashMap<>();
                for (Iterator<String> keys = limits.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    typeLimits.put(key, limits.optInt(key));
                }
            }
            JSONArray tasks = answer.optJSONArray("tasks");
            if (tasks == null) {
                return null;
            }
            Gson gson = new Gson();
            List<TaskBean> taskBeans = new ArrayList<>();
            for (int i = 0; i < tasks.length(); i++) {
                String json = tasks.getJSONObject(i).toString();
                TaskBean taskBean = gson.fromJson(json, TaskBean.class);
                taskBean.setTaskJson(json);
                taskBeans.add(taskBean);
            }
            return taskBeans;
        } catch (Exception e) {
            Logger.error(TAG + " read server tasks failed:" + e.getMessage());
            return null;
        }
    }

    /**
     * The task type of an ad type (a TaskType ordinal), "" for none.
     */
    public String getTaskTypeName(int adType) {
        TaskType[] types = TaskType.values();
        if (adType < 0 || adType >= types.length) {
            return "";
        }
        return TaskType.ALL_TASK.equals(types[adType]) ? "allTask" : types[adType].name().toLowerCase(Locale.US);
    }

    public String getAdTypeKey(int adType) {
        return getTaskTypeName(adType);
    }

    /**
     * Shows one task of the type in a dialog: the rule dialog when its branch asks for the rule,
     * else the description, each in the activity's orientation.
     */
    public void showTaskDialog(Activity activity, int adType, String enterType) {
        if (activity == null) {
            return;
        }
        TaskBean task = TaskPool.pickDialogTask(getTaskTypeName(adType));
        if (task == null) {
            Logger.debug(TAG + " no dialog task");
            return;
        }
        dialogTasks = new ArrayList<>();
        dialogTasks.add(task);
        TaskBranch branch = task.getCurTaskBranch();
        boolean horizontal = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Runnable show;
        if (branch != null && branch.isShowRule()) {
            show = horizontal ? new TaskRuleHorizontalRunnable(this, enterType, activity, task)
                    : new TaskRuleVerticalRunnable(this, enterType, activity, task);
        } else {
            show = horizontal ? new ShowTaskDialog(this, enterType, activity, task)
                    : new TaskDescVerticalRunnable(this, enterType, activity, task);
        }
        new Handler(Looper.getMainLooper()).post(show);
    }

    /**
     * Starts a task from its dialog.
     */
    public void goTask(Activity activity, TaskBean task, String enterType) {
        task.setEnterType(enterType);
        task.setSingleShow(true);
        new TaskActionDispatcher().execute(activity, task);
    }

    public void onDialogDismissed() {
        dialogTasks = null;
    }

    /**
     * Completes a task and pays its reward; a completed or closed task stays as it is.
     */
    public void completeTask(Context context, TaskBean task) {
        TaskBean.TaskState state = task.getTaskState();
        if (TaskBean.TaskState.COMPLETED.equals(state) || TaskBean.TaskState.CLOSE.equals(state)) {
            return;
        }
        task.setTaskState(TaskBean.TaskState.COMPLETED);
        TaskPool.saveTaskState(task);
        TaskPool.addRewardsTask(task);
        TaskStatistics.trackComplete(task);
        TaskShowMsg.callbackRewards(context instanceof Activity ? (Activity) context : CurrentActivity.current, task);
    }

    /**
     * Starts the completion check service.
     */
    public void startCheck(Context context) {
        context.startService(new Intent(context, TaskCheckService.class));
    }

    /**
     * Stops the install check.
     */
    public void stopCheck(Context context) {
        context.stopService(new Intent(context, TaskCheckAppInstallService.class));
    }
}
