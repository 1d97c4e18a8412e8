/*
 * Robolectric tests for BrandDetailActivity and BrandStoryActivity, run against local servers.
 * They cover the brand header, following and unfollowing, the coupons tab, the login prompt, the
 * product list's load-more footer, an unreadable reply and dialog cleanup. Each test builds its
 * own activity with a "brandid" extra. Each then polls with waitFor until the asynchronous replies
 * have reached the views. Several tests read private fields through ReflectionHelpers, so renaming
 * those fields in the activity breaks these tests at run time rather than at compile time.
 */
package com.weldevel.heiwado.brand;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.started;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.brand.BrandStoryActivity;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.activities.myprofile.LoginActivity;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.ConsultType;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import com.weldevel.heiwado.widgets.waterFall.XListView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrandDetailActivityTest {

	/**
	 * setup() runs create, start and resume, so the returned activity has already sent its first
	 * requests for the given brand id.
	 */
	private BrandDetailActivity open(String brandId) {
		Intent intent = new Intent().putExtra("brandid", brandId);
		return Robolectric.buildActivity(BrandDetailActivity.class, intent).setup().get();
	}

	@Test
	public void showsBrandHeader_followsAndUnfollows() throws Exception {
		// Logging in before the activity is built means it starts with a member;
		// followWhenLoggedOut relies on skipping this step.
		login();
		// The controller is kept, not only the activity, so the test can later pause and resume it
		// to make the activity check the follow state again.
		ActivityController<BrandDetailActivity> controller = Robolectric.buildActivity(BrandDetailActivity.class,
				new Intent().putExtra("brandid", "104")).setup();
		BrandDetailActivity activity = controller.get();
		// The first opening shows the tip overlay and records it, so the stored counter reads 1.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tip_imgView).getVisibility());
		assertEquals(1, Preferences.getMaskPageBrandDetail());
		// The follow check ("N" means not followed) and the product count arrive in separate
		// replies, so the test waits for both before reading the header.
		waitFor(() -> "N".equals(ReflectionHelpers.getField(activity, "checkFocusResult"))
				&& text(activity, R.id.tv_brand_pro).equals("商品(3)"));
		assertEquals("行者户外", text(activity, R.id.tv_brand_name));
		assertEquals("5F-D02", text(activity, R.id.tv_brand_address));
		assertEquals("0", text(activity, R.id.tv_branddetail_focus));

		// Following raises the count from "0" to "1" once the server answers.
		activity.findViewById(R.id.tv_branddetail_focus).performClick();
		waitFor(() -> text(activity, R.id.tv_branddetail_focus).equals("1"));
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());

		// a return whose follow check fails keeps the followed state, so the tap still unfollows
		String server = app().getAppConfig().getRestfulServer();
		// Binding port 0 picks a free port, and try-with-resources closes it at once, so the URL
		// built from it refuses connections.
		try (ServerSocket closed = new ServerSocket(0)) {
			app().getAppConfig().setRestfulServer("http://127.0.0.1:" + closed.getLocalPort() + "/router?AppKey=");
		}
		// Pausing and resuming sends the follow check again, this time to the closed port.
		controller.pause().resume();
		// Waits until a newer toast has replaced the follow toast, showing that the failed check
		// was handled.
		waitFor(() -> !"关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The working server is restored before the tap, so the unfollow request succeeds and the
		// count drops back to "0".
		app().getAppConfig().setRestfulServer(server);
		activity.findViewById(R.id.tv_branddetail_focus).performClick();
		waitFor(() -> text(activity, R.id.tv_branddetail_focus).equals("0"));
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());

		// The story icon passes the brand id on under the key "id", not "brandid".
		activity.findViewById(R.id.tmdetails_icon).performClick();
		Intent story = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrandStoryActivity.class.getName(), story.getComponent().getClassName());
		assertEquals("104", story.getStringExtra("id"));
		activity.findViewById(R.id.top_right_btn).performClick();
		Intent consult = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsConsultActivity.class.getName(), consult.getComponent().getClassName());
		assertEquals(ConsultType.CONSULT_TYPE_BRAND, consult.getSerializableExtra("consult_type"));
		// The consult screen receives the brand id as the friend name of its first message.
		assertEquals("104", ((ConsultFirstSendVo) consult.getSerializableExtra("consult_vo")).getFriendName());
	}

	@Test
	public void couponsTab_listsTheBrandsCouponsUnderItsOwnCount() throws Exception {
		// The mall server is started before open, because the activity sends its requests during
		// setup.
		TestServers.startMall();
		BrandDetailActivity activity = open("101");
		// The coupon and activity counts come from replies about brand 101, so the test waits for
		// both labels.
		waitFor(() -> text(activity, R.id.tv_brand_coup).equals("优惠(2)") && text(activity, R.id.tv_brand_act).equals("活动(1)"));
		activity.findViewById(R.id.layout_coupons).performClick();
		ListView coupons = (ListView) activity.findViewById(R.id.layout_list2);
		assertEquals(View.VISIBLE, coupons.getVisibility());
		// Builds the row at adapter position 2 straight from the adapter, so no layout or
		// scrolling is needed to reach it.
		View row = coupons.getAdapter().getView(2, null, coupons);
		assertEquals("护手霜买一送一券", text(row, R.id.tv_more_brand_name));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_more_coupons_flag).getVisibility());
	}

	@Test
	public void followWhenLoggedOut_asksToLogIn() throws Exception {
		TestServers.startMall();
		BrandDetailActivity activity = open("101");
		// No login ran in this test, so the follow tap asks for a login instead of sending a
		// request.
		activity.findViewById(R.id.tv_branddetail_focus).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您尚未登录，是否现在登录？", shadowOf(dialog).getMessage().toString());
		clickOk(dialog);
		// started returns the class name of the next activity launched, here the login screen
		// opened by OK.
		assertEquals(LoginActivity.class.getName(), started(activity));
	}

	@Test
	public void refreshAfterTheLastProducts_letsThemLoadMoreAgain() throws Exception {
		TestServers.startMall();
		BrandDetailActivity activity = open("104");
		waitFor(() -> text(activity, R.id.tv_brand_pro).equals("商品(3)"));
		XListView goods = (XListView) activity.findViewById(R.id.layout_waterfall);
		// The load-more row is the parent of the footer's hint text, so the click goes to the
		// parent.
		View more = (View) goods.findViewById(R.id.xlistview_footer_hint_textview).getParent();
		more.performClick();
		// Brand 104 has three products, all on the first page, so asking for more ends the paging
		// and hides the footer.
		assertEquals(View.GONE, more.getVisibility());

		((XListView.IXListViewListener) ReflectionHelpers.getField(goods, "mListViewListener")).onRefresh();
		// Calling the list's own refresh listener reloads the first page, which brings the footer
		// back.
		waitFor(() -> more.getVisibility() == View.VISIBLE);
	}

	@Test
	public void unreadableBrandReply_isLeftOut() throws Exception {
		TestServers.startMall();
		BrandDetailActivity activity = open("101");
		// The activity's private reply listener is fed directly, so no network is involved.
		NetTools.OnRequestResult result = ReflectionHelpers.getField(activity, "onRequestResult");
		// A truncated XML body under request code 1 must be dropped, leaving the brand field null
		// and throwing nothing.
		result.onSuccess(1, "<Response><TM><Name>青禾");
		assertNull(ReflectionHelpers.getField(activity, "brand"));
	}

	@Test
	public void storyLeftWhileItLoads_takesItsDialogAlong() throws Exception {
		try (ServerSocket silent = new ServerSocket(0)) { // takes the request and never answers
			app().getAppConfig().setRestfulServer("http://127.0.0.1:" + silent.getLocalPort() + "/router?AppKey=");
			ActivityController<BrandStoryActivity> story = Robolectric.buildActivity(BrandStoryActivity.class,
					new Intent().putExtra("id", "101")).setup();
			// The loading dialog is shown while the request hangs on the silent socket.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			// Destroying the activity during the pending request must dismiss the dialog along
			// with it.
			story.pause().stop().destroy();
			assertFalse(dialog.isShowing());
		}
	}
}
