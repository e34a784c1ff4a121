package com.lorrefen.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's activities so that they can all be closed at once.
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
