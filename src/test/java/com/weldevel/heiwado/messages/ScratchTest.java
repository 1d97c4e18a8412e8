package com.weldevel.heiwado.messages;

import static org.junit.Assert.*;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.enums.ConsultType;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
	@org.junit.Ignore @Test
	public void pht() throws Exception {
		Intent intent = new Intent(Msgs.app(), GoodsConsultActivity.class).putExtra("consult_title", "系统消息")
				.putExtra("consult_type", ConsultType.CONSULT_TYPE_PHT);
		GoodsConsultActivity a = Robolectric.buildActivity(GoodsConsultActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.lv_comments);
		System.err.println("PHT count " + list.getAdapter().getCount() + " bottom " + a.findViewById(R.id.btn_bottom).getVisibility());
		View row = list.getAdapter().getView(list.getAdapter().getCount()-1, null, list);
		System.err.println("PHT row " + ((TextView) row.findViewById(R.id.other_msg_content)).getText());
	}
	@Test
	public void emoticon() throws Exception {
		Msgs.login();
		ConsultFirstSendVo vo = new ConsultFirstSendVo(); vo.setFriendName("101");
		Intent intent = new Intent(Msgs.app(), GoodsConsultActivity.class).putExtra("consult_title", "x")
				.putExtra("consult_type", ConsultType.CONSULT_TYPE_BRAND).putExtra("consult_vo", vo);
		GoodsConsultActivity a = Robolectric.buildActivity(GoodsConsultActivity.class, intent).setup().get();
		a.findViewById(R.id.iv_add_btn).performClick();
		a.findViewById(R.id.iv_pick_emotion_btn).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView g = (GridView) a.findViewById(R.id.expression_panel);
		System.err.println("EMO cells " + g.getAdapter().getCount());
		g.performItemClick(null, 3, 3);
		TextView et = a.findViewById(R.id.et_comment_text);
		System.err.println("EMO text '" + et.getText() + "'");
		a.findViewById(R.id.iv_send_btn).performClick();
		Msgs.waitFor(() -> Msgs.holds("101", "<Body>" + et.getText()));
		System.err.println("EMO held " + Msgs.held("101"));
	}
}
