/*
 * Stand-in for the cocos2d-x engine's activity (the engine is not here). onCreate loads the game
 * library named by the activity's meta-data android.app.lib_name. There is no GL thread:
 * runOnGLThread queues the runnable, and runGLQueue (called by the launcher or a test) runs the
 * queue on the caller's thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Cocos2dxActivity extends Activity {
	private final ConcurrentLinkedQueue<Runnable> mGLQueue = new ConcurrentLinkedQueue<Runnable>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			System.loadLibrary(info.metaData.getString("android.app.lib_name"));
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void runOnGLThread(Runnable runnable) {
		mGLQueue.add(runnable);
	}

	/** Runs the queued game-thread runnables, including those they queue; returns how many ran. */
	public int runGLQueue() {
		int count = 0;
		Runnable r;
		while ((r = mGLQueue.poll()) != null) {
			r.run();
			count++;
		}
		return count;
	}
}
