/*
 * A single test drives the launch. open builds and sets up an activity from an intent and prints
 * it. The loop polls the application for the next started activity and opens that in turn. print
 * walks the view tree through collect. The last screen opened is printed again at the end, so the
 * final output line shows where the app settled.
 */
package com.weldevel.heiwado;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: `mvn -q -B test -Dtest=StartApp`. Starts the replacement servers, then the manifest's launcher
 * activity through the real GlobalApplication in Robolectric, lets the main looper and the network
 * answers run for a while, and prints each screen that opens with the texts of its visible views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestServers.startMall();
		TestServers.startXmpp();
		TestApp.wifi(); // the device's network, named as a phone's is, so that the user traces are sent
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = open(launch);
		// The seconds system property sets the run length, 20 by default. Each pass idles the
		// looper for 500 ms of app time, so two passes make one app second: 20 gives 40 passes and
		// about 10 s of wall time.
		for (int i = 0; i < Integer.getInteger("seconds", 20) * 2; i++) {
			// The real sleep lets server replies arrive on other threads before the looper runs
			// what they posted.
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Intent next = shadowOf(app).getNextStartedActivity();
			// Intents with no component are skipped, because open needs a class name.
			if (next != null && next.getComponent() != null) {
				screen = open(next);
			}
		}
		print(screen);
	}

	static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		print(activity);
		return activity;
	}

	static void print(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("SCREEN " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "") + ": " + texts);
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
