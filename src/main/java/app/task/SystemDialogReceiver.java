package app.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torrario.sdk.task.service.TaskCheckAppInstallService;

/**
 * Registered by TaskCheckAppInstallService for ACTION_CLOSE_SYSTEM_DIALOGS. When the user goes
 * home or to the recent apps after an install, the wait for the target to open starts again.
 */
public class SystemDialogReceiver extends BroadcastReceiver {

    final TaskCheckAppInstallService service;

    public SystemDialogReceiver(TaskCheckAppInstallService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        Logger.info(TaskCheckAppInstallService.getLogTag(service) + " system dialog reason:" + reason);
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            TaskCheckAppInstallService.setRetryCount(service, 0);
        }
    }
}
