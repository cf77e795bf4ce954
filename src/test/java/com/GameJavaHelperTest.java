/*
 * Drives the game bridge under Robolectric and checks its effects. Output meant for the game is
 * read from captured standard output, and ads, statistics and billing are checked through log tags
 * and the AdInst singleton's views. Each test starts a fresh GameActivity and settles the main
 * looper and GL queue after each call. Most ad tests first send ad event 0, which sets up the ad
 * plugin.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torrario.ad.AdInst;
import com.torrario.ad.adapter.BannerAdapter;
import com.torrario.sdk.ExitListener;
import com.torrario.sdk.SDKAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameJavaHelperTest {
	ActivityController<GameActivity> controller;
	GameActivity act;
	PrintStream stdout = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void setUp() {
		// Autoflush lets each line the game library prints reach the buffer before game() reads
		// it.
		System.setOut(new PrintStream(out, true));
		// setup() drives the activity through create, start and resume, so whatever the game is
		// told at start is already captured.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		act = controller.get();
		settle();
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		// AdInst.inst() outlives a test. A leftover exitListener would make the next quit view's
		// OK answer that listener instead of exiting.
		AdInst.inst().quitContainer = null;
		AdInst.inst().exitListener = null;
	}

	/** Runs the main looper and the GL queue until both are empty. */
	void settle() {
		// Idling the looper and running GL work are repeated until a pass runs no GL work, so work
		// handed between the two queues settles before assertions.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (act.runGLQueue() > 0);
	}

	/** What reached the game (printed by the game library). */
	List<String> game() {
		List<String> calls = new ArrayList<String>();
		// A line such as "game: onGameCall(1, 1)" yields "onGameCall(1, 1)"; the 6 skipped
		// characters are the prefix.
		for (String line : out.toString().split("\n")) {
			if (line.startsWith("game: ")) {
				calls.add(line.substring(6));
			}
		}
		// Clearing the buffer means each call sees only what reached the game since the previous
		// call, so tests call game() once just to discard earlier output.
		out.reset();
		return calls;
	}

	List<String> logs(String tag) {
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			msgs.add(item.msg);
		}
		return msgs;
	}

	void adEvent(int code) {
		GameJavaHelper.onAdEvent(code);
		settle();
	}

	View banner() throws Exception {
		// The banner view is reached through the private fields mBannerAdapter and mAdBanner,
		// because no accessor is used here.
		Field adapter = AdInst.class.getDeclaredField("mBannerAdapter");
		adapter.setAccessible(true);
		Field view = BannerAdapter.class.getDeclaredField("mAdBanner");
		view.setAccessible(true);
		return (View) view.get(adapter.get(AdInst.inst()));
	}

	/** The quit view's buttons: cancel, more, ok. */
	List<Button> quitButtons() {
		List<Button> buttons = new ArrayList<Button>();
		collect(AdInst.inst().quitContainer, buttons);
		return buttons;
	}

	void collect(View v, List<Button> buttons) {
		if (v instanceof Button) {
			buttons.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), buttons);
			}
		}
	}

	/** Clicks the button with System.exit intercepted; returns "exit <status>", or null. */
	String exitOf(Button button) {
		SecurityManager before = System.getSecurityManager();
		// Every permission is allowed except exit: System.exit becomes a SecurityException whose
		// message carries the status, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			button.performClick();
			return null;
		} catch (SecurityException e) {
			return e.getMessage();
		} finally {
			// The previous manager is restored even when the click throws, so later tests can exit
			// normally.
			System.setSecurityManager(before);
		}
	}

	@Test
	public void startReportsBillingInitToTheGameAndStartsUmeng() {
		// Right after start, the billing init result is the only call that has reached the game.
		assertEquals("[onIAPResoultCall(1, 1, 4)]", game().toString());
		assertTrue(logs("Umeng").contains("init com.torrario.rabbitpop"));
	}

	@Test
	public void adEventZeroSetsThePluginUpOnce() {
		ViewGroup content = act.findViewById(android.R.id.content);
		adEvent(0);
		assertSame(act, AdInst.inst().mActivity);
		int views = content.getChildCount();
		assertTrue(views > 0);
		// SDKAgent.onCreate keeps the plugin when its activity is unchanged, so a second event 0
		// adds no views.
		adEvent(0);
		assertEquals(views, content.getChildCount());
	}

	@Test
	public void callsFromTheGameShowAndHideBannerAndNative() throws Exception {
		adEvent(0);
		assertEquals(0, GameJavaHelper.onCallFromGame("{\"call\":\"hideBanner\"}"));
		settle();
		assertEquals(View.GONE, banner().getVisibility());
		assertEquals(0, GameJavaHelper.onCallFromGame("{\"call\":\"showBanner\"}"));
		settle();
		assertEquals(View.VISIBLE, banner().getVisibility());
		assertEquals(0, GameJavaHelper.onCallFromGame("{\"call\":\"showNative\",\"width\":400,\"height\":300,\"x\":240,\"y\":600}"));
		settle();
		assertEquals(1, AdInst.inst().nativeContainer.getChildCount());
		// Showing the native ad also hides the banner.
		assertEquals(View.GONE, banner().getVisibility());
		assertEquals(0, GameJavaHelper.onCallFromGame("{\"call\":\"hideNative\"}"));
		settle();
		assertEquals(0, AdInst.inst().nativeContainer.getChildCount());
		assertEquals(0, GameJavaHelper.onCallFromGame("{\"call\":\"removeAds\"}"));
		// Unknown calls still answer 0. Text that is not JSON, or a showNative without all of its
		// fields, answers -1.
		assertEquals(0, GameJavaHelper.onCallFromGame("{\"call\":\"somethingElse\"}"));
		assertEquals(-1, GameJavaHelper.onCallFromGame("not json"));
		assertEquals(-1, GameJavaHelper.onCallFromGame("{\"call\":\"showNative\",\"width\":400}"));
	}

	@Test
	public void adStateTellsGiftAndVideo() {
		adEvent(0);
		assertEquals(1, GameJavaHelper.getAdState(1));
		assertEquals(1, GameJavaHelper.getAdState(2));
		// After set-up, states 1 and 2 report an ad available and state 3 does not.
		assertEquals(0, GameJavaHelper.getAdState(3));
	}

	@Test
	public void interstitialEventsCountEachPageAndSlotAsItsOwnLocation() {
		adEvent(0);
		// Clearing the log leaves out set-up logs, so each count below comes only from these six
		// events.
		ShadowLog.clear();
		for (int code : new int[]{1, 2, 3, 4, 19, 20}) {
			adEvent(code);
		}
		String log = logs("====AdPlugin====").toString();
		for (String location : new String[]{"home", "pause_1", "pause_2", "success_1", "failed_1", "success_2", "failed_2"}) {
			// Six events yield seven locations, each with call count 1, so no two events share a
			// page and slot location.
			assertTrue(location + " in " + log, log.contains("[call count:1, call time:2] in location " + location + ","));
		}
	}

	@Test
	public void exitDialogCancelStaysAndOkExits() {
		adEvent(0);
		adEvent(5);
		List<Button> buttons = quitButtons();
		assertEquals(3, buttons.size());
		buttons.get(0).performClick();
		// Cancel hides the quit view and leaves the activity running.
		assertEquals(View.GONE, AdInst.inst().quitContainer.getChildAt(0).getVisibility());
		assertFalse(act.isFinishing());

		act.onBackPressed();
		settle();
		View quit = AdInst.inst().quitContainer.getChildAt(0);
		assertEquals(View.VISIBLE, quit.getVisibility());
		// OK without a listener ends in SDKAgent.exit. finish runs before System.exit throws, so
		// the activity is finishing even though the exit was stopped.
		assertEquals("exit 0", exitOf(quitButtons().get(2)));
		assertTrue(act.isFinishing());
	}

	@Test
	public void quitViewAnswersTheGivenExitListener() {
		adEvent(0);
		final List<String> answers = new ArrayList<String>();
		ExitListener listener = new ExitListener() {
			public void onExit() {
				answers.add("exit");
			}

			public void onNo() {
				answers.add("no");
			}
		};
		SDKAgent.showExit(act, listener);
		settle();
		quitButtons().get(0).performClick();
		SDKAgent.showExit(act, listener);
		settle();
		// With a listener, OK calls onExit instead of System.exit, so no exit status comes back
		// and the activity stays.
		assertEquals(null, exitOf(quitButtons().get(2)));
		assertEquals("[no, exit]", answers.toString());
		assertFalse(act.isFinishing());
	}

	@Test
	public void adEventSevenHidesTheNativeAd() {
		adEvent(0);
		GameJavaHelper.onCallFromGame("{\"call\":\"showNative\",\"width\":400,\"height\":300,\"x\":240,\"y\":600}");
		settle();
		assertEquals(1, AdInst.inst().nativeContainer.getChildCount());
		adEvent(7);
		assertEquals(0, AdInst.inst().nativeContainer.getChildCount());
	}

	@Test
	public void adEventElevenOpensTheGameInTheMarket() {
		// No event 0 comes first: opening the market page works without the ad plugin.
		adEvent(11);
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals("market://details?id=com.torrario.rabbitpop", intent.getDataString());
	}

	@Test
	public void videoRewardReachesTheGame() {
		adEvent(0);
		game();
		adEvent(14);
		adEvent(16);
		adEvent(17);
		// Each of events 14, 16 and 17 rewards the game exactly once with the same call.
		assertEquals("[onGameCall(1, 1), onGameCall(1, 1), onGameCall(1, 1)]", game().toString());
	}

	@Test
	public void giftShowsTheRewardInterstitialAndRewardsTheGameOnce() {
		adEvent(0);
		game();
		assertEquals(1, GameJavaHelper.getAdState(1));
		adEvent(15);
		// The gift is available before event 15, and event 15 gives the game one reward call, not
		// two.
		assertEquals("[onGameCall(2, 1)]", game().toString());
	}

	@Test
	public void playEventsBuyGivePricesAndLogTheRest() {
		game();
		GameJavaHelper.onPlayEvent(1002, "iap_coin_01", "3");
		settle();
		GameJavaHelper.onPlayEvent(1003, "iap_coin_02", "4");
		GameJavaHelper.onPlayEvent(1003, "iap_coin_99", "5");
		settle();
		// The play event's value string comes back as the last argument: 3, 4 and 5. A known
		// product id gets its price and an unknown one gets "Network error!".
		assertEquals("[onIAPResoultCall(2, 0, 3), onIAPProdectsCall(3, $1.99, 4), onIAPProdectsCall(3, Network error!, 5)]",
				game().toString());
		GameJavaHelper.onPlayEvent(5, "share", "1");
		settle();
		// An event id outside the purchase ones is only logged.
		assertTrue(logs("GamePlayHelper").contains("onSocialEvent eid:5 key:share val:1"));
	}

	@Test
	public void statisticsEventsReachUmeng() {
		ShadowLog.clear();
		GameJavaHelper.onStatisticsEvent("{\"name\":\"TRACK_START_LEVEL\",\"values\":\"3\"}");
		GameJavaHelper.onStatisticsEvent("{\"name\":\"TRACK_CLEAR_LEVEL\",\"values\":\"3\"}");
		GameJavaHelper.onStatisticsEvent("{\"name\":\"TRACK_FAILD_LEVEL\",\"values\":\"4\"}");
		GameJavaHelper.onStatisticsEvent("{\"name\":\"TRACK_USE_PROP\",\"propname\":\"hammer\",\"val1\":\"2\",\"val2\":\"50\"}");
		GameJavaHelper.onStatisticsEvent("{\"name\":\"TRACK_IAP\",\"propname\":\"coins\",\"val1\":\"200\",\"val2\":\"1000\"}");
		GameJavaHelper.onStatisticsEvent("{\"name\":\"share\",\"values\":[{\"key\":\"where\",\"val\":\"menu\"},{\"key\":\"where\",\"val\":\"end\"}]}");
		// TRACK_IAP's val1 of 200 comes out as 2.0. For the two entries sharing the key "where",
		// only the later value "end" is kept.
		assertEquals("[startLevel 3, finishLevel 3, failLevel 4, use hammer 2 50.0, pay 2.0 1000.0 1, onEvent share {where=end}]",
				logs("Umeng").toString());
	}

	@Test
	public void socialScreenAndLifecycleCalls() {
		GameJavaHelper.callFaceBook("https://www.facebook.com/page");
		assertEquals("https://www.facebook.com/page", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals(0, GameJavaHelper.getSocialState());
		// Screen width, height and density are read straight from the activity's display metrics.
		assertEquals(act.getResources().getDisplayMetrics().widthPixels, GameJavaHelper.GetScreenWidth());
		assertEquals(act.getResources().getDisplayMetrics().heightPixels, GameJavaHelper.GetScreenHeight());
		assertEquals(act.getResources().getDisplayMetrics().density, GameJavaHelper.GetScreenDessity(), 0);
		adEvent(0);
		ShadowLog.clear();
		controller.pause().resume();
		assertEquals("[onPause, onResume]", logs("Umeng").toString());
		// a purchase's activity result reaches the billing helper
		GameJavaHelper.onPlayEvent(1002, "iap_coin_01", "3");
		settle();
		// Request code 10001 is the one a purchase started by play event 1002 waits on, and its
		// result is handed to the billing helper.
		act.onActivityResult(10001, GameActivity.RESULT_OK, null);
		assertTrue(logs("BillingPlugin").contains("BillPlugin: onActivityResult handled by IABUtil."));
		assertTrue(AdInst.sInterstitialMap.get("fb").isReady());
		controller.pause().stop().destroy();
		// The "fb" interstitial is ready while the activity lives and no longer ready once it is
		// destroyed.
		assertFalse(AdInst.sInterstitialMap.get("fb").isReady());
	}
}
