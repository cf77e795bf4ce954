/*
 * Calls TaskManager.onDialogDismissed whenever the vertical rule dialog closes, unless the
 * activity is null or finishing.
 */
package app.task;

import android.content.DialogInterface;

class TaskRuleVerticalDismissListener implements DialogInterface.OnDismissListener {

	final TaskRuleVerticalRunnable owner;

	TaskRuleVerticalDismissListener(TaskRuleVerticalRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (owner.activity != null && !owner.activity.isFinishing()) {
			Logger.debug(TaskManager.TAG + " dialog onDismiss");
			owner.owner.onDialogDismissed();
		}
	}
}
