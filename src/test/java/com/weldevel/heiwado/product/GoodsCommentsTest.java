/*
 * Drives GoodsCommentsActivity for a market product against the test server. One test sends a
 * comment and expects it at the top of the list. The other seeds 11 comments through the API,
 * fills the first page of 10, and breaks the server address so the next-page load fails. After
 * restoring the address, a second scroll must still fetch the 11th. The helpers read rows from the
 * adapter wrapped inside the list's header/footer adapter, and fire the end-of-scroll callback by
 * hand.
 */
package com.weldevel.heiwado.product;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.call;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.product.GoodsCommentsActivity;
import com.weldevel.heiwado.enums.GoodType;
import com.weldevel.heiwado.vo.Member;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoodsCommentsTest {

	@Test
	public void sentCommentIsListedFirst() throws Exception {
		Member member = login();
		Intent intent = new Intent(app(), GoodsCommentsActivity.class)
				.putExtra("good_id", "302").putExtra("good_type", GoodType.GOOD_TYPE_MARKET);
		GoodsCommentsActivity activity = Robolectric.buildActivity(GoodsCommentsActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_comments);
		// The footer's loaded text marks the end of the first load, so the new comment is sent
		// only after the initial list is in place.
		waitFor(() -> "数据加载完成".equals(footerText(activity)));

		activity.findViewById(R.id.btn_new_comment).performClick();
		// The member's mobile makes the text specific to this login, so the wait below matches
		// this send rather than any comment that was already listed.
		String text = "新鲜 " + member.getMobile();
		type(activity, R.id.et_comment_text, text);
		activity.findViewById(R.id.iv_send_btn).performClick();
		// Row 0 must become the sent text. After that the compose button is visible again and the
		// input field is empty.
		waitFor(() -> text.equals(content(list, 0)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_new_comment).getVisibility());
		assertEquals("", text(activity, R.id.et_comment_text));
	}

	@Test
	public void aFailedNextPageIsAskedForAgain() throws Exception {
		Member member = login();
		// Eleven comments through the API are one more than the first page of 10. That leaves
		// exactly one row, index 10, for the second page.
		for (int i = 0; i < 11; i++) {
			call("&method=mk.product.comment.add&productID=303&mobile=" + member.getMobile()
					+ "&Access_Token=" + member.getSecret_token() + "&Content=page" + i);
		}
		Intent intent = new Intent(app(), GoodsCommentsActivity.class)
				.putExtra("good_id", "303").putExtra("good_type", GoodType.GOOD_TYPE_MARKET);
		GoodsCommentsActivity activity = Robolectric.buildActivity(GoodsCommentsActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_comments);
		waitFor(() -> content(list, 9) != null);

		String server = app().getAppConfig().getRestfulServer();
		// Swapping port 18080 for port 1 makes the next request fail while the first page stays on
		// screen.
		app().getAppConfig().setRestfulServer(server.replace(":18080/", ":1/"));
		scrollToEnd(list);
		// The toast only shows that the failed request was reported. Row 10 is still absent at
		// this point.
		waitFor(() -> ShadowToast.getLatestToast() != null); // the next page's request failed
		app().getAppConfig().setRestfulServer(server);
		// The address is restored and the same scroll is repeated. Row 10 appearing proves that
		// the failed page was requested again rather than skipped or treated as the end.
		scrollToEnd(list);
		waitFor(() -> content(list, 10) != null);
	}

	/** Shows the list's last row (its footer) and ends a scroll there. */
	private static void scrollToEnd(ListView list) throws InterruptedException {
		// The last position is the footer, because getCount includes the header and footer views.
		list.setSelection(list.getCount() - 1);
		// The scroll listener is read from the private mOnScrollListener field and called with
		// SCROLL_STATE_IDLE. This way the activity sees a finished scroll without a touch gesture.
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String footerText(GoodsCommentsActivity activity) {
		// Gives null until the footer view exists, so waitFor can poll before the list has built
		// its footer.
		return activity.findViewById(R.id.textview_fotter_text) == null ? null : text(activity, R.id.textview_fotter_text);
	}

	private static String content(ListView list, int row) {
		// The wrapped adapter counts only comment rows, so row 0 is the first comment and not a
		// header.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		if (rows.getCount() <= row) {
			// A row that is not loaded yet reads as null, which lets waitFor poll for a page to
			// arrive.
			return null;
		}
		// Builds the row's view fresh from the adapter and reads its content text, with no need
		// for it to be on screen.
		return text(rows.getView(row, null, list), R.id.tv_content);
	}
}
