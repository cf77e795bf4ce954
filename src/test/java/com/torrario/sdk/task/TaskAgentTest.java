/*
 * Tests the task engine through TaskAgent and the pool state it shares with TaskPool and
 * TaskPoolManager, using the offer data under stubs/data/offer. setUp points the shared statics
 * (CacheStore context, template directory, start time, current activity) at a fresh Robolectric
 * application and resets TaskManager. tearDown clears the rewards listener and host, so tests do
 * not leak into one another through static fields. Some tests serve the offer directory over a
 * local FileServer and poll the file system for background downloads. Others load the served tasks
 * straight into storage and set the pool, current list, templates and stored date by hand before
 * calling the method under test.
 */
package com.torrario.sdk.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.task.AppConfig;
import app.task.AppUtils;
import app.task.CacheStore;
import app.task.CurrentActivity;
import app.task.HttpResponse;
import app.task.TaskBean;
import app.task.TaskBean.BranchType;
import app.task.TaskBean.TaskState;
import app.task.TaskBranch;
import app.task.TaskDownManager;
import app.task.TaskManager;
import app.task.TaskPool;
import app.task.TaskPoolManager;
import app.task.TaskTemplateManager;
import stubs.server.FileServer;

/**
 * The task engine through TaskAgent, on the offer data of stubs/data/offer.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskAgentTest {
	/**
	 * This relative path serves as both the FileServer root and the base for the offer JSON, so
	 * tests must run with the project directory as the working directory.
	 */
	private static final String OFFER_DIR = "stubs/data/offer";
	/**
	 * TaskAgent takes task types as ints equal to TaskType ordinals, so reordering TaskType's
	 * constants changes these values.
	 */
	private static final int APP = TaskType.APP.ordinal();
	private static final int WEB = TaskType.WEB.ordinal();
	private static final int READ = TaskType.READ.ordinal();
	private static final int ALL = TaskType.ALL_TASK.ordinal();

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		CacheStore.appContext = app;
		// The chained assignment clears both activity fields, so no activity is left over from an
		// earlier test.
		CurrentActivity.activity = CurrentActivity.current = null;
		// Templates go under the application's files directory; tests create or expect pages
		// inside it, and the saveZipTemplate check relies on its parent directory.
		AppConfig.templateDir = new File(app.getFilesDir(), "task_template").getPath();
		AppConfig.startTime = System.currentTimeMillis();
		TaskManager.getInstance().reset();
	}

	@After
	public void tearDown() {
		TaskAgent.rewardsListener = null;
		AppConfig.host = null;
	}

	/** The tasks of the served offer data, by id, in their server state. */
	private Map<String, TaskBean> served() throws Exception {
		// Putting the JSON under "last_app_data" lets fetchServerTasks read the tasks from storage
		// without a network call.
		CacheStore.storage.put("last_app_data", new String(Files.readAllBytes(Paths.get(OFFER_DIR, "task", "offer_data.json")), StandardCharsets.UTF_8));
		// A LinkedHashMap keeps the served order; if an id repeats, the later task replaces the
		// earlier one.
		Map<String, TaskBean> tasks = new LinkedHashMap<>();
		for (TaskBean task : TaskManager.getInstance().fetchServerTasks()) {
			tasks.put(task.getId(), task);
		}
		return tasks;
	}

	private static List<TaskBean> list(TaskBean... tasks) {
		// The copy is an ArrayList because the list from Arrays.asList cannot grow or shrink.
		return new ArrayList<>(Arrays.asList(tasks));
	}

	/**
	 * Comparing ids as a set makes the pool checks ignore order.
	 */
	private static HashSet<String> ids(List<TaskBean> tasks) {
		HashSet<String> ids = new HashSet<>();
		for (TaskBean task : tasks) {
			ids.add(task.getId());
		}
		return ids;
	}

	private static void makeTemplate(String name) throws Exception {
		// A template counts as present here once a folder named after it holds index.htm, with
		// parent folders created as needed.
		File page = new File(AppConfig.templateDir, name + "/index.htm");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "<html></html>".getBytes(StandardCharsets.UTF_8));
	}

	private static TaskBean current(String id) {
		// Reads the task back from TaskPoolManager, so assertions see the state the engine stored
		// rather than the local object.
		return TaskPoolManager.getInstance().getTaskById(id);
	}

	@Test
	public void initDataBuildsThePoolFromTheServedDataAndUnzipsTheTemplates() throws Exception {
		FileServer server = new FileServer(new File(OFFER_DIR), 0);
		try {
			// Building the host from the server's port sends the engine's requests to this local
			// server.
			AppConfig.host = "127.0.0.1:" + server.getPort();
			TaskAgent.initData(app);
			File list = new File(AppConfig.templateDir, "taskpage/index.htm");
			File detail = new File(AppConfig.templateDir, "taskdetail/index.htm");
			// Polls up to 200 times at 50 ms, about 10 seconds, for the background download and
			// unzip; the loop stops early once both pages exist and the pool is set.
			for (int i = 0; i < 200 && !(list.exists() && detail.exists() && TaskPool.getTaskPool() != null); i++) {
				Thread.sleep(50);
			}
			assertTrue("list template unzipped", list.exists());
			assertTrue("detail template unzipped", detail.exists());
			// After unzipping, the zip itself is expected to be gone from the template folder.
			assertFalse(new File(AppConfig.templateDir, "taskpage.zip").exists());
			assertEquals("taskpage", CacheStore.instance.getString("oldTemplateName"));
			// old1 expired, zero1 has no weight, tag1 and lang1 miss the persona and the
			// condition, fb2 is a second facebook follow task over the limit of 1
			List<TaskBean> pool = TaskPool.getTaskPool();
			assertEquals(new HashSet<>(Arrays.asList("app1", "web1", "share1", "self1", "fb1")), ids(pool));
			for (TaskBean task : pool) {
				if ("fb1".equals(task.getId())) {
					assertEquals("facebook", task.getTaskContentBean().getTarget_feature());
				}
			}
			assertTrue(TaskAgent.hasData(APP, true));
		} finally {
			server.stop();
		}
	}

	@Test
	public void hasDataWantsAReadyTemplateAndATaskOfTheType() throws Exception {
		Map<String, TaskBean> tasks = served();
		// Only app1 and web1 are in the pool, and the template folder exists but is empty.
		TaskPool.saveTaskPool(list(tasks.get("app1"), tasks.get("web1")));
		new File(AppConfig.templateDir).mkdirs();

		// web1 is expected to count without any template, while app1 needs its detail template
		// first.
		assertTrue(TaskAgent.hasData(WEB));
		assertFalse("app1's detail template is not there yet", TaskAgent.hasData(APP));
		makeTemplate("taskdetail");
		assertTrue(TaskAgent.hasData(APP));

		// With false as the second argument, a list template must also be present.
		assertFalse("no list template yet", TaskAgent.hasData(WEB, false));
		makeTemplate("taskpage");
		// Both the page and the oldTemplateName entry are set before the check is expected to
		// pass.
		CacheStore.instance.put("oldTemplateName", "taskpage");
		assertTrue(TaskAgent.hasData(WEB, false));
		// The pool holds no read task, so READ stays false even with the template ready.
		assertFalse(TaskAgent.hasData(READ, false));
	}

	@Test
	public void templateDownloadsAgainOnALaterRequestAndIsSavedInsideTheTemplateFolder() throws Exception {
		FileServer server = new FileServer(new File(OFFER_DIR), 0);
		try {
			AppConfig.host = "127.0.0.1:" + server.getPort();
			TaskBean task = served().get("app1");
			TaskBranch branch = task.getCurTaskBranch();
			File page = new File(AppConfig.templateDir, "taskdetail/index.htm");
			// The page is deleted before each of the two rounds, so the second request must
			// download again rather than be skipped.
			for (int round = 0; round < 2; round++) {
				page.delete();
				TaskDownManager.getInstance().downloadTemplate(task, branch);
				for (int i = 0; i < 200 && !page.exists(); i++) {
					Thread.sleep(50);
				}
				assertTrue("download " + (round + 1), page.exists());
			}
		} finally {
			server.stop();
		}

		TaskBranch outside = new TaskBranch();
		// A template path that climbs out of the template folder with "../" must be refused:
		// saveZipTemplate returns null and nothing is written beside the folder.
		outside.setDetail_templet("../taskdetail.zip");
		assertNull(TaskTemplateManager.getInstance().saveZipTemplate(new HttpResponse(new byte[]{1}), outside));
		assertFalse(new File(new File(AppConfig.templateDir).getParentFile(), "taskdetail.zip").exists());
	}

	@Test
	public void pushTaskNotifiesTheTopTaskOfTheType() throws Exception {
		Map<String, TaskBean> tasks = served();
		for (TaskBean task : tasks.values()) {
			task.setTaskState(TaskState.ACTIVITY);
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// bare1 has weight 99 and no content, so it is expected to rank first, and the ALL push
		// must then send no notification.
		TaskPool.saveTaskPool(list(new Gson().fromJson("{\"id\":\"bare1\",\"weight\":99}", TaskBean.class), tasks.get("app1")));
		TaskAgent.pushTask(app, ALL);
		assertEquals("a top task without content is not notified", 0, shadowOf(manager).getAllNotifications().size());

		// self1 comes first in the list, but the APP push is expected to pick app1, whose served
		// name becomes the title.
		TaskPool.saveTaskPool(list(tasks.get("self1"), tasks.get("web1"), tasks.get("app1")));

		TaskAgent.pushTask(app, APP);

		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Play Puzzle Friends", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void setTaskFinishedPaysARunningAppVerifiedTaskWithTheRewardsSet() throws Exception {
		final List<String> paid = new ArrayList<>();
		// The listener gets the task id, reward name, icon, count and rate, and records them as
		// one string per payout.
		TaskAgent.rewardsListener = (taskId, name, icon, count, rate) -> paid.add(taskId + " " + name + " " + icon + " " + count + " " + rate);
		Map<String, TaskBean> tasks = served();
		TaskBean self = tasks.get("self1");
		self.setTaskState(TaskState.RUNNING);
		// self1 is the task that is both running and set to single show, and it is the one
		// expected to be paid.
		self.setSingleShow(true);
		TaskBean web = tasks.get("web1");
		web.setTaskState(TaskState.RUNNING);
		TaskPool.saveCurrentTasks(list(self, web));
		CurrentActivity.activity = CurrentActivity.current = Robolectric.buildActivity(Activity.class).setup().get();

		// The values set here are the ones paid: count 5 and rate 2f, printed as "2.0".
		TaskAgent.setRewards("self1", "gems", "gem.png", 5, 2f);
		// web1 is finished with true but stays RUNNING, as the last assertion shows, because it is
		// not app-verified.
		TaskAgent.setTaskFinished("web1", true);
		// Finishing with false leaves self1 RUNNING and pays nothing.
		TaskAgent.setTaskFinished("self1", false);
		assertEquals(TaskState.RUNNING, current("self1").getTaskState());
		TaskAgent.setTaskFinished("self1", true);
		// The repeated call must not pay again: the paid list keeps a single entry.
		TaskAgent.setTaskFinished("self1", true);

		assertEquals(Arrays.asList("self1 gems gem.png 5 2.0"), paid);
		assertEquals("completed, paid and closed", TaskState.CLOSE, current("self1").getTaskState());
		assertEquals("not app-verified", TaskState.RUNNING, current("web1").getTaskState());
	}

	@Test
	public void aClosedTaskMovesToItsNextBranchOnceItsStartTimeHasPassed() throws Exception {
		Map<String, TaskBean> tasks = served();
		TaskBean app1 = tasks.get("app1");
		app1.setTaskState(TaskState.CLOSE);
		// Closed 30 s ago, short of the 60 s after which branch 2 starts.
		app1.setTaskCloseTime(System.currentTimeMillis() - 30000);
		TaskPool.saveCurrentTasks(list(app1));
		// Storing today's date value keeps the pick from treating this call as a new day, which
		// would rebuild the current list.
		CacheStore.storage.putLong("currentDate", AppUtils.getDateValue(AppConfig.StorageKey.DATE));
		makeTemplate("taskpage");
		CacheStore.instance.put("oldTemplateName", "taskpage");

		assertFalse("branch 2 starts 60 s after close", TaskAgent.hasData(APP, false));
		app1.setTaskCloseTime(System.currentTimeMillis() - 61000);
		TaskPool.saveCurrentTasks(list(app1));
		// The hasData call itself moves app1 on to BRANCH2 and back to ACTIVITY, as the next two
		// checks show.
		assertTrue(TaskAgent.hasData(APP, false));
		assertEquals(BranchType.BRANCH2, current("app1").getNowTaskBranch());
		assertEquals(TaskState.ACTIVITY, current("app1").getTaskState());
	}

	@Test
	public void aClosedTaskOnItsLastBranchRevivesAfterItsIntervalAsOftenAsAllowed() throws Exception {
		Map<String, TaskBean> tasks = served();
		TaskBean app1 = tasks.get("app1");
		app1.setNowTaskBranch(BranchType.BRANCH2);
		app1.setTaskState(TaskState.CLOSE);
		// 3 601 000 ms is one hour and one second before now, just past the interval the test
		// expects.
		app1.setTaskCloseTime(System.currentTimeMillis() - 3601000);
		TaskPool.saveCurrentTasks(list(app1));
		CacheStore.storage.putLong("currentDate", AppUtils.getDateValue(AppConfig.StorageKey.DATE));

		// Picking a dialog task of type "app" revives app1 from its last branch back to BRANCH1
		// and counts one revival.
		TaskBean revived = TaskPool.pickDialogTask("app");

		assertEquals("app1", revived.getId());
		assertEquals(BranchType.BRANCH1, current("app1").getNowTaskBranch());
		assertEquals(1, current("app1").getReLiveCount());
		TaskBean again = current("app1");
		again.setNowTaskBranch(BranchType.BRANCH2);
		again.setTaskState(TaskState.CLOSE);
		again.setTaskCloseTime(System.currentTimeMillis() - 3601000);
		// A second revival of the same task is refused: reLiveTask returns it still CLOSE.
		assertEquals("revived once only", TaskState.CLOSE, TaskPoolManager.getInstance().reLiveTask(again).getTaskState());
	}

	@Test
	public void aNewDayRebuildsTheCurrentListFromThePool() throws Exception {
		Map<String, TaskBean> tasks = served();
		TaskBean app1 = tasks.get("app1");
		TaskBean self1 = tasks.get("self1");
		app1.setTaskState(TaskState.ACTIVITY);
		self1.setTaskState(TaskState.ACTIVITY);
		TaskPool.saveTaskPool(list(app1, self1));
		// A second served() call gives the app1 that goes into the current list as RUNNING,
		// separate from the pool's ACTIVITY app1.
		TaskBean running = served().get("app1");
		running.setTaskState(TaskState.RUNNING);
		TaskPool.saveCurrentTasks(list(running));
		// A stored date value that differs from today's makes the next pick start a new day.
		CacheStore.storage.putLong("currentDate", 20000101);

		// The pick rebuilds the current list from the pool and stores today's date value.
		assertNotNull(TaskPool.pickDialogTask("app"));

		assertEquals(AppUtils.getDateValue(AppConfig.StorageKey.DATE), CacheStore.storage.getLong("currentDate"));
		assertEquals(new HashSet<>(Arrays.asList("app1", "self1")), ids(TaskPool.getCurrentTasks()));
		// app1 keeps the RUNNING state from the old current list, and that state is also written
		// into the pool entry.
		assertEquals("the day's progress is kept", TaskState.RUNNING, current("app1").getTaskState());
		for (TaskBean task : TaskPool.getTaskPool()) {
			if ("app1".equals(task.getId())) {
				assertEquals("and written back to the pool", TaskState.RUNNING, task.getTaskState());
			}
		}
		// Neither pool task is of type "read", so this pick finds nothing.
		assertNull(TaskPool.pickDialogTask("read"));
	}
}
