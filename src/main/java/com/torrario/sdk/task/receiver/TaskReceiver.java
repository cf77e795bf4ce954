/*
 * Passes every broadcast it receives, with its context and intent, to the TaskBroadcastManager
 * singleton and does no handling of its own.
 */
package com.torrario.sdk.task.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.task.TaskBroadcastManager;

public class TaskReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TaskBroadcastManager.getInstance().handleReceive(context, intent);
	}

}
