/*
 * Builds the vertical task-description dialog for one task with its click and dismiss listeners.
 * Only if the activity exists and is not finishing is the dialog shown and the show recorded under
 * the entry-type code derived from enterType. A show that throws is printed and not recorded.
 * Closing through a button can signal TaskManager twice: once in the click listener, and once from
 * the dismiss listener that dismiss() fires.
 */
package app.task;

import android.app.Activity;

import com.torrario.sdk.R;
import com.torrario.sdk.task.ui.TaskDescVerticalDialog;

class TaskDescVerticalRunnable implements Runnable {

	final TaskManager owner;
	final String enterType;
	final Activity activity;
	final TaskBean bean;

	TaskDescVerticalRunnable(TaskManager owner, String enterType,
			Activity activity, TaskBean bean) {
		this.owner = owner;
		this.enterType = enterType;
		this.activity = activity;
		this.bean = bean;
	}

	@Override
	public void run() {
		String tag = TaskStatistics.toEnterTypeCode(enterType);
		TaskDescVerticalDialog dialog = new TaskDescVerticalDialog(activity,
				R.style.torrario_task_dialog, bean,
				new TaskDescVerticalClickListener(this, tag));
		dialog.setOnDismissListener(new TaskDescVerticalDismissListener(this));
		if (activity != null && !activity.isFinishing()) {
			try {
				Logger.debug(TaskManager.TAG + " showTaskByDialog taskId:" + bean.getId()
						+ " enterType:" + enterType);
				dialog.show();
				TaskStatistics.trackSingleTaskShow(bean, tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
