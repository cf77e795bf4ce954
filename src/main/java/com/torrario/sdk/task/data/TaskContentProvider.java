/*
 * ContentProvider over the taskTb table of TaskDbHelper's database, used to record and complete
 * tasks that the app verifies. An insert on the table URI first looks up rows for the task id. A
 * rewarded row is reset through TaskProviderManager and nothing is inserted; when no row exists,
 * one is inserted and observers are notified. On every path that has a non-empty taskId and
 * targetId and raises no exception, filterTask then completes the matching RUNNING task through
 * TaskManager. Every operation first opens or reopens the shared database field.
 */
package com.torrario.sdk.task.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.task.AdLogger;
import app.task.AppConfig;
import app.task.TaskBean;
import app.task.TaskBranch;
import app.task.TaskContent;
import app.task.TaskDbHelper;
import app.task.TaskManager;
import app.task.TaskPoolManager;
import app.task.TaskProviderManager;

public class TaskContentProvider extends ContentProvider {

    /**
     * Code 1 is the whole table "taskTb" and code 2 is "taskTb/taskId/<digits>"; "#" matches only
     * a numeric segment, so a non-numeric id in the path matches neither.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final String tag = "TaskContentProvider";

    /**
     * Opened when first needed by any operation and shared among them; after closeDatabase, the
     * next call reopens it because isOpen then reports false.
     */
    private SQLiteDatabase database;
    private TaskDbHelper dbHelper;

    static {
        uriMatcher.addURI(AppConfig.ProviderConfig.authority, "taskTb", 1);
        uriMatcher.addURI(AppConfig.ProviderConfig.authority, "taskTb/taskId/#", 2);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new TaskDbHelper(getContext());
        // A constructor never yields null, so this returns true unless the TaskDbHelper
        // constructor throws.
        return dbHelper != null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Opens on first use or reopens after a close; the calls below rely on dbHelper, which
        // onCreate sets.
        if (database == null) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        } else if (!database.isOpen()) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        }
        if (uriMatcher != null) {
            // Both codes run the same query with the caller's selection; the id in a code-2 path
            // is not applied, so callers pass it in selection, as insert does.
            switch (uriMatcher.match(uri)) {
                case 1:
                    return database.query("taskTb", projection, selection, selectionArgs, null, null, sortOrder);
                case 2:
                    return database.query("taskTb", projection, selection, selectionArgs, null, null, sortOrder);
                default:
                    if (uri != null) {
                        AdLogger.error(tag + " not found uri:" + uri.toString());
                    }
                    break;
            }
        }
        // An unmatched URI yields null rather than an empty cursor.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri returnUri = null;
        Cursor cursor = null;
        if (database == null) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        } else if (!database.isOpen()) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        }
        try {
            if (uriMatcher != null) {
                switch (uriMatcher.match(uri)) {
                    case 1:
                        // Both taskId and targetId must be present; they are read through
                        // toString, so non-string values are accepted.
                        if (database.isOpen() && values != null) {
                            Object objTaskId = values.get("taskId");
                            Object objTargetId = values.get("targetId");
                            if (objTaskId != null && objTargetId != null) {
                                String taskId = objTaskId.toString();
                                String targetId = objTargetId.toString();
                                AdLogger.debug(tag + " targetId:" + targetId + " targetId:" + targetId);
                                if (!TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(targetId)){
                                    Uri queryUri = Uri.parse(AppConfig.ProviderConfig.taskUri);
                                    String[] args = new String[1];
                                    args[0] = taskId;
                                    String selection = "taskId" + "=?";//taskId为数据字段
                                    // Looks up existing rows through the content resolver,
                                    // filtering by taskId with the id also appended to the path.
                                    cursor = getContext().getContentResolver().query(Uri.withAppendedPath(queryUri, taskId), null, selection, args, null);
                                    boolean isInsert = true;
                                    if (cursor != null) {
                                        // A row with rewards equal to 1 ends the insert early: its
                                        // reward state is reset to false, the task is checked for
                                        // completion, and null is returned; the finally block
                                        // still closes the cursor.
                                        while (cursor.moveToNext()) {
                                            String tempTaskId = cursor.getString(cursor.getColumnIndex("taskId"));
                                            int isRewards = cursor.getInt(cursor.getColumnIndex("rewards"));
                                            AdLogger.debug(tag + " tempTaskId:" + tempTaskId + " isRewards:" + isRewards);
                                            if (isRewards == 1) {
                                                TaskProviderManager.getInstance().updateRewardsState(getContext(), taskId, false);
                                                filterTask(taskId, targetId);
                                                return null;
                                            }
                                            // an unrewarded record already exists, so nothing is inserted
                                            isInsert = false;
                                        }
                                    }
                                    if (isInsert) {
                                        // The handle is fetched again from the helper right before
                                        // the write, replacing the one opened at the top.
                                        if (dbHelper != null){
                                            database = dbHelper.getReadableDatabase();
                                        }
                                        // "id" is passed as the null-column hack; SQLite's insert
                                        // returns the new row id, for example 7, which gives the
                                        // table URI with "/7" appended, or -1 on failure.
                                        long id = database.insert("taskTb", "id", values);
                                        returnUri = Uri.withAppendedPath(uri, "/" + id);
                                        // Observers registered on the table URI are told a row was
                                        // added.
                                        getContext().getContentResolver().notifyChange(uri, null);
                                        AdLogger.debug(tag + " insert");
                                    }
                                    // Reached both after an insert and when an unrewarded row
                                    // already existed, so completion is attempted in either case.
                                    filterTask(taskId, targetId);
                                }else {
                                    AdLogger.debug(tag + " taskId OR targetId is null");
                                }
                            }
                        }
                        break;
                    default:
                        if (uri != null) {
                            AdLogger.error(tag + " not found uri:" + uri.toString());
                        }
                        break;
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            returnUri = null;
        } finally {
            // Runs on every exit path, including the early return inside the loop.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnUri;
    }

    /**
     * Completes the task only when it is in the pool, is RUNNING, has content whose target id
     * equals targetId, and has a current branch that verifies by app; each failed check logs and
     * returns. The checks match TaskAgent.setTaskFinished, except that the target is compared with
     * the inserted targetId, not the current package.
     */
    private void filterTask(String taskId, String targetId) {
        AdLogger.debug(tag + " filterTask");
        TaskBean taskBean = TaskPoolManager.getInstance().getTaskById(taskId);
        if (taskBean != null){
            TaskBean.TaskState taskState = taskBean.getTaskState();
            if (!TaskBean.TaskState.RUNNING.equals(taskState)){
                AdLogger.debug(tag + " task not running");
                return;
            }
            TaskContent taskContent = taskBean.getTaskContentBean();
            if (taskContent == null){
                AdLogger.debug(tag + " task content is null");
                return;
            }
            String contentTargetId = taskContent.getTarget_id();
            if (TextUtils.isEmpty(contentTargetId) || !contentTargetId.equals(targetId)){
                AdLogger.debug(tag + " targetId is null Or difference ");
                return;
            }
            TaskBranch curTaskBranch = taskBean.getCurTaskBranch();
            if (curTaskBranch == null){
                AdLogger.debug(tag + " task branch is null");
                return;
            }
            if (!curTaskBranch.isVerificationByApp()){
                AdLogger.debug(tag + " task not isVerificationByApp");
                return;
            }
            TaskManager.getInstance().completeTask(getContext(),taskBean);
        }else {
            AdLogger.debug(tag + " task is null");
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (database == null) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        } else if (!database.isOpen()) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        }
        if (uriMatcher != null) {
            switch (uriMatcher.match(uri)) {
                case 2:
                    if (database.isOpen()) {
                        return database.delete("taskTb", selection, selectionArgs);
                    }
                    break;
                default:
                    if (uri != null) {
                        AdLogger.error(tag + " not found uri:" + uri.toString());
                    }
                    break;
            }
        }
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for either URI.
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (database == null) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        } else if (!database.isOpen()) {
            if (dbHelper != null) {
                database = dbHelper.getReadableDatabase();
            }
        }
        try {
            if (uriMatcher != null) {
                if (uriMatcher.match(uri) == 2 && database.isOpen()) {
                    return database.update("taskTb", values, selection, selectionArgs);
                }
                if (uri != null) {
                    AdLogger.error(tag + " not found uri:" + uri.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The field is left set; each operation's open check reopens the database on its next use.
     */
    public void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

}
