package com.weldevel.heiwado.messages;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.Member;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Members and messages on the replacement mall server, the app's tables, and waiting for answers. */
final class Msgs {
	static final String SERVER = "http://127.0.0.1:" + TestServers.MALL_PORT;

	static GlobalApplication app() {
		return (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (its clock too, for delayed messages) until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL(SERVER + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A new phone member on the server. */
	static Member register() throws Exception {
		TestServers.startMall();
		String mobile = "138" + String.format("%08d", System.nanoTime() % 100000000L);
		return new HWDSAXParser().parseMemberResult(get("/router?charset=UTF-8&AppKey=hwd001&format=xml&vid=t"
				+ "&method=member.add&password=123456&mobile=" + mobile));
	}

	/** A new member, signed in as LoginActivity does. */
	static Member login() throws Exception {
		Member member = register();
		app().setMember(member);
		Preferences.setMemberinfo(member);
		return member;
	}

	/** A chat message from a member to to, as the app sends it (chat.msg.add, Body URL-encoded). */
	static void send(Member from, String to, String body) throws Exception {
		get("/router?charset=UTF-8&AppKey=hwd001&format=xml&vid=t&method=chat.msg.add&mobile=" + from.getMobile()
				+ "&Access_Token=" + from.getSecret_token() + "&To=" + to + "&Body="
				+ URLEncoder.encode(URLEncoder.encode(body, "UTF-8"), "UTF-8"));
	}

	/** The messages the server holds, not yet received, for that member id (or brand id). */
	static String held(String aliases) throws Exception {
		return get("/Msg.get/?Vid=x&Aliases=" + aliases);
	}

	static boolean holds(String aliases, String text) {
		try {
			return held(aliases).contains(text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static int count(String sql, String... args) {
		Cursor cs = app().getDb().queryData(sql, args);
		int n = cs.getCount();
		cs.close();
		return n;
	}
}
