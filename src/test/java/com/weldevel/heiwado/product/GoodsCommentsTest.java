package com.weldevel.heiwado.product;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.product.GoodsCommentsActivity;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.enums.GoodType;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoodsCommentsTest {

	@Test
	public void sentCommentIsListedFirst() throws Exception {
		TestServers.startMall();
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// A new member, signed in as LoginActivity leaves it.
		String mobile = "138" + (100000000 + System.nanoTime() % 100000000L);
		try (InputStream in = new URL("http://127.0.0.1:18080/router?AppKey=hwd001&format=xml"
				+ "&method=member.add&password=123456&vid=t&mobile=" + mobile).openStream()) {
			app.setMember(new HWDSAXParser().parseMemberResult(new String(in.readAllBytes(), "UTF-8")));
		}
		Intent intent = new Intent(app, GoodsCommentsActivity.class)
				.putExtra("good_id", "302").putExtra("good_type", GoodType.GOOD_TYPE_MARKET);
		GoodsCommentsActivity activity = Robolectric.buildActivity(GoodsCommentsActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_comments);
		GoodsListTest.waitFor(() -> "数据加载完成".equals(footerText(activity)));

		activity.findViewById(R.id.btn_new_comment).performClick();
		String text = "新鲜 " + mobile;
		((EditText) activity.findViewById(R.id.et_comment_text)).setText(text);
		activity.findViewById(R.id.iv_send_btn).performClick();
		GoodsListTest.waitFor(() -> text.equals(content(list, 0)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_new_comment).getVisibility());
		assertEquals("", ((EditText) activity.findViewById(R.id.et_comment_text)).getText().toString());
	}

	private static String footerText(GoodsCommentsActivity activity) {
		TextView footer = (TextView) activity.findViewById(R.id.textview_fotter_text);
		return footer == null ? null : footer.getText().toString();
	}

	private static String content(ListView list, int row) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		if (rows.getCount() <= row) {
			return null;
		}
		return ((TextView) rows.getView(row, null, list).findViewById(R.id.tv_content)).getText().toString();
	}
}
