package app.task;

import android.app.Dialog;

class TaskDialogClickListener implements TaskClickListener {

    final ShowTaskDialog parent;
    final String resolvedType;

    TaskDialogClickListener(ShowTaskDialog parent, String resolvedType) {
        this.parent = parent;
        this.resolvedType = resolvedType;
    }

    @Override
    public void onClick(Dialog dialog, TaskBean task, boolean accepted) {
        // Only a confirming click (accepted) reports the task. Every click then drops the owner's
        // pending dialog tasks and dismisses the dialog.
        if (accepted) {
            TaskManager.onTaskConfirmed(parent.owner, parent.activity, task, resolvedType);
        }
        if (parent.owner.dialogTasks != null) {
            parent.owner.dialogTasks.clear();
            parent.owner.dialogTasks = null;
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
