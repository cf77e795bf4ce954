/*
 * Sends the task engine's messages to Android's log under one tag: debug and log at debug level,
 * info and i at info, error and e at error.
 */
package app.task;

import android.util.Log;

/**
 * Log wrapper of the task engine.
 */
public class Logger {
    private static final String TAG = "torrario_task";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Also logs the stack trace; a null message is logged as the text "null".
     */
    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
