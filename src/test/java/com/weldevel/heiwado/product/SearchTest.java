/*
 * Runs SearchActivity set to the supermarket type against the mall server. A search comes either
 * from a typed keyword sent with Enter or from a code returned by the scanner screen. Either way,
 * SearchActivity must start SearchResultActivity with type 2 and the keyword, and the result
 * screen is then built from that same Intent. Pausing and resuming the search screen makes its
 * history list show the new entry, which is then read from the adapter's first row.
 */
package com.weldevel.heiwado.product;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.count;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.qrcode.CaptureActivity;
import com.weldevel.heiwado.activities.search.SearchActivity;
import com.weldevel.heiwado.activities.search.SearchResultActivity;
import com.weldevel.heiwado.enums.SearchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** SearchActivity with the supermarket type, its history, and SearchResultActivity on the mall server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void keywordSearch_showsAndOpensResult_historyRowDeletes() throws Exception {
		TestServers.startMall();
		ActivityController<SearchActivity> search = open(SearchType.SEARCH_TYPE_MARKET);
		EditText text = (EditText) search.get().findViewById(R.id.et_search_text);
		text.setText("洗衣");
		// A single Enter key-down on the focused field starts the search. open() supplies that
		// focus.
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		SearchResultActivity result = result(search.get(), "洗衣");

		ListView rows = (ListView) result.findViewById(R.id.searchrs_list);
		// Exactly one market product matches the keyword, and tapping it opens its detail page
		// with id 305.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		shadowOf(rows).performItemClick(0);
		assertEquals(SERVER + "wap/MkProductDetail.html?id=305",
				shadowOf(result).getNextStartedActivity().getStringExtra("url"));

		// The pause/resume cycle lets the search screen show the history row the search just
		// wrote.
		search.pause().resume();
		View row = historyRow(search.get());
		assertEquals("超市　:　", text(row, R.id.search_item_type));
		row.findViewById(R.id.search_item_delete).performClick();
		// A count of zero shows the delete removed the row from the database table, not only from
		// the list.
		assertEquals(0, count("select * from tblSearchHistory"));
	}

	@Test
	public void scannedCode_isListedByTheNameItFound() throws Exception {
		TestServers.startMall();
		ActivityController<SearchActivity> search = open(SearchType.SEARCH_TYPE_MARKET);
		search.get().findViewById(R.id.ly_qrcode_btn).performClick();
		Intent scan = shadowOf(search.get()).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scanner's reply is delivered as the scan Intent's result with RESULT_OK, as if the
		// capture screen had finished.
		shadowOf(search.get()).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("result_code", "猪里脊"));
		SearchResultActivity result = result(search.get(), "猪里脊");
		ListView rows = (ListView) result.findViewById(R.id.searchrs_list);
		waitFor(() -> rows.getAdapter().getCount() == 1);

		search.pause().resume();
		View row = historyRow(search.get());
		// A scanned search is marked with a scan prefix in front of the type label.
		assertEquals("[扫描]超市　:　", text(row, R.id.search_item_type));
		// The history stores the product name the search found, not the scanned code that was sent
		// as the keyword.
		assertEquals("冷鲜猪里脊", text(row, R.id.search_item_keystr));
	}

	private static ActivityController<SearchActivity> open(SearchType type) {
		Intent intent = new Intent(app(), SearchActivity.class)
				.putExtra("search_type", type);
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
		// The focus a window of this targetSdk gives its first field (Robolectric gives none).
		shadowOf(search.get()).setCurrentFocus(search.get().findViewById(R.id.et_search_text));
		// Spinner position 2 is the supermarket type. result() expects the same number as
		// s_array_nub.
		assertEquals(2, ((Spinner) search.get().findViewById(R.id.spinner1)).getSelectedItemPosition());
		return search;
	}

	/** The result screen SearchActivity opened for this keyword, on the supermarket type (2). */
	private static SearchResultActivity result(SearchActivity search, String keyWords) {
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(2, intent.getIntExtra("s_array_nub", -1));
		assertEquals(keyWords, intent.getStringExtra("keyWords"));
		return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
	}

	private static View historyRow(SearchActivity search) {
		ListView history = (ListView) search.findViewById(R.id.search_listview);
		// Builds row 0's view straight from the adapter, which is the most recent entry once the
		// pause/resume has refreshed the list.
		return history.getAdapter().getView(0, null, history);
	}
}
