/*
 * Lets the user write a comment or reply, with inline emoticons and at most one picture, and posts
 * it to the app's server, then returns RESULT_OK to the caller on success. onCreate reads the
 * target id, comment type and optional reply id from the intent, then initViews wires the buttons
 * and the length counter, and initData builds the progress dialog, the NetTools callback and the
 * emoticon and picture panels. A picture from the gallery or camera flows through onActivityResult
 * and savePicture into one cache JPEG and sets hasPictureFile. postComment reads that flag and
 * file, checks the text, and sends everything as one multipart post.
 */
package com.weldevel.heiwado.activities.comm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.adapters.ExpressionAdapter;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.enums.CommentType;
import com.weldevel.heiwado.utils.EmotionForChatUtil;
import com.weldevel.heiwado.utils.FileUtil;
import com.weldevel.heiwado.utils.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 提交评论
 * 
 */
public class SubmitCommentActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys: the id of the thing being commented on, its CommentType, and an optional
	 * comment id when this is a reply.
	 */
	public static final String INTENT_PARAM_COMMENT_ID = "id";
	public static final String INTENT_PARAM_COMMENT_TYPE = "type";
	public static final String INTENT_PARAM_COMMENT_REPLY_TO = "reply_to";

	/**
	 * Request code passed to NetTools and matched in onSuccess to know which request finished.
	 */
	private static final int REQUEST_FOR_CMD_POST_COMMENT = 1;

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private ProgressDialog progressDialog;

	private CommentType comment_type;
	private String comment_to_id;
	/**
	 * Empty means a top-level comment; postComment only sends CommentId when this has any
	 * characters.
	 */
	private String comment_reply_to_id = "";
	private EditText comment_content_etView;

	private AsyncImageLoader imageLoader = null;

	private ViewGroup expressionMain;
	private ViewGroup imageMain;

	private int expressionPage;
	private ViewPager expressionViewPager; // 表情切换页
	private ArrayList<View> pageViews; // 表情页界面集合
	private ImageView[] imageViews; // 表情页面标题
	private ViewGroup expressionGroup; // 表情标题集合
	private View panelExpressionView;
	private GridView panelExpressionGridView;
	private ArrayList<Drawable> expressions;
	private ExpressionAdapter expressionAdapter;

	/**
	 * Upper bound on the end index loadExpressions accepts; 96 is above the largest end it is
	 * asked for, 93.
	 */
	private static final int EXPRESSIONNUM = 3 * 32; // 表情编号上限

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	public static final int REQUEST_TAKE_IMAGE_FOR_GALLERY = 100; // 选取相册
	public static final int REQUEST_TAKE_IMAGE_FOR_CAMERA = 101; // 选取相机

	/**
	 * Cache path set in initData; every saved picture overwrites this one file, so a comment
	 * carries at most one picture.
	 */
	private String descPictrueFileName;
	/**
	 * Set just before the camera is launched and read back in onActivityResult, because with
	 * EXTRA_OUTPUT the camera writes to this file and the result intent is not used.
	 */
	private Uri take_photo_save_uri= null;
	/**
	 * True only after savePicture has decoded a picture; clearImage resets it, and postComment
	 * attaches the cache file only while it is true.
	 */
	private boolean hasPictureFile = false;

	// 在主线程中显示提示信息
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1000 is handled; its obj is the text to toast, sent by the network
			// timeout and error callbacks.
			switch (msg.what) {
			case 1000:
				showToast(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_comment);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			comment_to_id = bundle.getString(INTENT_PARAM_COMMENT_ID);
			comment_type = (CommentType) bundle.get(INTENT_PARAM_COMMENT_TYPE);

			// The reply id is read only when the key is present, so comment_reply_to_id keeps its
			// "" default otherwise.
			if (bundle.containsKey(INTENT_PARAM_COMMENT_REPLY_TO)) {
				comment_reply_to_id = bundle
						.getString(INTENT_PARAM_COMMENT_REPLY_TO);
			}
		}

		// initViews must run before initData: the text watcher and buttons are wired first, and
		// initData then adds the panels that onClick and onKeyDown use.
		initViews();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Every clickable view, including the text box, routes to this activity's onClick; the text
	 * box click is used to close the panels.
	 */
	@Override
	protected void initViews() {

		View btn_view = findViewById(R.id.ly_left_button);
		btn_view.setOnClickListener(this);

		btn_view = findViewById(R.id.ly_right_button);
		btn_view.setOnClickListener(this);

		View emotion_btn_view = findViewById(R.id.ly_emoction);
		emotion_btn_view.setOnClickListener(this);

		View picture_btn_view = findViewById(R.id.ly_picture);
		picture_btn_view.setOnClickListener(this);

		comment_content_etView = (EditText) findViewById(R.id.edt_comment);
		comment_content_etView.setOnClickListener(this);

		comment_content_etView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				TextView countView = (TextView) findViewById(R.id.count);
				// Counts every character, including the text of emoticon words added by
				// onItemClick; 200 is the same limit postComment enforces.
				countView.setText(s.toString().length() + "/200");
			}

		});
	}

	/**
	 * Cancelable, so the user can dismiss the spinner with back while a post is in progress.
	 */
	public void initDialog() {
		// dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.setCancelable(true);
	}

	/**
	 * Builds an ordered parameter map (LinkedHashMap keeps insertion order) plus a file map,
	 * validates the text, and posts both in one multipart request to the post server; the result
	 * comes back through the callback set in iniNetRequestEvent.
	 */
	private void postComment() {

		String body = comment_content_etView.getText().toString();
		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, File> files = new LinkedHashMap<String, File>();
		params.put("format", "xml");
		params.put("AppKey", app.getAppConfig().getRestfuAppKey());
		params.put("vid", app.getVID());
		params.put("Access_Token", app.getMember().getSecret_token());
		params.put("mobile", app.getMember().getMobile());
		// The comment type picks both the server method and the id key; a type that matches none
		// of the three sends neither.
		if (comment_type == CommentType.COMMENT_TYPE_MOVEMENT) {
			params.put("ActivityId", comment_to_id);
			params.put("method", "activities.Comments.add");
		} else if (comment_type == CommentType.COMMENT_TYPE_PRODUCT) {
			params.put("productID", comment_to_id);
			params.put("method", "product.Comment.add");
		} else if (comment_type == CommentType.COMMENT_TYPE_MK_PRODUCT) {
			params.put("productID", comment_to_id);
			params.put("method", "mk.product.Comment.add");
		}
		if (comment_reply_to_id.length() > 0) {
			params.put("CommentId", comment_reply_to_id);
		}

		// Empty text is allowed only when a picture is attached; for example a picture with no
		// text passes and sends Content as just the image marker.
		if (!hasPictureFile && (body == null || body.length() == 0)) {
			showToast("亲,请输入评论内容.");
		} else if (body.length() > 200) {
			showToast("亲,评论内容超过长度了哦.");
		} else {

			// The marker names the same key, comment.jpg, as the file entry, so the text points at
			// the attached file.
			if (hasPictureFile) {
				files.put("comment.jpg", new File(descPictrueFileName));
				body += "[img]" +"comment.jpg"+"[/img]";
			}
			params.put("Content", body);

			// The spinner is shown before the request starts and is cancelled by every callback
			// branch.
			showDialog();
			netTool.postFile(REQUEST_FOR_CMD_POST_COMMENT, app.getAppConfig()
					.getPostServer(), params, files);
		}

	}

	/**
	 * Registers one listener on netTool for this activity; each branch cancels the spinner first.
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				cancelDialog();
				switch (requestcode) {

				// A finished post sets RESULT_OK and closes the screen, so the caller can refresh
				// its comment list.
				case REQUEST_FOR_CMD_POST_COMMENT:
					setResult(RESULT_OK);
					finish();
					break;

				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				cancelDialog();

				// Timeouts and errors reach the user through myHandler; a null error text becomes
				// an empty toast.
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = "网络超时";
				myHandler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				cancelDialog();

				Message msg = new Message();
				msg.what = 1000;
				msg.obj = errStr == null ? "" : errStr;
				myHandler.sendMessage(msg);

			}
		};

		netTool.setOnRequestResult(onRequestResult);

	}

	/**
	 * Cancels only a dialog that is showing; any exception is logged and swallowed so closing
	 * never fails.
	 */
	public void cancelDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (Exception e) {
			Log.v("info", "dismis error");
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing once the activity is finishing, and logs rather than throws any exception from
	 * show().
	 */
	public void showDialog() {
		try {

			if (!isFinishing()) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		} catch (Exception e) {
			Log.v("info", "show error");
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// A reply still on its way is dropped with the dialog.
		cancelDialog();
		// Clears the listener so a late reply no longer reaches this activity's callbacks.
		netTool.setOnRequestResult(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_left_button:
			finish();
			break;
		case R.id.ly_right_button:
			postComment();
			break;
		case R.id.ly_emoction:
			showEmotionBox();
			break;
		case R.id.ly_picture:
			showMoreBox();
			break;
		// Tapping into the text box hides both the emoticon and picture panels so the keyboard has
		// room.
		case R.id.edt_comment:
			expressionMain.setVisibility(View.GONE);
			imageMain.setVisibility(View.GONE);
			break;
			
		// The three picture buttons belong to the imageMain panel added in loadExpressionPager.
		case R.id.iv_image_clear_btn :
			clearImage();
			break;
			
		case R.id.iv_pick_image_btn :
			pickImage();
			break;
			
		case R.id.iv_take_photo_btn :
			takePhoto();
			break;
			
		default:
			break;
		}

	}

	/**
	 * Opens any app that can return an openable image; the result comes back as
	 * REQUEST_TAKE_IMAGE_FOR_GALLERY.
	 */
	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_TAKE_IMAGE_FOR_GALLERY);
	}

	private void takePhoto() {
		Intent camera_intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// New names are generated until one does not yet exist, so the camera never overwrites an
		// earlier photo.
		File picFile = new File(FileUtil.generateGalleryFileName(this));
		//check for duplication
		while(picFile.exists()) {
			 picFile = new File(FileUtil.generateGalleryFileName(this));
		}
		
		take_photo_save_uri = Uri.fromFile(picFile);		
		camera_intent.putExtra(
				android.provider.MediaStore.EXTRA_OUTPUT, take_photo_save_uri);
		startActivityForResult(camera_intent, REQUEST_TAKE_IMAGE_FOR_CAMERA);
	}
	
	/**
	 * Only the flag and preview are reset; the old cache file stays on disk but is no longer
	 * attached by postComment.
	 */
	private void clearImage() {
		
		hasPictureFile = false;
		ImageView img_picture = (ImageView) findViewById(R.id.img_picture);
		img_picture.setImageResource(R.drawable.comment_picture);
		imageMain.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {

		initDialog();
		imageLoader = new AsyncImageLoader(mContext);

		netTool = new NetTools();
		iniNetRequestEvent();

		// 初始化表情和表情键盘
		expressionPage = 0;
		// Builds the emoticon pages and adds both panels to the footer, which onClick, onKeyDown
		// and savePicture need.
		loadExpressionPager();
		
		descPictrueFileName = getCacheDir() + File.separator
				+ "comment.jpg";
	}
	
	/**
	 * Both picker flows end here; each is turned into a file path, checked by extension, then
	 * handed to savePicture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {
				Uri pictureFileUri = null;

				switch (requestCode) {
				case REQUEST_TAKE_IMAGE_FOR_GALLERY:
					
					if (data != null)
						pictureFileUri = data.getData(); // 返回一个文件和路径的Uri
					
					break;
					
				// The camera branch ignores data and uses the Uri chosen before launch.
				case REQUEST_TAKE_IMAGE_FOR_CAMERA:
					
					pictureFileUri = take_photo_save_uri; //直接使用原来拍照的文件Uri
					break;
				}
				
				if(pictureFileUri !=null ) {

					String fileName; 
					
					// A content Uri is resolved through the media store's DATA column; a file Uri
					// already holds the path.
					if(pictureFileUri.toString().startsWith("content")) {

						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor actualimagecursor = managedQuery(pictureFileUri, proj, null,
								null, null);
						// Document and cloud providers may have no path: null then.
						int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						fileName = actual_image_column_index >= 0 && actualimagecursor.moveToFirst()
								? actualimagecursor.getString(actual_image_column_index) : null;
					}else{
						fileName = pictureFileUri.getPath();
					}
					
					
					// The extension is compared in lower case, so names like "IMG.JPG" are also
					// accepted. A picture without a path is refused too.
					String tmp = fileName == null ? "" : fileName.toLowerCase();
					if (tmp.endsWith(".jpg") || tmp.endsWith(".png")
							|| tmp.endsWith(".gif") || tmp.endsWith(".jpeg")) {
						savePicture(fileName);
					} else {
						Toast.makeText(SubmitCommentActivity.this, "不是有效的图片文件",
								Toast.LENGTH_LONG).show();
				
					}
					
					
				}
				
				
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	/**
	 * Loads the picture scaled down, turns it upright, shows a small preview and writes the
	 * upright copy to the cache file, then sets hasPictureFile.
	 */
	private void savePicture(String fileName) {
		
		File f = new File(fileName);
		if (!f.exists()) {
			this.showToast("拍照失败，文件名：" + fileName);

		} else {

					
			// The rotation is read from the file before decoding so the decoded bitmap can be
			// turned to its upright angle.
			int degree = ImageUtils.readPictureDegree(fileName);

			// get the size
			Bitmap bmp = null;

			// The first decode only fills in width and height; those bounds feed
			// computeSampleSize, and the second decode loads the scaled pixels.
			BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
			boundsOptions.inJustDecodeBounds = true;

			try {
				BitmapFactory.decodeFile(fileName, boundsOptions);

				final int minSideLength = -1;
				// 1920 * 1000 = 1,920,000 pixels is passed to computeSampleSize as the pixel limit
				// for the loaded bitmap.
				final int maxNumOfPixels = 1920 * 1000;

				int sampleSize = ImageUtils.computeSampleSize(boundsOptions,
						minSideLength, maxNumOfPixels);
				boundsOptions.inSampleSize = sampleSize;
				boundsOptions.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeFile(fileName, boundsOptions);

			} catch (Exception ex) {

				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
				bmp = null;

			}

			// A failed decode stops here, before hasPictureFile is set, so no picture is attached.
			if (bmp == null) {
				showToast("读取照片出错");
				return;
			}

			// 按拍摄角度旋转
			Bitmap rotatedBmp = ImageUtils.rotaingImageView(degree, bmp);

						
			// Only the bounds of the placeholder drawable are read, so the preview comes out at
			// the placeholder's width and height.
			BitmapFactory.Options opts = new BitmapFactory.Options();//创建图片处理选项
            opts.inJustDecodeBounds = true;//为真的时候不会真正加载图片，而是得到图片的宽高信息
            BitmapFactory.decodeResource(getResources(),R.drawable.comment_picture,opts);//然后我们通过options来获取图的宽高
            Bitmap smallBmp = ImageUtils.zoomBitmap(rotatedBmp,opts.outWidth,opts.outHeight);
            ImageView img_picture =(ImageView)findViewById(R.id.img_picture);
            img_picture.setImageBitmap(smallBmp);
             
            
			// 保存到本地
			try {

				// Quality 100 JPEG of the rotated bitmap; the file it overwrites is what
				// postComment uploads.
				FileOutputStream fos = new FileOutputStream(descPictrueFileName);
				rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(!bmp.isRecycled()) {
				bmp.recycle();
			}
			if(rotatedBmp.isRecycled()) {
				rotatedBmp.recycle();
			}
			
			hasPictureFile = true;
			
					
		}
		
		// The picture panel is closed whether or not loading succeeded.
		imageMain.setVisibility(View.GONE);
	}

	/**
	 * Back first closes an open emoticon or picture panel; only a second press, with both closed,
	 * finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (expressionMain.getVisibility() == View.VISIBLE
					|| imageMain.getVisibility() == View.VISIBLE) {
				expressionMain.setVisibility(View.GONE);
				imageMain.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * The delete entry is offered only when a picture is attached, so item 2 can only be picked
	 * then.
	 */
	private void showMoreBox() {
		
		final CharSequence[] itemsWithoutImage = { "选取相册图片", "现在拍摄"};
		final CharSequence[] itemsWithImage = { "选取相册图片", "现在拍摄", "删除图片" };
		
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("添加图片")
				.setItems(!hasPictureFile ? itemsWithoutImage : itemsWithImage,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT);
									intent.addCategory(Intent.CATEGORY_OPENABLE);
									intent.setType("image/*");
									startActivityForResult(intent,
										REQUEST_TAKE_IMAGE_FOR_GALLERY);
								} else if (item == 1) {
									Intent camera_intent = new Intent(
											android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
									
									// Same camera flow as takePhoto: pick an unused file name,
									// remember its Uri, let the camera write there.
									File picFile = new File(FileUtil.generateGalleryFileName(SubmitCommentActivity.this));									
									//check for duplication
									while(picFile.exists()) {
										 picFile = new File(FileUtil.generateGalleryFileName(SubmitCommentActivity.this));
									}

									take_photo_save_uri = Uri.fromFile(picFile);
									camera_intent.putExtra(
											android.provider.MediaStore.EXTRA_OUTPUT,
											take_photo_save_uri);
									startActivityForResult(camera_intent, REQUEST_TAKE_IMAGE_FOR_CAMERA);

								}else if(item ==2) {
									
									// Same reset as the panel's clear button.
									clearImage();
								}
								else {

									dialog.dismiss();
								}
							}
						}).create();

		dialog.show();

	}

	/*
	 * 显示表情选择框
	 */
	private void showEmotionBox() {
		// The keyboard is hidden so the emoticon panel replaces it; the picture panel is closed
		// and the emoticon panel toggles.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(comment_content_etView.getWindowToken(), 0);
		imageMain.setVisibility(View.GONE);
		if (expressionMain.getVisibility() == View.VISIBLE) {
			expressionMain.setVisibility(View.GONE);

		} else {

			expressionMain.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds three grid pages of emoticons, one indicator dot per page, and the pager; it also
	 * inflates both footer panels and attaches them, so it must run before anything touches
	 * expressionMain or imageMain.
	 */
	private void loadExpressionPager() {
		pageViews = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			// The list, grid and adapter fields are replaced on each pass, so after the loop they
			// point at the last page.
			expressions = new ArrayList<Drawable>();
			panelExpressionView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.expression_panel, null);
			panelExpressionGridView = (GridView) panelExpressionView
					.findViewById(R.id.expression_panel);
			// Page i asks for faces i * 31 to i * 31 + 31; for i = 2 that is 62 to 93, of which
			// loadExpressions keeps 62 to 89.
			loadExpressions(i * 31 + 0, i * 31 + 31);
			expressionAdapter = new ExpressionAdapter(getApplicationContext(),
					expressions);
			panelExpressionGridView.setAdapter(expressionAdapter);
			panelExpressionGridView.setOnItemClickListener(this);
			pageViews.add(panelExpressionView);

		}
		imageViews = new ImageView[pageViews.size()];
		// 表情面板
		expressionMain = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.ly_content_input_emotion, null);
		imageMain = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.ly_comment_input_image, null);
		LinearLayout ly_footer = (LinearLayout) findViewById(R.id.ly_foot);
		
		//image main
		imageMain.findViewById(R.id.iv_pick_image_btn).setOnClickListener(this);
		imageMain.findViewById(R.id.iv_take_photo_btn).setOnClickListener(this);
		imageMain.findViewById(R.id.iv_image_clear_btn).setOnClickListener(this);
		
		ly_footer.addView(imageMain);
		// Both the panel and the pager get 43% of screenHeight; with a 1920 pixel screen that is
		// 1920 * 43 / 100 = 825.
		ly_footer.addView(expressionMain, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, screenHeight * 43 / 100));
		// 表情切换页
		expressionGroup = (ViewGroup) expressionMain.findViewById(R.id.viewGroup);
		expressionViewPager = (ViewPager) expressionMain.findViewById(R.id.guidePages);
		expressionViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, screenHeight * 43 / 100));

		// The first dot starts focused to match page 0, which is also the starting value of
		// expressionPage.
		for (int i = 0; i < pageViews.size(); i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 2, 5, 2);
			imageView.setLayoutParams(layoutParams);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused); // 默认选中第一个
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			expressionGroup.addView(imageViews[i]);
		}
		expressionViewPager.setAdapter(new GuidePageAdapter());
		expressionViewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/*
	 * 加载表情，显示在页上
	 * @param startExpressionNum
	 * @param endExpressionNum
	 */
	private void loadExpressions(int startExpressionNum, int endExpressionNum) {
		// A range whose end passes 96 is skipped whole rather than clipped.
		if (endExpressionNum > EXPRESSIONNUM) {
			return;
		}
		Field field;
		int resourceId;
		for (int i = startExpressionNum; i < endExpressionNum; i++) {
			// Faces 90 and above are never loaded, which leaves page 2 with 28 faces.
			if (i < 90) {
				try {
					// Looks up R.drawable.chatsmiley_N by reflection; a missing field only prints
					// a stack trace, and that face is left out of the page.
					field = R.drawable.class.getDeclaredField("chatsmiley_" + i);

					if (field != null) {
						try {
							resourceId = Integer.parseInt(field.get(null).toString());
							expressions.add(getResources().getDrawable(resourceId));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Serves the prebuilt page views; each view is also its own key, which is why isViewFromObject
	 * compares by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Marks the chosen dot and records the page, which onItemClick needs to turn a grid
		 * position into a face number.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}
			expressionPage = position;
		}

	}

	/**
	 * Acts as backspace for the emoticon panel: an emoticon word ending right at the cursor is
	 * removed whole, otherwise one character before the cursor is removed.
	 */
	private void deleteEditTextSpan() {
		Spanned s = comment_content_etView.getEditableText();
		ImageSpan[] imageSpan = s.getSpans(0, s.length(), ImageSpan.class);

		if (imageSpan == null) {
			comment_content_etView.invalidate();
			return;
		}
		// With no spans in the text it is a plain backspace; at cursor 0 nothing is removed.
		if (imageSpan.length == 0) {
			int position = comment_content_etView.getSelectionStart();
			if (position > 0) {
				Editable et = comment_content_etView.getText();
				et.delete(position - 1, position);
			}
			comment_content_etView.invalidate();
			return;
		}
		boolean spanDeleted = false;
		// Scans spans from last to first and deletes at most one, the first whose end equals the
		// cursor.
		for (int i = imageSpan.length - 1; i >= 0; i--) {
			int start = s.getSpanStart(imageSpan[i]);
			int end = s.getSpanEnd(imageSpan[i]);
			// 表明是从后面删除的
			int position = comment_content_etView.getSelectionStart();
			if (end == position && !spanDeleted) {
				Editable et = comment_content_etView.getText();
				et.delete(start, end);
				spanDeleted = true;
			}
		}
		if (!spanDeleted) {
			// 表明是从前面删除的，仅仅删除后面的字符
			int position = comment_content_etView.getSelectionStart();
			if (position > 0) {
				Editable et = comment_content_etView.getText();
				et.delete(position - 1, position);
			}
		}
		comment_content_etView.invalidate();
	}

	/**
	 * Only clicks from an emoticon grid are handled; each tap either inserts a face or runs
	 * deleteEditTextSpan.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.expression_panel:
			try {
				// The face number is position plus 31 per page; for example position 5 on page 1
				// gives 36.
				int num = position + expressionPage * 31;
				// Each page's delete key is the slot right after its last face: position 31 on
				// pages 0 and 1 (num 31 and 62), position 28 on page 2 (num 90). The page check
				// keeps num 31 on page 1, a face, from being read as delete.
				if ((num == 31 && expressionPage == 0)
						|| (num == 62 && expressionPage == 1)
						|| (num == 90 && expressionPage == 2)) {
					deleteEditTextSpan();

				} else {
					int resourceId = Integer.parseInt(R.drawable.class.getDeclaredField(
							"chatsmiley_" + num).get(null).toString());
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
							resourceId);
					ImageSpan imageSpan = new ImageSpan(getApplicationContext(), bitmap);
					// The face is stored as the text from emotionToWord with an ImageSpan over all
					// of it, so the sent text holds the word while the box shows the picture.
					String s = EmotionForChatUtil.emotionToWord(num);
					SpannableString spannableString = new SpannableString(s);
					spannableString.setSpan(imageSpan, 0, spannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// append adds the face at the end of the text, not at the cursor.
					comment_content_etView.append(spannableString);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
