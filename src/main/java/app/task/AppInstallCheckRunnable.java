package app.task;

import android.content.Context;

import com.torrario.sdk.task.service.TaskCheckAppInstallService;

/**
 * Body of TaskCheckAppInstallService's thread: after the target of a running task is installed,
 * waits for it to be opened (every 5 s, up to the service's retry limit), then hands the task to
 * the completion check, which waits out the experience time.
 */
public class AppInstallCheckRunnable implements Runnable {

    final TaskCheckAppInstallService service;
    final long experienceTime;
    final TaskBean task;
    final Context context;
    final String targetId;
    final TaskContent content;

    public AppInstallCheckRunnable(TaskCheckAppInstallService service, long experienceTime, TaskBean task,
            Context context, String targetId, TaskContent content) {
        this.service = service;
        this.experienceTime = experienceTime;
        this.task = task;
        this.context = context;
        this.targetId = targetId;
        this.content = content;
    }

    @Override
    public void run() {
        String tag = TaskCheckAppInstallService.getLogTag(service);
        // onDestroy pushes the count past the limit, which ends the wait; a thread that the service
        // has dropped returns after its pause, without stopping the service's current check.
        while (TaskCheckAppInstallService.getRetryCount(service) < TaskCheckAppInstallService.getMaxRetryCount(service)) {
            if (AppUtils.isPackageForeground(context, targetId)) {
                Logger.info(tag + " target opened:" + targetId + " experience time:" + experienceTime);
                TaskStatistics.trackRunning(task);
                new TaskActionDispatcher().startTaskCheck(context, task);
                TaskCheckAppInstallService.stopTaskCheck(service, context);
                return;
            }
            TaskCheckAppInstallService.sleepBeforeRetry(service);
            if (!TaskCheckAppInstallService.isCheckThread(service)) {
                return;
            }
            Logger.info(tag + " retry:" + TaskCheckAppInstallService.incrementRetryCount(service));
        }
        TaskCheckAppInstallService.stopTaskCheck(service, context);
    }
}
