/*
 * Tests the task services, each started the way Android starts it: TaskCheckService with its
 * static check thread and queue, TaskReceiver handing package installs to
 * TaskCheckAppInstallService, the task content provider, notification clicks, and reward payout
 * through TaskAgent.rewardsListener. Tasks are built from JSON with one branch paying 5 "coin" and
 * stored as the current list, and the listener records "id:count name" strings. Checks run on
 * other threads, so the tests poll with waitFor on thread state, queue size and reward count
 * rather than sleeping for fixed times.
 */
package com.torrario.sdk.task.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.google.gson.Gson;
import com.torrario.sdk.task.TaskAgent;
import com.torrario.sdk.task.receiver.TaskReceiver;
import com.torrario.sdk.task.ui.TaskShowMsg;
import com.torrario.sdk.task.ui.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.task.AppConfig;
import app.task.CacheStore;
import app.task.CurrentActivity;
import app.task.TaskBean;
import app.task.TaskBean.TaskState;
import app.task.TaskManager;
import app.task.TaskNotificationManager;
import app.task.TaskPool;
import app.task.TaskPoolManager;

/**
 * Completion checks, install check, content provider, notification click and rewards, each
 * component started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskServicesTest {
	private Application app;
	/**
	 * Synchronized because check threads append rewards while the test thread reads the list.
	 */
	private final List<String> rewards = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		CacheStore.appContext = app;
		CurrentActivity.activity = CurrentActivity.current = null;
		TaskAgent.rewardsListener = (taskId, name, icon, count, rate) -> rewards.add(taskId + ":" + count + " " + name);
	}

	@After
	public void tearDown() {
		TaskAgent.rewardsListener = null;
	}

	@Test
	public void checkServiceCompletesWebAndAppTasksOnceTheirTimeHasPassed() {
		// Task start times are set in seconds, so the current time is divided down from
		// milliseconds.
		long now = System.currentTimeMillis() / 1000;
		TaskBean later = task("301", "app", "com.partner.later", 1, false);
		// later starts an hour from now, so its experience time cannot pass during the test.
		later.setTaskStartTime(now + 3600);
		TaskBean web = task("302", "web", "", 0, false);
		TaskBean game = task("303", "app", "com.partner.game", 2, false);
		game.setTaskStartTime(now);
		TaskPool.saveCurrentTasks(new ArrayList<>(Arrays.asList(later, web, game)));
		// Only game's target is installed; later's target is never installed.
		install("com.partner.game");

		ServiceController<TaskCheckService> service = startCheckService();
		TaskCheckService.addCheckTask(app, later);
		// later and web are queued by hand, while game is queued only by startCommand.
		TaskCheckService.addCheckTask(app, web);
		// the running app tasks whose targets are installed are queued when the service starts
		service.startCommand(0, 1);

		// The first payout is web's, whose experience time is 0.
		waitFor(() -> rewards.size() == 1);
		assertEquals(TaskState.CLOSE, state("302"));
		assertEquals(TaskState.RUNNING, state("303"));
		// checked first: its experience time has not passed since its start, so it is left running
		assertEquals(TaskState.RUNNING, state("301"));
		// game is paid second, once its experience time of 2 has passed since its start time.
		waitFor(() -> rewards.size() == 2);
		assertEquals(TaskState.CLOSE, state("303"));
		assertEquals(TaskState.RUNNING, state("301"));
		// The order of the entries shows the order of completion.
		assertEquals(Arrays.asList("302:5 coin", "303:5 coin"), rewards);
		stop(service);
	}

	@Test
	public void checkLoopDropsATaskWithoutBranchAndWaitsAgainAtTheSameStackDepth() {
		ServiceController<TaskCheckService> service = startCheckService();
		// The thread's stack depth is recorded while it waits, so after the loop handles two tasks
		// it can be checked to wait again no deeper than before.
		int depth = TaskCheckService.checkThread.getStackTrace().length;
		TaskBean noBranch = task("311", "web", "", 0, false);
		// Without a current branch the task is expected to be dropped from the queue without a
		// reward.
		noBranch.setNowTaskBranch(null);
		TaskCheckService.addCheckTask(app, noBranch);
		TaskCheckService.addCheckTask(app, task("312", "web", "", 0, false));
		// Both the branchless task and the plain web task must leave the queue before the depth is
		// compared.
		waitFor(() -> queued() == 0 && TaskCheckService.checkThread.getState() == Thread.State.WAITING);
		assertEquals(depth, TaskCheckService.checkThread.getStackTrace().length);
		stop(service);
	}

	@Test
	public void aTaskQueuedByTwoStartsIsRewardedOnceAndLeavesTheQueue() {
		TaskBean game = task("321", "app", "com.partner.game", 1, false);
		game.setTaskStartTime(System.currentTimeMillis() / 1000);
		TaskPool.saveCurrentTasks(new ArrayList<>(Arrays.asList(game)));
		install("com.partner.game");
		ServiceController<TaskCheckService> service = startCheckService();
		service.startCommand(0, 1);
		// Two starts with the installed target queue the same task twice; the checks below expect
		// one reward and an empty queue.
		service.startCommand(0, 2);
		waitFor(() -> rewards.size() == 1);
		waitFor(() -> queued() == 0 && TaskCheckService.checkThread.getState() == Thread.State.WAITING);
		assertEquals(Arrays.asList("321:5 coin"), rewards);
		stop(service);
	}

	@Test
	public void onAnOlderOsShopAndFollowTasksWithNothingToWatchLeaveTheQueue() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 23 through reflection and restored in the finally block, so other
		// tests see the real value.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
		try {
			ServiceController<TaskCheckService> service = startCheckService();
			// With experience time 0 and nothing to watch on this OS level, the shop and follow
			// tasks must leave the queue without any reward.
			TaskCheckService.addCheckTask(app, task("331", "shop", "com.partner.store", 0, false));
			TaskCheckService.addCheckTask(app, task("332", "follow", "com.partner.page", 0, false));
			waitFor(() -> queued() == 0 && TaskCheckService.checkThread.getState() == Thread.State.WAITING);
			assertTrue(rewards.isEmpty());
			stop(service);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void destroyedServiceEndsItsCheckThread() {
		ServiceController<TaskCheckService> service = startCheckService();
		// The thread is kept before destroy so the test can check that this particular thread
		// ends.
		Thread thread = TaskCheckService.checkThread;
		service.destroy();
		waitFor(() -> !thread.isAlive());
	}

	@Test
	public void installOfTaskTargetIsVerified() {
		TaskPool.saveCurrentTasks(new ArrayList<>(Arrays.asList(task("401", "app", "com.partner.puzzle", 1, false))));
		ServiceController<TaskCheckService> checkService = startCheckService();
		install("com.partner.puzzle");
		// the user opens the installed target
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("com.partner.puzzle", 2, new String[]{"com.partner.puzzle"});
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));

		// addressed to the receiver: Robolectric registers manifest receivers by their actions only, without the "package" data scheme
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.partner.puzzle")).setClass(app, TaskReceiver.class));
		// Draining the main looper delivers the broadcast to the receiver.
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver is expected to start the install service with the full "package:" string
		// under packageNameKey.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TaskCheckAppInstallService.class.getName(), started.getComponent().getClassName());
		assertEquals("package:com.partner.puzzle", started.getStringExtra("packageNameKey"));
		// Robolectric records started services without running them, so the test builds the
		// service from the recorded intent.
		Robolectric.buildService(TaskCheckAppInstallService.class, started).create().startCommand(0, 1);

		waitFor(() -> rewards.size() == 1);
		assertEquals(TaskState.CLOSE, state("401"));
		assertEquals(Arrays.asList("401:5 coin"), rewards);
		stop(checkService);
	}

	@Test
	public void installCheckStartedAgainEndsTheEarlierCheck() {
		TaskPool.saveCurrentTasks(new ArrayList<>(Arrays.asList(task("411", "app", "com.partner.cards", 1, false))));
		Intent start = new Intent(app, TaskCheckAppInstallService.class).putExtra("packageNameKey", "package:com.partner.cards");
		ServiceController<TaskCheckAppInstallService> service = Robolectric.buildService(TaskCheckAppInstallService.class, start).create().startCommand(0, 1);
		// checkThread is a private field of the service and is read through reflection.
		Thread first = ReflectionHelpers.getField(service.get(), "checkThread");
		// A second start on the same service must end the first check thread and leave a new one
		// running.
		service.startCommand(0, 2);
		waitFor(() -> !first.isAlive());
		Thread second = ReflectionHelpers.getField(service.get(), "checkThread");
		assertTrue(second.isAlive());
		service.destroy();
	}

	@Test
	public void crossAppInsertCompletesItsTaskAndRowsAreQueriedUpdatedAndDeleted() {
		// Both tasks are app-verified with experience time 60, so only a provider insert can
		// complete them here.
		TaskPool.saveCurrentTasks(new ArrayList<>(Arrays.asList(task("501", "app", "com.partner.shop", 60, true),
				task("502", "app", "com.partner.news", 60, true))));
		ContentResolver resolver = app.getContentResolver();
		Uri list = Uri.parse(AppConfig.UriConfig.taskListUri);

		// An insert whose target matches the task's completes 501 at once and pays it.
		assertNotNull(resolver.insert(list, row("501", "com.partner.shop")));
		assertEquals(TaskState.CLOSE, state("501"));
		assertEquals(Arrays.asList("501:5 coin"), rewards);
		// another target than the task's: kept, but nothing completes
		assertNotNull(resolver.insert(list, row("502", "com.partner.other")));
		assertEquals(TaskState.RUNNING, state("502"));

		// Sorting by taskId puts 501 first.
		Cursor cursor = resolver.query(list, null, null, null, "taskId");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("501", cursor.getString(cursor.getColumnIndex("taskId")));
		// After payout, 501's row holds 1 in the rewards column.
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("rewards")));
		cursor.close();

		ContentValues unpaid = new ContentValues();
		unpaid.put("rewards", false);
		// update and delete through the single-task uri each report one affected row.
		assertEquals(1, resolver.update(taskUri("501"), unpaid, "taskId=?", new String[]{"501"}));
		assertEquals(1, resolver.delete(taskUri("502"), "taskId=?", new String[]{"502"}));
		cursor = resolver.query(taskUri("501"), null, "taskId=?", new String[]{"501"}, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(cursor.getColumnIndex("rewards")));
		cursor.close();
		cursor = resolver.query(list, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.close();
		// a path the provider does not know
		assertNull(resolver.query(Uri.parse("content://" + AppConfig.ProviderConfig.authority + "/other"), null, null, null, null));
	}

	@Test
	public void aQueriedCursorStaysReadableWhileAnotherClientWrites() {
		ContentResolver resolver = app.getContentResolver();
		Uri list = Uri.parse(AppConfig.UriConfig.taskListUri);
		// Only 801 exists when the cursor is queried.
		resolver.insert(list, row("801", "com.partner.shop"));
		Cursor cursor = resolver.query(list, null, null, null, null);
		resolver.insert(list, row("802", "com.partner.news"));
		ContentValues unpaid = new ContentValues();
		unpaid.put("rewards", false);
		resolver.update(taskUri("801"), unpaid, "taskId=?", new String[]{"801"});
		resolver.delete(taskUri("802"), "taskId=?", new String[]{"802"});
		// The cursor still reports its single row after the later insert, update and delete.
		assertEquals(1, cursor.getCount());
		cursor.close();
	}

	@Test
	public void notificationClickOpensTheTaskListOfThisAppOnly() throws Exception {
		TaskBean task = task("601", "web", "", 0, false);
		TaskPool.saveCurrentTasks(new ArrayList<>(Arrays.asList(task)));
		Intent click = TaskNotificationManager.getInstance().createReferrerIntent(app, "web", task);

		// The click is broadcast with another package under packageNameKey and must start no
		// activity.
		app.sendBroadcast(new Intent(click).putExtra("packageNameKey", "com.other.host"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());

		// Sent through the PendingIntent built from the same click, the intent must open
		// WebActivity with the task type and id.
		PendingIntent pendingIntent = TaskNotificationManager.getInstance().createPendingIntent(app, click);
		pendingIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("web", started.getStringExtra("adTypeKey"));
		assertEquals("601", started.getStringExtra("id"));
	}

	@Test
	public void rewardReachesTheListenerOnceAndIsMarkedPaid() {
		ContentResolver resolver = app.getContentResolver();
		// verified by the partner app before the task pool is loaded: kept for the next start
		resolver.insert(Uri.parse(AppConfig.UriConfig.taskListUri), row("701", "com.partner.quiz"));
		TaskBean web = task("702", "web", "", 0, false);
		TaskPool.saveCurrentTasks(new ArrayList<>(Arrays.asList(task("701", "app", "com.partner.quiz", 60, true), web)));

		// completed while the host has no listener: the reward waits
		TaskAgent.rewardsListener = null;
		TaskManager.getInstance().completeTask(app, web);
		assertEquals(TaskState.COMPLETED, state("702"));
		// The completed but unpaid web task shows up as a pending reward.
		assertTrue(TaskPool.hasRewardsTasks());
		TaskAgent.rewardsListener = (taskId, name, icon, count, rate) -> rewards.add(taskId + ":" + count + " " + name);

		// the engine's start
		TaskAgent.initData(app);
		assertEquals(TaskState.CLOSE, state("701"));
		// 701 is paid from the kept provider row and 702 from the pending list, in that order.
		assertEquals(Arrays.asList("701:5 coin", "702:5 coin"), rewards);
		// paid: off the unpaid list, rewarded in the provider, and closed
		assertEquals(TaskState.CLOSE, state("702"));
		// After payout nothing is left on the unpaid list.
		assertFalse(TaskPool.hasRewardsTasks());
		Cursor cursor = resolver.query(taskUri("701"), null, "taskId=?", new String[]{"701"}, null);
		cursor.moveToFirst();
		assertEquals(1, cursor.getInt(cursor.getColumnIndex("rewards")));
		cursor.close();

		// After payout, none of these calls may pay again: another start, completing 702 again,
		// the reward callback for 701, and another provider insert for 701. The count stays at 2.
		TaskAgent.initData(app);
		TaskManager.getInstance().completeTask(app, TaskPoolManager.getInstance().getTaskById("702"));
		TaskShowMsg.callbackRewards(null, TaskPoolManager.getInstance().getTaskById("701"));
		resolver.insert(Uri.parse(AppConfig.UriConfig.taskListUri), row("701", "com.partner.quiz"));
		assertEquals(2, rewards.size());
	}

	private static TaskBean task(String id, String type, String target, long experienceTime, boolean verificationByApp) {
		// The task is RUNNING with one branch INDEX1 paying 5 "coin", so every expected reward
		// reads "id:5 coin".
		String json = "{\"id\":\"" + id + "\",\"name\":\"task" + id + "\",\"taskState\":\"RUNNING\",\"content\":{\"tasktype\":\"" + type
				+ "\",\"target_id\":\"" + target + "\",\"branches\":[{\"index\":\"INDEX1\",\"exprienceTime\":" + experienceTime
				+ ",\"verificationByApp\":" + verificationByApp + ",\"rewards_count\":5,\"rewards_name\":\"coin\"}]}}";
		return new Gson().fromJson(json, TaskBean.class);
	}

	private static ContentValues row(String taskId, String targetId) {
		ContentValues values = new ContentValues();
		values.put("taskId", taskId);
		values.put("targetId", targetId);
		return values;
	}

	private static Uri taskUri(String taskId) {
		// The single-task uri is the task uri with the id appended as a path segment.
		return Uri.withAppendedPath(Uri.parse(AppConfig.UriConfig.taskUri), taskId);
	}

	private static TaskState state(String taskId) {
		// Reads the state the engine holds, not the local TaskBean built by task().
		return TaskPoolManager.getInstance().getTaskById(taskId).getTaskState();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Installing through the shadow package manager makes the package visible to
		// PackageManager lookups in the code under test.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Creates the service and waits until its check thread waits for tasks. */
	private static ServiceController<TaskCheckService> startCheckService() {
		TaskCheckService.checkThread = null; // one left by another test's service, never destroyed
		ServiceController<TaskCheckService> service = Robolectric.buildService(TaskCheckService.class).create();
		// Waits until the new thread is parked waiting for tasks, so later steps start from an
		// idle loop.
		waitFor(() -> TaskCheckService.checkThread.getState() == Thread.State.WAITING);
		return service;
	}

	/** Destroys the service once its thread waits again, with nothing left to check. */
	private static void stop(ServiceController<TaskCheckService> service) {
		// The service is destroyed only after its thread is waiting, so no check is still running
		// when it ends.
		waitFor(() -> TaskCheckService.checkThread.getState() == Thread.State.WAITING);
		service.destroy();
	}

	/** Tasks in the check service's queue. */
	private static int queued() {
		List<?> tasks = ReflectionHelpers.getStaticField(TaskCheckService.class, "checkTasks");
		// A null queue counts as empty.
		return tasks == null ? 0 : tasks.size();
	}

	private static void waitFor(BooleanSupplier condition) {
		// Polls every 20 ms for up to 15 seconds and fails the test on timeout; an interrupt is
		// rethrown as a RuntimeException.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
