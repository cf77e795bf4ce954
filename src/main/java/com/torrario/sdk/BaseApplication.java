/*
 * Keeps app-wide state for the SDK's task code: the application context goes into CacheStore, and
 * the most recently created or resumed activity goes into CurrentActivity, which is cleared when
 * that activity is destroyed.
 */
package com.torrario.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.task.CacheStore;
import app.task.CurrentActivity;

/**
 * The SDK's application: sets up its app-wide state.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// TaskShowMsg uses this context when it is given no activity.
		CacheStore.appContext = getApplicationContext();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				CurrentActivity.activity = CurrentActivity.current = activity;
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Both fields are set together, so an older activity that resumes after a newer
				// one closes becomes current again.
				CurrentActivity.activity = CurrentActivity.current = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Only the current activity clears them, so destroying an activity that is no
				// longer current does not drop the newer one.
				if (CurrentActivity.current == activity) {
					CurrentActivity.activity = CurrentActivity.current = null;
				}
			}
		});
	}
}
