package com.weldevel.heiwado.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.Member;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Members on the replacement mall server, and waiting for the app's answers from it. */
final class Profile {
	static final String ROUTER = "http://127.0.0.1:" + TestServers.MALL_PORT + "/router?charset=UTF-8&AppKey=hwd001&format=xml&vid=t";

	static GlobalApplication app() {
		return (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static String get(String query) throws Exception {
		try (InputStream in = new URL(ROUTER + query).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static String newMobile() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** Registers a phone member with this password on the server; returns its mobile. */
	static String register(String password) throws Exception {
		String mobile = newMobile();
		get("&method=member.add&password=" + password + "&mobile=" + mobile);
		return mobile;
	}

	/** Registers a phone member and signs it in as LoginActivity does. */
	static Member login() throws Exception {
		Member member = new HWDSAXParser().parseMemberResult(get("&method=member.add&password=123456&mobile=" + newMobile()));
		app().setMember(member);
		Preferences.setMemberinfo(member);
		return member;
	}

	/** The dialog's OK, whose listener runs through the main looper. */
	static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}
}
