package app.task;

import android.app.Dialog;

/**
 * Receives the dialog, the task clicked in it, and whether its start button accepted the task.
 */
public interface TaskClickListener {
    void onClick(Dialog dialog, TaskBean taskBean, boolean accepted);
}
