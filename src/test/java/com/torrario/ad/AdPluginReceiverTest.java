/*
 * Robolectric tests of AdPluginReceiver, run on top of AdTestBase's started plugin and file
 * server. They cover alarm-driven return pushes and op pushes, package installs matched against
 * stored interstitial clicks, and connectivity broadcasts that reload the online params. Alarms
 * are found by the action of their saved PendingIntent and fired through ShadowAlarmManager. The
 * main looper is idled after each broadcast so the receiver's work has run before the asserts.
 */
package com.torrario.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.torrario.ad.json.OpFile;
import com.torrario.ad.util.UmengParamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdPluginReceiverTest extends AdTestBase {

	@Test
	public void pushIsPutOffUntilTheIntervalHasPassedThenShown() {
		idle();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// The first firing comes right after the plugin recorded the app as opened.
		alarms.fireAlarm(alarm(alarms, Constants.PUSH_ACTION));
		idle();
		// opened just now, interval 2 days: scheduled again 2 days out, nothing shown
		assertTrue(notifications().isEmpty());
		// Instead of showing the push, the receiver sets the push alarm again more than one day
		// ahead.
		assertTrue(alarm(alarms, Constants.PUSH_ACTION).triggerAtTime > System.currentTimeMillis() + Constants.ONE_DAY);

		// Backdating the last-open time by three days puts it past the two-day interval, so the
		// next firing shows the push.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putLong(Constants.PREFER_LAST_OPEN, System.currentTimeMillis() - 3 * Constants.ONE_DAY).commit();
		alarms.fireAlarm(alarm(alarms, Constants.PUSH_ACTION));
		idle();
		Notification push = notifications().get(0);
		assertEquals("Come back!", push.tickerText.toString());
		assertEquals("Come back!", push.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("New levels are waiting for you.", push.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the push reopens the game's own activity class.
		assertEquals(activity.getClass().getName(), shadowOf(push.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void opPushIsShownOncePerInterval() {
		idle();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		alarms.fireAlarm(alarm(alarms, Constants.OP_PUSH_ACTION));
		idle();
		Notification push = notifications().get(0);
		assertEquals("Jigsaw", push.tickerText.toString());
		Intent market = shadowOf(push.contentIntent).getSavedIntent();
		// The op push opens the advertised app's store page, and the intent is pinned to the store
		// package.
		assertEquals("market://details?id=com.example.jigsaw", market.getDataString());
		assertEquals("com.android.vending", market.getPackage());

		// Clearing the tray first means an empty list afterwards can only mean the second firing
		// posted nothing.
		activity.getSystemService(NotificationManager.class).cancelAll();
		alarms.fireAlarm(alarm(alarms, Constants.OP_PUSH_ACTION));
		idle();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void installWithinHalfAnHourOfAClickIsPosted() throws Exception {
		idle();
		long now = System.currentTimeMillis();
		// One click was 31 minutes ago, outside the half-hour window; the other was 10 minutes
		// ago, inside it. So only the solitaire install should be posted.
		activity.getSharedPreferences(Constants.PREFER_INTERSTIAL_CLICK, Context.MODE_PRIVATE).edit()
				.putLong("com.example.puzzle", now - 31 * 60 * 1000)
				.putLong("com.example.solitaire", now - 10 * 60 * 1000).commit();
		// a receiver in a process of its own, where the plugin has not run
		UmengParamUtils.sOpFile = new OpFile();
		// Package-added intents carry a package data scheme, so they go through deliver rather
		// than sendBroadcast.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.puzzle")));
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.solitaire")));
		await("install posted", () -> server.posts.toString().contains("action=install"));
		// The extra wait gives a late second post time to arrive before the test asserts there is
		// exactly one.
		Thread.sleep(200);
		assertEquals(1, server.posts.size());
		assertTrue(server.posts.get(0).contains("id=com.example.solitaire"));
	}

	@Test
	public void connectivityRefreshesTheConfig() throws Exception {
		idle();
		File changed = File.createTempFile("online_params", ".json");
		String params = new String(Files.readAllBytes(new File("stubs/data/umeng/online_params.json").toPath()), StandardCharsets.UTF_8);
		// A copy of the stub params with interstitial_count changed from 2 to 5 shows whether the
		// config was fetched again.
		Files.write(changed.toPath(), params.replace("\"interstitial_count\": 2", "\"interstitial_count\": 5").getBytes(StandardCharsets.UTF_8));
		System.setProperty("umeng.online.params", changed.getPath());
		try {
			// With EXTRA_NO_CONNECTIVITY set the count must stay at 2, so a lost connection does
			// not refresh. The plain broadcast afterwards does refresh.
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
			idle();
			assertEquals(2, UmengParamUtils.getInterstitialDisplayCount());
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			idle();
			assertEquals(5, UmengParamUtils.getInterstitialDisplayCount());
		} finally {
			System.clearProperty("umeng.online.params");
			changed.delete();
		}
	}

	/**
	 * Robolectric's sendBroadcast leaves out manifest receivers whose filter has a data scheme:
	 * resolve the plugin's receiver from the manifest and call it, as Android does.
	 */
	private void deliver(Intent intent) throws Exception {
		// Only a receiver that the manifest declares for this intent is called, so the manifest's
		// filter is checked as well. The fresh receiver gets the application context.
		for (ResolveInfo info : activity.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			if (info.activityInfo.name.equals(AdPluginReceiver.class.getName())) {
				new AdPluginReceiver().onReceive(activity.getApplicationContext(), intent);
				return;
			}
		}
		throw new AssertionError("AdPluginReceiver not declared for " + intent);
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent carries the action, or fails the test.
	 * After a rescheduling the same lookup finds the new alarm.
	 */
	private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm for " + action);
	}

	private List<Notification> notifications() {
		// Lists every notification posted through the activity's NotificationManager, including
		// ones already shown to earlier asserts.
		return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
	}
}
