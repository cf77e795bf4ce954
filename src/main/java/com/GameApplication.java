/*
 * Installs MultiDex right after the base context is attached, since installation needs that
 * context, so that classes in secondary dex files can load.
 */
package com;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.torrario.sdk.BaseApplication;

public class GameApplication extends BaseApplication{

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

}
