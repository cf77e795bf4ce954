package com.torrario.sdk;

import android.app.Application;

/**
 * The SDK's application: sets up its app-wide state.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
