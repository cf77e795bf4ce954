/*
 * Stand-in for the YouAppi SDK (com.youappi.ai.sdk.ads): the rewarded video. Once YouAPPi.init has
 * run it reports itself initialised and available; show plays it through: video start and end, the
 * reward, then the end card shown and closed, and it stays available. Callbacks are posted on the
 * main looper, as the SDK calls back later.
 */
package com.youappi.ai.sdk.ads;

import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd {
	private RewardedVideoAdListener listener;
	private boolean available;

	/** Made by YouAPPi.init, which loads it. */
	public RewardedVideoAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				available = true;
				if (listener != null) {
					listener.onInitSuccess();
					listener.onAvailabilityChanged(true);
				}
			}
		});
	}

	public void setRewardedListener(RewardedVideoAdListener rewardedListener) {
		listener = rewardedListener;
	}

	public boolean isAvailable() {
		return available;
	}

	public void show() {
		if (!available)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				listener.onVideoStart();
				listener.onVideoEnd();
				listener.onRewarded();
				listener.onCardShow();
				listener.onCardClose();
			}
		});
	}

	public interface RewardedVideoAdListener {
		void onInitSuccess();

		void onLoadFailed(Exception e);

		void onPreloadFailed(Exception e);

		void onVideoStart();

		void onVideoEnd();

		void onVideoSkipped(int position);

		void onRewarded();

		void onCardShow();

		void onCardClose();

		void onCardClick();

		void onAvailabilityChanged(boolean available);
	}
}
