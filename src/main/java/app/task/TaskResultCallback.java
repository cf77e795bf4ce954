/*
 * Delivers a single boolean outcome to the caller.
 */
package app.task;

public interface TaskResultCallback {

    void onResult(boolean result);

}
