package app.task;

import android.app.Dialog;

class TaskDialogClickListener implements TaskClickListener {

    final ShowTaskDialog parent;
    final String tag;

    TaskDialogClickListener(ShowTaskDialog parent, String tag) {
        this.parent = parent;
        this.tag = tag;
    }

    @Override
    public void onClick(Dialog dialog, TaskBean task, boolean accepted) {
        // Only a confirming click (accepted) reports the task. Every click then drops the owner's
        // pending dialog tasks and dismisses the dialog.
        if (accepted) {
            parent.owner.goTask(parent.activity, task, tag);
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
