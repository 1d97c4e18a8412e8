/*
 * Tests BaseWebViewActivity by calling the page's JavaScript bridge object directly, as page
 * script would. Each test then checks the screen's views, the activities it starts for a result,
 * and the javascript: URLs it loads back into the web view. Results are fed back with
 * receiveResult or callOnActivityResult, and uploads and comments are checked against the mall
 * server's own pages. CloudPictures serves a picture row whose columns are all null.
 */
package com.weldevel.heiwado.brand;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.get;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.takePhoto;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.comm.SubmitCommentActivity;
import com.weldevel.heiwado.activities.myprofile.LoginActivity;
import com.weldevel.heiwado.activities.myprofile.UpdateUserPhoto;
import com.weldevel.heiwado.vo.Member;
import com.weldevel.heiwado.widgets.BaseWebView;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseWebViewActivityTest {

	private BaseWebViewActivity activity;
	private BaseWebView webView;
	private BaseWebView.JsBridge page;

	/**
	 * open stops after create to check that the url extra was loaded, then finishes the lifecycle
	 * and fetches the object registered under JS_BRIDGE_NAME, which the tests call as page script
	 * would.
	 */
	private void open(String url) {
		ActivityController<BaseWebViewActivity> controller = Robolectric.buildActivity(BaseWebViewActivity.class,
				new Intent().putExtra("url", url)).create();
		activity = controller.get();
		webView = (BaseWebView) activity.findViewById(R.id.webview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		controller.start().resume().visible();
		page = (BaseWebView.JsBridge) shadowOf(webView).getJavascriptInterface(BaseWebView.JS_BRIDGE_NAME);
	}

	@Test
	public void pageCallsReachTheScreen() throws Exception {
		String url = SERVER + "wap/ProductDetail.html?id=201";
		open(url);

		page.setTitle("保湿精华液");
		page.setRightBtnCaption("分享");
		// idle runs what the bridge calls left on the main looper before the views are read.
		idle();
		assertEquals("保湿精华液", text(activity, R.id.tv_center_title));
		assertEquals("分享", text(activity, R.id.tv_right_label));

		page.npOpen("brand", "{\"id\":\"101\"}");
		idle();
		Intent brand = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BrandDetailActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals("101", brand.getStringExtra("brandid"));

		page.npOpen("login", "");
		idle();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A successful login result makes the screen call the page's onPageInited hook with a JSON
		// string whose from is login.
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("javascript:if(window.onPageInited)onPageInited(\"{\\\"from\\\":\\\"login\\\"}\")",
				shadowOf(webView).getLastLoadedUrl());

		page.openNewPage(SERVER + "wap/MovementDetail.html?id=401");
		idle();
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SERVER + "wap/MovementDetail.html?id=401", next.getStringExtra("url"));

		page.closeWeb("done");
		idle();
		assertTrue(activity.isFinishing());
		// closeWeb's argument comes back to the caller as the returnValue extra of the finishing
		// activity's result.
		assertEquals("done", shadowOf(activity).getResultIntent().getStringExtra("returnValue"));
	}

	@Test
	public void cameraCall_uploadsTheAvatarAndHandsItsUrlToThePage() throws Exception {
		Member member = login();
		// The card URL carries the member's token and mobile, so the server can show this member's
		// card page, which the last assert reads again.
		String card = "wap/MemberCard.html?Access_Token=" + member.getSecret_token() + "&UserName=" + member.getMobile();
		open(SERVER + card);
		page.cameraCall("avatar", SERVER + "post");
		idle();
		ShadowActivity.IntentForResult upload = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(UpdateUserPhoto.class.getName(), upload.intent.getComponent().getClassName());

		UpdateUserPhoto photo = Robolectric.buildActivity(UpdateUserPhoto.class, upload.intent).setup().get();
		takePhoto(photo);
		photo.findViewById(R.id.update_commit).performClick();
		// waitFor drives the looper until the upload reply lets UpdateUserPhoto finish.
		waitFor(photo::isFinishing);
		// The photo screen's own result code and intent are handed back as the system would
		// deliver them.
		shadowOf(activity).receiveResult(upload.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
		String avatar = app().getMember().getUserAvatar();
		assertTrue(avatar, avatar.startsWith(SERVER + "upload/"));
		// The JSON is quoted twice: url is quoted inside the object, then the whole object is
		// quoted as the onPageInited argument, so the page receives it as a JSON string.
		assertEquals("javascript:if(window.onPageInited)onPageInited(" + JSONObject.quote("{\"flag\":\"avatar\",\"url\":" + JSONObject.quote(avatar) + "}") + ")",
				shadowOf(webView).getLastLoadedUrl());
		// The server's card page now holds the uploaded avatar URL in a src attribute.
		assertTrue(get(card).contains("src=\"" + avatar + "\""));
	}

	@Test
	public void commentBar_postsWithTheMethodOfItsType() throws Exception {
		login();
		// Each row is type code, item id and page name: 0 with MovementDetail, 1 with
		// ProductDetail, 2 with MkProductDetail.
		String[][] items = { { "0", "401", "MovementDetail" }, { "1", "201", "ProductDetail" }, { "2", "301", "MkProductDetail" } };
		for (String[] item : items) {
			open(SERVER + "wap/" + item[2] + ".html?id=" + item[1]);
			String json = "{\"type\":\"" + item[0] + "\",\"id\":\"" + item[1] + "\",\"replyto\":\"\",\"isclean\":\"Y\",\"placeholder\":\"说点什么\"}";
			// The JSON is passed URL-encoded, the form the comment call is given here.
			page.npOpen("comment", URLEncoder.encode(json, "UTF-8"));
			idle();
			View bar = activity.findViewById(R.id.layout_bottom);
			assertEquals(View.VISIBLE, bar.getVisibility());

			activity.findViewById(R.id.iv_send_btn).performClick();
			assertEquals("请输入评论内容.", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, bar.getVisibility());

			String comment = "评论" + item[2] + System.nanoTime();
			type(activity, R.id.et_comment_text, comment);
			activity.findViewById(R.id.iv_send_btn).performClick();
			// A sent comment hides the bar. The field is then empty and the page got a ReplyOK
			// call; the latest toast is the assert's message if it fails.
			waitFor(() -> bar.getVisibility() == View.GONE);
			assertEquals(ShadowToast.getTextOfLatestToast(), "", text(activity, R.id.et_comment_text));
			assertTrue(shadowOf(webView).getLastLoadedUrl().contains("ReplyOK"));
			// The comment text has a nanoTime suffix, so finding it on the server's page shows
			// that this run's post landed.
			assertTrue(get("wap/" + item[2] + ".html?id=" + item[1]).contains(comment));
		}
	}

	/** A cloud gallery: its pictures have no path (an empty data column). */
	public static class CloudPictures extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// One row whose every column is null, whatever the projection asks for, so the data
			// column gives no path.
			cursor.addRow(new Object[projection.length]);
			return cursor;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static final Uri CLOUD_PICTURE = Uri.parse("content://cloud.pictures/1");

	/** The gallery's answer to the screen's request (its code) for a picture. */
	private static void pick(Activity screen, int request, Uri picture) {
		// Calls onActivityResult directly with RESULT_OK and the picture as the intent's data, as
		// a gallery answer would.
		shadowOf(screen).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void commentPictureWithoutAPathOrThatFailsToDecode_isRefused() throws Exception {
		Robolectric.setupContentProvider(CloudPictures.class, "cloud.pictures");
		open(SERVER + "wap/ProductDetail.html?id=201");
		pick(activity, BaseWebViewActivity.TAKE_IMAGE_FOR_GALLERY, CLOUD_PICTURE);
		assertEquals("读取照片出错", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// The empty temp file has a path, so this case reaches decoding, which fails; screenHeight
		// is set to 0 before it is picked.
		activity.screenHeight = 0;
		pick(activity, BaseWebViewActivity.TAKE_IMAGE_FOR_GALLERY, Uri.fromFile(File.createTempFile("pic", ".jpg")));
		assertEquals("读取照片出错", ShadowToast.getTextOfLatestToast());

		SubmitCommentActivity screen = Robolectric.buildActivity(SubmitCommentActivity.class).setup().get();
		pick(screen, SubmitCommentActivity.REQUEST_TAKE_IMAGE_FOR_GALLERY, CLOUD_PICTURE);
		assertEquals("不是有效的图片文件", ShadowToast.getTextOfLatestToast());
	}
}
