/*
 * Drives LoginActivity under Robolectric through phone, failed, QQ and Weibo sign-ins, then checks
 * where the signed-in member ends up: the application object, the preferences, the remembered
 * phone, the started message service and the welcome screen. Each test starts from the screen
 * built in open, fills its fields with the TestApp helpers and clicks a button. Sign-in completes
 * asynchronously, so the test then polls with waitFor until the activity finishes or a toast
 * appears.
 */
package com.weldevel.heiwado.profile;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.register;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.myprofile.LoginActivity;
import com.weldevel.heiwado.activities.myprofile.LoginWelcomeActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;
import com.weldevel.heiwado.vo.Member;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity login;

	/**
	 * Runs before every test: the mall is started first, then setup creates, resumes and shows a
	 * fresh login screen.
	 */
	@Before
	public void open() {
		TestServers.startMall();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void phoneLogin_signsInAndRemembersThePhone() throws Exception {
		// register receives the URL-encoded form (the plus becomes %2B), while the raw secret+1 is
		// typed below; the sign-in must succeed with the raw text.
		String mobile = register(URLEncoder.encode("secret+1", "UTF-8")).getMobile();
		type(login, R.id.login_account, mobile);
		type(login, R.id.login_password, "secret+1");
		login.findViewById(R.id.btnLogin).performClick();
		// Sign-in completes off the click, so the test waits for the activity to finish instead of
		// asserting at once.
		waitFor(() -> login.isFinishing());

		Member member = app().getMember();
		assertEquals(mobile, member.getMobile());
		assertEquals(member.getId(), Preferences.getMemberinfo().getId());
		// The member's string form must never include its secret token.
		assertFalse(member.toString().contains(member.getSecret_token()));
		app().setMember(null); // as after a restart: the member kept in the preferences is signed in
		assertEquals(member.getId(), app().getMember().getId());
		assertEquals(mobile, Preferences.getRememberPhone());
		assertEquals("com.weldevel.heiwado.MSGSERVICE", shadowOf(app()).getNextStartedService().getAction());
		// A second, freshly built login screen must prefill the account field with the remembered
		// phone.
		assertEquals(mobile, text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_account));
	}

	@Test
	public void failedLogin_leavesNobodyLoggedIn() throws Exception {
		// Seven digits fail the phone-format check before any request is made, so the toast is
		// already set when the click returns.
		type(login, R.id.login_account, "1391234");
		type(login, R.id.login_password, "secret1");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_account, register("secret1").getMobile());
		type(login, R.id.login_password, "");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.login_password, "wrong1");
		login.findViewById(R.id.btnLogin).performClick();
		// A wrong password does reach the server, so its error toast arrives later and is polled
		// for.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the rejection nothing is signed in or stored, and the screen stays open.
		assertNull(app().getMember());
		assertNull(Preferences.getMemberinfo());
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqLogin_addsTheQqMemberAndWelcomesIt() throws Exception {
		login.findViewById(R.id.qq_login).performClick();
		waitFor(() -> login.isFinishing());

		// The stored QQ login value is comma-separated with the openid first; the member gets
		// regWay 1, a nickname of qq_ plus the openid's first six characters, and the openid as
		// its mobile.
		String openId = Preferences.getQqLoginJson().split(",")[0];
		Member member = app().getMember();
		assertNotNull(member.getId());
		assertEquals("1", member.getRegWay());
		assertEquals("qq_" + openId.substring(0, 6), member.getNickName());
		assertEquals(openId, member.getMobile());
		Intent welcome = shadowOf(login).getNextStartedActivity();
		assertEquals(LoginWelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		assertEquals("qq", welcome.getStringExtra("From"));
	}

	@Test
	public void sinaLogin_addsTheWeiboMember_welcomeOffersFollowAndShare() throws Exception {
		login.findViewById(R.id.sina_login).performClick();
		waitFor(() -> login.isFinishing());

		Member member = app().getMember();
		// Weibo members get regWay 3 and a weibo_ nickname, and the static
		// Constants.sinaAccessToken becomes a valid session.
		assertEquals("3", member.getRegWay());
		assertTrue(member.getNickName().startsWith("weibo_"));
		assertTrue(Constants.sinaAccessToken.isSessionValid());
		Intent welcome = shadowOf(login).getNextStartedActivity();
		assertEquals("sina", welcome.getStringExtra("From"));

		// The welcome intent captured from the login is replayed into a real LoginWelcomeActivity;
		// for sina, both boxes start checked and a non-empty share image is saved under files/img.
		ActivityController<LoginWelcomeActivity> c = Robolectric.buildActivity(LoginWelcomeActivity.class, welcome).setup();
		assertTrue(((CheckBox) c.get().findViewById(R.id.login_flow_chk)).isChecked());
		assertTrue(((CheckBox) c.get().findViewById(R.id.login_share_chk)).isChecked());
		assertTrue(new File(c.get().getFilesDir(), "img/share.jpg").length() > 0);
		c.pause().stop();
	}

	@Test
	public void sinaLogin_leftWhileFetchingTheUser_closesItsDialog() {
		// A separate controller is kept so the screen's lifecycle can be driven down to destroy.
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		c.get().findViewById(R.id.sina_login).performClick();
		idle();
		Dialog fetching = ShadowDialog.getLatestDialog();
		assertTrue(fetching.isShowing());
		// Destroying the screen while the user is still being fetched must dismiss the fetching
		// dialog; a dialog left showing after its activity is gone leaks its window.
		c.pause().stop().destroy();
		assertFalse(fetching.isShowing());
	}
}
