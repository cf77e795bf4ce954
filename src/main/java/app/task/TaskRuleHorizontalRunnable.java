/*
 * Builds the horizontal rule dialog, styled torrario_task_horizontal_dialog, for one task with its
 * click and dismiss listeners, and logs the attempt even when the dialog will not show. Only if
 * the activity exists and is not finishing is the dialog shown and the show recorded under the
 * entry-type code derived from enterType. A show that throws is printed and not recorded.
 */
package app.task;

import android.app.Activity;

import com.torrario.sdk.R;
import com.torrario.sdk.task.ui.TaskRuleHorizontalDialog;

class TaskRuleHorizontalRunnable implements Runnable {

	final TaskManager owner;
	final String enterType;
	final Activity activity;
	final TaskBean bean;

	TaskRuleHorizontalRunnable(TaskManager owner, String enterType,
			Activity activity, TaskBean bean) {
		this.owner = owner;
		this.enterType = enterType;
		this.activity = activity;
		this.bean = bean;
	}

	@Override
	public void run() {
		String tag = TaskStatistics.toEnterTypeCode(enterType);
		TaskRuleHorizontalDialog dialog = new TaskRuleHorizontalDialog(
				activity, R.style.torrario_task_horizontal_dialog, bean,
				new TaskRuleHorizontalClickListener(this, tag));
		dialog.setOnDismissListener(new TaskRuleHorizontalDismissListener(
				this));
		Logger.debug(TaskManager.TAG + " showTaskByDialog taskId:" + bean.getId()
				+ " enterType:" + enterType);
		if (activity != null && !activity.isFinishing()) {
			try {
				dialog.show();
				TaskStatistics.trackSingleTaskShow(bean, tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
