/*
 * Robolectric test of PluginActivity showing an op interstitial from start to finish. The plugin
 * is set to pick an op creative, and the intent it starts builds the activity. The test then
 * checks the cached image, the stored show and click counts, the stat posts to the local server
 * and the close control. awaitStat polls the server's recorded posts while holding the list's
 * lock.
 */
package com.torrario.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.torrario.ad.AdTestBase;
import com.torrario.ad.Constants;
import com.torrario.ad.util.ResourceUtil;
import com.torrario.ad.util.UmengParamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest extends AdTestBase {

	@Test
	public void opInterstitialIsShownCountedClickedAndClosed() throws Exception {
		idle();
		awaitCreatives();
		UmengParamUtils.sOnlineWeight.interstitial.op = 1;
		UmengParamUtils.sOnlineWeight.interstitial.ad = 0;
		// Two calls are needed because the interstitial shows on the second call for a page.
		plugin.showInterstitial("op_screen");
		plugin.showInterstitial("op_screen");
		Intent started = shadowOf(activity).getNextStartedActivity();
		final String id = started.getStringExtra(Constants.VIEW_CONTENT);
		PluginActivity screen = Robolectric.buildActivity(PluginActivity.class, started).setup().get();

		// the creative comes from the cache (a missing file would give no 320 x 480 image)
		BitmapDrawable image = (BitmapDrawable) screen.mInterstitialView.mInterstitialImage.getDrawable();
		assertEquals(320, image.getBitmap().getWidth());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
		// The show count is stored under the encoded key and not under the plain id + "_s". The
		// click count below uses the plain id + "_c" key.
		assertEquals(1, prefs.getInt(ResourceUtil.enodeText(id + "_s"), 0));
		assertFalse(prefs.contains(id + "_s"));
		awaitStat("show", id);

		screen.mInterstitialView.mInterstitialImage.performClick();
		assertEquals("market://details?id=" + id, shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals(1, prefs.getInt(id + "_c", 0));
		// The click time is stored by package id, which is what the receiver's install check later
		// reads.
		assertTrue(screen.getSharedPreferences(Constants.PREFER_INTERSTIAL_CLICK, Context.MODE_PRIVATE).contains(id));
		awaitStat("click", id);

		ViewGroup view = (ViewGroup) screen.mInterstitialView.getDisplayedView();
		// The last child of the displayed view is the close control, and tapping it finishes the
		// activity.
		view.getChildAt(view.getChildCount() - 1).performClick();
		assertTrue(screen.isFinishing());
	}

	private void awaitStat(final String action, final String id) throws InterruptedException {
		await(action + " posted", () -> {
			// The posts are iterated under the list's lock so they are never read while being
			// appended to.
			synchronized (server.posts) {
				for (String post : server.posts) {
					if (post.startsWith("/stat?") && post.contains("action=" + action) && post.contains("id=" + id)) {
						return true;
					}
				}
			}
			return false;
		});
	}
}
