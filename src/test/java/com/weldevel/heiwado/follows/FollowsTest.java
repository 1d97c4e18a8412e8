/*
 * Tests the four follow tabs of MyFocusActivity and the browsing history. Before each test a
 * member logs in, store 10 is chosen, and eleven follows are added through direct server calls.
 * openHub opens the hub from the profile screen, keeps its controller for pause and resume, and
 * waits until all four tab counts have loaded. Each tab is a child activity found by its id
 * through child. The edit button switches the open tab into edit mode. An unfollow is confirmed in
 * a dialog, and the tab's count label then drops by one.
 */
package com.weldevel.heiwado.follows;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.call;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.count;
import static com.weldevel.heiwado.TestApp.hostTabs;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.myprofile.BrowsingHistory;
import com.weldevel.heiwado.activities.myprofile.MyFocusActivity;
import com.weldevel.heiwado.activities.myprofile.MyProfileActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.Member;
import com.weldevel.heiwado.widgets.MyListView;
import com.weldevel.heiwado.widgets.waterFall.XListView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * My follows (the four tabs of MyFocusActivity) and the browsing history, logged in as a member
 * registered on the replacement mall server, who follows activities 401, 402, 405, products 201,
 * 202, 203, market products 301, 302 and brands 101, 102, 103 there (all in store 10).
 */
@RunWith(RobolectricTestRunner.class)
public class FollowsTest {
	/**
	 * Mobile and access token appended to every direct server call, so those calls act for the
	 * logged-in member.
	 */
	private String auth;
	/**
	 * Set by openHub, so a test can pause and resume the hub to make it reload.
	 */
	private ActivityController<MyFocusActivity> hubController;

	@Before
	public void logIn() throws Exception {
		hostTabs();
		Member member = login();
		Preferences.setCurrentStore("10");
		// The existing comment holds; the flag keeps the first-visit tip from covering the profile
		// tab.
		Preferences.setMaskPageMore(1); // the profile tab's first-visit tip was seen
		auth = "&mobile=" + member.getMobile() + "&Access_Token=" + member.getSecret_token();
		for (String f : new String[] { "activity.follow.add&ActivityID=401", "activity.follow.add&ActivityID=402",
				"activity.follow.add&ActivityID=405", "product.follow.add&productID=201", "product.follow.add&productID=202",
				"product.follow.add&productID=203", "mk.product.follow.add&productID=301",
				"mk.product.follow.add&productID=302", "tm.follow.add&TMID=101", "tm.follow.add&TMID=102",
				"tm.follow.add&TMID=103" }) {
			// Each entry is a method name with its parameter, sent together with the member's
			// credentials.
			call("&method=" + f + auth);
		}
	}

	@Test
	public void hubShowsTheCountsAndKeepsTheEditButtonWithTheTab() throws Exception {
		MyFocusActivity hub = openHub();
		TextView edit = (TextView) hub.findViewById(R.id.top_rightbutton);
		edit.performClick();
		// Edit mode shows the cancel label on the button.
		assertEquals("取消", edit.getText().toString());
		hub.findViewById(R.id.product_myfocus_tv).performClick();
		// The product tab is not in edit mode, so the button shows the edit label again.
		assertEquals("编辑", edit.getText().toString());
		hub.findViewById(R.id.act_myfocus_tv).performClick();
		idle();
		// the activity tab is still in edit mode, so its unfollow buttons show
		assertEquals("取消", edit.getText().toString());
		assertEquals(View.VISIBLE, child(hub, "Focus_ACT").findViewById(R.id.flow_item_Button).getVisibility());
	}

	@Test
	public void activityTabOpensAnActivityAndUnfollowUpdatesTheCount() throws Exception {
		MyFocusActivity hub = openHub();
		final Activity tab = child(hub, "Focus_ACT");
		ListView list = (ListView) tab.findViewById(R.id.latestactivity_list);
		// Item positions count headers, so the first data row sits at the header count; it is
		// activity 401, the first one followed.
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, list.getItemIdAtPosition(first));
		String url = nextUrl();
		assertTrue(url, url.endsWith("wap/MovementDetail.html?id=401"));

		hub.findViewById(R.id.top_rightbutton).performClick();
		idle();
		// getChildAt indexes only the visible children, so the first visible position is
		// subtracted from the item position.
		list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.flow_item_Button).performClick();
		confirm();
		// The count label drops from 3 to 2 once the unfollow succeeds.
		waitFor(label(hub, R.id.act_myfocus_tv, "活动(2)"));
		// Asks the server directly to confirm that 401 is no longer followed.
		assertFalse(call("&method=member.info.activitiesFollow.get&StoreID=10&pageIndex=0&pageSize=7" + auth).contains("<ID>401</ID>"));
	}

	@Test
	public void productTabsOpenAProductPageEndAtTheTotalAndUnfollow() throws Exception {
		MyFocusActivity hub = openHub();
		// Products are recorded with history category "0" and market products with "1"; their
		// counts drop from 3 to 2 and from 2 to 1.
		checkProductTab(hub, R.id.product_myfocus_tv, "Focus_product", "wap/ProductDetail.html?id=", "0", "商品(2)");
		checkProductTab(hub, R.id.super_myfocus_tv, "Focus_super", "wap/MkProductDetail.html?id=", "1", "超市(1)");
	}

	private void checkProductTab(MyFocusActivity hub, int tabId, String id, String page, String category,
			String countAfter) throws Exception {
		hub.findViewById(tabId).performClick();
		final XListView list = (XListView) child(hub, id).findViewById(R.id.listView);
		// The list fills asynchronously, so the tab waits for items before tapping.
		waitFor(() -> list.getAdapter().getCount() > 0);
		// a tap opens the product page and records it in the browsing history
		View pic = list.findViewById(R.id.news_pic);
		((View) pic.getParent().getParent()).performClick();
		String url = nextUrl();
		assertTrue(url, url.contains(page));
		// The product id is whatever follows "?id=" (four characters) in the opened URL.
		String proId = url.substring(url.indexOf("?id=") + 4);
		// Exactly one history row must exist for that product and category, so one tap records one
		// visit.
		assertEquals(1, count("select * from tblBrowseHistory where pro_id=? and category=?", proId, category));

		// every followed product came on the first page, so asking for more ends the paging
		View footer = list.findViewById(R.id.xlistview_footer_hint_textview);
		((View) footer.getParent()).performClick();
		// idle lets the load-more request finish and its toast appear.
		idle();
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, ((View) footer.getParent()).getVisibility());

		hub.findViewById(R.id.top_rightbutton).performClick();
		idle();
		// Unfollows the first row's product while the tab is in edit mode.
		list.findViewById(R.id.flow_item_Button).performClick();
		confirm();
		// The label drop shows the list was reloaded after the unfollow.
		waitFor(label(hub, tabId, countAfter));
		// the reload lets the list ask for more again
		assertEquals(View.VISIBLE, ((View) footer.getParent()).getVisibility());
	}

	@Test
	public void brandTabOpensABrandAndUnfollows() throws Exception {
		MyFocusActivity hub = openHub();
		hub.findViewById(R.id.brand_myfocus_tv).performClick();
		Activity tab = child(hub, "Focus_brand");
		// The hub's count loads apart from the tab's grid, so the test waits for the count and
		// then for the logos.
		waitFor(label(hub, R.id.brand_myfocus_tv, "品牌(3)"));
		waitFor(() -> tab.findViewById(R.id.iv_brand_logo_1) != null);
		// The first logo is brand 101, the first brand followed.
		tab.findViewById(R.id.iv_brand_logo_1).performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertEquals(BrandDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("brandid"));

		hub.findViewById(R.id.top_rightbutton).performClick();
		idle();
		// The second slot's button unfollows that brand; after the reload, slot 2 shows the next
		// brand.
		tab.findViewById(R.id.myfocus_item_Button_2).performClick();
		confirm();
		waitFor(label(hub, R.id.brand_myfocus_tv, "品牌(2)"));
		waitFor(() -> "云裳女装".equals(text(tab, R.id.tv_brand_name_2)));
	}

	@Test
	public void brandTabReloadsOnReturnAndAfterAFailedRefresh() throws Exception {
		MyFocusActivity hub = openHub();
		hub.findViewById(R.id.brand_myfocus_tv).performClick();
		Activity tab = child(hub, "Focus_brand");
		waitFor(() -> tab.findViewById(R.id.iv_brand_logo_1) != null);
		// a brand unfollowed on its own page is gone when the tab comes back
		call("&method=tm.follow.delete&TMID=101" + auth);
		// Pausing and resuming the hub makes the brand tab load again, bringing the count to 2.
		hubController.pause().resume();
		waitFor(label(hub, R.id.brand_myfocus_tv, "品牌(2)"));

		// a pull-to-refresh that fails does not stop the next one
		MyListView.OnRefreshListener pull = ReflectionHelpers.getField(tab.findViewById(R.id.listview), "refreshListener");
		String server = app().getAppConfig().getRestfulServer();
		// Port 1 refuses connections, so the refresh fails.
		app().getAppConfig().setRestfulServer("http://127.0.0.1:1/router?");
		pull.onRefresh();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must close after the failure, or the later refresh could not be
		// checked.
		waitFor(() -> !progress.isShowing());
		app().getAppConfig().setRestfulServer(server);
		call("&method=tm.follow.delete&TMID=102" + auth);
		// After the failure, a second refresh with the server restored still runs and shows the
		// count of 1.
		pull.onRefresh();
		waitFor(label(hub, R.id.brand_myfocus_tv, "品牌(1)"));
	}

	@Test
	public void superTabClosesItsProgressWhenTheListFails() throws Exception {
		MyFocusActivity hub = openHub();
		app().getAppConfig().setRestfulServer("http://127.0.0.1:1/router?");
		hub.findViewById(R.id.super_myfocus_tv).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog opens for the market tab's request and must close when that request
		// fails.
		assertTrue(progress.isShowing());
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void historyListsNewestFirstOpensDeletesAndClears() throws Exception {
		// Each row is pro_id, type, category and brand, in that order; all three share one browse
		// time, and the 201 row, inserted last, is expected at the top.
		for (String[] row : new String[][] { { "203", "0", "0", null }, { "301", "2", "1", "B" }, { "201", "1", "0", "B" } }) {
			app().getDb().execCommonSQL("insert into tblBrowseHistory (pro_id,type,brand,name,browse_time,img_url,category)"
					+ " values (?,?,?,?,?,?,?)", new Object[] { row[0], row[1], row[3], "P" + row[0], "2024-05-01 10:00", null, row[2] });
		}
		Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		// The history screen is reached from the profile tile, and the intent it starts is then
		// built here.
		profile.findViewById(R.id.iv_myhistory).performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		BrowsingHistory history = Robolectric.buildActivity(BrowsingHistory.class, open).setup().get();
		idle();
		ListView list = (ListView) history.findViewById(R.id.browsinhistory_listview);
		assertEquals("P201", text(list.getChildAt(0), R.id.brosinghistory_name));

		// Row 1 is 301, with category "1", so it opens the market product page.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(nextUrl().endsWith("wap/MkProductDetail.html?id=301"));

		// a long press asks, deletes that row, and is not also taken as a tap
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		confirm();
		// Deleting row 0 (201) leaves 301 at index 0 and 203 at index 1.
		assertEquals(2, list.getAdapter().getCount());
		// the row that showed 301's sale badge and brand now shows 203, which has neither
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.brosinghistory_flag).getVisibility());
		assertEquals("", text(list.getChildAt(1), R.id.brosinghistory_brand));

		// The right-hand button clears all history, which empties the list and shows the no-data
		// image.
		history.findViewById(R.id.ly_right).performClick();
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.browsinhistory_nodata_iv).getVisibility());
	}

	/** Opens the hub from the profile screen's tile and waits for the tabs' counts. */
	private MyFocusActivity openHub() throws Exception {
		Activity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
		profile.findViewById(R.id.iv_myfocus).performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		hubController = Robolectric.buildActivity(MyFocusActivity.class, open).setup();
		MyFocusActivity hub = hubController.get();
		// The four counts arrive in separate replies, so each one is awaited.
		waitFor(label(hub, R.id.act_myfocus_tv, "活动(3)"));
		waitFor(label(hub, R.id.product_myfocus_tv, "商品(3)"));
		waitFor(label(hub, R.id.super_myfocus_tv, "超市(2)"));
		waitFor(label(hub, R.id.brand_myfocus_tv, "品牌(3)"));
		// A final idle runs any UI work still queued after the counts appear.
		idle();
		return hub;
	}

	private static Activity child(MyFocusActivity hub, String id) {
		// Tabs are child activities under the hub's LocalActivityManager, found by the ids the hub
		// gave them.
		return hub.getLocalActivityManager().getActivity(id);
	}

	private static BooleanSupplier label(Activity hub, int id, String text) {
		// Reads the label on every poll, so waitFor sees the text as it changes.
		return () -> text.equals(text(hub, id));
	}

	private static void confirm() {
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static String nextUrl() {
		// Takes the next intent from the application's shadow, so launches from tabs and child
		// screens are found too.
		return shadowOf(app()).getNextStartedActivity().getStringExtra("url");
	}
}
