/*
 * Exercises the goods and supermarket list screens against the mall server started by TestServers.
 * Each tab must show its products and open the first one's web detail page. That tap must log a
 * browse-history row in the database, and the search button must start a search of the matching
 * type. The goods tab also pages from 10 to all 12 through the list footer. A separate test points
 * both tabs at a dead port and checks that a failed filter request still closes the progress
 * dialog.
 */
package com.weldevel.heiwado.product;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.count;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.product.GoodsActivity;
import com.weldevel.heiwado.activities.product.MarketActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.SearchType;
import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.widgets.waterFall.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The goods and supermarket tabs against the replacement mall server (any store: 12 goods, 6 market products). */
@RunWith(RobolectricTestRunner.class)
public class GoodsListTest {

	@Test
	public void goodsTab_pagesToTheEnd_opensProduct_searchesGoods() throws Exception {
		TestServers.startMall();
		GoodsActivity activity = Robolectric.buildActivity(GoodsActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.listView);
		// The first page holds 10 of the 12 goods.
		waitFor(() -> list.getAdapter().getCount() == 10);
		// Resolves the footer text to its clickable ancestor, since the listener sits on an outer
		// view rather than on the text.
		View footer = clickable(list, R.id.xlistview_footer_hint_textview);
		footer.performClick();
		// The second page brings the remaining 2, for 12 in all.
		waitFor(() -> list.getAdapter().getCount() == 12);
		// All 12 are in: a further load-more ends paging instead of asking for page 2.
		footer.performClick();
		assertEquals(View.GONE, footer.getVisibility());

		// Goods log their history under category "0" and open the ProductDetail page.
		opensFirst(activity, list, "wap/ProductDetail.html", "0");
		activity.findViewById(R.id.iv_search_btn).performClick();
		assertEquals(SearchType.SEARCH_TYPE_GOOD,
				shadowOf(activity).getNextStartedActivity().getSerializableExtra("search_type"));
	}

	@Test
	public void marketTab_opensMarketProduct_searchesMarket() throws Exception {
		TestServers.startMall();
		// Outside MainActivity (its LocalActivityManager does not run here), with the tip already seen.
		Preferences.setMaskPageStatus(2);
		MarketActivity activity = Robolectric.buildActivity(MarketActivity.class).setup().get();
		XListView list = (XListView) activity.findViewById(R.id.listView);
		// All 6 market products fit on the first page, so no load-more is needed.
		waitFor(() -> list.getAdapter().getCount() == 6);

		// Market products log their history under category "1" and open the MkProductDetail page.
		opensFirst(activity, list, "wap/MkProductDetail.html", "1");
		activity.findViewById(R.id.iv_search_btn).performClick();
		assertEquals(SearchType.SEARCH_TYPE_MARKET,
				shadowOf(activity).getNextStartedActivity().getSerializableExtra("search_type"));
	}

	@Test
	public void aFailedFilterClosesTheProgressDialog() throws Exception {
		Preferences.setMaskPageStatus(2);
		String server = app().getAppConfig().getRestfulServer();
		// Port 1 makes every request from both tabs fail. The mall server is not started here.
		app().getAppConfig().setRestfulServer(server.replace(":18080/", ":1/"));
		for (Class<? extends Activity> tab : new Class[] { GoodsActivity.class, MarketActivity.class }) {
			Activity activity = Robolectric.buildActivity(tab).setup().get();
			// The top-right icon opens the filter popup, which the test then reads from the
			// activity's popupFilterWin field.
			activity.findViewById(R.id.top_right_icon).performClick();
			PopupWindow filter = ReflectionHelpers.getField(activity, "popupFilterWin");
			filter.getContentView().findViewById(R.id.ly_ok).performClick();
			Dialog progress = ReflectionHelpers.getField(activity, "progressDialog");
			// The dialog must already be showing right after OK is tapped, and must then close
			// once the request fails.
			assertTrue(progress.isShowing());
			waitFor(() -> !progress.isShowing());
		}
	}

	/** Taps the first product: its detail page opens and a browse-history row of that category is written. */
	private static void opensFirst(Activity activity, XListView list, String page, String category) {
		// The product is read before the tap, so its id can be checked against the URL and the
		// history row.
		Product first = (Product) list.getAdapter().getItem(0);
		clickable(list, R.id.news_title).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseWebViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(SERVER + page + "?id=" + first.getId(), detail.getStringExtra("url"));
		// Exactly one matching row is required, so the tap must write the history once and not
		// twice.
		assertEquals(1, count("select * from tblBrowseHistory where pro_id=? and category=?", first.getId(), category));
	}

	/** The tappable view around the first view with this id. */
	static View clickable(View root, int id) {
		// The view or one of its ancestors must carry a click listener. The walk stops at the
		// nearest such view.
		View v = root.findViewById(id);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}
}
