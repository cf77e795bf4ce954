/*
 * Reconciles task rows held by a content provider with the in-memory task pool. getVerifiedTasks
 * walks the task list, keeps unrewarded tasks that are still RUNNING or CLOSE and whose current
 * branch is verified by the app with a matching target id, and deletes the other unrewarded rows
 * through deleteTask. isRewarded and updateRewardsState read and write the per-task rewards flag
 * on the same provider. They address each row both by the task id appended to the URI and by a
 * taskId selection.
 */
package app.task;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 与任务相关的Provider
 */
public class TaskProviderManager {
    /**
     * Created on the first getInstance call; the private constructor leaves that as the only way
     * to obtain one.
     */
    private static TaskProviderManager instance;
    private final String tag = "TaskProviderManager";

    public static TaskProviderManager getInstance() {
        if (instance == null) {
            instance = new TaskProviderManager();
        }
        return instance;
    }

    private TaskProviderManager() {

    }


    /**
     * 获取已认证的任务
     */
    public List<TaskBean> getVerifiedTasks(Context context) {
        // Stays null unless at least one row passes every check, so callers get null rather than
        // an empty list when nothing qualifies or the context is null.
        List<TaskBean> tasks = null;
        if (context != null) {
            //访问任务列表
            Uri uri = Uri.parse(AppConfig.UriConfig.taskListUri);
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Rows already marked rewarded are skipped and left in the provider; only
                        // unrewarded rows are checked and possibly deleted.
                        boolean isRewards = cursor.getInt(cursor.getColumnIndex("rewards")) == 1;
                        if (!isRewards) {
                            //任务id
                            String taskId = cursor.getString(cursor.getColumnIndex("taskId"));
                            TaskBean taskBean = TaskPoolManager.getInstance().getTaskById(taskId);
                            if (taskBean != null) {
                                TaskBean.TaskState taskState = taskBean.getTaskState();
                                // A task in any other state, for example INACTIVITY or ACTIVITY,
                                // has its row removed and the loop moves on to the next row.
                                if (!TaskBean.TaskState.RUNNING.equals(taskState) && !TaskBean.TaskState.CLOSE.equals(taskState)) {
                                    Logger.log(tag + " delete, task not is running..." + taskState);
                                    deleteTask(context, taskId);
                                    continue;
                                }
                                TaskBranch curTaskBranch = taskBean.getCurTaskBranch();
                                if (curTaskBranch != null) {
                                    boolean verificationByApp = curTaskBranch.isVerificationByApp();
                                    if (verificationByApp) {
                                        String taskTargetId = "";
                                        TaskContent taskContentBean = taskBean.getTaskContentBean();
                                        if (taskContentBean != null) {
                                            taskTargetId = taskContentBean.getTarget_id();
                                        }
                                        String targetId = cursor.getString(cursor.getColumnIndex("targetId"));
                                        // The row is kept only when the task content has a
                                        // non-empty target id equal to the stored one; missing
                                        // content or an empty target id always leads to deletion.
                                        if (!TextUtils.isEmpty(taskTargetId) && taskTargetId.equals(targetId)) {
                                            if (tasks == null) {
                                                tasks = new ArrayList<>();
                                            }
                                            tasks.add(taskBean);
                                        } else {
                                            Logger.log(tag + " delete,  targetId is difference");
                                            deleteTask(context, taskId);
                                        }
                                    } else {
                                        Logger.log(tag + " delete,  not isVerificationByApp task");
                                        deleteTask(context, taskId);
                                    }
                                } else {
                                    Logger.log(tag + "  delete, task branch is not exist");
                                    deleteTask(context, taskId);
                                }
                            } else {
                                Logger.log(tag + " delete,  task is not exist");
                                deleteTask(context, taskId);
                                // 删除
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return tasks;
    }

    /**
     * 查询任务是否已领取奖励
     */
    public boolean isRewarded(Context context, String taskId) {
        boolean isRewarded = false;
        if (context != null && !TextUtils.isEmpty(taskId)) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse(AppConfig.UriConfig.taskUri);
                // Several rows may match; any one with rewards equal to 1 makes the result true,
                // and later rows cannot reset it to false.
                cursor = context.getContentResolver().query(Uri.withAppendedPath(uri, taskId), null, "taskId=?", new String[]{taskId}, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int rewards = cursor.getInt(cursor.getColumnIndex("rewards"));
                        if (rewards == 1) {
                            isRewarded = true;
                        }
                        Logger.log(tag + " is rewards:" + isRewarded);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return isRewarded;
    }

    /**
     * A null context throws inside the try and is only printed, so the caller cannot tell whether
     * the delete happened.
     */
    public void deleteTask(Context context, String taskId) {
        try {
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            values.put("taskId", taskId);
            Uri deleteUri = Uri.withAppendedPath(Uri.parse(AppConfig.UriConfig.taskUri), taskId);
            resolver.delete(deleteUri, "taskId = ?", new String[]{taskId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新任务奖励状态
     */
    public void updateRewardsState(Context context, String taskId, boolean isRewarded) {
        try {
            Logger.log(tag + " update task rewards state:" + isRewarded);
            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            values.put("taskId", taskId);
            // The flag is stored as a Boolean; the readers in this class fetch it with getInt and
            // treat only 1 as rewarded.
            values.put("rewards", isRewarded);
            // 注意这个更新的Uri,需要添加taskId
            Uri updateUri = Uri.withAppendedPath(Uri.parse(AppConfig.UriConfig.taskUri), taskId);
            resolver.update(updateUri, values, "taskId=?", new String[]{taskId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
