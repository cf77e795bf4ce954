package com.torrario.sdk;

import static org.junit.Assert.assertEquals;

import com.torrario.sdk.ads.model.AdBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKAgentTest {
	@Test
	public void showStatusDrivesTheAdListener() {
		final List<String> calls = new ArrayList<String>();
		SDKAgent.setAdListener(new AdListener() {
			public void onRewarded(AdBase ad) { calls.add("rewarded " + ad.type); }
			public void onAdNoFound(AdBase ad) { calls.add("noFound " + ad.type); }
			public void onAdLoadSucceeded(AdBase ad) { calls.add("loaded " + ad.type); }
			public void onAdError(AdBase ad, String s, Exception e) { calls.add("error " + ad.type); }
			public void onAdClosed(AdBase ad) { calls.add("closed " + ad.type); }
			public void onAdClicked(AdBase ad) { calls.add("clicked " + ad.type); }
		});
		SDKAgent.showListener("video").onShowFinish(1);
		SDKAgent.showListener("gift").onShowFinish(2);
		SDKAgent.showListener("video").onShowFinish(0);
		assertEquals("[rewarded video, closed video, closed gift, noFound video]", calls.toString());
	}
}
