package com.torrario.sdk.task.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrario.sdk.R;

import app.task.LocalizedText;
import app.task.TaskBean;
import app.task.TaskBranch;
import app.task.TaskClickListener;
import app.task.TaskContent;

/**
 * What the four task dialogs share: the task's title, a text (the rule when rule is set, else the
 * description), its rewards and two buttons. Start calls the listener with true, close with false;
 * the listener dismisses the dialog.
 */
abstract class TaskDialog extends Dialog implements View.OnClickListener {

	private final TaskBean task;
	private final TaskClickListener listener;

	TaskDialog(Activity activity, int theme, TaskBean task, TaskClickListener listener, int layout, boolean rule) {
		super(activity, theme);
		this.task = task;
		this.listener = listener;
		setContentView(layout);
		TaskContent content = task.getTaskContentBean();
		TaskBranch branch = task.getCurTaskBranch();
		((TextView) findViewById(R.id.torrario_task_title)).setText(content.getTitle());
		((TextView) findViewById(R.id.torrario_task_text)).setText(rule ? ruleText(content, branch) : content.getSdesc());
		if (branch != null) {
			((TextView) findViewById(R.id.torrario_task_rewards)).setText(LocalizedText.earnText()
					+ " " + branch.getRewards_count() + " " + branch.getRewards_name());
		}
		Button start = (Button) findViewById(R.id.torrario_task_start);
		start.setText(LocalizedText.startText());
		start.setOnClickListener(this);
		findViewById(R.id.torrario_task_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(this, task, v.getId() == R.id.torrario_task_start);
	}

	/** The rule: the branch's copy text under the description label, else the description. */
	private static String ruleText(TaskContent content, TaskBranch branch) {
		String rule = branch != null && branch.getDetail_copy() != null ? branch.getDetail_copy() : content.getSdesc();
		return LocalizedText.taskDescriptionLabel() + "\n" + rule;
	}
}
