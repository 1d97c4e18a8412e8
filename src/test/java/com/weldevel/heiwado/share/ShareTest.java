/*
 * Tests sharing end to end. A web page's JavaScript bridge opens the share dialog and the editor,
 * and the WeChat send path is checked for friends and moments. ShareEditActivity posts to Sina
 * Weibo, QQ Zone and Tencent Weibo, and the Weibo friend picker returns a nickname. The helper
 * click builds a GoSharesDialog from two templates and taps one target, while intent and edit
 * build the editor for a target, text and picture. Results are read from toasts, started intents
 * and the requests WXAPIFactory records.
 */
package com.weldevel.heiwado.share;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.ShareEditActivity;
import com.weldevel.heiwado.activities.WeiboFriendsListActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.GoSharesDialog;
import com.weldevel.heiwado.global.Constants;
import com.weldevel.heiwado.widgets.BaseWebView;

import java.io.File;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The share dialog, the share editor and the friend picker, with the Weibo/QQ/WeChat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The picture used by every share; its cached copies are named after CacheMgr.shortUrl of this
	 * URL.
	 */
	private static final String PIC = SERVER + "img/share-120x120.png";

	@Before
	public void setUp() {
		TestServers.startMall();
	}

	@Test
	public void pageShare_sinaOpensTheEditorWithThePicture() throws Exception {
		BaseWebViewActivity page = Robolectric.buildActivity(BaseWebViewActivity.class,
				new Intent().putExtra("url", SERVER + "wap/ProductDetail.html?id=201")).setup().get();
		BaseWebView web = (BaseWebView) page.findViewById(R.id.webview);
		// The bridge registered on the WebView under JS_BRIDGE_NAME is fetched from the shadow and
		// called as page script would call it: shareContentSet gives the content with type 1, and
		// share names the callback to run afterwards.
		BaseWebView.JsBridge bridge = (BaseWebView.JsBridge) shadowOf(web).getJavascriptInterface(BaseWebView.JS_BRIDGE_NAME);
		bridge.shareContentSet("{\"comment\":\"好物推荐\",\"imgsrc\":\"" + PIC + "\",\"linkurl\":\"" + SERVER + "wap/p.html\"}", "1");
		bridge.share("onShared");
		idle();
		// Tapping the Sina entry reaches the editor asynchronously, so the test polls until an
		// activity has been started.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_go_shoares_xlwb).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);

		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(ShareEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("sina", edit.getStringExtra("target"));
		assertEquals("好物推荐", edit.getStringExtra("content"));
		assertEquals(PIC, edit.getStringExtra("picUrl"));
		assertTrue(new File(page.getFilesDir() + CacheMgr.cacheFolder + CacheMgr.shortUrl(PIC) + ".body").exists());
		// The callback named in share is run in the page with the share type, as
		// javascript:onShared(1).
		assertEquals("javascript:onShared(1)", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void weChat_sendsThePage_offersTheDownload_refusesMomentsWhenTooOld() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// sentReqs and wxAppSupportAPI are statics on WXAPIFactory, so the list is cleared and the
		// supported-API value is set before each case.
		WXAPIFactory.sentReqs.clear();
		// With this value the friend entry sends a request carrying the link, the template comment
		// and a non-empty thumbnail.
		WXAPIFactory.wxAppSupportAPI = 0x21020001;
		click(activity, R.id.ll_go_shoares_wx);
		waitFor(() -> WXAPIFactory.sentReqs.size() == 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
		assertEquals(SERVER + "wap/p.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("分享给好友", req.message.description);
		assertTrue(req.message.thumbData.length > 0);

		// With 0 nothing is sent; a dialog asks whether to download WeChat instead, and confirming
		// it opens the WeChat site.
		WXAPIFactory.wxAppSupportAPI = 0;
		click(activity, R.id.ll_go_shoares_wx);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否下载微信？", shadowOf(offer).getMessage().toString());
		clickOk(offer);
		assertEquals("http://weixin.qq.com/", shadowOf(activity).getNextStartedActivity().getDataString());

		// With this lower value, the moments entry is refused with the outdated-version toast: the
		// latest dialog is closed, the share dialog stays open and the first request is still the
		// only one sent.
		WXAPIFactory.wxAppSupportAPI = 0x21010000;
		GoSharesDialog dialog = click(activity, R.id.ll_go_shoares_friend);
		assertEquals("微信版本过低，请更新", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(dialog.isShowing());
		assertEquals(1, WXAPIFactory.sentReqs.size());
	}

	@Test
	public void sina_postsWithTheCachedPicture_thenRefusesTheSameText() throws Exception {
		// The picture is fetched into the cache up front, before the editor posts with it.
		CacheMgr.getDrawableFromURL(PIC, app());
		// A nano-time suffix makes the text unique per run, since posting the same text a second
		// time is expected to be refused.
		String text = "新品上市" + System.nanoTime();
		ShareEditActivity first = edit("sina", text, PIC);
		// The length label shows the text length over the 200-character limit.
		assertEquals(text.length() + "/200", text(first, R.id.shareedit_length));
		first.findViewById(R.id.top_rightbutton).performClick();
		idle();
		assertEquals("新浪微博分享成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(first.isFinishing());
		assertTrue(new File(first.getFilesDir() + CacheMgr.cacheFolder + CacheMgr.shortUrl(PIC) + ".jpg").exists());

		// Posting the same text again, this time without a picture, is refused and the editor
		// stays open.
		ShareEditActivity again = edit("sina", text, "");
		again.findViewById(R.id.top_rightbutton).performClick();
		idle();
		assertEquals("亲，分享的内容不能重复，请编辑后再分享", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
	}

	@Test
	public void qq_zoneAndWeiboReplies() throws Exception {
		CacheMgr.getDrawableFromURL(PIC, app());
		// A unique URL per run: the first QQ Zone share succeeds and the second share of the same
		// URL gets the repeated-URL reply, yet both close the editor.
		String url = SERVER + "wap/ProductDetail.html?id=" + System.nanoTime();
		for (String reply : new String[] { "QQ空间分享成功！", "同一帐号连续分享了同一个URL。 " }) {
			ShareEditActivity zone = Robolectric.buildActivity(ShareEditActivity.class,
					intent("qqkj", "好物", PIC).putExtra("weburl", url)).setup().get();
			zone.findViewById(R.id.top_rightbutton).performClick();
			idle();
			assertEquals(reply, ShadowToast.getTextOfLatestToast());
			assertTrue(zone.isFinishing());
		}
		ShareEditActivity weibo = edit("tencent", "好物", PIC);
		weibo.findViewById(R.id.top_rightbutton).performClick();
		// The Tencent post finishes asynchronously, so the test waits for the editor to finish
		// before reading its toast.
		waitFor(weibo::isFinishing);
		assertEquals("腾讯微博分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendPicker_returnsTheTappedNickname() throws Exception {
		ShareEditActivity edit = edit("sina", "看看这个", "");
		edit.findViewById(R.id.btn_select_friend).performClick();
		// The picker is started for a result with _type 0; once its list reaches three rows,
		// position 1 holds wang_da.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(0, pick.getIntExtra("_type", -1));
		WeiboFriendsListActivity friends = Robolectric.buildActivity(WeiboFriendsListActivity.class, pick).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lv_friend_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("wang_da", text(list.getAdapter().getView(1, null, list), R.id.tv_nick));
		shadowOf(list).performItemClick(1);
		assertTrue(friends.isFinishing());
		// The picker's result is handed back by hand, and the editor appends a space, an at sign
		// and the nickname to its text.
		shadowOf(edit).receiveResult(pick, shadowOf(friends).getResultCode(), shadowOf(friends).getResultIntent());
		assertEquals("看看这个 @wang_da", text(edit, R.id.shareedit_edit));

		// QQ fans: only those the account also listens to.
		WeiboFriendsListActivity fans = Robolectric.buildActivity(WeiboFriendsListActivity.class,
				new Intent().putExtra("_type", 1)).setup().get();
		ListView fanList = (ListView) fans.findViewById(R.id.lv_friend_list);
		waitFor(() -> fanList.getAdapter().getCount() == 2);
	}

	@Test
	public void friendPicker_aFailedListClosesWithAMessage() throws Exception {
		WeiboFriendsListActivity friends = Robolectric.buildActivity(WeiboFriendsListActivity.class).setup().get();
		ListView list = (ListView) friends.findViewById(R.id.lv_friend_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The shared static token is swapped and then restored in finally, so later tests keep a
		// working token; the private getSinaFriends is called by reflection to reload the list
		// with the swapped token.
		Oauth2AccessToken token = Constants.sinaAccessToken;
		Constants.sinaAccessToken = new Oauth2AccessToken("revoked", "3600"); // the server no longer takes it
		try {
			ReflectionHelpers.callInstanceMethod(friends, "getSinaFriends");
			idle();
		} finally {
			Constants.sinaAccessToken = token;
		}
		// A failed fetch shows the Sina authentication-failure toast and closes the picker.
		assertEquals("新浪认证失败", ShadowToast.getTextOfLatestToast());
		assertTrue(friends.isFinishing());
	}

	/** A share dialog on the templates a page sets, with target clicked. */
	private static GoSharesDialog click(Activity activity, int target) {
		// Template types 4 and 5 carry the same content, so whichever one the tapped target reads,
		// the link, comment and picture are the same.
		TreeMap<String, String> templates = new TreeMap<String, String>();
		for (String type : new String[] { "4", "5" }) {
			templates.put(type, "{\"comment\":\"分享给好友\",\"imgsrc\":\"" + PIC + "\",\"linkurl\":\"" + SERVER + "wap/p.html\"}");
		}
		GoSharesDialog dialog = new GoSharesDialog(activity, templates);
		dialog.show();
		dialog.findViewById(target).performClick();
		// idle lets the work queued by the click run before the caller asserts on it.
		idle();
		return dialog;
	}

	private static Intent intent(String target, String content, String picUrl) {
		return new Intent().putExtra("target", target).putExtra("title", "分享").putExtra("content", content)
				.putExtra("picUrl", picUrl);
	}

	private static ShareEditActivity edit(String target, String content, String picUrl) {
		return Robolectric.buildActivity(ShareEditActivity.class, intent(target, content, picUrl)).setup().get();
	}
}
