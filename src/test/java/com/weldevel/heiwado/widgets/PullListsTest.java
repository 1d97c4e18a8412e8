/*
 * Robolectric tests that set up one Activity and attach pull-to-refresh lists or a text field to
 * it. They drive the lists with touch events made by pull() and tally the listener callbacks in
 * the shared calls array. The emoticon tests turn keyword text into file names or ImageSpans and
 * check the text and the span count. JUnit makes a new instance for each test, so calls and the
 * activity start fresh every time.
 */
package com.weldevel.heiwado.widgets;

import static com.weldevel.heiwado.TestApp.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.utils.EmotionForChatUtil;
import com.weldevel.heiwado.utils.EmotionUtil;
import com.weldevel.heiwado.widgets.waterFall.XListView;
import com.weldevel.heiwado.widgets.waterFall.internal.PLA_AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The touch rules of the two pull-to-refresh lists, and the emoticon keyword rule (also on paste). */
@RunWith(RobolectricTestRunner.class)
public class PullListsTest {

	/**
	 * Index 2 keeps the last position given to onItemClick, so a later assert can show that footer
	 * clicks never reported an item.
	 */
	private final int[] calls = new int[3]; // refresh, load more, last clicked position
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void waterfall_fillsShortestColumn_pullRefreshes_footerLoadsOnceAtATime() {
		// If each item goes to the shorter of two columns, item 0 (100) fills column 0. Items 1 to
		// 3 (30 each) stack in column 1 at heights 30, 60 and 90, all still below 100. That gives
		// one child in column 0 and puts item 3 at child index 2 of column 1.
		final int[] heights = { 100, 30, 30, 30 };
		XListView list = new XListView(activity, null);
		list.setPullLoadEnable(true);
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return heights.length; }
			public Object getItem(int p) { return p; }
			public long getItemId(int p) { return p; }
			public View getView(int p, View convertView, ViewGroup parent) {
				View v = new View(activity);
				v.setMinimumHeight(heights[p]);
				return v;
			}
		});
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { calls[0]++; }
			public void onLoadMore() { calls[1]++; }
		});
		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				calls[2] = position;
			}
		});
		activity.setContentView(list);
		idle();

		// This path follows the list's own view tree (first child, then its child 1 as the row of
		// columns), so a change in that layout breaks the lookup before any assertion runs.
		ViewGroup columnRow = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
		assertEquals(1, ((ViewGroup) columnRow.getChildAt(0)).getChildCount());
		View item3 = ((ViewGroup) columnRow.getChildAt(1)).getChildAt(2);
		item3.performClick();
		assertEquals(3, calls[2]);

		pull(list, 10, 300);
		assertEquals(1, calls[0]);
		// A second long pull while the first refresh is still running must not call onRefresh
		// again.
		pull(list, 10, 300);
		assertEquals(1, calls[0]);
		list.stopRefresh();
		// After stopRefresh, a pull of only 90 px stays below the refresh threshold, so the count
		// stays at 1.
		pull(list, 10, 100);
		assertEquals(1, calls[0]);

		// The footer is reached through the parent of its hint text view, because the test has no
		// direct handle on it.
		View footer = (View) list.findViewById(R.id.xlistview_footer_hint_textview).getParent();
		// Two clicks before stopLoadMore give one onLoadMore. stopLoadMore re-arms the footer, and
		// setPullLoadEnable(false) turns its clicks off.
		footer.performClick();
		footer.performClick();
		assertEquals(1, calls[1]);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, calls[1]);
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(2, calls[1]);
		assertEquals(3, calls[2]);
	}

	@Test
	public void myListView_pullPastHeaderRefreshes_headerRowsHaveNoId() {
		MyListView list = new MyListView(activity, null);
		list.setSlideTopHeight(1);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		list.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() { calls[0]++; }
		});
		activity.setContentView(list);
		idle();

		// Position 1 is a header row with id -1. The first data item "a" sits at position 2 with
		// id 0.
		assertEquals(-1, list.getAdapter().getItemId(1));
		assertEquals(0, list.getAdapter().getItemId(2));
		// A 90 px pull (10 to 100) with slide-top height 1 does not refresh, while a 390 px pull
		// (10 to 400) does.
		pull(list, 10, 100);
		assertEquals(0, calls[0]);
		pull(list, 10, 400);
		assertEquals(1, calls[0]);
	}

	@Test
	public void emoticonKeywords_becomeNumberedFileNamesAndPictures() {
		String word = EmotionForChatUtil.emotionToWord(45);
		assertEquals("a chatsmiley_1 chatsmiley_45 b",
				EmotionForChatUtil.keyWordToFileName("a " + EmotionForChatUtil.emotionToWord(1) + word + "b"));
		SpannableStringBuilder shown = EmotionForChatUtil.wordToEmotion("x" + word + "y" + word, activity);
		// The text itself is left unchanged. Each of the two keywords gets one ImageSpan over it.
		assertEquals("x" + word + "y" + word, shown.toString());
		assertEquals(2, shown.getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void pastedText_keepsItsSpacesAroundEmoticons() {
		String text = "good day " + EmotionForChatUtil.emotionToWord(45) + "to you";
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
		ContactEditText field = new ContactEditText(activity);
		// Pasting goes through onTextContextMenuItem, so the field's paste handling runs. The
		// spaces around the keyword must survive, and one span must be attached.
		field.onTextContextMenuItem(android.R.id.paste);
		assertEquals(text, field.getText().toString());
		assertEquals(1, field.getText().getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void smileyPrefixWithoutItsNumberStaysText() {
		// Both "smiley_" with no digits and "smiley_" followed by 11 digits are expected to stay
		// plain text.
		String text = "smiley_ 与 smiley_12345678901";
		assertEquals(text, EmotionUtil.wordToEmotion(text, activity).toString());
	}

	/**
	 * Sends DOWN at fromY, then MOVEs to the midpoint and to toY, then UP, all at x 50 and 10 ms
	 * apart. For example, pull(list, 10, 300) moves through 155 to 300. idle() then runs any
	 * posted work before the caller asserts.
	 */
	private static void pull(View list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, toY, 0));
		idle();
	}
}
