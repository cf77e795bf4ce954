/*
 * Picks the highest-weight server task that matches a notification type and shows it as a
 * notification. The pool's tasks are narrowed by TaskPoolManager, sorted with TaskRankComparator
 * so the largest weight comes first, and the head task goes through four TaskNotificationManager
 * steps, each using the last one's output. An empty pool or an empty filtered list shows nothing.
 */
package app.task;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Collections;
import java.util.List;

/**
 * 任务通知调度器
 *
 * 功能说明：
 *  1. 负责选择最优任务并显示通知
 *  2. 调用各个管理器的方法完成通知流程
 */
public class TaskNotifier {

    /**
     * 显示任务通知
     *
     * 流程说明：
     *  1. 从任务池获取所有服务器任务
     *  2. 根据通知类型筛选任务
     *  3. 按权重降序排序
     *  4. 选择权重最高的任务
     *  5. 调用各个管理器创建和显示通知
     *
     * @param context 上下文
     * @param notificationType 通知类型
     */
    public static void showTaskNotification(Context context, String notificationType) {
        // 1. 从任务池获取所有服务器任务
        List<TaskBean> allTaskBeans = TaskPool.getServerTasks();

        if (allTaskBeans == null || allTaskBeans.size() <= 0) {
            return;
        }

        // 2. 根据通知类型筛选任务
        List<TaskBean> filteredTasks = TaskPoolManager.getInstance().filterTasksByType(allTaskBeans, notificationType);
        if (filteredTasks == null || filteredTasks.size() <= 0) {
            return;
        }

        // 3. 按权重排序
        Collections.sort(filteredTasks, new TaskRankComparator());

        // 4. 选择权重最高的任务
        TaskBean taskBean = filteredTasks.get(0);
        // Collections.sort is stable, so among tasks of equal weight the one earlier in the
        // filtered list is chosen.
        if (taskBean == null) {
            return;
        }

        // 5. 创建Intent
        Intent notificationIntent = TaskNotificationManager.getInstance()
                .createReferrerIntent(context, notificationType, taskBean);

        // 6. 创建PendingIntent
        PendingIntent pendingIntent = TaskNotificationManager.getInstance()
                .createPendingIntent(context, notificationIntent);

        // 7. 创建NotificationBuilder
        NotificationCompat.Builder notificationBuilder = TaskNotificationManager.getInstance()
                .createNotificationBuilder(context, pendingIntent, taskBean);

        // 8. 显示通知
        TaskNotificationManager.getInstance().showNotification(context, notificationBuilder);
    }
}
