/*
 * Process-wide registry of open activities behind a lazily created singleton. Activities add and
 * remove themselves; exit finishes them all and empties the list. The list is a plain LinkedList
 * with no locking of its own.
 */
package com.weldevel.heiwado.common;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;

/**
 * Keeps the open activities so that the app can close them all at once.
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	/**
	 * synchronized so that two threads asking at once cannot each create an instance.
	 */
	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** Finishes every registered activity. */
	public void exit() {
		// Iterates a copy, so removeActivity calls made while activities finish cannot disturb the
		// loop.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
