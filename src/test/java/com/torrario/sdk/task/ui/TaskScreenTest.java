/*
 * Robolectric tests that drive the task screens end to end. setUp unpacks the page templates,
 * caches the offer data, fetches its tasks, marks each ACTIVITY and saves them as today's list.
 * Each test then either opens WebActivity from the intent TaskAgent records on a host activity, or
 * shows a dialog from that list. It calls the bridge methods the page script would call, and
 * checks the URL loaded, the intents and services started, and the task state read back from the
 * pool. The static AppConfig and CacheStore state is shared by the tests, so setUp resets it and
 * tests that change coin settings, orientation or locale restore them.
 */
package com.torrario.sdk.task.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torrario.sdk.R;
import com.torrario.sdk.base.utils.jsbridge.JsBridge;
import com.torrario.sdk.task.TaskAgent;
import com.torrario.sdk.task.TaskEnterType;
import com.torrario.sdk.task.TaskType;
import com.torrario.sdk.task.service.TaskCheckService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.task.AppConfig;
import app.task.AppUtils;
import app.task.CacheStore;
import app.task.CurrentActivity;
import app.task.LocalizedText;
import app.task.TaskBean;
import app.task.TaskBean.BranchType;
import app.task.TaskBean.TaskState;
import app.task.TaskManager;
import app.task.TaskPool;
import app.task.TaskPoolManager;
import app.task.TaskTemplateManager;

/**
 * The task screens on the offer data and page templates of stubs/data/offer: the list screen
 * (WebActivity) with every OfferModule call made through its JS bridge as the page makes it, the
 * task dialogs, and the task actions.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskScreenTest {
	/**
	 * A relative path, resolved against the directory the tests run from; it holds the template
	 * zips under res/task and the offer data under task.
	 */
	private static final String OFFER_DIR = "stubs/data/offer";
	/**
	 * TaskAgent takes the ad type as the TaskType ordinal, so these ints follow the enum's
	 * declaration order.
	 */
	private static final int APP = TaskType.APP.ordinal();
	private static final int WEB = TaskType.WEB.ordinal();
	private static final int SHARE = TaskType.SHARE.ordinal();
	private static final int FOLLOW = TaskType.FOLLOW.ordinal();

	private Application app;
	/**
	 * The fetched tasks keyed by id in fetch order, all ACTIVITY; tests take beans from here to
	 * build a day list of their own.
	 */
	private Map<String, TaskBean> tasks;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// These statics outlive a single test, so each is reset before anything below reads it.
		CacheStore.appContext = app;
		CurrentActivity.activity = CurrentActivity.current = null;
		TaskCheckService.checkThread = null;
		// page() builds the expected URLs from this directory, so it must be set before the
		// templates are unzipped into it.
		AppConfig.templateDir = new File(app.getFilesDir(), "task_template").getPath();
		AppConfig.startTime = System.currentTimeMillis();
		// The manager is reset before fetching, so tasks from an earlier test do not mix into this
		// one.
		TaskManager.getInstance().reset();
		// the templates as TaskDownManager unpacks them after download
		for (String template : new String[]{"taskpage", "taskdetail"}) {
			// A failed unzip stops setup here, rather than later as a missing index.htm.
			assertTrue(TaskTemplateManager.getInstance().unZipTemplate(new File(OFFER_DIR + "/res/task/" + template + ".zip")));
		}
		CacheStore.instance.put("oldTemplateName", "taskpage");
		// The raw offer data is cached as a UTF-8 string under last_app_data before
		// fetchServerTasks runs.
		CacheStore.storage.put("last_app_data", new String(Files.readAllBytes(Paths.get(OFFER_DIR, "task", "offer_data.json")), StandardCharsets.UTF_8));
		tasks = new LinkedHashMap<>();
		for (TaskBean task : TaskManager.getInstance().fetchServerTasks()) {
			// Each task starts as ACTIVITY, so RUNNING or COMPLETED in a test is a change made by
			// the screen.
			task.setTaskState(TaskState.ACTIVITY);
			tasks.put(task.getId(), task);
		}
		today(new ArrayList<>(tasks.values()));
	}

	/** Today's task list. */
	private static void today(List<TaskBean> current) {
		// A fresh ArrayList is passed, so the save gets a mutable list even when the caller hands
		// in Arrays.asList.
		TaskPool.saveCurrentTasks(new ArrayList<>(current));
		// Stamping today's date value makes the saved list count as today's; a test can overwrite
		// it to make the list stale.
		CacheStore.storage.putLong("currentDate", AppUtils.getDateValue(AppConfig.StorageKey.DATE));
	}

	private static TaskBean current(String id) {
		// Reads the task back from the pool, which holds the state the screen's actions change,
		// not the bean in tasks.
		return TaskPoolManager.getInstance().getTaskById(id);
	}

	private Activity host() {
		// setup() takes the host through create, start and resume; activities it starts are only
		// recorded by the shadow, not launched.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The list screen of a type, as TaskAgent.showTaskList opens it. */
	private WebActivity openList(int adType) {
		Activity host = host();
		TaskAgent.showTaskList(host, adType, TaskEnterType.OFFER);
		// showTaskList only records an intent on the host, so the screen is built from exactly the
		// extras it put there.
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	/** What the page's JavaScript does: window.JsBridge.call("offer", method, params). */
	private static String call(WebActivity web, String method, String params) {
		// The bridge object is the one registered on the WebView under JsBridge.NAME; calling it
		// here runs the method on the test thread, as the page's script call would reach it.
		JsBridge bridge = (JsBridge) shadowOf(web.getWebView()).getJavascriptInterface(JsBridge.NAME);
		// params is a plain string: the task id for most methods, empty when the method takes
		// none.
		return bridge.call("offer", method, params);
	}

	private static String loaded(WebActivity web) {
		// The last URL handed to loadUrl tells the list page from the detail page or a task page.
		return shadowOf(web.getWebView()).getLastLoadedUrl();
	}

	private static String page(String template) {
		return "file://" + AppConfig.templateDir + "/" + template + "/index.htm";
	}

	private static List<String> ids(JSONArray list) throws Exception {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < list.length(); i++) {
			// An entry without an id throws JSONException and fails the test.
			ids.add(list.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	private void install(String pkg, boolean launcher) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The package becomes known to the package manager but, without the block below, has no
		// activity to launch.
		shadowOf(app.getPackageManager()).installPackage(info);
		if (launcher) {
			// A MAIN/LAUNCHER activity named pkg.Main gives the package a launch entry point.
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		}
	}

	private static void assertCheckQueued(String id) {
		// Taking the next started service removes it from the shadow's queue, so each call checks
		// a different start.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(TaskCheckService.class.getName(), service.getComponent().getClassName());
		// A start time above zero shows the task's start was recorded along with the queued check.
		assertTrue(current(id).getTaskStartTime() > 0);
	}

	// ---- the list screen and OfferModule

	@Test
	public void showTaskListOpensTheListPageWhoseDataAreTheTasksOfTheType() throws Exception {
		WebActivity web = openList(APP);

		assertEquals("app", web.adType);
		// OFFER entry reaches the screen as the string "1".
		assertEquals("1", web.getEnterType());
		assertEquals(page("taskpage"), loaded(web));
		String html = new String(Files.readAllBytes(Paths.get(AppConfig.templateDir, "taskpage", "index.htm")), StandardCharsets.UTF_8);
		// The unpacked page itself makes the bridge call that call() imitates.
		assertTrue(html.contains("window.JsBridge.call(\"offer\""));
		JSONObject data = new JSONObject(call(web, "getOfferDatas", ""));
		// Only the APP tasks of the data, app1 and self1, in fetch order.
		assertEquals(Arrays.asList("app1", "self1"), ids(data.getJSONArray("list")));
	}

	@Test
	public void onANewDayTheListKeepsTheDaysTasksOfItsTypeOnly() throws Exception {
		// An old date makes the saved list stale; the expected ids show the list is rebuilt for
		// the type from the same data.
		CacheStore.storage.putLong("currentDate", 20000101);
		WebActivity web = openList(APP);

		JSONObject data = new JSONObject(call(web, "getOfferDatas", ""));

		assertEquals(Arrays.asList("app1", "self1"), ids(data.getJSONArray("list")));
	}

	@Test
	public void gotoTaskDetialOpensTheDetailPageOfATaskWithOneWhichMayShowItsRule() throws Exception {
		WebActivity web = openList(APP);

		// On the list page, gotoTaskDetial loads the detail page, and getTaskDetailData then
		// serves that task.
		call(web, "gotoTaskDetial", "app1");

		assertEquals(page("taskdetail"), loaded(web));
		assertEquals("app1", new JSONObject(call(web, "getTaskDetailData", "")).getString("id"));
		// The page's rule callback sets the flag the detail page uses to show the rule dialog.
		call(web, "showRuleDetailCallBack", "");
		assertTrue(web.isShowRuleDialog);
	}

	@Test
	public void gotoTaskDetialOnARuleTaskThisAppVerifiesMarksItRunningAndReloadsTheList() throws Exception {
		WebActivity web = openList(APP);
		call(web, "gotoTaskDetial", "app1");

		// From the detail page, a rule task is not opened: it is marked RUNNING, the list reloads
		// and no activity starts.
		call(web, "gotoTaskDetial", "self1");

		assertEquals(TaskState.RUNNING, current("self1").getTaskState());
		assertEquals(page("taskpage"), loaded(web));
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	@Test
	public void gotoTaskDetialOnAnyOtherTaskStartsIt() throws Exception {
		WebActivity web = openList(WEB);

		call(web, "gotoTaskDetial", "web1");

		// Starting a web task closes the list screen and opens a new screen on the task's adUrl.
		assertTrue(web.isFinishing());
		assertEquals("http://127.0.0.1:8918/task/web1.html", shadowOf(web).getNextStartedActivity().getStringExtra("adUrl"));
		assertEquals(TaskState.RUNNING, current("web1").getTaskState());
	}

	@Test
	public void gotoTaskDetialStartsATaskWhoseCurrentBranchIsMissing() throws Exception {
		TaskBean web1 = tasks.get("web1");
		// Today's list holds only this bean, now on BRANCH3; the task is still started.
		web1.setNowTaskBranch(BranchType.BRANCH3);
		today(Arrays.asList(web1));
		WebActivity web = openList(WEB);

		call(web, "gotoTaskDetial", "web1");

		assertEquals(TaskState.RUNNING, current("web1").getTaskState());
		assertEquals(WebActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTaskOfTheListGivenByIdIsOpenedOnIt() {
		// With the list's extras plus an id, the screen opens straight on that task's detail page,
		// with no detail dialog.
		Intent intent = new Intent(app, WebActivity.class).putExtra("adTypeKey", "app").putExtra("enterType", "0").putExtra("id", "app1");

		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

		assertEquals(page("taskdetail"), loaded(web));
		assertFalse(web.isShowDetailTask());
	}

	@Test
	public void gotoOfferReloadsTheListOrClosesATaskPage() throws Exception {
		WebActivity web = openList(APP);
		call(web, "gotoTaskDetial", "app1");
		// gotoOffer from the list's own detail page reloads the list and keeps the screen.
		call(web, "gotoOffer", "");
		assertEquals(page("taskpage"), loaded(web));
		assertFalse(web.isFinishing());

		// A single-task screen gets adUrl and id but no ad type, so gotoOffer finishes it instead.
		Intent taskPage = new Intent(app, WebActivity.class).putExtra("adUrl", "http://127.0.0.1:8918/task/web1.html").putExtra("id", "web1");
		WebActivity single = Robolectric.buildActivity(WebActivity.class, taskPage).setup().get();
		assertEquals("http://127.0.0.1:8918/task/web1.html", loaded(single));
		call(single, "gotoOffer", "");
		assertTrue(single.isFinishing());
	}

	@Test
	public void exitClosesTheScreen() {
		WebActivity web = openList(APP);

		call(web, "exit", "");

		assertTrue(web.isFinishing());
	}

	@Test
	public void copyToClipboardCopiesTheTaskText() {
		WebActivity web = openList(SHARE);

		call(web, "copyToClipboard", "share1");

		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is share1's share text from the offer data.
		assertEquals("Come and play with me!", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void getHeadAttributeGivesTheListHeadTheHostSet() throws Exception {
		TaskAgent.setTaskListHead("Earn gems", "#123456", null);
		WebActivity web = openList(APP);

		JSONObject head = new JSONObject(call(web, "getHeadAttribute", ""));

		assertEquals("Earn gems", head.getString("headTitle"));
		// The key is spelled backgroudColor, as the page reads it.
		assertEquals("#123456", head.getString("backgroudColor"));
		assertTrue(head.has("earnRewards"));
		// An empty title and a null colour fall back to the localized title and #DC2625.
		TaskAgent.setTaskListHead("", null, null);
		head = new JSONObject(call(web, "getHeadAttribute", ""));
		assertEquals(LocalizedText.earnYourRewardText(), head.getString("headTitle"));
		assertEquals("#DC2625", head.getString("backgroudColor"));
	}

	@Test
	public void coinSettersShapeTheRewardsTheListPageShows() throws Exception {
		TaskAgent.setCoinUnit("gems");
		TaskAgent.setCoinCurrency(0.5f);
		TaskAgent.setRewardsIcon("gem.png");
		WebActivity web = openList(APP);
		try {
			JSONObject app1 = new JSONObject(call(web, "getOfferDatas", "")).getJSONArray("list").getJSONObject(0);
			// With currency 0.5 the page sees 50.0 coins for app1.
			assertEquals(50.0, app1.getDouble("coins"), 0.001);
			assertEquals("gems", app1.getString("coinUnit"));
			assertEquals("gem.png", app1.getString("rewards_icon"));

			// After this call the list entries carry no coins key at all.
			TaskAgent.setOfferNotShowCoins();
			assertFalse(new JSONObject(call(web, "getOfferDatas", "")).getJSONArray("list").getJSONObject(0).has("coins"));
		} finally {
			// These AppConfig fields are static, so the defaults are put back even when an
			// assertion fails.
			AppConfig.coinUnit = "";
			AppConfig.coinCurrency = 1;
			AppConfig.offerShowCoins = true;
			AppConfig.rewardsIcon = "";
		}
	}

	@Test
	public void identifyingCodeConfirmsTheCode() {
		WebActivity web = openList(APP);

		call(web, "identifyingCode", "1234");

		// The toast is a fixed prefix followed by the code passed in.
		assertEquals("验证码验证成功：1234", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gotoMarketAndGotoFollowLeaveTheScreenAsItIs() {
		WebActivity web = openList(APP);

		// Both return an empty string and leave the list page loaded, starting nothing.
		assertEquals("", call(web, "gotoMarket", "app1"));
		assertEquals("", call(web, "gotoFollow", "app1"));

		assertFalse(web.isFinishing());
		assertEquals(page("taskpage"), loaded(web));
		assertNull(shadowOf(web).getNextStartedActivity());
	}

	// ---- the task dialog

	private Dialog showDialog(Activity host, int adType, TaskBean task, boolean landscape) {
		// Today's list holds only the given task, so the dialog can show nothing else.
		today(Arrays.asList(task));
		// Orientation is set on the host's shared configuration; the caller must put it back.
		host.getResources().getConfiguration().orientation = landscape ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		TaskAgent.showTaskByDialog(host, adType, TaskEnterType.GAME_OVER);
		// The dialog is shown through the main looper, so it is idled before the latest dialog is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showTaskByDialogShowsTheRuleOrTheDescriptionInTheScreensOrientation() {
		Activity host = host();
		TaskBean share = tasks.get("share1");
		TaskBean rule = tasks.get("self1");

		// A share task gets a description dialog and a rule task a rule dialog; orientation picks
		// vertical or horizontal.
		assertSame(TaskDescVerticalDialog.class, showDialog(host, SHARE, share, false).getClass());
		assertSame(TaskDescHorizontalDialog.class, showDialog(host, SHARE, share, true).getClass());
		assertSame(TaskRuleVerticalDialog.class, showDialog(host, APP, rule, false).getClass());
		Dialog dialog = showDialog(host, APP, rule, true);
		assertSame(TaskRuleHorizontalDialog.class, dialog.getClass());
		assertTrue(dialog.isShowing());
		assertEquals("Finish level 3", ((TextView) dialog.findViewById(R.id.torrario_task_title)).getText().toString());
		// Restores portrait on the shared configuration for later tests.
		host.getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
	}

	@Test
	public void aLanguageWithoutTextsShowsTheEnglishOnes() {
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide, so it is restored in finally; the dialog and texts fall
		// back to English.
		Locale.setDefault(new Locale("pl"));
		try {
			Dialog dialog = showDialog(host(), APP, tasks.get("self1"), false);
			assertTrue(((TextView) dialog.findViewById(R.id.torrario_task_text)).getText().toString().startsWith("Task Description:\n"));
			assertEquals("completed", LocalizedText.completedText());
			assertEquals("The task is not completed, please continue...", LocalizedText.notCompletedText());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theDialogsStartRunsTheTaskAndItsCloseOnlyDismissesIt() {
		Activity host = host();
		Dialog dialog = showDialog(host, SHARE, tasks.get("share1"), false);
		// Close only dismisses: nothing starts and the task stays ACTIVITY.
		dialog.findViewById(R.id.torrario_task_close).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(host).getNextStartedActivity());
		assertEquals(TaskState.ACTIVITY, current("share1").getTaskState());

		dialog = showDialog(host, SHARE, tasks.get("share1"), false);
		// Start dismisses the dialog, opens the share chooser and marks the task as shown once.
		dialog.findViewById(R.id.torrario_task_start).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
		assertTrue(current("share1").isSingleShow());
	}

	// ---- the task actions, started from the list as its page does

	@Test
	public void anAppTaskOpensTheInstalledAppAndQueuesItsCheck() {
		// Installed with a launcher activity, so app1's package can be opened directly.
		install("com.example.friends", true);
		WebActivity web = openList(APP);

		call(web, "startAction", "app1");

		Intent launch = shadowOf(web).getNextStartedActivity();
		assertEquals("com.example.friends", launch.getComponent().getPackageName());
		assertEquals(TaskState.RUNNING, current("app1").getTaskState());
		assertCheckQueued("app1");
	}

	@Test
	public void anAppTaskNotInstalledOpensItInTheStore() {
		// The store is installed but app1's package is not, so startAction opens the store page
		// for it.
		install("com.android.vending", false);
		WebActivity web = openList(APP);

		call(web, "startAction", "app1");

		Intent store = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("com.android.vending", store.getPackage());
		// The store URL carries the task's package as id plus a referrer.
		assertEquals("market://details?id=com.example.friends&referrer=com.torrario.rabbitpop", store.getDataString());
		// No check service starts for this case.
		assertNull("the install check takes over", shadowOf(app).getNextStartedService());
	}

	@Test
	public void aWebTaskOpensInWebActivityAndQueuesItsCheck() {
		WebActivity web = openList(WEB);

		call(web, "startAction", "web1");

		Intent page = shadowOf(web).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8918/task/web1.html", page.getStringExtra("adUrl"));
		assertEquals("web1", page.getStringExtra("id"));
		// The task page is told its task type, web.
		assertEquals("web", page.getStringExtra("singleTaskType"));
		assertCheckQueued("web1");
	}

	@Test
	public void aWebTaskNotRunInTheAppOpensTheBrowserAndQueuesItsCheck() {
		install("com.android.chrome", false);
		// web2 names a browser package and a URL, so startAction opens the browser instead of
		// WebActivity.
		TaskBean web2 = new Gson().fromJson("{\"id\":\"web2\",\"weight\":5,\"content\":{\"tasktype\":\"web\","
				+ "\"browser\":\"com.android.chrome\",\"webUrl\":\"http://127.0.0.1:8918/task/web2.html\","
				+ "\"branches\":[{\"index\":\"INDEX1\"}]}}", TaskBean.class);
		web2.setTaskState(TaskState.ACTIVITY);
		today(Arrays.asList(web2));
		WebActivity web = openList(WEB);

		call(web, "startAction", "web2");

		Intent browser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("com.android.chrome", browser.getPackage());
		assertEquals("http://127.0.0.1:8918/task/web2.html", browser.getDataString());
		assertCheckQueued("web2");
	}

	@Test
	public void aShareTaskOpensTheChooserWithItsText() {
		WebActivity web = openList(SHARE);

		call(web, "startAction", "share1");

		Intent chooser = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Come and play with me!", share.getStringExtra(Intent.EXTRA_TEXT));
		// A share task counts as COMPLETED as soon as the chooser opens, from API 24 on.
		assertEquals("completed at once from API 24 on", TaskState.COMPLETED, current("share1").getTaskState());
	}

	@Test
	public void aFollowTaskOpensTheInstalledTargetAppAndQueuesItsCheck() {
		// The target app is installed without a launcher; the follow intent is addressed to its
		// package with the page link from the data.
		install("com.facebook.katana", false);
		WebActivity web = openList(FOLLOW);

		call(web, "startAction", "fb1");

		Intent follow = shadowOf(web).getNextStartedActivity();
		assertEquals("com.facebook.katana", follow.getPackage());
		assertEquals("fb://page/examplegame", follow.getDataString());
		assertCheckQueued("fb1");
	}
}
