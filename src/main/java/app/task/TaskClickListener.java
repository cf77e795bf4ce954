package app.task;

import android.app.Dialog;

/**
 * Receives the dialog, the task clicked in it, and the isClose flag.
 */
public interface TaskClickListener {
    void onClick(Dialog dialog, TaskBean taskBean, boolean isClose);
}
