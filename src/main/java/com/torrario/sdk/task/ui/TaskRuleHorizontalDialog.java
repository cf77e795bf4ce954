package com.torrario.sdk.task.ui;

import android.app.Activity;

import com.torrario.sdk.R;

import app.task.TaskBean;
import app.task.TaskClickListener;

/** The task's rule in a dialog laid out horizontally. */
public class TaskRuleHorizontalDialog extends TaskDialog {

	public TaskRuleHorizontalDialog(Activity activity, int theme, TaskBean task, TaskClickListener listener) {
		super(activity, theme, task, listener, R.layout.torrario_task_dialog_horizontal, true);
	}
}
