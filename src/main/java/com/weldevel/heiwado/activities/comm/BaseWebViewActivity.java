/*
 * Hosts a BaseWebView page and turns the page's events into native actions: title-bar buttons,
 * opening child pages or native screens, sharing, photo upload, consulting and an in-page comment
 * bar. Results from child activities come back through onActivityResult and reach the page through
 * webView.onPageInited. For comments, onNpOpen("comment") stores the target in comment_type,
 * comment_to_id and comment_reply_to_id and shows the bottom bar. A gallery or camera result goes
 * through showPicture, which caches a scaled, rotated JPEG and records it in fileurl. postComment
 * then uploads text plus that file through NetTools, and onSuccess clears the bar and tells the
 * page to refresh.
 */
package com.weldevel.heiwado.activities.comm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.myprofile.LoginActivity;
import com.weldevel.heiwado.activities.myprofile.UpdateUserPhoto;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.GoSharesDialog;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.enums.ConsultType;
import com.weldevel.heiwado.utils.EmotionForChatUtil;
import com.weldevel.heiwado.utils.ImageUtils;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import com.weldevel.heiwado.widgets.BadgeView;
import com.weldevel.heiwado.widgets.BaseWebView;
import com.weldevel.heiwado.widgets.ContactEditText;
import com.weldevel.heiwado.widgets.ContentInputView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each web page opened from the page's onOpenNewPage runs in a new instance of this activity,
 * started for a result so its return value flows back to the parent page.
 */
public class BaseWebViewActivity extends BaseActivity {

	private BaseWebView webView;
	/**
	 * Loaded once in initData and loaded again by onReload, so a reload returns to the entry page
	 * rather than the current one.
	 */
	private  String url;
	
	private InputMethodManager inputManager;
	/**
	 * Activity request codes. They share one dispatch in onActivityResult with
	 * TAKE_IMAGE_FOR_GALLERY (0) and TAKE_IMAGE_FOR_CAMERA (1), so all values must stay distinct.
	 */
	private final static int REQUEST_ACTIVITY_BACK_LOGIN = 100;
	private final static int REQUEST_ACTIVITY_BACK_REPLY = 101;
	private final static int REQUEST_ACTIVITY_BACK_NEW_PAGE = 102;
	private final static int REQUEST_ACTIVITY_BACK_UPLOAD_AVATAR = 103;
	private final static int REQUEST_ACTIVITY_BACK_BRAND = 104;
	
	
	/**
	 * NetTools request code, not an activity code; onSuccess matches it to know a comment upload
	 * finished.
	 */
	private final static int REQUEST_FOR_CMD_POST_COMMENT = 105;
	
	
	private ImageView iv_image_close;
	private ImageView iv_image_show;
	private RelativeLayout layout_img;
	private ContentInputView input_view;
	private LinearLayout bottom_layout;
	private  ContactEditText comment_content_etView;
	private String comment_to_id;
	/**
	 * An empty value makes postComment send a top-level comment; a non-empty value is sent as
	 * CommentId, making the post a reply.
	 */
	private String comment_reply_to_id;
	
	private TextView leftLabel_tvView;
	private TextView centerTitle_tvView;
	private TextView rightLabel_tvView;
	private BadgeView my_comments_tips_bvView;
    /**
     * 0:活动, 1:商品,  2:大市场品牌
     */
    private String comment_type;//评论的类型
    
	
	private NetTools.OnRequestResult onRequestResult;
	private NetTools netTool;

	/**
	 * Share content per platform type; a later onShareContentSet for the same platform replaces
	 * the earlier JSON, and the whole map is handed to GoSharesDialog.
	 */
	private SortedMap<String,String> shareTemple;
	private String fromWebMsg;// WebView传过来的Msg内容

	public static final int TAKE_IMAGE_FOR_GALLERY = 0;//从相册选择
	public static final int TAKE_IMAGE_FOR_CAMERA = 1;//拍照
	/**
	 * The camera result is read from the external storage root under this name.
	 */
	public static String fileName = "pic.jpg";//拍照图片名字
	private String selectedContentPath;
	private File resultFile;
	private File picfile;
	/**
	 * Path of the cached, compressed attachment written by showPicture; postComment and the close
	 * button check whether the file exists before using or deleting it.
	 */
	private String fileurl = "";
	
	/**
	 * Network failure callbacks post what=1000 here, so hiding the preview and the input bar and
	 * showing the toast run on the looper of the thread that created the activity.
	 */
	Handler myHandler=new Handler(){
		 @Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 1000:
				layout_img.setVisibility(View.GONE);
				bottom_layout.setVisibility(View.GONE);
				showToast(msg.obj.toString());
				break;

			}
		}
	};
	
	
	/**
	 * Receives the delayed what=100 message from onRestoreInstanceState and re-renders the saved
	 * comment text with emotion images.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				textReplaceEmotion((String)msg.obj);
				break;

			}
		    super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// initViews must run first because initData uses webView and centerTitle_tvView, which
		// initViews looks up.
		initViews();
		initData();
		Log.e("BaseWebViewActivity", "---oncreate--");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Called with an empty payload on every return to the foreground, so the page gets a
		// notification even when no child activity returned data.
		webView.onPageInited("");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_bottom:
			// Tapping outside the input only hides the keyboard and bar; the typed text and
			// comment target are kept for the next time the bar opens.
			inputManager.hideSoftInputFromWindow(comment_content_etView.getWindowToken(),0);
			bottom_layout.setVisibility(View.GONE);
			break;
		case R.id.iv_send_btn:

			postComment(fileurl);
			break;
		case R.id.iv_close_img:
			// Deletes only the cached copy, never the user's original photo. A later postComment
			// finds the file missing and sends text only.
			File file = new File(fileurl);
			if (file.exists()) {
				file.delete();
			}
			layout_img.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 发送评论
	 */
	private void postComment(String descPictrueFileName) {
		// Builds the multipart request in insertion order using the logged-in member's token and
		// mobile, so app.getMember() must be non-null here.
		inputManager.hideSoftInputFromWindow(comment_content_etView.getWindowToken(),0);
		String body = comment_content_etView.getText().toString();

		Map<String, String> params = new LinkedHashMap<String, String>();
		Map<String, File> files = new LinkedHashMap<String, File>();

		params.put("format", "xml");
		params.put("AppKey", app.getAppConfig().getRestfuAppKey());
		params.put("vid", app.getVID());
		params.put("Access_Token", app.getMember().getSecret_token());
		params.put("mobile", app.getMember().getMobile());

		// A type other than 0, 1 or 2 leaves the method parameter unset.
		if (comment_type.equals("0")) {
			params.put("ActivityId", comment_to_id);
			params.put("method", "activities.Comments.add");
		} else if (comment_type.equals("1")) {
			params.put("productID", comment_to_id);
			params.put("method", "product.Comment.add");
		} else if (comment_type.equals("2")) {
			params.put("productID", comment_to_id);
			params.put("method", "mk.product.Comment.add");
		}

		if (comment_reply_to_id.length() > 0) {
			params.put("CommentId", comment_reply_to_id);
		}
		picfile = new File(descPictrueFileName);
		// Needs a picture or some text. The 400-character limit is checked on the typed text
		// before the image marker is appended, so the marker never counts toward it.
		if (picfile.exists() == false && (body == null || body.length() == 0)) {
			showToast("请输入评论内容.");
		} else if (body.length() > 400) {
			showToast("评论内容超过长度了哦.");// 提示
		} else {
			if (picfile.exists()) {
				files.put("comment.jpg", new File(descPictrueFileName));
				// The marker name matches the files key, which links the text to the upload.
				// Example: "nice" plus a picture is sent as "nice[img]comment.jpg[/img]".
				body = body + "[img]" + "comment.jpg" + "[/img]";
			}
			params.put("Content", body);
			// The outcome arrives through onRequestResult: onSuccess with code 105, or
			// onTimeOut/onError through myHandler.
			netTool.postFile(REQUEST_FOR_CMD_POST_COMMENT,
					app.getAppConfig().getPostServer(), params, files);
		}

	}
	

	@Override
	protected void initViews() {
		leftLabel_tvView = (TextView) findViewById(R.id.tv_left_label);
		// By default the left button closes the page; onSetLeftBtnCallback later replaces this
		// listener with one that runs a JavaScript callback instead.
		leftLabel_tvView.setOnClickListener(new MyOnClickListener("") {
			@Override
			public void onClick(View v) {
				inputManager.hideSoftInputFromWindow(comment_content_etView.getWindowToken(),0);
				finish();
			}
		});
		// The input view is built in code and placed inside the bottom bar, so it shows and hides
		// with bottom_layout.
		input_view = new ContentInputView(mContext);
		bottom_layout = (LinearLayout) findViewById(R.id.layout_bottom);
		bottom_layout.setOnClickListener(this);
		bottom_layout.addView(input_view);
		layout_img = (RelativeLayout) findViewById(R.id.layout_image);
		iv_image_close = (ImageView) findViewById(R.id.iv_close_img);
		iv_image_close.setOnClickListener(this);
		iv_image_show = (ImageView) findViewById(R.id.iv_image_show);
		iv_image_show.setOnClickListener(this);
		findViewById(R.id.iv_send_btn).setOnClickListener(this);
		comment_content_etView = (ContactEditText) findViewById(R.id.et_comment_text);
		comment_content_etView.clearFocus();
		inputManager = (InputMethodManager) comment_content_etView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		rightLabel_tvView = (TextView) findViewById(R.id.tv_right_label);
		centerTitle_tvView = (TextView) findViewById(R.id.tv_center_title);
		
		my_comments_tips_bvView = new BadgeView(mContext,rightLabel_tvView);
		
		webView = (BaseWebView)findViewById(R.id.webview);
		
		// Every callback below is driven by the loaded page, so each one assumes the views found
		// above already exist.
		webView.setOnWebViewEvent(new BaseWebView.OnWebViewEvent() {
			
			@Override
			public void onSetTitle(String title) {
				centerTitle_tvView.setText(title);
			}
			
			@Override
			public void onSetRightBtnHide(String flag) {
				View v =  findViewById(R.id.ly_right_button);
				// "0" makes the button INVISIBLE, which keeps its layout space; any other flag
				// shows it.
				if(flag.equalsIgnoreCase("0"))
				v.setVisibility(View.INVISIBLE);
				else
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSetRightBtnCaption(String caption) {
				rightLabel_tvView.setVisibility(View.VISIBLE);
				rightLabel_tvView.setText(caption);
			}
			
			@Override
			public void onSetRightBtnCallback(String callback) {
				// Replaces the click behaviour, so the button now calls the named page function
				// with no arguments.
				rightLabel_tvView.setOnClickListener(new MyOnClickListener(callback));
			}
			
			@Override
			public void onSetLeftBtnHide(String flag) {
				View v =  findViewById(R.id.ly_left_button);
				if(flag.equalsIgnoreCase("0"))
				v.setVisibility(View.INVISIBLE);
				else
				v.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSetLeftBtnCaption(String caption) {
				leftLabel_tvView.setVisibility(View.VISIBLE);
				leftLabel_tvView.setText(caption);
			}
			
			@Override
			public void onSetLeftBtnCallback(String callback) {
				leftLabel_tvView.setOnClickListener(new MyOnClickListener(callback));
			}
			
			@Override
			public void onSendMsgToNp(String msg) {
				fromWebMsg = msg;
			}
			
			//重新载入
			@Override
			public void onReload() {
				webView.loadUrl(url);
			}
			
			@Override
			public void onPageLoadError() {

			}
			
			@Override
			public void onPageLoadComplete() {

			}
			
			@Override
			public void onOpenNewPage(String url) {

				// The child page's return value comes back through onActivityResult with
				// REQUEST_ACTIVITY_BACK_NEW_PAGE and is forwarded to this page.
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(BaseWebViewActivity.this, BaseWebViewActivity.class);
				startActivityForResult(intent,REQUEST_ACTIVITY_BACK_NEW_PAGE);

			}
			
			@Override
			public void onLoadProgressShow() {
				webView.showLoading();
			}
			
			@Override
			public void onLoadProgressClose() {
				webView.closeLoading();
			}
			
			@Override
			public void onCloseWeb(String value) {
				// The value travels with RESULT_CANCELED. The parent reads returnValue regardless
				// of the result code.
				Intent data = new Intent();  
				data.putExtra("returnValue", value);  
				setResult(RESULT_CANCELED, data);  
				finish();
			}
			
			
			
			@Override
			public void onCameraCall(String flag,String postUrl) {
				// UpdateUserPhoto reports success with result code 1401 and a JSON "data" extra,
				// which onActivityResult passes to the page.
				Intent intent = new Intent();
				intent.setClass(BaseWebViewActivity.this, UpdateUserPhoto.class);
				intent.putExtra("From", "WebView");
				intent.putExtra("flag", flag);
				intent.putExtra("postUrl", postUrl);
				startActivityForResult(intent, REQUEST_ACTIVITY_BACK_UPLOAD_AVATAR); //从WEBVIEW到上传头像页面
			}
			
			@Override
			public void onShareContentSet(String jsonStr,String platformType) {
				
				shareTemple.put(platformType, jsonStr);
			}
			
			@Override
			public void onShare(final String callback) {

				// The dialog reads whatever shareTemple holds at this moment, so the page must
				// send onShareContentSet before onShare.
				GoSharesDialog gsDialog = new GoSharesDialog(BaseWebViewActivity.this, shareTemple);

				if(gsDialog != null)
				{
					gsDialog.show();

					gsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							GoSharesDialog dlg = (GoSharesDialog)dialog;
							// After dismissal the page is called back only when a platform was
							// chosen. Example: callback "cb" with shareType 2 loads
							// "javascript:cb(2)"; shareType -1 skips the call.
							if(callback!=null && callback.length()>0)
							{
								// 回调H5
								if(dlg.shareType != -1)
								{
									webView.loadUrl("javascript:" + callback + "(" + dlg.shareType + ")");
								}
							}
						}
					});

				}else
				{
					showToast("加载失败，请检查您的网络设置。");
				}
			}
			
			@Override
			public void onNpOpen(String pageCode,String params) {
				
				// Page codes match case-insensitively; any code other than login, brand, comment
				// or consult is ignored.
				if(pageCode.equalsIgnoreCase("login"))
				{
					Intent intent = new Intent();
					intent.putExtra("From", "WebView");
					intent.setClass(BaseWebViewActivity.this, LoginActivity.class);
					startActivityForResult(intent, REQUEST_ACTIVITY_BACK_LOGIN); //从WEBVIEW到登录页面
				}
				else if(pageCode.equalsIgnoreCase("brand"))//访问品牌
				{
					try {
						// params is plain JSON; without an "id" key nothing opens, and malformed
						// JSON is only logged.
						JSONObject jsObject = new JSONObject(params);
						String id = null;
						if(jsObject.has("id"))
						id = jsObject.getString("id");
						
						if(id != null)
						{
							Intent intent = new Intent();
							intent.setClass(BaseWebViewActivity.this, BrandDetailActivity.class);
							intent.putExtra("From", "WebView");
							intent.putExtra("brandid", id);
							startActivityForResult(intent,REQUEST_ACTIVITY_BACK_BRAND); //从WEBVIEW到品牌详细页面页面
						}
						
					} catch (JSONException e) {
						
						e.printStackTrace();
					}

				}else if(pageCode.equalsIgnoreCase("comment"))//评论或回复
				{
					// Only a logged-in member can comment. Here params arrive URL-encoded and are
					// decoded as UTF-8 before parsing. Example:
					// {"type":"1","id":"P9","isclean":"Y"} sets a product comment, clears the
					// text, shows the bar and opens the keyboard.
					if(app.getMember() != null) {
						try {
								String content = URLDecoder.decode(params,"UTF-8");
								JSONObject jsObject = new JSONObject(content);
								String type = null;
								String id = null;
								String replyto = "";
								String isclean = "N";
								String placeholder = "";
								if(jsObject.has("type"))
									type = jsObject.getString("type");
								if(jsObject.has("id"))
									id = jsObject.getString("id");
								if(jsObject.has("replyto"))
									replyto = jsObject.getString("replyto");
								if(jsObject.has("isclean"))
									isclean = jsObject.getString("isclean");
								if(jsObject.has("placeholder"))
									placeholder = jsObject.getString("placeholder");
								// Without type or id the call changes nothing, so the previous
								// comment target stays in effect.
								if(type != null && id != null ){
									comment_type = type;
									comment_to_id = id;
									comment_reply_to_id = replyto;
									bottom_layout.setVisibility(View.VISIBLE);
									if(isclean.equals("Y"))
									{
										comment_content_etView.setText("");
									}
									comment_content_etView.setHint(placeholder);
									comment_content_etView.requestFocus();
									inputManager.showSoftInput(comment_content_etView, 0);
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}else if(pageCode.equalsIgnoreCase("consult"))//咨询
					{
						if(app.getMember() != null) {
							try {
									// Unlike the comment branch, these params are parsed without
									// URL decoding, and the info id key is the capitalised
									// "Infoid".
									JSONObject jsObject = new JSONObject(params);
									String type = null;
									String id = null;
									String content = "";
									String infoid = null;
									if(jsObject.has("type"))
										type = jsObject.getString("type");
									if(jsObject.has("id"))
										id = jsObject.getString("id");
									if(jsObject.has("content"))
										content = jsObject.getString("content");
									if(jsObject.has("Infoid"))
										infoid = jsObject.getString("Infoid");
									
									if(type != null && id != null ) {
									 	ConsultType consultType = ConsultType.CONSULT_TYPE_PHT;
										String title ="咨询";
										// The screen title defaults to the consult label and is
										// replaced by the friend's nickname when the local
										// database has a non-empty one for this member and id.
										String nickName = app.getDb().getFriendNickName(app.getMember().getMobile(),id);
										if (nickName != null && nickName.equals("") == false) {
											title = nickName;// 好友昵称
										}
										// Types 0, 1 and 2 map to activity, product and market;
										// any other type keeps CONSULT_TYPE_PHT.
										if(type.equalsIgnoreCase("0")){
											consultType = ConsultType.CONSULT_TYPE_ACTIVITY;
										}else if(type.equalsIgnoreCase("1")){
											consultType = ConsultType.CONSULT_TYPE_PRODUCT;
										}else if(type.equalsIgnoreCase("2")){
										 	consultType = ConsultType.CONSULT_TYPE_MARKET;
										}
										
									 	ConsultFirstSendVo cs = new ConsultFirstSendVo();
									 	cs.setFriendName(id);
									 	cs.setSendContent(content);
									 	cs.setType(type);
									 	cs.setInfoId(infoid);
									 	// An empty id passes the null check above but is rejected
									 	// here with a toast.
									 	if (id != null && id.equals("") == false) {
											Intent intent_comment = new Intent(BaseWebViewActivity.this,GoodsConsultActivity.class);
											intent_comment.putExtra("consult_type",consultType);
											intent_comment.putExtra("consult_title", title);
											intent_comment.putExtra("consult_vo", cs);
											startActivity(intent_comment);
										} else {
											showToast("咨询对象不能为空！");
										}

									}
								} catch(JSONException e) {
								e.printStackTrace();
							}
						}
					}
				
			}
			
			@Override
			public void onAddTrace(String traceName) {

				// 获取全局的VID
				GlobalApplication app = ((GlobalApplication)getApplicationContext());
				// The page's trace name is recorded as a page-load event together with the global
				// VID.
				String vid = app.getVID();
				// 记录页面的访问路径
				UserTrace.webRecord(BaseWebViewActivity.this, UserTrace.EventType.PageLoad, traceName, vid);
				
			}
			
			@Override
			public void onSetReturnValue(String value) {
				
				// Sets the result without finishing, so the value is delivered whenever the user
				// later leaves the page.
				Intent data = new Intent();  
				data.putExtra("returnValue", value);  
				setResult(RESULT_CANCELED, data);  
				
			}
			
			@Override
			public void onRightBtnTipShow(String flag,String tip) {
				
				// "0" hides the badge; any other flag shows it with the given tip text.
				if (flag.equalsIgnoreCase("0"))//隐藏小红点
				{
					my_comments_tips_bvView.hide();
				}else
				{
					my_comments_tips_bvView.setText(tip);
					my_comments_tips_bvView.show();
				}
				
				
			}

		});
		
	
		
	}
	@Override
	protected void initData() {
		// Created before loadUrl so share callbacks from the page always find the map.
		shareTemple = new TreeMap<String, String>();
		// Without a "url" extra no page is loaded, and onReload would then load null.
		url = getIntent().getStringExtra("url");
		if(url != null)
		webView.loadUrl(url);
		
		String title = getIntent().getStringExtra("title");
		if(title != null)
		centerTitle_tvView.setText(title);
		// The network tool and its callbacks exist only after this point, so a comment cannot be
		// sent earlier.
		netTool = new NetTools();
		iniNetRequestEvent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The first Back closes an open comment bar and the next one closes the activity. Key
		// repeats go to the superclass, and Back never walks the WebView's own history.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (bottom_layout.getVisibility() == View.VISIBLE) {
				bottom_layout.setVisibility(View.GONE);
			} else {
				finish();
			}

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 初始化网络访问。。。
	 */
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				switch (requestcode) {


				case REQUEST_FOR_CMD_POST_COMMENT:
					// On a successful post the cached attachment is removed, the bar is cleared
					// and hidden, and the page is told to reload its list. Other request codes are
					// ignored.
					File file = new File(fileurl);
					if (file.exists()) {
						file.delete();
					}
					layout_img.setVisibility(View.GONE);
					bottom_layout.setVisibility(View.GONE);
					comment_content_etView.setText("");
					webView.onPageInited("{\"from\":\"ReplyOK\"}");//通知刷新Web页面列表
					break;
				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				Message msg=new Message();
				msg.what=1000;
				msg.obj="网络超时";
				myHandler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int err,String errStr) {
				Message msg=new Message();
				msg.what=1000;
				// A null error text becomes an empty toast message, since myHandler calls toString
				// on the object.
				msg.obj=errStr==null?"":errStr;
				myHandler.sendMessage(msg);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_ACTIVITY_BACK_NEW_PAGE){
			
			// A child that finished without a result intent delivers null data, so the page then
			// receives an empty string.
			String value = "";
			if(data != null)
			{
				value = (String)data.getExtras().get("returnValue");
			}
				webView.onPageInited(value);
		
		}else if(requestCode == REQUEST_ACTIVITY_BACK_UPLOAD_AVATAR && resultCode == 1401) {// 用户上传相片完成，通知WEB端更新
			
			// Only a 1401 result counts; other results from the upload screen are ignored.
			String json = data.getStringExtra("data");
			webView.onPageInited(json);

		}else if(requestCode == REQUEST_ACTIVITY_BACK_LOGIN){//从登录返回
			 
			 // The page is notified whether or not the login succeeded, so it must check the login
			 // state itself.
			 webView.onPageInited("{\"from\":\"login\"}");//通知WEB页面
		
		}else if(requestCode == REQUEST_ACTIVITY_BACK_REPLY){//回复，评论返回
			if (resultCode == RESULT_OK) {//评论完成
				webView.onPageInited("{\"from\":\"ReplyOK\"}");//通知刷新Web页面列表
			}
		}
		else if (requestCode == TAKE_IMAGE_FOR_GALLERY) {// 图库
			
			if (data != null) {
				Uri uri = data.getData();
				if (uri.toString().startsWith("content")) {

					selectedContentPath = getPath(uri);
				} else {

					selectedContentPath = uri.toString().substring(
							uri.toString().indexOf(":") + 3);
				}
				if (selectedContentPath == null) {
					showToast("读取照片出错");
				} else {
					showPicture(selectedContentPath);
				}
			}
		}
	
		else if (requestCode == TAKE_IMAGE_FOR_CAMERA) {// 拍照
			// The returned intent and result code are ignored; a preview is shown only if the file
			// exists at the fixed path.
			resultFile = new File(Environment.getExternalStorageDirectory(), fileName);
			selectedContentPath = resultFile.getAbsolutePath();
			if (resultFile.exists()) {
				showPicture(selectedContentPath);
			}
		}
	
	
	}
	
	// 由Uri得到图片的路径;
	private String getPath(Uri uri) {

		// Returns the file path from the DATA column. A missing column or an empty cursor also
		// yields null, and the cursor is closed before returning.
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null,
				null);
		// Document and cloud providers may have no path: null then.
		if (cursor == null) {
			return null;
		}
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
		cursor.close();
		return path;
	}
	 // 对图片进行处理,并解决大文件读取错误问题
	private void showPicture(String fileName) {
		// 临时的压缩图片名
		String descPictrueFileName = getCacheDir() + File.separator
				+ UUID.randomUUID().toString() + ".jpg";
		// The EXIF rotation is read from the original so the cached copy can be turned upright.
		int degree = ImageUtils.readPictureDegree(fileName);
		Bitmap bmp = null;
		BitmapFactory.Options opts1 = new BitmapFactory.Options();
		opts1.inJustDecodeBounds = true;// 只解析出outWidth,outHeight
		try {
			BitmapFactory.decodeFile(fileName, opts1);

			// inSampleSize is derived from the ratio of image height to screen height, rounded to
			// nearest, then doubled. Example: height 3000 on a 1280 screen gives 2, with remainder
			// 440 (0.34), so it stays 2, then becomes 4. Heights under half the screen give 0 and
			// are decoded at full size.
			int be = (int) ((float) opts1.outHeight / (float) screenHeight);

			int ys = opts1.outHeight % screenHeight;
			float fe = (float) ys / (float) screenHeight;
			if (fe >= 0.5) {
				be = be + 1;
			}
			if (be <= 0)
				be = 1;
			else
				be = be * 2;
			opts1.inSampleSize = be;
			opts1.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(fileName, opts1);
		} catch (Exception e) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			bmp = null;
		}
		if (bmp == null) {
			showToast("读取照片出错");
		} else {
			// The rotated copy is written as JPEG at quality 100 under a fresh UUID name, so each
			// pick creates a new cache file.
			Bitmap bmp1 = ImageUtils.rotaingImageView(degree, bmp);
			try {
				FileOutputStream fos = new FileOutputStream(descPictrueFileName);
				bmp1.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// If the rotation returns the same instance, the second release is skipped because the
			// bitmap is already recycled.
			releaseBitmap(bmp);
			releaseBitmap(bmp1);

			layout_img.setVisibility(View.VISIBLE);
			// The preview is decoded from the cached file, so it shows exactly what will be
			// uploaded.
			Bitmap loadImg = BitmapFactory.decodeFile(descPictrueFileName);
			iv_image_show.setImageBitmap(loadImg);
			// Set only on success; when decoding fails the previous attachment path stays.
			fileurl = descPictrueFileName;
		}
	}
	 public void releaseBitmap(Bitmap bitmap) {
			// Recycling and then requesting GC frees the large decode buffers before the next
			// decode.
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
	
	 @SuppressLint("NewApi") @Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			// Keys must match those written in onSaveInstanceState.
			bottom_layout.setVisibility(savedInstanceState.getInt("layoutbottom"));
			input_view.setInputImageLayoutVisibility(savedInstanceState.getInt("imglayout"));
			comment_to_id=savedInstanceState.getString("commentid");
			comment_reply_to_id=savedInstanceState.getString("replytoid");
			comment_type=savedInstanceState.getString("commentType");
			Message msg=new Message();
			msg.what=100;
			msg.obj=savedInstanceState.getString("sendcontent");;
			// The text is restored through the handler a second later, after
			// super.onRestoreInstanceState below has restored the views, so it replaces whatever
			// the edit text held.
			handler.sendMessageDelayed(msg, 1000);
			super.onRestoreInstanceState(savedInstanceState);
		}
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			
			outState.putInt("layoutbottom", bottom_layout.getVisibility());
			// Saves visibility, draft text and comment target so a recreated activity reopens the
			// same comment bar.
			outState.putInt("imglayout",input_view.getInputImageLayout());
			outState.putString("sendcontent", comment_content_etView.getText().toString());
			outState.putString("commentid", comment_to_id);
			outState.putString("replytoid", comment_reply_to_id);
			outState.putString("commentType", comment_type);

			super.onSaveInstanceState(outState);
		}
		private void textReplaceEmotion(String content){
			// Converts keywords to "chatsmiley_N" tokens and splits on spaces. Each token is
			// appended without the separating space.
			String textWithFileNames = EmotionForChatUtil.keyWordToFileName(content);
			comment_content_etView.setText("");
			String[] emotions = textWithFileNames.split(" ");
			for (int i = 0; i < emotions.length; i++) {
				String temp = emotions[i];
				if (temp.contains("chatsmiley_")) {
					int start = temp.indexOf("chatsmiley_");
					String head = temp.substring(0, start);
					// 11 is the length of "chatsmiley_". Example: "hichatsmiley_12" appends "hi",
					// then the word for emotion 12 covered by its image.
					String end = temp.substring(start + 11, temp.length());
					try {
						int num = Integer.parseInt(end);
						// Numbers of 90 or more append nothing; a non-numeric tail or a missing
						// drawable appends the raw token instead.
						if (num < 90) {
							try {
								Field field = R.drawable.class
										.getDeclaredField("chatsmiley_" + num);
								int resourceId = Integer.parseInt(field.get(null)
										.toString());
								Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resourceId);
								ImageSpan imageSpan = new ImageSpan(mContext, bitmap);
								String str = EmotionForChatUtil.emotionToWord(num);// 通过表情下标获取要显示的文字
								SpannableString spannableString = new SpannableString(
										str);
								spannableString.setSpan(imageSpan, 0, str.length(),
										Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								comment_content_etView.append(head);
								comment_content_etView.append(spannableString);
							} catch (Exception e) {
								comment_content_etView.append(temp);
								e.printStackTrace();
							}
						}
					} catch (NumberFormatException e) {
						comment_content_etView.append(temp);
						e.printStackTrace();
					}

				} else {
					comment_content_etView.append(temp);
				}
			}

		}
	 

	
	/**
	 * Runs the page function named by callback with no arguments; a null or empty callback makes
	 * the click do nothing.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		private String callback = "";
		public MyOnClickListener(String _callback) {
			callback = _callback;
		}
		private void call(){
			if(callback!=null && callback.length()>0)
			{
				webView.loadUrl("javascript:" + callback + "()");
			}
		}

		@Override
		public void onClick(View v) {
			call();
		}

	}
	@Override
	protected void onDestroy() {
		// Only logs; web view resources are left to the superclass.
		Log.e("BaseWebViewActivity", "---onDestroy--");
		super.onDestroy();
	}
	
}
