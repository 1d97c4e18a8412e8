/*
 * Checks where a tap on a message notification leads. The test builds the notification through
 * XMPPParamersSetting and reads back the Intent saved inside its content PendingIntent from
 * Robolectric's shadow NotificationManager. The class is then identified by the component's class
 * name, and the extras by key. The notification ids are fixed: 3 for the event notifications, 5
 * and 6 for the two chat ones.
 */
package com.weldevel.heiwado.messages;

import static com.weldevel.heiwado.TestApp.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.activities.MyMessageActivity;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.common.XMPPParamersSetting;
import com.weldevel.heiwado.vo.AppConfigInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Where a message notification's click leads (XMPPParamersSetting, from the message's event). */
@RunWith(RobolectricTestRunner.class)
public class NotificationClickTest {

	/**
	 * Posts the event as notification 3 and returns the Intent its tap would start. Every call
	 * reuses id 3, so each replaces the last one and the Intent read back always belongs to this
	 * call's event.
	 */
	static Intent click(String event) {
		new XMPPParamersSetting(app()).AddNotifyIcon("新消息", 3, false, false, event, app().getAppConfig());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(shadowOf(nm).getNotification(3).contentIntent).getSavedIntent();
	}

	@Test
	public void openPageOpensItsScreen_anythingElseMyMessages() {
		AppConfigInfo config = app().getAppConfig();
		// An OpenPage event on Activities opens the web screen, with a url built as restful server
		// IP + movement-detail path + "?id=" + the target id (42 here).
		Intent web = click("OP=OpenPage&TargetType=Activities&TargetID=42");
		assertEquals(BaseWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(config.getRestfulServerIP() + config.getMovementDetail() + "?id=42", web.getStringExtra("url"));
		// The keys are lower-case here but upper-case in the first event, so both spellings must
		// route the same way. A Brand target opens the brand screen with its id passed as the
		// string "101".
		Intent brand = click("op=OpenPage&targettype=Brand&targetid=101");
		assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("101", brand.getStringExtra("brandid"));
		Intent list = click("op=OpenPage&targettype=ProductList&targetid=0");
		assertEquals(MainActivity.class.getName(), list.getComponent().getClassName());
		// A ProductList target opens MainActivity on tab 1. The -1 default makes a missing extra
		// fail rather than match.
		assertEquals(1, list.getIntExtra("tab_index", -1));
		// Any op other than OpenPage goes to MyMessageActivity, even with a Brand target that
		// OpenPage would have routed.
		assertEquals(MyMessageActivity.class.getName(), click("op=Call&targettype=Brand&targetid=101").getComponent().getClassName());
	}

	@Test
	public void twoChatNotifications_eachOpensItsOwnFriend() {
		XMPPParamersSetting setting = new XMPPParamersSetting(app());
		// Two chat notifications with ids 5 and 6 are posted one after the other. Reading 5 after
		// 6 exists checks that the second post did not overwrite the first one's userName extra.
		setting.AddMsgNotifyIcon("新消息", GoodsConsultActivity.class, false, "青禾美妆", "101", 5);
		setting.AddMsgNotifyIcon("新消息", GoodsConsultActivity.class, false, "木子家居", "102", 6);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("101", shadowOf(shadowOf(nm).getNotification(5).contentIntent).getSavedIntent().getStringExtra("userName"));
		assertEquals("102", shadowOf(shadowOf(nm).getNotification(6).contentIntent).getSavedIntent().getStringExtra("userName"));
	}
}
