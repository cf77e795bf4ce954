/*
 * Polls on its own thread whether the target package has come to the foreground after a share, and
 * completes the share task once it has. Each pass checks, waits five seconds through the helper,
 * bumps the shared counter and calls itself again until the counter reaches the helper's limit.
 * The counter and the current thread reference are statics on ShareTaskHelper, so only the thread
 * stored there may advance them.
 */
package app.task;

import android.app.Activity;

//开启线程检查是否真实跳转至目标页面，是则提交完成，否则以指定时间间隔进行重复检查
class ShareCheckTask implements Runnable {
    final ShareTaskHelper owner;
    final Activity activity;
    final String targetPkg;
    final TaskBean taskInfo;

    ShareCheckTask(ShareTaskHelper owner, Activity context, String targetPkg, TaskBean taskInfo) {
        this.owner = owner;
        this.activity = context;
        this.targetPkg = targetPkg;
        this.taskInfo = taskInfo;
    }

    @Override
    public void run() {
        Logger.debug(owner.logTag + " hostPkgName:" + activity.getPackageName());
        // Also reached on entry once stopShareCheck has pushed the counter past the limit.
        if (ShareTaskHelper.retryCount >= ShareTaskHelper.maxRetries) {//大于设定的失败次数，放弃检测
            Logger.debug(owner.logTag + " stop check share task :" + ShareTaskHelper.retryCount);
            return;
        }
        if (AppUtils.isPackageForeground(activity, targetPkg)) {//已经检测到分享页面跳转
            Logger.debug(owner.logTag + " target page：" + targetPkg);
            ShareTaskHelper.completeShareTask(activity, taskInfo);
        } else {
            owner.waitBeforeRetry();
            if (ShareTaskHelper.shareThread != Thread.currentThread()) {//a newer share check has taken over
                return;
            }
            ShareTaskHelper.retryCount++;
            Logger.debug(owner.logTag + " task share retry count:" + ShareTaskHelper.retryCount);
            if (ShareTaskHelper.retryCount < ShareTaskHelper.maxRetries) {
                Logger.info(owner.logTag + " continue to check share ");
                run();
            } else {
                // With the limit of 12, checks run at counts 0 through 11, each followed by a 5 s
                // wait, so the target gets about 60 s before the state is cleared for the next
                // share.
                ShareTaskHelper.retryCount = 0;
                ShareTaskHelper.shareThread = null;
            }
        }
    }
}
