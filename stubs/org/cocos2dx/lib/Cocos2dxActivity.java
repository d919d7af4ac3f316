/*
 * Stand-in for the Cocos2d-x engine's activity: no GL surface and no native engine. The "GL
 * thread" is the main looper, so a runnable given to runOnGLThread is queued there, never run
 * inline.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
	private final Handler glThreadHandler = new Handler(Looper.getMainLooper());

	public void runOnGLThread(Runnable runnable) {
		glThreadHandler.post(runnable);
	}

	public void resumeGame() {
	}
}
