package com.weldevel.heiwado.product;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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
		waitFor(() -> "数据加载完成".equals(footerText(activity)));

		activity.findViewById(R.id.btn_new_comment).performClick();
		String text = "新鲜 " + member.getMobile();
		type(activity, R.id.et_comment_text, text);
		activity.findViewById(R.id.iv_send_btn).performClick();
		waitFor(() -> text.equals(content(list, 0)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_new_comment).getVisibility());
		assertEquals("", text(activity, R.id.et_comment_text));
	}

	private static String footerText(GoodsCommentsActivity activity) {
		return activity.findViewById(R.id.textview_fotter_text) == null ? null : text(activity, R.id.textview_fotter_text);
	}

	private static String content(ListView list, int row) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		if (rows.getCount() <= row) {
			return null;
		}
		return text(rows.getView(row, null, list), R.id.tv_content);
	}
}
