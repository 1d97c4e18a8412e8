/*
 * Exercises the signed-in profile area: the coupon lists and their detail, the membership-card
 * link and its time stamp, the unread-message badge, the navigation tiles and logout. Most tests
 * sign in with TestApp.login, set setMaskPageMore to 1 and then build MyProfileActivity. Clicks
 * are checked through the next intent the Robolectric shadow recorded, and the screens reached are
 * built from that same intent, so they see exactly what the profile passed. Screens that load from
 * the network are awaited with waitFor on the loading dialog or the list size.
 */
package com.weldevel.heiwado.profile;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.started;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.myprofile.InformationActivity;
import com.weldevel.heiwado.activities.myprofile.LoginActivity;
import com.weldevel.heiwado.activities.myprofile.MyAccount;
import com.weldevel.heiwado.activities.myprofile.MyCouponsActivity;
import com.weldevel.heiwado.activities.myprofile.MyCouponsDetailActivity;
import com.weldevel.heiwado.activities.myprofile.MyMembershipCardActivity;
import com.weldevel.heiwado.activities.myprofile.MyProfileActivity;
import com.weldevel.heiwado.activities.myprofile.ProgramSetActivity;
import com.weldevel.heiwado.activities.myprofile.PwdReSetActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.ConversationVo;
import com.weldevel.heiwado.vo.Member;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

	@Test
	public void coupons_noneForAVisitor_twoListsByValidity_aRowOpensItsDetail() throws Exception {
		// A visitor who is not signed in still gets a coupon screen; once its loading dialog
		// closes, the list holds only one row.
		MyCouponsActivity visitor = Robolectric.buildActivity(MyCouponsActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((ListView) visitor.findViewById(R.id.layout_list)).getAdapter().getCount()); // the pull header alone

		login();
		// setMaskPageMore(1) is set before the profile screen is built in every profile test here.
		Preferences.setMaskPageMore(1);
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.iv_mycoupon).performClick();
		MyCouponsActivity coupons = Robolectric.buildActivity(MyCouponsActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView now = (ListView) coupons.findViewById(R.id.layout_list), soon = (ListView) coupons.findViewById(R.id.layout_list2);
		// Position 0 of each adapter is the pull header, so a count of 3 on layout_list2 (coupons
		// becoming valid soon) with the dialog closed means both lists have loaded.
		waitFor(() -> soon.getAdapter().getCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, now.getAdapter().getCount()); // the pull header and two coupons usable today
		// Row 1 of the soon list is its first coupon; soon coupons show the flag icon, while
		// today's coupons hide it.
		View tomorrow = soon.getAdapter().getView(1, null, soon);
		assertEquals("护手霜买一送一券", text(tomorrow, R.id.tv_more_brand_name));
		assertEquals(View.VISIBLE, tomorrow.findViewById(R.id.iv_more_coupons_flag).getVisibility());
		// Switching to the soon tab hides the list of current coupons, but its adapter still
		// yields views for the checks below.
		coupons.findViewById(R.id.tv_coupons_soon).performClick();
		assertEquals(View.GONE, now.getVisibility());

		View today = now.getAdapter().getView(1, null, now);
		assertEquals("青禾美妆", text(today, R.id.tv_more_brand));
		assertEquals(View.GONE, today.findViewById(R.id.iv_more_coupons_flag).getVisibility());
		// Clicking row 1 passes the coupon id to the detail screen, which loads asynchronously and
		// must repeat the brand and validity text shown in the row.
		now.performItemClick(today, 1, now.getAdapter().getItemId(1));
		Intent open = shadowOf(coupons).getNextStartedActivity();
		assertEquals("501", open.getStringExtra(MyCouponsDetailActivity.COUPON_ID));
		MyCouponsDetailActivity detail = Robolectric.buildActivity(MyCouponsDetailActivity.class, open).setup().get();
		waitFor(() -> text(detail, R.id.tv_more_branddetail_name).equals("护肤满300减50券"));
		assertEquals("青禾美妆", text(detail, R.id.tv_more_branddetail));
		assertEquals(text(today, R.id.tv_more_brand_validatetime), text(detail, R.id.tv_more_branddetail_validatetime));
		assertEquals("青禾美妆专柜购护肤品满300元可用，每单限用一张。", text(detail, R.id.tv_more_branddetail_discribe));
	}

	@Test
	public void card_sendsTheTimeOnThe24HourClock() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The offset is 15 minus the current UTC hour, so local time reads 15:xx; at 09:20 UTC,
		// for example, the offset is +6 and local time is 15:20. The offsets range from -8 to +15,
		// all of them valid.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - LocalTime.now(ZoneOffset.UTC).getHour()))); // now 15:xx here
		try {
			login();
			Preferences.setMaskPageMore(1);
			MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
			profile.findViewById(R.id.iv_mycard).performClick();
			MyMembershipCardActivity card = Robolectric.buildActivity(MyMembershipCardActivity.class).setup().get();
			// Both the URL the profile tile passes on and the URL the card's WebView actually
			// loads are checked.
			for (String url : new String[] { shadowOf(profile).getNextStartedActivity().getStringExtra("url"),
					shadowOf((WebView) card.findViewById(R.id.webview)).getLastLoadedUrl() }) {
				// After a yyyy-MM-dd date, the t value must hold %25, then hour 15 or 16, then
				// %3A; 16 covers the hour rolling over since the zone was set, and a 12-hour clock
				// would give 03 instead.
				assertTrue(url, url.matches(".*&t=\\d{4}-\\d\\d-\\d\\d%251[56]%3A.*"));
			}
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void member_badge_tiles_card_logout() throws Exception {
		Member member = login();
		Preferences.setMaskPageMore(1);
		MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		// The signed-in label holds the nickname, two CRLF pairs and the logout text in one
		// TextView.
		assertEquals(member.getNickName() + "\r\n\r\n注销登录！", text(profile, R.id.tv_ad_login));
		// The badge is compared against the count before the insert, since stored conversations
		// may already hold unread messages.
		int before = app().getDb().getTotalUnreadMsgCount();
		ConversationVo unread = new ConversationVo();
		unread.setUserName(member.getId());
		unread.setFriendName("101");
		unread.setUnreadMsgCount(2);
		app().getDb().insertConversationData(unread);
		// This broadcast action makes the profile re-read the unread total; idle lets the receiver
		// run before the badge is read.
		profile.sendBroadcast(new Intent("bbg_msg_broad_cast"));
		idle();
		assertEquals(String.valueOf(before + 2), text(profile, R.id.tv_msg_have));

		profile.findViewById(R.id.top_left_btn).performClick();
		assertEquals(InformationActivity.class.getName(), started(profile));
		profile.findViewById(R.id.top_right_btn).performClick();
		assertEquals(ProgramSetActivity.class.getName(), started(profile));
		profile.findViewById(R.id.iv_myaccount).performClick();
		assertEquals(MyAccount.class.getName(), started(profile));
		profile.findViewById(R.id.iv_mypassword).performClick();
		assertEquals(PwdReSetActivity.class.getName(), started(profile));
		profile.findViewById(R.id.iv_mycard).performClick();
		Intent card = shadowOf(profile).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), card.getComponent().getClassName());
		// The card URL carries the VID, the member's secret token and mobile; everything from &t=
		// on is split off, since the time stamp changes each run.
		assertEquals(SERVER + "wap/MemberCard.html?Vid=" + app().getVID() + "&Access_Token="
				+ member.getSecret_token() + "&UserName=" + member.getMobile(), card.getStringExtra("url").split("&t=")[0]);

		// Confirming logout clears the member and the stored QQ login, resets the label and starts
		// the message service again; afterwards the account tile leads to the login screen.
		profile.findViewById(R.id.tv_ad_login).performClick();
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(app().getMember());
		assertEquals("", Preferences.getQqLoginJson());
		assertEquals("未登录，请登录！", text(profile, R.id.tv_ad_login));
		assertEquals("com.weldevel.heiwado.MSGSERVICE", shadowOf(app()).getNextStartedService().getAction());
		profile.findViewById(R.id.iv_myaccount).performClick();
		assertEquals(LoginActivity.class.getName(), started(profile));
	}
}
