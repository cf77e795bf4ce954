package com.torrario.sdk.task.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torrario.sdk.task.TaskAgent;

import app.task.AdStorage;
import app.task.CacheStore;
import app.task.LocalizedText;
import app.task.Logger;
import app.task.RewardsListener;
import app.task.TaskBean;
import app.task.TaskBranch;
import app.task.TaskManager;
import app.task.TaskPool;
import app.task.TaskPoolManager;
import app.task.TaskProviderManager;
import app.task.TaskStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Task messages to the user and task rewards to the host (TaskAgent.rewardsListener).
 */
public class TaskShowMsg {
	private static final String TAG = "TaskShowMsg";

	public void showMsg(final Activity activity, final String msg) {
		if (activity == null || TextUtils.isEmpty(msg)) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Completes the running tasks an advertised app verified through TaskContentProvider, then
	 * pays the rewards still unpaid (tasks completed while no listener was set).
	 */
	public static void rewardsCompleteTaskTaskByApp(Activity activity) {
		try {
			Context context = activity != null ? activity : CacheStore.appContext;
			List<TaskBean> verifiedTasks = TaskProviderManager.getInstance().getVerifiedTasks(context);
			if (verifiedTasks != null) {
				for (TaskBean task : verifiedTasks) {
					TaskManager.getInstance().completeTask(context, task);
				}
			}
			List<TaskBean> rewardsTasks = TaskPool.getRewardsTasks();
			if (rewardsTasks != null) {
				for (TaskBean task : new ArrayList<>(rewardsTasks)) {
					callbackRewards(activity, task);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pays a completed task's reward once: the task must still be unpaid, in TaskPool's rewards
	 * list or, for a single-show task, in the rewards the host set with TaskAgent.setRewards. It is
	 * then taken off that list and, for an app-verified task, marked rewarded in the provider; the
	 * task closes. Without a listener the reward stays unpaid.
	 */
	public static synchronized void callbackRewards(Activity activity, TaskBean task) {
		try {
			RewardsListener listener = TaskAgent.rewardsListener;
			if (task == null || listener == null) {
				Logger.debug(TAG + " no task or rewards listener");
				return;
			}
			String taskId = task.getId();
			List<TaskBean> unpaid = task.isSingleShow() ? (List<TaskBean>) AdStorage.store.getObject("singleRewards") : TaskPool.getRewardsTasks();
			TaskBean rewardsTask = TaskPoolManager.getInstance().findTaskById(unpaid, taskId);
			TaskBranch branch = rewardsTask != null ? rewardsTask.getCurTaskBranch() : null;
			if (branch == null) {
				Logger.debug(TAG + " no unpaid rewards, taskId:" + taskId);
				return;
			}
			if (task.isSingleShow()) {
				unpaid.remove(rewardsTask);
				AdStorage.store.putObject("singleRewards", unpaid);
			} else {
				TaskPool.removeRewardsTask(taskId);
			}
			TaskBranch curBranch = task.getCurTaskBranch();
			if (curBranch != null && curBranch.isVerificationByApp()) {
				TaskProviderManager.getInstance().updateRewardsState(activity != null ? activity : CacheStore.appContext, taskId, true);
			}
			// a paid task closes: its next branch, or its revival, counts from the close time
			task.setTaskState(TaskBean.TaskState.CLOSE);
			TaskPool.saveTaskState(task);
			Logger.debug(TAG + " rewards taskId:" + taskId + " " + branch.getRewards_count() + " " + branch.getRewards_name());
			listener.onRewards(taskId, branch.getRewards_name(), branch.getRewards_icon(), branch.getRewards_count(), branch.getRewards_rate());
			TaskStatistics.trackRewards(task);
			new TaskShowMsg().showMsg(activity, LocalizedText.congratulationsText());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
