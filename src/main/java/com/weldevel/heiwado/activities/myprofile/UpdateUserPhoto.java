/*
 * Lets the member choose a new avatar, stores it as a JPEG in the cache directory, then uploads it
 * when the commit button is tapped. The file avatarFile acts as the shared state between the
 * steps: onActivityResult writes it, a decode failure deletes it, and onClick uploads only while
 * it exists. upload() sends the form through netTool, whose callbacks (set up in initData) close
 * the progress dialog, save the returned avatar on the member and in Preferences, and finish the
 * page. initData must run before any click, since it creates both avatarFile and netTool.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.Member;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Changes the member's avatar (MyAccount's portrait). The picture is taken with the camera or
 * picked from the gallery, shrunk to a JPEG, and posted to the post server with
 * member.info.update as the other uploads are sent; the reply's UserAvatar becomes the member's.
 * Opened by a page's cameraCall (From=WebView), it posts to the page's postUrl and answers 1401
 * with the page's flag and the new picture's url.
 */
public class UpdateUserPhoto extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult treats every code other than
	 * TAKE_IMAGE_FOR_CAMERA as a gallery pick.
	 */
	private static final int TAKE_IMAGE_FOR_GALLERY = 0;
	private static final int TAKE_IMAGE_FOR_CAMERA = 1;
	/**
	 * Passed to postFile as the request code; the callbacks do not check it, because this page
	 * makes only one kind of request.
	 */
	private static final int REQUEST_FOR_CMD_AVATAR = 100;
	/**
	 * Target edge in pixels, used only to pick the gallery decode's inSampleSize.
	 */
	private static final int AVATAR_SIZE = 200;

	private ImageView iv_portrait;
	private File avatarFile;
	private NetTools netTool;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updateuser);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.top_center_title)).setText("修改头像");
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		findViewById(R.id.update_commit).setOnClickListener(this);
		iv_portrait = (ImageView) findViewById(R.id.update_portrait);
		iv_portrait.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		avatarFile = new File(getCacheDir(), "avatar.jpg");
		// Clears a picture left over from an earlier visit, so commit demands a fresh choice on
		// each visit.
		avatarFile.delete();
		if (app.getMember().getUserAvatar() != null) {
			asynLoadImage(new AsyncImageLoader(this), findViewById(R.id.update_portrait).getRootView(),
					iv_portrait, app.getMember().getUserAvatar(), R.drawable.default_avatar_big);
		}
		netTool = new NetTools();
		netTool.setOnRequestResult(new NetTools.OnRequestResult() {
			public void onSuccess(int code, String result) {
				closeProgressDlg();
				// The reply is parsed as a member record. Only its avatar is copied onto the
				// signed-in member, which is then saved to Preferences so that the change survives
				// a restart.
				Member member = new HWDSAXParser().parseMemberResult(result);
				if (member != null && member.getUserAvatar() != null) {
					app.getMember().setUserAvatar(member.getUserAvatar());
					Preferences.setMemberinfo(app.getMember());
					showToast("头像修改成功");
					// Only when a web page opened this screen: the result 1401 carries JSON built
					// from the page's flag and the new avatar url. For flag a1 and url u the data
					// is {"flag":"a1","url":"u"}; JSONObject.quote adds the quotes and escapes any
					// quote or backslash inside the values.
					if ("WebView".equals(getIntent().getStringExtra("From"))) {
						setResult(1401, new Intent().putExtra("data", "{\"flag\":" + JSONObject.quote(getIntent().getStringExtra("flag"))
								+ ",\"url\":" + JSONObject.quote(member.getUserAvatar()) + "}"));
					}
					finish();
				}
			}

			public void onTimeOut(int code) {
				closeProgressDlg();
				showToast("时间超时");
			}

			public void onError(int code, int status, String msg) {
				closeProgressDlg();
				// With no message from the server, the status code is shown instead, e.g. status
				// 500 gives the "unknown error" text followed by 500.
				showToast(msg == null ? "未知错误：代码" + status : msg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.update_portrait:
			new AlertDialog.Builder(this).setTitle("修改头像")
					.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 is the camera entry and item 1 the gallery entry, in the
							// order given to setItems.
							if (which == 0) {
								startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_IMAGE_FOR_CAMERA);
							} else {
								startActivityForResult(new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI), TAKE_IMAGE_FOR_GALLERY);
							}
						}
					}).show();
			break;
		case R.id.update_commit:
			// avatarFile exists only after a successful onActivityResult, so this check doubles as
			// "a picture has been chosen".
			if (avatarFile.exists()) {
				upload();
			} else {
				showToast("请先选择头像");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one that returns no Intent, leaves the current choice unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bmp = null;
		try {
			if (requestCode == TAKE_IMAGE_FOR_CAMERA) {
				// Without an output location the camera returns only a small thumbnail Bitmap in
				// the "data" extra, so no downsampling is needed here.
				bmp = (Bitmap) data.getExtras().get("data");
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// First pass reads only the dimensions, so the full-size picture is never loaded
				// just to measure it.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()), null, opts);
				// Example: a 3000x4000 picture gives min 3000 / 200 = 15, so the image is decoded
				// at about a fifteenth of each side. Pictures smaller than 200 pixels give 0,
				// which max raises to 1 (no scaling).
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / AVATAR_SIZE);
				opts.inJustDecodeBounds = false;
				// The stream is opened a second time because the first decode has already consumed
				// it.
				bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()), null, opts);
			}
			// If bmp is null (an undecodable pick), compress throws, and the catch below removes
			// the half-written file and reports the error.
			FileOutputStream out = new FileOutputStream(avatarFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			iv_portrait.setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
			avatarFile.delete();
			showToast("读取照片出错");
		}
	}

	private void upload() {
		// LinkedHashMap keeps the form fields in the order they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, File> files = new LinkedHashMap<String, File>();
		params.put("format", "xml");
		params.put("method", "member.info.update");
		params.put("AppKey", app.getAppConfig().getRestfuAppKey());
		params.put("vid", app.getVID());
		params.put("Access_Token", app.getMember().getSecret_token());
		params.put("mobile", app.getMember().getMobile());
		files.put("avatar.jpg", avatarFile);
		progressDialog = ProgressDialog.show(this, "请稍候", "头像上传中...", true);
		// A web-page caller supplies its own upload address in "postUrl"; all other callers use
		// the configured post server.
		String postUrl = "WebView".equals(getIntent().getStringExtra("From")) ? getIntent().getStringExtra("postUrl")
				: app.getAppConfig().getPostServer();
		netTool.postFile(REQUEST_FOR_CMD_AVATAR, postUrl, params, files);
	}

	private void closeProgressDlg() {
		// progressDialog is null until the first upload, and it may already have been dismissed,
		// so both are checked.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
