/*
 * Robolectric test that checks the outcomes of video shows reach the host's AdListener in order. A
 * recording listener turns each callback into a "kind type" string. SDKAgent is started on a live
 * Robolectric activity, and the main looper is drained between steps so that posted callbacks run
 * before the list is checked. Unity's static listener is read by reflection so the test can feed
 * it a finish state directly.
 */
package com.torrario.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torrario.ad.util.UmengParamUtils;
import com.torrario.sdk.ads.model.AdBase;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKAgentTest {
	@Test
	public void showStatusDrivesTheAdListener() throws Exception {
		// Each callback appends one entry, so the list's toString shows both which callbacks fired
		// and their order, for example "[closed video]".
		final List<String> calls = new ArrayList<String>();
		SDKAgent.setAdListener(new AdListener() {
			public void onRewarded(AdBase ad) { calls.add("rewarded " + ad.type); }
			public void onAdNoFound(AdBase ad) { calls.add("noFound " + ad.type); }
			public void onAdLoadSucceeded(AdBase ad) { calls.add("loaded " + ad.type); }
			public void onAdError(AdBase ad, String s, Exception e) { calls.add("error " + ad.type); }
			public void onAdClosed(AdBase ad) { calls.add("closed " + ad.type); }
			public void onAdClicked(AdBase ad) { calls.add("clicked " + ad.type); }
		});
		SDKAgent.onCreate(Robolectric.buildActivity(Activity.class).setup().get());
		// Runs the work posted to the main looper during onCreate, so the SDK has finished
		// starting before the first show.
		idle();
		// Unity, first in the video weights, plays the video; a skipped view, as Unity reports it
		SDKAgent.showVideo("main");
		unityListener().onUnityAdsFinish("video", UnityAds.FinishState.SKIPPED);
		assertEquals("[closed video]", calls.toString());
		calls.clear();
		// the stand-in's own answer to that show: completed; then nothing to show with video off
		idle();
		// With this app-info flag at 0, the second showVideo is expected to find no video and
		// report only noFound.
		UmengParamUtils.sAppInfoNew.vedio_on = 0;
		SDKAgent.showVideo("main");
		idle();
		assertEquals("[rewarded video, closed video, noFound video]", calls.toString());
	}

	static void idle() {
		// With Robolectric's paused main looper, callbacks the SDK posts run only when this drains
		// the queue.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static IUnityAdsListener unityListener() throws Exception {
		// "listener" is a private static field of UnityAds, so get(null) reads it without an
		// instance; a renamed field makes this throw NoSuchFieldException.
		Field listener = UnityAds.class.getDeclaredField("listener");
		listener.setAccessible(true);
		return (IUnityAdsListener) listener.get(null);
	}
}
