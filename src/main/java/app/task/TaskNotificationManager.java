/*
 * Turns a task into a clickable status-bar notification: createReferrerIntent packs the ad type,
 * task id, current branch and the app's package name into a broadcast intent, createPendingIntent
 * wraps it so it is sent when the notification is tapped, createNotificationBuilder fills title,
 * text and large icon from the task content, and showNotification posts the result. The calls are
 * meant to run in that order, each feeding the next. A task without content yields a null builder,
 * which showNotification ignores without error.
 */
package app.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class TaskNotificationManager {
    private static TaskNotificationManager instance = new TaskNotificationManager();

    private TaskNotificationManager() {

    }

    public static TaskNotificationManager getInstance() {
        if (instance == null) {
            instance = new TaskNotificationManager();
        }
        return instance;
    }

    /**
     * 创建接收事件的intent对象
     */
    public Intent createReferrerIntent(Context context, String adType, TaskBean taskBean) {
        Intent intent = new Intent("com.android.app.START_REFERRER");
        String taskId = taskBean.getId();
        String packageName = context.getPackageName();
        TaskBean.BranchType branchType = taskBean.getNowTaskBranch();
        intent.putExtra("adTypeKey", adType);
        intent.putExtra("id", taskId);
        intent.putExtra("patchKey", branchType);
        intent.putExtra("packageNameKey", packageName);
        return intent;
    }

    /**
     * 创建PendingIntent对象
     */
    public PendingIntent createPendingIntent(Context context, Intent intent) {
        // The cast applies before the division, so the code is the millisecond clock truncated to
        // int, then divided by 1000. With FLAG_UPDATE_CURRENT, a later call that yields the same
        // code for a matching intent reuses the existing PendingIntent and replaces its extras
        // with the new ones.
        int requestCode = (int) System.currentTimeMillis() / 1000;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 创建通知栏消息样式
     */
    public NotificationCompat.Builder createNotificationBuilder(Context context, PendingIntent pendingIntent, TaskBean taskBean) {
        NotificationCompat.Builder builder = null;
        TaskContent taskContentBean = taskBean.getTaskContentBean();
        if (taskContentBean != null) {
            builder = new NotificationCompat.Builder(context);
            ImageLoader imageLoader = ImageLoader.getInstance();
            // loadBitmap returns the Bitmap directly, so the icon has to be available by the time
            // this method returns the builder.
            Bitmap icon = imageLoader.loadBitmap(taskContentBean.getIcon());
            builder.setContentIntent(pendingIntent);
            builder.setLargeIcon(icon);
            builder.setSmallIcon(android.R.drawable.star_on);
            // 设置滚动的文字
            builder.setTicker("");
            builder.setContentTitle(taskContentBean.getTitle());
            builder.setContentText(taskContentBean.getSdesc());
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            // Zero clears the default sound, vibration and lights, so the notification arrives
            // silently despite the maximum priority set above.
            builder.setDefaults(0);
            builder.setWhen(System.currentTimeMillis());
        }
        return builder;
    }

    /**
     * 显示通知栏消息
     */
    public void showNotification(Context context, NotificationCompat.Builder builder) {
        if (context != null && builder != null) {
            Notification notification = builder.build();
            // generate an ID
            int id = (int) System.currentTimeMillis() / 1000;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id uses the same second-based derivation as the request code; posting with an id
            // that is already showing replaces that notification instead of adding a second one.
            manager.notify(id, notification);
        }
    }

}
