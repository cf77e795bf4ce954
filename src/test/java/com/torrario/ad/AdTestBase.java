package com.torrario.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torrario.ad.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import stubs.server.FileServer;

/**
 * Starts the op server stand-in on stubs/data/op (its port is the online params' op.port) and the
 * game's activity with a fresh AdPlugin on it, as the game does (the network SDKs answer once the
 * main looper runs). The plugin's static adapter maps and quit container are emptied first, as in a
 * new process.
 */
public abstract class AdTestBase {
	protected FileServer server;
	protected ActivityController<Activity> controller;
	protected Activity activity;
	protected AdPlugin plugin;

	@Before
	public void startPlugin() throws Exception {
		server = new FileServer(new File("stubs/data/op"), 0);
		System.setProperty("op.port", String.valueOf(server.getPort()));
		AdInst.sInterstitialMap.clear();
		AdInst.sAdInterstitialList.clear();
		AdInst.sVedioMap.clear();
		AdInst.sAdVedioList.clear();
		AdInst.inst().quitContainer = null;
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		plugin = new AdPlugin(activity);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a background download or upload. */
	protected static void await(String what, Condition condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.met(); i++) {
			Thread.sleep(50);
		}
		assertTrue(what, condition.met());
	}

	/** Waits for the op creatives (portrait) to be cached from the op server. */
	protected static void awaitCreatives() throws InterruptedException {
		for (final String name : new String[] {"img_bubbleshooter.png", "img_jigsaw.png"}) {
			await(name, () -> new File(ResourceUtil.sCacheDir, name).exists());
		}
	}

	protected interface Condition {
		boolean met();
	}
}
