/*
 * Keeps in a static field the activity that the platform's resume and pause calls last set, so
 * other code can reach the foreground game activity without the platform.
 */
package com.galvolin.engine.manager.impl;

import android.app.Activity;

/**
 * The game activity while it is in the foreground, set by the platform; null while it is paused.
 */
public class ActivityTracker {
	private static Activity activeActivity;

	public static void setActiveActivity(Activity activity) {
		activeActivity = activity;
	}

	public Activity getActiveActivity() {
		return activeActivity;
	}
}
