package app.task;

import android.content.Context;
import android.content.Intent;

import com.torrario.sdk.task.TaskEnterType;
import com.torrario.sdk.task.service.TaskCheckAppInstallService;
import com.torrario.sdk.task.ui.WebActivity;

/**
 * Handles TaskReceiver's broadcasts: the task notification's click (built by
 * TaskNotificationManager) and an installed package.
 */
public class TaskBroadcastManager {
    private static TaskBroadcastManager instance;
    private final String tag = "TaskBroadcastManager";

    public static TaskBroadcastManager getInstance() {
        if (instance == null) {
            instance = new TaskBroadcastManager();
        }
        return instance;
    }

    private TaskBroadcastManager() {

    }

    public void handleReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info(tag + " action:" + action);
        try {
            if ("com.android.app.START_REFERRER".equals(action)) {
                // Every app with this SDK gets the broadcast: only this package's own click counts.
                if (context.getPackageName().equals(intent.getStringExtra("packageNameKey"))) {
                    openTask(context, intent.getStringExtra("adTypeKey"), intent.getStringExtra("id"));
                }
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // The data string is "package:<name>", which TaskCheckAppInstallService matches.
                Intent service = new Intent(context, TaskCheckAppInstallService.class);
                service.putExtra("packageNameKey", intent.getDataString());
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the task list of the notification's type on the pushed task.
     */
    private void openTask(Context context, String adTypeKey, String taskId) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("adTypeKey", adTypeKey);
        intent.putExtra("enterType", TaskStatistics.toEnterTypeCode(TaskEnterType.UN_KNOW));
        intent.putExtra("id", taskId);
        context.startActivity(intent);
    }
}
