package com.torrario.sdk.task.ui;

import android.app.Activity;

import com.torrario.sdk.R;

import app.task.TaskBean;
import app.task.TaskClickListener;

/** The task's rule in a dialog laid out vertically. */
public class TaskRuleVerticalDialog extends TaskDialog {

	public TaskRuleVerticalDialog(Activity activity, int theme, TaskBean task, TaskClickListener listener) {
		super(activity, theme, task, listener, R.layout.torrario_task_dialog_vertical, true);
	}
}
