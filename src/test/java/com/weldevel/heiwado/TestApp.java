/*
 * Static helpers shared by the Robolectric tests. They cover time control over the main looper
 * (idle, waitFor, run), HTTP calls to the mall server on TestServers' loopback port, members
 * registered and signed in through the app's own parser and preferences, database row counts, view
 * helpers, and device tweaks for the network and for tab hosting. run and waitFor pair a real
 * sleep with a jump of the looper's clock, so replies from network threads are posted before the
 * looper runs them.
 */
package com.weldevel.heiwado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.Member;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the app, its main looper while the network answers, the replacement mall server and its members. */
public final class TestApp {
	/**
	 * Built from TestServers.MALL_PORT, so the URL follows the port the server is started on.
	 */
	public static final String SERVER = "http://127.0.0.1:" + TestServers.MALL_PORT + "/";
	public static final String ROUTER = "router?charset=UTF-8&AppKey=hwd001&format=xml&vid=t";
	/**
	 * The last value newMobile used, kept so that two calls in the same millisecond still differ.
	 */
	private static long lastMobile;

	public static GlobalApplication app() {
		return (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	public static void idle() {
		// Runs only what is due now on the main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock too (for delayed messages), until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 25 ms real time and 100 ms of looper time, which is about 10 s of
		// wall time and 40 s of app time before the timeout assert.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Runs the main looper for the given seconds of app time while the network answers. */
	public static void run(double seconds) throws InterruptedException {
		// Four rounds per app second, each 100 ms of real sleep and 250 ms of looper time, so
		// run(2) makes 8 rounds. A fraction rounds up: run(1.5) loops while i < 6.0, giving 6
		// rounds, and run(0.1) still makes one.
		for (int i = 0; i < seconds * 4; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
	}

	/** A GET to the mall server, path from its root. */
	public static String get(String path) throws Exception {
		// Starting the server here lets a test call get without a setUp; the call returns at once
		// when the port already answers.
		TestServers.startMall();
		try (InputStream in = new URL(SERVER + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A router call: "&method=...&...". */
	public static String call(String query) throws Exception {
		return get(ROUTER + query);
	}

	/** A phone number no member has yet: the server keeps its members for the whole run, which many JVMs may share. */
	public static synchronized String newMobile() {
		// The clock is the floor so numbers stay new across JVMs, and the +1 keeps them rising
		// within one JVM. The last eight digits go after "139": 1700000012345 % 10^8 = 12345 gives
		// 13900012345.
		lastMobile = Math.max(lastMobile + 1, System.currentTimeMillis());
		return "139" + String.format("%08d", lastMobile % 100000000L);
	}

	/** A new phone member with this password on the server. */
	public static Member register(String password) throws Exception {
		return new HWDSAXParser().parseMemberResult(call("&method=member.add&password=" + password + "&mobile=" + newMobile()));
	}

	/** A new member, signed in as LoginActivity does. */
	public static Member login() throws Exception {
		Member member = register("123456");
		app().setMember(member);
		Preferences.setMemberinfo(member);
		return member;
	}

	/** How many rows the query gives on the app's database. */
	public static int count(String sql, String... args) {
		Cursor c = app().getDb().queryData(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The class of the next activity a started, or null. */
	public static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// Reading the next started activity also removes it from the shadow's queue, so a second
		// call reports the one after it.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The dialog's OK, whose listener runs through the main looper. */
	public static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Takes a picture on UpdateUserPhoto: its portrait, 拍照, and the camera's answer. */
	public static void takePhoto(Activity photo) {
		photo.findViewById(R.id.update_portrait).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera's answer carries a 40 by 40 bitmap in the "data" extra, where an image
		// capture with no output file puts its thumbnail.
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
	}

	/** Gives the device a connected Wi-Fi network with its type name, which Robolectric's default networks lack and UserTrace's ct needs. */
	public static void wifi() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/**
	 * Lets LocalActivityManager (MainActivity's and MyFocusActivity's tabs) host activities under Robolectric
	 * (SDK 35): its launch path asks the system context's package manager about SDK sandbox activities, which
	 * Robolectric does not serve, so that flag is turned off; and ShadowActivity.getParent() answers only what
	 * setParent gave it, so each activity gets the parent Activity.attach set.
	 */
	public static void hostTabs() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake wraps the real flag values and changes only this one flag; putting it in the
		// static field makes later flag reads go through it.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		app().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityPreCreated(Activity a, Bundle state) {
				// mParent is the field Activity.attach fills, so the shadow's parent matches the
				// real one before onCreate runs.
				shadowOf(a).setParent((Activity) ReflectionHelpers.getField(a, "mParent"));
			}

			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
	}
}
