/*
 * Runs GoodsConsultActivity, the brand consult chat, and checks what reaches its list, the local
 * tblMsgHistory table and the mall server. open builds the intent with a ConsultFirstSendVo naming
 * the friend, and send types into the comment box and clicks send. camera writes a small JPEG
 * where the activity expects its photo and calls onActivityResult by reflection. Replies are
 * injected as the same broadcast the message service sends, and MyMessageActivityTest.holds reads
 * the server's pending messages.
 */
package com.weldevel.heiwado.messages;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.count;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.enums.ConsultType;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import com.weldevel.heiwado.vo.ImMsgVo;
import com.weldevel.heiwado.vo.LocalChatMsgVo;
import com.weldevel.heiwado.vo.Member;
import com.weldevel.heiwado.vo.ZSMsgVo;
import com.weldevel.heiwado.widgets.MyListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The consult chat with a brand: its name fetched, the welcome line, sending through the mall server, replies. */
@RunWith(RobolectricTestRunner.class)
public class GoodsConsultActivityTest {

	/**
	 * The friend name is the brand id the chat talks to; the title is fetched afterwards, so
	 * callers wait for top_title.
	 */
	static GoodsConsultActivity open(String friend) {
		ConsultFirstSendVo vo = new ConsultFirstSendVo();
		vo.setFriendName(friend);
		Intent intent = new Intent(app(), GoodsConsultActivity.class).putExtra("consult_title", "品牌咨询")
				.putExtra("consult_type", ConsultType.CONSULT_TYPE_BRAND).putExtra("consult_vo", vo);
		return Robolectric.buildActivity(GoodsConsultActivity.class, intent).setup().get();
	}

	/**
	 * Reads the newest row's content, so the adapter must hold at least one row, as the welcome
	 * line ensures.
	 */
	static String last(ListAdapter adapter) {
		return ((LocalChatMsgVo) adapter.getItem(adapter.getCount() - 1)).getContent();
	}

	static void send(GoodsConsultActivity chat, String text) {
		type(chat, R.id.et_comment_text, text);
		chat.findViewById(R.id.iv_send_btn).performClick();
	}

	@Test
	public void welcomes_sendsText_appendsReplies() throws Exception {
		Member me = login();
		GoodsConsultActivity chat = open("101");
		waitFor(() -> "青禾美妆".equals(text(chat, R.id.top_title)));
		ListView list = chat.findViewById(R.id.lv_comments);
		// The adapter is set only once loading is done, so the test waits for it before reading
		// rows.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("欢迎您光临[青禾美妆]，请问有什么可以帮您？", last(list.getAdapter()));

		// Appending the member id makes the text unique to this run's member, so holds cannot
		// match an earlier message.
		String text = "有货吗" + me.getId();
		send(chat, text);
		waitFor(() -> MyMessageActivityTest.holds("101", "<Body>" + text + "</Body>"));
		// M_Status 'Y' marks a message the server accepted, unlike the 'N' rows checked below.
		assertEquals(1, count("select * from tblMsgHistory where M_Owner=? and M_To='101' and M_Msg=? and M_Status='Y'", me.getMobile(), text));

		ZSMsgVo reply = new ZSMsgVo();
		reply.setFrom("101");
		reply.setBody("有的");
		reply.setTime("2024-05-01 10:00:00");
		// The reply travels in the bbg_msg_chat_content extra; idle runs the receiver so the row
		// is added before the assert.
		chat.sendBroadcast(new Intent("bbg_msg_broad_cast").putExtra("bbg_msg_chat_content", reply));
		idle();
		assertEquals("有的", last(list.getAdapter()));
	}

	@Test
	public void aFailedSendIsMarkedForResend() throws Exception {
		Member me = login();
		// With this friend id the send ends with M_Status 'N', and its row must show the resend
		// mark self_msg_issend.
		GoodsConsultActivity chat = open("999999");
		ListView list = chat.findViewById(R.id.lv_comments);
		waitFor(() -> list.getAdapter() != null);
		send(chat, "在吗");
		waitFor(() -> count("select * from tblMsgHistory where M_Owner=? and M_Msg='在吗' and M_Status='N'", me.getMobile()) == 1);
		// getView with no convert view builds the row afresh from the adapter's data.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.self_msg_issend).getVisibility());

		// A photo is uploaded; its failed send marks the row that holds the uploaded addresses.
		camera(chat, Activity.RESULT_OK);
		waitFor(() -> count("select * from tblMsgHistory where M_Owner=? and M_Msg like '[img]http%' and M_Status='N'", me.getMobile()) == 1);
	}

	/** The camera's answer, with a picture saved at the path it was given. */
	static void camera(GoodsConsultActivity chat, int result) throws Exception {
		// fileName is the name under external storage that the activity reads after the camera
		// returns; a 40x40 bitmap is enough to make a valid JPEG.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), GoodsConsultActivity.fileName))) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Called by reflection with a null data intent, the way a camera that saved to a given
		// path answers.
		ReflectionHelpers.callInstanceMethod(chat, "onActivityResult", from(int.class, GoodsConsultActivity.TAKE_IMAGE_FOR_CAMERA),
				from(int.class, result), from(Intent.class, null));
	}

	@Test
	public void aCancelledPhotoIsNotSent_anUnknownPageOpensNothing() throws Exception {
		login();
		GoodsConsultActivity chat = open("101");
		ListView list = chat.findViewById(R.id.lv_comments);
		waitFor(() -> list.getAdapter() != null);
		int rows = list.getAdapter().getCount();
		camera(chat, Activity.RESULT_CANCELED); // the camera had saved a picture before the user cancelled
		// RESULT_CANCELED must add no row, even though a picture file exists.
		assertEquals(rows, list.getAdapter().getCount());

		ZSMsgVo offer = new ZSMsgVo();
		offer.setFrom("101");
		offer.setBody("领券");
		offer.setTime("2024-05-01 10:00:00");
		// The click event asks to open a Coupon page, a target the chat must not open anything
		// for.
		offer.setClickEvent("<OP>OP=OpenPage&TargetType=Coupon&TargetID=1</OP>");
		chat.sendBroadcast(new Intent("bbg_msg_broad_cast").putExtra("bbg_msg_chat_content", offer));
		idle();
		// The offer's row sits at index rows, right after the rows counted before; clicking its
		// bubble must start no activity.
		list.getAdapter().getView(rows, null, list).findViewById(R.id.layout_otherdig).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	@Test
	public void systemMessagesPageBackWhenLoggedOut() throws Exception {
		// Eleven stored system notices owned by '@', so a refresh has earlier ones to add; no
		// member is logged in.
		for (int i = 0; i < 11; i++) {
			ImMsgVo notice = new ImMsgVo();
			notice.setOwner("@");
			notice.setFrom("@");
			notice.setTo("@");
			notice.setMsg("通知" + i);
			notice.setStatus("Sended");
			notice.setLastUpdateTime("2024-05-01 10:00:00");
			app().getDb().insertMsgData(notice);
		}
		Intent intent = new Intent(app(), GoodsConsultActivity.class).putExtra("consult_title", "系统消息")
				.putExtra("consult_type", ConsultType.CONSULT_TYPE_PHT);
		GoodsConsultActivity chat = Robolectric.buildActivity(GoodsConsultActivity.class, intent).setup().get();
		MyListView list = chat.findViewById(R.id.lv_comments);
		int rows = list.getAdapter().getCount();
		((MyListView.OnRefreshListener) ReflectionHelpers.getField(list, "refreshListener")).onRefresh();
		// The pull-to-refresh listener is called directly, taken from the view by reflection;
		// afterwards the list must hold more rows than before.
		assertTrue(list.getAdapter().getCount() > rows);
	}
}
