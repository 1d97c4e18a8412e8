/*
 * Checks MyMessageActivity with a logged-in member. A chat from a second registered member, sent
 * through chat.msg.add, is polled from the mall server, stored, listed and acknowledged. It is
 * then opened as a GoodsConsultActivity and deleted by a long click. holds queries Msg.get
 * directly and is shared with GoodsConsultActivityTest to see whether a message is still waiting
 * on the server.
 */
package com.weldevel.heiwado.messages;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.call;
import static com.weldevel.heiwado.TestApp.count;
import static com.weldevel.heiwado.TestApp.get;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.register;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.MyMessageActivity;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import com.weldevel.heiwado.vo.Member;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** My messages: the system row, the conversations, Msg.get on resume, open and delete a conversation. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

	/** Whether the server still holds, not yet received, a message with this text for that member id (or brand id). */
	static boolean holds(String aliases, String text) {
		try {
			// Any failure is rethrown as an AssertionError, which is unchecked, so holds can be
			// called from waitFor lambdas and a broken request fails the test.
			return get("Msg.get/?Vid=x&Aliases=" + aliases).contains(text);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void listsHeldMessages_opensAndDeletesAConversation() throws Exception {
		Member me = login();
		Member friend = register("123456");
		// a chat message from friend, as the app sends it (chat.msg.add, Body URL-encoded)
		call("&method=chat.msg.add&mobile=" + friend.getMobile() + "&Access_Token=" + friend.getSecret_token() + "&To=" + me.getId()
				+ "&Body=" + URLEncoder.encode(URLEncoder.encode("在吗", "UTF-8"), "UTF-8"));
		MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		assertEquals("欢迎光临，更多品牌折扣及最新商品信息，尽在示例商城！", text(activity, R.id.sys_message_content));
		ListView list = activity.findViewById(R.id.my_message_list);
		// The row appears once the poll is stored; the test also waits for the friend's nickname,
		// which for this plain registered member is its mobile.
		waitFor(() -> list.getAdapter().getCount() == 1
				&& friend.getMobile().equals(app().getDb().getFriendNickName(me.getMobile(), friend.getId())));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(friend.getMobile(), text(row, R.id.my_message_name));
		assertEquals("在吗", text(row, R.id.my_message_content));
		// The message is still unread before the row is opened.
		assertEquals("1", text(row, R.id.my_message_unread_count));
		waitFor(() -> !holds(me.getId(), "在吗")); // acknowledged as Received

		// Clicking must open the chat with the friend id as its friend name and clear the unread
		// count.
		list.performItemClick(row, 0, 0);
		Intent chat = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsConsultActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(friend.getId(), ((ConsultFirstSendVo) chat.getSerializableExtra("consult_vo")).getFriendName());
		assertEquals(0, app().getDb().getOrinalUnreadCount(me.getMobile(), friend.getId()));

		// The long click must report itself handled; item 0 of its dialog deletes both the list
		// row and the conversation's history rows.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, count("select * from tblMsgHistory where M_Owner=? and M_From=?", me.getMobile(), friend.getId()));
	}

	@Test
	public void aPolledChatWithoutMember_isNotStored() {
		MyMessageActivity activity = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		// Feeds the poll's result handler a Msg.get-style reply with one Chat message directly,
		// with no member logged in, so nothing may be stored.
		NetTools.OnRequestResult poll = ReflectionHelpers.getField(activity, "onRequestResult");
		poll.onSuccess(60, "<ZSMsgs><ZSMsg><MsgCode>v1</MsgCode><MsgType>Chat</MsgType><From>101</From><To>x</To><Body>在吗</Body>"
				+ "<Time>2024-05-01 10:00:00</Time><ReveivedEvent/><ReadEvent/><ClickEvent/></ZSMsg></ZSMsgs>");
		assertEquals(0, count("select * from tblMsgHistory where M_MsgCode='v1'"));
	}
}
