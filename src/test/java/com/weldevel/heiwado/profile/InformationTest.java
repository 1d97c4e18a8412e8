/*
 * Visits the "more" information screens and the screens they open. Covered are the row-to-screen
 * mapping, the welcome pager, switching to the test environment, the about page's map and phone
 * links, feedback validation, and saving and sharing the card. Most checks read the next started
 * Intent or the latest toast or dialog from Robolectric's shadows. Feedback runs against the mall
 * server; the environment switch reloads the app config's interface address.
 */
package com.weldevel.heiwado.profile;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.newMobile;
import static com.weldevel.heiwado.TestApp.started;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.myprofile.AboutUsActivity;
import com.weldevel.heiwado.activities.myprofile.CopyRightActivity;
import com.weldevel.heiwado.activities.myprofile.FeedBackActivity;
import com.weldevel.heiwado.activities.myprofile.InformationActivity;
import com.weldevel.heiwado.activities.myprofile.MaxCardActivity;
import com.weldevel.heiwado.activities.myprofile.MyCouponsActivity;
import com.weldevel.heiwado.activities.myprofile.SetEnvironmentActivity;
import com.weldevel.heiwado.activities.myprofile.ShowInMapActivity;
import com.weldevel.heiwado.activities.myprofile.SupportActivity;
import com.weldevel.heiwado.activities.myprofile.WebViewActivity;
import com.weldevel.heiwado.activities.myprofile.WelcomeActivity;
import com.weldevel.heiwado.common.GoSharesDialog;
import com.weldevel.heiwado.data.Preferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Test
	public void information_opensItsScreens_supportAndWelcome() {
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
		assertEquals("v3.0.0", text(info, R.id.tv_version));
		// The environment row is hidden, but performClick still reaches its listener below.
		assertEquals(View.GONE, info.findViewById(R.id.more_env_layout).getVisibility());
		int[] rows = { R.id.more_copyrightinfo_layout, R.id.more_support_layout, R.id.more_sina_layout,
				R.id.more_card_layout, R.id.more_env_layout, R.id.more_welcome_layout, R.id.more_about_layout };
		Class<?>[] screens = { CopyRightActivity.class, SupportActivity.class, WebViewActivity.class,
				MaxCardActivity.class, SetEnvironmentActivity.class, WelcomeActivity.class, AboutUsActivity.class };
		// rows and screens are parallel arrays: a tap on rows[i] must start screens[i].
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), started(info));
		}
		assertEquals("技术支持", text(Robolectric.buildActivity(SupportActivity.class).setup().get(), R.id.top_center_title));

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps straight to the last of the 5 pages without animation, so no scroll has to settle.
		pager.setCurrentItem(4, false);
		// A tap on the pager's first child after the jump must finish the welcome screen.
		pager.getChildAt(0).performClick();
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void environmentSwitch_reloadsTheConfigAndIsKept() {
		SetEnvironmentActivity env = Robolectric.buildActivity(SetEnvironmentActivity.class).setup().get();
		env.findViewById(R.id.environment_test_layout).performClick();
		assertEquals("Test", Preferences.getEnv());
		assertTrue(((CheckBox) env.findViewById(R.id.check_test)).isChecked());
		// The switch reloads the app config immediately, pointing the interface address at the
		// local server on port 18080 with the charset and AppKey parameters.
		assertEquals("http://127.0.0.1:18080/router?charset=UTF-8&AppKey=hwd001", app().getAppConfig().getInterFaceAddress());
	}

	@Test
	public void aboutUs_showsAStoreOnTheMapAndCallsIt() {
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		about.findViewById(R.id.ivMap_zhuzhou).performClick();
		Intent map = shadowOf(about).getNextStartedActivity();
		assertEquals(ShowInMapActivity.class.getName(), map.getComponent().getClassName());
		ShowInMapActivity shown = Robolectric.buildActivity(ShowInMapActivity.class, map).setup().get();
		// The map screen loads a maps query built from the coordinates it was given.
		assertEquals("http://maps.google.com/?q=27.834024,113.154065",
				shadowOf((WebView) shown.findViewById(R.id.webview)).getLastLoadedUrl());
		// Launched with no location extras, the map screen reports the location as invalid in a
		// toast.
		Robolectric.buildActivity(ShowInMapActivity.class).setup();
		assertEquals("无效的位置信息。", ShadowToast.getTextOfLatestToast());

		about.findViewById(R.id.ivTelephone_wuyi).performClick();
		// The phone link asks for confirmation first. Only OK starts the ACTION_CALL with the tel:
		// URI.
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-00000001", call.getDataString());
	}

	@Test
	public void feedback_checksThePhoneThenSends() throws Exception {
		TestServers.startMall();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// An empty submit is rejected before any phone check.
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入反馈内容。", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.etFeedback, "停车场指示不清楚");
		// The counter shows the typed length against a limit of 200: the text is 8 characters,
		// giving "8/200".
		assertEquals("8/200", text(feedback, R.id.tvFeedbackLength));
		// Seven digits are too short to pass as a mobile number, so the submit is rejected.
		type(feedback, R.id.etContactPhone, "1391234");
		feedback.findViewById(R.id.btnSubmit).performClick();
		assertEquals("您输入的手机号码有误，请重新输入。", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.etContactPhone, newMobile());
		feedback.findViewById(R.id.btnSubmit).performClick();
		waitFor(() -> "提交成功，感谢您的支持。".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void maxCard_savesTheCardAndShares_couponsSwitchTabs() throws Exception {
		// The DCIM folder is created on external storage before the save is tapped, so the save
		// does not depend on it already existing.
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		MaxCardActivity card = Robolectric.buildActivity(MaxCardActivity.class).setup().get();
		card.findViewById(R.id.iv_more_saveimg).performClick();
		// String.valueOf turns a missing toast into "null", so polling before any toast appears
		// does not throw.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片保存成功！"));
		card.findViewById(R.id.iv_more_shareimg).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GoSharesDialog);

		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		// The "soon" tab hides the first list and shows the second.
		coupons.findViewById(R.id.tv_coupons_soon).performClick();
		assertEquals(View.GONE, coupons.findViewById(R.id.layout_list).getVisibility());
		assertEquals(View.VISIBLE, coupons.findViewById(R.id.layout_list2).getVisibility());
	}
}
