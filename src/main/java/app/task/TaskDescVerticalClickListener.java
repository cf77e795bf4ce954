/*
 * Handles the answer from the vertical task-description dialog: accept starts the task through
 * TaskManager.goTask with the entry-type code; either answer then signals TaskManager and closes
 * the dialog.
 */
package app.task;

import android.app.Dialog;

class TaskDescVerticalClickListener implements TaskClickListener {

    final TaskDescVerticalRunnable owner;
    final String tag;

    TaskDescVerticalClickListener(TaskDescVerticalRunnable owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public void onClick(final Dialog dialog, final TaskBean bean,
                        final boolean accepted) {
        if (accepted) {
            owner.owner.goTask(owner.activity, bean, tag);
        }

        owner.owner.onDialogDismissed();

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
