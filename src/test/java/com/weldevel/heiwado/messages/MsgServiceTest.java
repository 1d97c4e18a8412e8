/*
 * Exercises MsgService, which receives messages over XMPP and stores, broadcasts and notifies
 * them. The tests use a live XMPP server started by TestServers.startXmpp, and they also feed
 * doMSG directly. zsmsg builds a URL-encoded ZSMsg XML envelope, the form that doMSG takes;
 * manager and notifications give the notification manager and its shadow. The tests cover a boot
 * start with a chat end to end, system notices and their hour window, input without a member or
 * without XML, and that no connection stays open after destroy.
 */
package com.weldevel.heiwado.messages;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.count;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.run;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.receivers.BootBroadCastReceiver;
import com.weldevel.heiwado.services.MsgService;
import com.weldevel.heiwado.vo.Member;
import com.weldevel.heiwado.vo.ZSMsgVo;
import com.zs.zspns.XMPPTool;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** MsgService against prosody (stubs/prosody, started beside the tests) and the replacement mall server. */
@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {

	/**
	 * Only the code, type, sender and body vary. The received event opens the sender's brand page,
	 * with & written as &amp; so that the XML stays well formed.
	 */
	static String zsmsg(String code, String type, String from, String body) throws Exception {
		return URLEncoder.encode("<ZSMsg><MsgCode>" + code + "</MsgCode><MsgType>" + type + "</MsgType><From>" + from
				+ "</From><To>x</To><Body>" + body + "</Body><Time>2024-05-01 10:00:00</Time><ReveivedEvent>"
				+ "op=OpenPage&amp;targettype=Brand&amp;targetid=" + from + "</ReveivedEvent><ReadEvent/><ClickEvent/></ZSMsg>", "UTF-8");
	}

	static NotificationManager manager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static ShadowNotificationManager notifications() {
		return shadowOf(manager());
	}

	@Test
	public void bootStartsTheService_aChatToTheBareJidIsStoredBroadcastAndNotified() throws Exception {
		TestServers.startXmpp();
		Member me = login();
		new BootBroadCastReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent start = shadowOf(app()).getNextStartedService();
		// Resolves the started intent through the package manager, so an intent without a
		// component is also shown to reach MsgService.
		assertEquals(MsgService.class.getName(), app().getPackageManager().resolveService(start, 0).serviceInfo.name);
		ServiceController<MsgService> service = Robolectric.buildService(MsgService.class, start).create();

		// another XMPP client (the message server's side) sends to the app's login name, bare JID
		XMPPConnection push = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222));
		push.connect();
		push.login("hwd_push", "push");
		// The recipient is the app's XMPP login name: the prefix, the VID, '|' and the member id,
		// with no resource part.
		Message message = new Message(app().getAppConfig().getXMPPLoginPrefix() + app().getVID() + "|" + me.getId()
				+ "@127.0.0.1", Message.Type.chat);
		message.setBody(zsmsg("x1", "Chat", "101", "欢迎光临"));
		push.sendPacket(message);
		// The service writes the friend row while handling the message, so the connections are
		// closed only after it appears.
		waitFor(() -> count("select * from tblFriend where F_Owner=? and F_UserName='101'", me.getMobile()) > 0);
		push.disconnect();
		service.destroy();

		assertEquals(1, count("select * from tblMsgHistory where M_MsgCode='x1' and M_Owner=? and M_Msg='欢迎光临'", me.getMobile()));
		// One unread message from friend 101 for this member.
		assertEquals(1, app().getDb().getOrinalUnreadCount(me.getMobile(), "101"));
		assertEquals("青禾美妆", app().getDb().getFriendNickName(me.getMobile(), "101"));
		Intent broadcast = shadowOf(app()).getBroadcastIntents().get(0);
		assertEquals("bbg_msg_broad_cast", broadcast.getAction());
		assertEquals("x1", ((ZSMsgVo) broadcast.getSerializableExtra("bbg_msg_chat_content")).getMsgCode());
		// Id 3 is the notification the service posts; its text is the fixed new-message line, not
		// the body.
		Notification n = notifications().getNotification(3);
		assertEquals("你有一条新消息", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void notifyMessages_areSystemMessages_notifiedOnlyWithinTheStoredHours() throws Exception {
		ServiceController<MsgService> controller = Robolectric.buildService(MsgService.class).create();
		MsgService service = controller.get();
		Calendar c = Calendar.getInstance();
		// Minutes since midnight, the unit the hint start and end use; e.g. 10:30 gives 630 and a
		// window from 625 to 635.
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int unread = app().getDb().getSystemMsg().getUnreadMsgCount();
		Preferences.setXmppHint(false);
		Preferences.setXmppHintStart(now - 5);
		Preferences.setXmppHintEnd(now + 5);
		// The notice falls inside the window, so it is posted with its [url] tag turned into a
		// line break followed by the bare link.
		service.doMSG(zsmsg("n1", "Notify", "mall", "满100减20[url]http://127.0.0.1:18080/wap/a.html[/url]"));
		assertEquals("满100减20\nhttp://127.0.0.1:18080/wap/a.html",
				notifications().getNotification(3).extras.getString(Notification.EXTRA_TEXT));
		manager().cancelAll();

		// The window is moved wholly past now, so n2 is stored but not posted.
		Preferences.setXmppHintStart(now + 5);
		Preferences.setXmppHintEnd(now + 10);
		service.doMSG(zsmsg("n2", "Notify", "mall", "new"));
		assertEquals(0, notifications().size());
		// Both notices count as unread system messages, whether they were notified or not.
		assertEquals(unread + 2, app().getDb().getSystemMsg().getUnreadMsgCount());
		assertEquals(2, count("select * from tblMsgHistory where M_Owner='@' and M_MsgCode in ('n1','n2')"));
		controller.destroy();
	}

	@Test
	public void withoutMember_aChatIsNotStored_aPlainTextBodyIsSkipped() throws Exception {
		ServiceController<MsgService> controller = Robolectric.buildService(MsgService.class).create();
		// With no member logged in, the chat must be dropped, and the plain-text body, which is
		// not XML, must be skipped without throwing.
		controller.get().doMSG(zsmsg("c1", "Chat", "101", "在吗"));
		controller.get().doMSG(URLEncoder.encode("你好", "UTF-8"));
		assertEquals(0, count("select * from tblMsgHistory where M_MsgCode='c1'"));
		controller.destroy();
	}

	@Test
	public void aRetryAfterAFailedConnectConnects_nothingOpensOrStaysOpenAfterDestroy() throws Exception {
		TestServers.startXmpp();
		int closed;
		// Binding port 0 yields a free port; closing it again means a connect there is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		XMPPTool tool = new XMPPTool();
		// The refused attempt must not stop the next call on the same XMPPTool from connecting.
		tool.getConnection("127.0.0.1", closed);
		assertTrue(tool.getConnection("127.0.0.1", TestServers.XMPP_PORT).isConnected());
		tool.closeConnection();

		ServiceController<MsgService> controller = Robolectric.buildService(MsgService.class).create();
		MsgService service = controller.get();
		// IsConnected is a private field that becomes true once the service's own connect
		// succeeds.
		waitFor(() -> ReflectionHelpers.<Boolean>getField(service, "IsConnected"));
		controller.destroy();
		service.handler.sendEmptyMessage(0); // START, as a connect or reconnect thread still running posts it
		// run(3) lets the START posted after destroy be handled; the tool must stay disconnected.
		run(3);
		assertFalse(ReflectionHelpers.<XMPPTool>getField(service, "xmppTool").IsConnect());

		// a connect thread that logs in only after destroy closes what it opened
		CountDownLatch destroyed = new CountDownLatch(1);
		// This tool blocks its connect until destroy has happened, so the login completes on a
		// service that is already destroyed.
		XMPPTool held = new XMPPTool() {
			public XMPPConnection getConnection(String ipAddress, int port) {
				try {
					destroyed.await();
				} catch (InterruptedException e) {
				}
				return super.getConnection(ipAddress, port);
			}
		};
		ServiceController<MsgService> late = Robolectric.buildService(MsgService.class);
		// Set before create, so the connect started by create uses the blocking tool.
		ReflectionHelpers.setField(late.get(), "xmppTool", held);
		late.create();
		// idle lets create start its connect work, which then waits on the latch.
		idle();
		late.destroy();
		// Releasing the latch lets the late connect finish; after run(3) whatever it opened must
		// be closed.
		destroyed.countDown();
		run(3);
		assertFalse(held.IsConnect());
	}
}
