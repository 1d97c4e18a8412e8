/*
 * Tests the activities list and the brand grid for one store. Store "10" is chosen before each
 * test. The activities list is filtered by status and opens a web page for a row. The brand grid
 * places four brands to a row and switches stores through a popup. A timed-out page shows a
 * failure footer. rows and row count and build data rows only, so header and footer views never
 * skew the numbers.
 */
package com.weldevel.heiwado.brand;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.brand.BrandActivity;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.movement.MovementActivity;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The brands and activities tabs: a store's lists from the replacement mall server (store 10). */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

	@Before
	public void setUp() {
		// The server and the store must both be set before any activity is built, because the
		// activities send their requests during setup.
		TestServers.startMall();
		Preferences.setCurrentStore("10");
	}

	@Test
	public void listsStoreActivities_filtersByStatus_rowOpensItsPage() throws Exception {
		MovementActivity activity = Robolectric.buildActivity(MovementActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.latestactivity_list);
		// Store 10 has four activities before any filter is applied.
		waitFor(() -> rows(list) == 4);
		assertEquals("春季美妆节", text(row(list), R.id.tv_item_title));

		activity.findViewById(R.id.top_righticon).performClick();
		// The filter opens as a popup, so its view is taken from the application's latest popup
		// window, not from the activity.
		View filter = shadowOf(app()).getLatestPopupWindow().getContentView();
		((RadioButton) filter.findViewById(R.id.r_status_2)).setChecked(true);
		// Confirming with the second status checked reloads the list, which leaves a single
		// activity.
		filter.findViewById(R.id.ly_ok).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals("秋冬新装发布", text(row(list), R.id.tv_item_title));

		// Item positions count header views, so the first data row sits at the header count.
		int position = list.getHeaderViewsCount();
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), page.getComponent().getClassName());
		// The row opens a web page whose URL is the server base plus the detail page for activity
		// 403.
		assertEquals(SERVER + "wap/MovementDetail.html?id=403", page.getStringExtra("url"));
	}

	@Test
	public void listsStoreBrandsFourToARow_logoOpensBrand() throws Exception {
		BrandActivity activity = Robolectric.buildActivity(BrandActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Brands are packed four to a row, so one row holds every brand of store 10.
		waitFor(() -> rows(list) == 1);

		View row = row(list);
		assertEquals("青禾美妆", text(row, R.id.tv_brand_name_1));
		assertEquals("平和生鲜", text(row, R.id.tv_brand_name_4));
		// The fourth slot is shown only when a fourth brand fills it.
		assertEquals(View.VISIBLE, row.findViewById(R.id.lyout_4).getVisibility());

		// Each logo opens the detail page for its own brand, here the second brand, id "102".
		row.findViewById(R.id.iv_brand_logo_2).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrandDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("brandid"));

		activity.findViewById(R.id.ly_store).performClick();
		ListView stores = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.main_swithshop_list);
		// Picking position 2 in the store popup switches to store "30" at once, before the list
		// reloads.
		stores.performItemClick(null, 2, 2);
		assertEquals("30", Preferences.getCurrentStore());
		// The old row may still show until the reply arrives, so the test waits for store 30's
		// second brand and not only for the row count.
		waitFor(() -> rows(list) == 1 && text(row(list), R.id.tv_brand_name_2).equals("平和生鲜"));
		assertEquals("云裳女装", text(row(list), R.id.tv_brand_name_1));
		assertEquals("株洲店", text(activity, R.id.top_shoptext));
	}

	@Test
	public void brandsPageThatTimesOut_footerSaysItFailed() throws Exception {
		BrandActivity activity = Robolectric.buildActivity(BrandActivity.class).setup().get();
		waitFor(() -> rows((ListView) activity.findViewById(R.id.listview)) == 1);
		NetTools.OnRequestResult result = ReflectionHelpers.getField(activity, "onRequestResult");
		// Feeds a timeout for request code 2 straight into the activity's private listener.
		result.onTimeOut(2);
		// idle runs the main looper so the footer text is updated before it is read.
		idle();
		assertEquals("数据加载失败", text((View) ReflectionHelpers.getField(activity, "view_listview_footer"), R.id.textview_fotter_text));
	}

	private static int rows(ListView list) {
		// When a list has headers or footers, getAdapter returns a wrapper whose count includes
		// them, so both are subtracted. For example, 1 header, 4 activities and 1 footer give 6 -
		// 1 - 1 = 4.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The first row under the list's headers. */
	private static View row(ListView list) {
		// Builds the view for the first data row straight from the adapter, at the position just
		// after the headers.
		return list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
	}
}
