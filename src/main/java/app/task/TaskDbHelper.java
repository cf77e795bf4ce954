/*
 * Opens the "taskDb" SQLite database at schema version 1 and creates the taskTb table, which holds
 * a task id, a target id and a rewards flag in each row.
 */
package app.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 任务数据库辅助类
 */
public class TaskDbHelper extends SQLiteOpenHelper {

    public TaskDbHelper(Context context) {
        super(context, "taskDb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS taskTb (id INTEGER PRIMARY KEY AUTOINCREMENT,taskId VARCHAR,targetId VARCHAR,rewards boolean)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and all its rows before recreating it empty.
        db.execSQL("DROP TABLE IF EXISTS taskTb");
        onCreate(db);
    }
}
