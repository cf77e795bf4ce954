/*
 * Runs as a posted job that builds a horizontal dialog for one task, wires a click listener
 * carrying the enter-type code, and shows the dialog only while the host activity is still alive.
 */
package app.task;

import android.app.Activity;

import com.torrario.sdk.R;
import com.torrario.sdk.task.ui.TaskDescHorizontalDialog;

class ShowTaskDialog implements Runnable {

    final TaskManager owner;
    final String enterType;
    final Activity activity;
    final TaskBean task;

    ShowTaskDialog(TaskManager owner, String enterType, Activity activity, TaskBean task) {
        this.owner = owner;
        this.enterType = enterType;
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        String tag = TaskStatistics.toEnterTypeCode(enterType);
        TaskDescHorizontalDialog dialog = new TaskDescHorizontalDialog(activity, R.style.torrario_task_horizontal_dialog, task, new TaskDialogClickListener(this, tag));
        Logger.i(TaskManager.TAG + " showTaskByDialog taskId:" + task.getId() + " enterType:" + enterType);
        // A finishing activity cannot host a dialog. The show statistic is recorded only if show()
        // returned without throwing.
        if (activity != null && !activity.isFinishing()) {
            try {
                dialog.show();
                TaskStatistics.trackSingleTaskShow(task, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
