package com.weldevel.heiwado.brand;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.vo.Member;

import java.io.InputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.RuntimeEnvironment;

/** Waiting for the app's network answers, and a signed-in member, against the replacement mall server. */
final class Mall {
	static final String SERVER = "http://127.0.0.1:" + TestServers.MALL_PORT + "/";

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL(SERVER + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Registers a new member on the server and signs it in, as LoginActivity would. */
	static Member login() throws Exception {
		String mobile = "139" + (100000000 + System.nanoTime() % 100000000L);
		String xml = get("router?charset=UTF-8&AppKey=hwd001&format=xml&method=member.add&password=123456&vid=t&mobile=" + mobile);
		Member member = new Member();
		member.setId(tag(xml, "id"));
		member.setMobile(mobile);
		member.setSecret_token(tag(xml, "secret_token"));
		((GlobalApplication) RuntimeEnvironment.getApplication()).setMember(member);
		return member;
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		assertTrue(xml, m.find());
		return m.group(1);
	}
}
