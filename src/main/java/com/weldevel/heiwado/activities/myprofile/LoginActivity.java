/*
 * Runs the member sign-in screen, with three routes: phone number and password against the member
 * service, QQ login through the Tencent SDK, and Sina Weibo login through the Weibo SDK. Password
 * login builds a member.auth.get query and sends it through NetTools with request code 10. The
 * single OnRequestResult callback parses the XML reply into a Member, stores it in the app object
 * and Preferences, then posts to handler. The social routes first fetch the third-party id,
 * nickname and avatar, then call member.add (codes 20 and 30) with that id as both mobile and
 * password, and UIHandler reports the outcome. msgHanlder carries SDK results back to the main
 * thread, and onClick dispatches every tap because the activity is the shared click listener.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;
import com.weldevel.heiwado.vo.Member;
import com.weldevel.heiwado.vo.User;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	private static final String CALLBACK = "auth://tauth.qq.com/";
	public static final int DIALOG_CANCEL = 1;
	private EditText ed_mobile, ed_password;
	private Button back_btn;
	private Button login_btn;
	private TextView tv_title;
	private CheckBox checkBox;
	private RelativeLayout regist_layout;
	private RelativeLayout qqLogin;
	private RelativeLayout sinaLogin;
	
	private Button btnRegist;
	private Button btnLogin;
	private TextView forgetTv;
	/**
	 * Replaced by a new instance on every Sina login tap; it is only used to start authorization.
	 */
	private Weibo SinaWeibo;
	/**
	 * One spinner shared by all flows: onCreateDialog creates it lazily for password login, and
	 * the Weibo flow replaces it with a new one. Every dismissal checks that it is non-null and
	 * showing first, and onDestroy nulls it.
	 */
	private ProgressDialog progressDialog;
    private String responseStr;
    private String url;
	private NetTools netTool;
    /**
     * Request codes given to NetTools and handed back to onSuccess to choose the parse branch: 10
     * is password login, 20 is QQ registration, 30 is Weibo registration.
     */
    private final static int REQUEST_FOR_CMD_AUTHGET = 10;
    private final static int REQUEST_FOR_CMD_MEMBERADD = 20;
    private final static int REQUEST_FOR_CMD_MEMBERADD2 = 30;
    /**
     * Sent to handler when a login reply cannot be parsed into a Member.
     */
    public final static int SERVER_ERROR = 8;
    
    private Tencent mTencent;
	private String scope = "get_simple_userinfo,get_user_info,get_user_profile," +
			"add_share,add_topic,list_album,upload_pic,add_album";
	private String mAppid = "YOUR_QQ_APP_ID";
	/**
	 * Set from the QQ login reply; getRegistMemberFromXml sends it as both mobile and password.
	 */
	private String mOpenId;
	private String mAccessToken;

	/**
	 * Comes from the QQ user info in the QQ flow and from the Weibo screen name in the code 30
	 * branch. It is URL-encoded into member.add and also written into the stored member.
	 */
	private String nickName;
	private String openIdAvatarUrl = "";
	/**
	 * msgHanlder codes: 100 means the QQ profile is ready, so registration starts; 101 and 102
	 * show msg.obj as a toast.
	 */
	private final static int MSG_INFO_OK = 100;
	private final static int MSG_INFO_ERROR = 101;
	private final static int MSG_LOGIN_ERROR = 102;

	/**
	 * sina_uid comes from the Weibo get-uid call and serves as mobile and password for
	 * registration; sina_user is filled by parseUser.
	 */
	private String sina_uid;
	private User sina_user;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Tencent SDK must see the result so the IUiListener given in qqLogin gets the
		// authorization outcome; mTencent is created in initView, before any result can arrive.
		mTencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private NetTools.OnRequestResult onRequestResult;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// Keeps the keyboard closed when the screen opens, even though the phone field is
		// prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mContext = this;
		initView();
	}

	private void initView() {
		TextView tv_ver = (TextView)findViewById(R.id.tv_footer_ver);
		// Footer text is built from the app config's version and release date.
		tv_ver.setText("版本V"+app.getAppConfig().getAppVersion()+"Build"+app.getAppConfig().getReleaseDate());
		
		// Every clickable view here uses the activity as its listener, so onClick must have a case
		// for each of these ids.
		findViewById(R.id.lay_left).setOnClickListener(this);
		qqLogin = (RelativeLayout) findViewById(R.id.qq_login);
		sinaLogin = (RelativeLayout) findViewById(R.id.sina_login);
		
		ed_mobile = (EditText) findViewById(R.id.login_account);
		// Prefills the phone number that an earlier successful login saved while the remember box
		// was ticked.
		ed_mobile.setText(Preferences.getRememberPhone());
		ed_password = (EditText) findViewById(R.id.login_password);
		checkBox = (CheckBox) findViewById(R.id.login_remember_box);
		regist_layout = (RelativeLayout) findViewById(R.id.phone_quickly_registered);
		((TextView) findViewById(R.id.top_center_title)).setText("会员登录");

		btnLogin   = (Button) findViewById(R.id.btnLogin);
		btnRegist   = (Button) findViewById(R.id.btnRegist);
		btnLogin.setOnClickListener(this);
		btnRegist.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		sinaLogin.setOnClickListener(this);
		forgetTv  = (TextView) findViewById(R.id.textView_forget);
		forgetTv.setText(Html.fromHtml("<u> 忘记密码？ </u>"));
		forgetTv.setOnClickListener(this);
		
		// Created once per screen; qqLogin and onActivityResult both depend on this instance.
		mTencent = Tencent.createInstance(mAppid, this);
		netTool = new NetTools();
		// Registers the callbacks before any request can be sent.
		iniNetRequestEvent();
	}
	
	/**
	 * Builds the one result callback for every NetTools request, so each branch must match the
	 * request code its sender used.
	 */
	private void iniNetRequestEvent(){
	    onRequestResult=new NetTools.OnRequestResult(){

			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_AUTHGET:
					// A null member means the reply could not be parsed and leads to SERVER_ERROR.
					// A parsed member without an id is handled later by handler, which shows the
					// server's message.
					Member member = parser.parseMemberResult(respondStr);
					if (member != null) {
						LoginActivity.this.app.setMember(member);
						// 保存会员信息，自动登录用
						Preferences.setMemberinfo(LoginActivity.this.app.getMember());
						// 保存偏好设置

						Preferences.setPrefCategories(member.getCategoryIds().replace("-1", "")); 
						Preferences.setPrefStore(member.getFavoriteStoreId());
						Preferences.setPrefStoreName(member.getFavoriteStore());
						
						// The current store changes only when the member has a non-blank
						// favourite; whitespace alone leaves the current store as it was.
						if (member.getFavoriteStoreId().trim().length() > 0) {
							Preferences.setCurrentStore(member.getFavoriteStoreId());
							Preferences.setCurrentStoreName(member.getFavoriteStore());
						}
						
						
						// The phone number is kept for the next visit only when the box is ticked;
						// otherwise the stored value is cleared.
						if (checkBox.isChecked()) {
							Log.v("info", "check box is check");
							Preferences.setRememberPhone(member.getMobile());
						} else {
							Preferences.setRememberPhone("");
						}

						// Message 1 makes handler decide between success and the server's error
						// message, based on the member id.
						handler.sendEmptyMessage(1);

					} else {
						handler.sendEmptyMessage(SERVER_ERROR);
					}
					break;
				
				case REQUEST_FOR_CMD_MEMBERADD:

					member = parser.parseMemberResult(respondStr);
					if (member == null) {
						// UIHandler 1 shows the message of whatever member the app already holds,
						// if it has one.
						UIHandler.sendEmptyMessage(1);
					} else {
						LoginActivity.this.app.setMember(member);
						
						// The request sent the QQ openid as mobile, so the reply's mobile and
						// openId values are exchanged before the member is stored.
						String OldMobile = member.getMobile();

						LoginActivity.this.app.getMember().setMobile(
								member.getOpenId());
						LoginActivity.this.app.getMember().setOpenId(
								OldMobile);
						// Overrides the reply's nickname with the one fetched from QQ before the
						// member is saved for auto-login.
						LoginActivity.this.app.getMember().setNickName(nickName);
						
						// 保存会员信息，自动登录用
						Preferences.setMemberinfo(LoginActivity.this.app
								.getMember());
						// 保存偏好设置

						Preferences.setPrefCategories(member.getCategoryIds().replace("-1",""));
						Preferences.setPrefStore(member.getFavoriteStoreId());
						Preferences.setPrefStoreName(member.getFavoriteStore());

						if (member.getFavoriteStoreId().trim().length() > 0) {
							Preferences.setCurrentStore(member.getFavoriteStoreId());
							Preferences.setCurrentStoreName(member.getFavoriteStore());
						}

					}
					// The outcome depends on the member the app holds now: with an id, UIHandler 0
					// continues login; otherwise UIHandler 1 shows the error.
					if (LoginActivity.this.app.getMember().getId() != null) {
						UIHandler.sendEmptyMessage(0);

					} else {
						UIHandler.sendEmptyMessage(1);
					}
					break;
				case REQUEST_FOR_CMD_MEMBERADD2:

					member = parser.parseMemberResult(respondStr);
					if (member == null) {
						UIHandler.sendEmptyMessage(1);
					} else {
						// getSinaRegistMemberFromXml has already replaced a missing screen name
						// with the uid, so this value is the uid in that case.
						nickName = sina_user.getScreen_name();
						LoginActivity.this.app.setMember(member);
						
						String OldMobile = member.getMobile();

						LoginActivity.this.app.getMember().setMobile(
								member.getOpenId());
						LoginActivity.this.app.getMember().setOpenId(
								OldMobile);
						LoginActivity.this.app.getMember().setNickName(nickName);
						
						// 保存会员信息，自动登录用
						Preferences.setMemberinfo(LoginActivity.this.app
								.getMember());
						// 保存偏好设置

						Preferences.setPrefCategories(member.getCategoryIds().replace("-1",""));
						Preferences.setPrefStore(member.getFavoriteStoreId());
						Preferences.setPrefStoreName(member.getFavoriteStore());

						if (member.getFavoriteStoreId().trim().length() > 0) {
							Preferences.setCurrentStore(member.getFavoriteStoreId());
							Preferences.setCurrentStoreName(member.getFavoriteStore());
						}

					}
					if (LoginActivity.this.app.getMember().getId() != null) {
						// arg1 10 marks a Sina Weibo registration
						UIHandler.obtainMessage(0, 10, 0).sendToTarget();

					} else {
						UIHandler.sendEmptyMessage(1);
					}
					break;
					
				default:
					break;
				}
				
			}

			// A timeout only dismisses the spinner; no message is shown.
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
                
				// If errStr is null, the code is shown instead: code 500 gives "未知错误：代码500".
				String s =errStr==null?"未知错误：代码"+code:errStr;
				showToast(s);
			}
	    	
	    };
	    netTool.setOnRequestResult(onRequestResult);
	    
	}
	
	/**
	 * Password login. It records the click event, then sends the query through NetTools; the reply
	 * reaches onSuccess under code 10.
	 */
	private void getLoginMemberFormXml() {
		UserTrace.Record(this, UserTrace.EventType.ButtonClick, "App:Member:Login", app.getVID());
		// The password is trimmed and UTF-8 URL-encoded. The mobile is only trimmed, not encoded.
		// If encoding throws, the trimmed raw password is sent.
		String password = ed_password.getText().toString().trim();
		try {
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The timestamp is the current time in milliseconds.
		String url = app.getAppConfig().getInterFaceAddress()+ "&format=xml"
				+ "&method=member.auth.get" + "&mobile="+ ed_mobile.getText().toString().trim() 
				+ "&password=" + password
				+ "&timestamp=" + Long.toString(System.currentTimeMillis()) 
				+ "&vid="+ app.getVID() 
				+ "&os=Android"
				+ "&APNS_Token=0233ererlfdgk..de";
	
		netTool.getFromUrl(REQUEST_FOR_CMD_AUTHGET, url, 1, this);
	}

	/**
	 * Spinner shown while the login request runs; the back key can close it.
	 */
	public void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("登录中，请稍候...");
		progressDialog.setCancelable(true);

	}

	/**
	 * Ignores the id and always returns the single progress dialog, creating it on first use. This
	 * is why showDialog(0) in onClick and dismissDialog(0) in handler refer to the same dialog.
	 */
	public Dialog onCreateDialog(int id) {
		if (progressDialog == null)
			initDialog();
		return progressDialog;
	}

	/**
	 * Closes the keyboard and the spinner before the window goes away. Setting the field to null
	 * makes later callbacks skip their dismissal.
	 */
	public void onDestroy() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		progressDialog = null;

		super.onDestroy();
	}

	/**
	 * Takes the 8 bytes least significant first and appends each as hex without zero padding. For
	 * example, 258 (0x0102) gives the bytes 02, 01 and six zeros, so the result is "21000000".
	 */
	public static String longToString(long number) {
		long temp = number;
		byte b[] = new byte[8];
		for (int i = 0; i < b.length; i++) {
			b[i] = new Long(temp & 0xff).byteValue();// 将最低位保存在最低位
			temp = temp >> 8; // 向右移8位
		}
		String strValue = "";
		for (int i = 0; i < b.length; i++) {
			strValue = strValue + Integer.toHexString((b[i] & 0xff));
		}
		return strValue;
	}

	/**
	 * Joins the pairs as key=value separated by "&", encoding each key and value with the
	 * platform's default charset. Null parameters give an empty string. For example, pairs a="x y"
	 * and b="1" give "a=x+y&b=1".
	 */
	public static String encodeUrl(WeiboParameters parameters) {
		if (parameters == null) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (int loc = 0; loc < parameters.size(); loc++) {
			if (first) {
				first = false;
			} else {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(parameters.getKey(loc)) + "="
					+ URLEncoder.encode(parameters.getValue(loc)));
		}
		return sb.toString();
	}

	/**
	 * QQ registration, started only by msgHanlder after getQQInfo has set nickName and
	 * openIdAvatarUrl. All data travels in the query string, with a fixed birth date, male sex and
	 * RegWay=1; the POST body list is empty.
	 */
	private void getRegistMemberFromXml() {
		String url = app.getAppConfig().getInterFaceAddress()+ "&format=xml"
				+ "&method=member.add" + "&mobile=" + mOpenId + "&DayOfBirth="
				+ "1980-01-01" + "&Sex=" + "male"
				+ "&password=" + mOpenId + "&timestamp="
				+ Long.toString(System.currentTimeMillis()) + "&vid="
				+ app.getVID() + "&os=Android" + "&APNS_Token=" + "&RegWay=1"
				+ "&username=" + URLEncoder.encode(nickName) + "&avatar=" + URLEncoder.encode(openIdAvatarUrl);

		Log.v("info", "register request");

		 List<NameValuePair> params=new ArrayList<NameValuePair>();
		 netTool.postToUrl(REQUEST_FOR_CMD_MEMBERADD, url,params);
	}
	
	/**
	 * Weibo registration. Sex is male only when the gender is exactly "m", so a missing or other
	 * gender gives female. A missing screen name falls back to the uid. RegWay is 3.
	 */
	private void getSinaRegistMemberFromXml() {
		String gender = "female";
		if(sina_user!=null && sina_user.getGender()!=null && "m".equals(sina_user.getGender())){
			gender  = "male";
		}
		if(sina_user!=null && sina_user.getScreen_name() ==null){
			sina_user.setScreen_name(sina_uid);
		}
		String url = app.getAppConfig().getInterFaceAddress()+ "&format=xml"
				+ "&method=member.add" + "&mobile="+sina_uid + "&DayOfBirth="
				+ "1980-01-01" + "&Sex=" + gender
				+ "&password=" + sina_uid + "&timestamp="
				+ Long.toString(System.currentTimeMillis()) + "&vid="
				+ app.getVID() + "&os=Android" + "&APNS_Token=" + "&RegWay=3"
				+ "&username=" +URLEncoder.encode(sina_user.getScreen_name())+ "&avatar=" + URLEncoder.encode(sina_user.getAvatar_large());

		Log.v("info", "register request");

		 List<NameValuePair> params=new ArrayList<NameValuePair>();
		 netTool.postToUrl(REQUEST_FOR_CMD_MEMBERADD2, url,params);
	}

	/**
	 * Handles social registration results: 0 continues the login, 1 shows the member's message,
	 * and 3 shows a server-failure toast. Every case first closes the spinner.
	 */
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:  //login 
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// The message service is stopped and started again once a member has been stored.
				stopService(new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(getPackageName()));
				startService(new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(getPackageName()));

				// A member marked "Y" as new goes to the welcome screen. arg1 10 tells it the
				// source was Sina; any other value means QQ.
				if (app.getMember().getIsNew().equalsIgnoreCase("Y")) {

					Intent intent = new Intent();
					if(msg.arg1==10){
						intent.putExtra("From", "sina");
					}else{
						intent.putExtra("From", "qq");
					}
					intent.setClass(LoginActivity.this,
							LoginWelcomeActivity.class);
					startActivity(intent);
					finish();
				} else {

					finish();
				}

				break;
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A toast appears only when a member and its message both exist.
				if (app.getMember() != null && app.getMember().getMsg() != null)
					showToast(app.getMember().getMsg());
				break;

						
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast("服务器异常，注册失败");
				break;
			}
		}

	};

	/**
	 * Handles password-login results: 1 means a reply was parsed, SERVER_ERROR means parsing
	 * failed, and 400 shows msg.obj as text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (progressDialog != null && progressDialog.isShowing()) {
					// Pairs with showDialog(0) in onClick, so the managed dialog is dismissed
					// through the activity.
					dismissDialog(0);
				}
				// A member id means the credentials were accepted; without one, the server's
				// message for the failure is shown.
				if (app.getMember().getId() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					stopService(new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(getPackageName()));
					startService(new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(getPackageName()));
					showToast("登录成功！");
					// Sets app.refreshTm before the screen closes.
					app.refreshTm = true;
					finish();
				} else {
					showToast(app.getMember().getMsg());
				}

			} else if (msg.what == SERVER_ERROR) {
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(0);
				}
				Toast.makeText(mContext, "服务器连接异常，登录失败", 3000).show();

			} else if (msg.what == 400) {

				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(0);
				}
				if (msg.obj != null) {
					Toast.makeText(mContext, msg.obj.toString(), 3000).show();
				}

			}
		};
	};

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}
	
	
	/**
	 * Two chained Weibo calls: get the uid, then fetch that user's profile, parse it into
	 * sina_user and register. First-step failures reach msgHanlder as toasts; second-step failures
	 * are only logged and end the session.
	 */
	public void getShow() {
		final AccountAPI acount = new AccountAPI(Constants.sinaAccessToken);
		acount.getUid(new RequestListener() {

			@Override
			public void onIOException(IOException exception) {
				acount.endSession(null);
				Message msg = new Message();
				msg.what = MSG_INFO_ERROR;
				msg.obj = "微博取数据出错：" + exception.getMessage();
				msgHanlder.sendMessage(msg);
				Log.e("sina oauth", exception.toString());
			}

			@Override
			public void onError(WeiboException error) {
				acount.endSession(null);
				Message msg = new Message();
				msg.what = MSG_INFO_ERROR;
				msg.obj = "微博取数据出错：" + error.getMessage();
				msgHanlder.sendMessage(msg);
				Log.e("sina oauth", error.toString());
			}

			@Override
			public void onComplete(String response) {
				try {
					JSONObject acountObj = new JSONObject(response);
					// sina_uid keeps its previous value when the reply has no uid.
					if (acountObj.has("uid")) {
						sina_uid = acountObj.getString("uid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				UsersAPI sina_user_api = new UsersAPI(Constants.sinaAccessToken);
				// The uid string is parsed to a long for the profile request.
				sina_user_api.show(Long.parseLong(sina_uid),
						new RequestListener() {

							@Override
							public void onIOException(IOException exception) {
								acount.endSession(null);
								Log.e("sina oauth", exception.toString());
							}

							@Override
							public void onError(WeiboException error) {
								acount.endSession(null);
								Log.e("sina oauth", error.toString());
							}

							@Override
							public void onComplete(String response) {

								try {
									JSONObject userObj = new JSONObject(
											response);
									// Fills the existing sina_user, or creates one on the first
									// login, before registration reads its gender, name and
									// avatar.
									sina_user = parseUser(sina_user, userObj);
									getSinaRegistMemberFromXml();

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						});
			}

		});
	}
	
	/**
	 * Copies only the keys present onto user and leaves other fields untouched. A value of the
	 * wrong type throws JSONException, which stops the remaining fields but still returns the
	 * fields already set. For example, a non-numeric followers_count keeps gender but skips every
	 * field after it.
	 */
	private User parseUser(User user , JSONObject userObj) {
		if (user == null) {
			user = new User();
		}
		try {
			if (userObj.has("id")) {
				user.setId(userObj.getLong("id"));
			}
			if (userObj.has("idstr")) {
				user.setIdstr(userObj.getString("idstr"));
			}
			if (userObj.has("screen_name")) {
				user.setScreen_name(userObj.getString("screen_name"));
			}
			if (userObj.has("name")) {
				user.setName(userObj.getString("name"));
			}
			if (userObj.has("province")) {
				user.setProvince(userObj.getString("province"));
			}
			if (userObj.has("city")) {
				user.setCity(userObj.getString("city"));
			}
			if (userObj.has("location")) {
				user.setLocation(userObj.getString("location"));
			}
			if (userObj.has("description")) {
				user.setDescription(userObj.getString("description"));
			}
			if (userObj.has("url")) {
				user.setUrl(userObj.getString("url"));
			}
			if (userObj.has("profile_image_url")) {
				user.setProfile_image_url(userObj.getString("profile_image_url"));
			}
			if (userObj.has("profile_url")) {
				user.setProfile_url(userObj.getString("profile_url"));
			}
			if (userObj.has("domain")) {
				user.setDomain(userObj.getString("domain"));
			}
			if (userObj.has("weihao")) {
				user.setWeihao(userObj.getString("weihao"));
			}
			if (userObj.has("gender")) {
				user.setGender(userObj.getString("gender"));
			}
			if (userObj.has("followers_count")) {
				user.setFollowers_count(userObj.getLong("followers_count"));
			}
			if (userObj.has("friends_count")) {
				user.setFriends_count(userObj.getLong("friends_count"));
			}
			if (userObj.has("statuses_count")) {
				user.setStatuses_count(userObj.getLong("statuses_count"));
			}
			if (userObj.has("favourites_count")) {
				user.setFavourites_count(userObj.getLong("favourites_count"));
			}
			if (userObj.has("created_at")) {
				user.setCreated_at(userObj.getString("created_at"));
			}
			if (userObj.has("following")) {
				user.setFollowing(userObj.getBoolean("following"));
			}
			if (userObj.has("allow_all_act_msg")) {
				user.setAllow_all_act_msg(userObj.getBoolean("allow_all_act_msg"));
			}
			if (userObj.has("geo_enabled")) {
				user.setGeo_enabled(userObj.getBoolean("geo_enabled"));
			}
			if (userObj.has("verified")) {
				user.setVerified(userObj.getBoolean("verified"));
			}
			if (userObj.has("verified_type")) {
				user.setVerified_type(userObj.getInt("verified_type"));
			}
			if (userObj.has("allow_all_comment")) {
				user.setAllow_all_comment(userObj.getBoolean("allow_all_comment"));
			}
			if (userObj.has("avatar_large")) {
				user.setAvatar_large(userObj.getString("avatar_large"));
			}
			if (userObj.has("verified_reason")) {
				user.setVerified_reason(userObj.getString("verified_reason"));
			}
			if (userObj.has("follow_me")) {
				user.setFollow_me(userObj.getBoolean("follow_me"));
			}
			if (userObj.has("online_status")) {
				user.setOnline_status(userObj.getInt("online_status"));
			}
			if (userObj.has("bi_follower_count")) {
				user.setBi_followers_count(userObj.getInt("bi_follower_count"));
			}
			if (userObj.has("lang")) {
				user.setLang(userObj.getString("lang"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return user;
	}
	
 
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_left:
			finish();
			break;
		case R.id.textView_forget:
			// Confirmation dialog for forgotten passwords. Its positive button places the call
			// directly with ACTION_CALL, which Android allows only with the CALL_PHONE permission.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);  
			alertDialog.setTitle("确认信息");  
			alertDialog.setMessage("如您忘记密码，请拨打客服电话000-00000000，我们将为您解决");  
			alertDialog.setPositiveButton("直接拨打", new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog, int which) { 
				String dialString = "tel:000-00000000";  
				Intent myIntentDial = new Intent("android.intent.action.CALL", Uri.parse(dialString));  
				startActivity(myIntentDial);   
			}  

			});  
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
			    
			    }  
			}); 
			alertDialog.show();
			break;
		case R.id.btnLogin:
			// This is only a minimum-length check: fewer than 11 characters is rejected, so 10
			// digits fail. It uses the untrimmed text, while the request trims it.
			if(ed_mobile.getText().toString().length()<11){
				Toast.makeText(mContext, "请输入正确的手机号码", 3000).show();
				break;
			}
			if(ed_password.getText().toString().length()<1){
				Toast.makeText(mContext, "请输入密码", 3000).show();
				break;
			}
			// The spinner is shown before the request so that handler's dismissDialog(0) has a
			// matching dialog.
			showDialog(0);
			getLoginMemberFormXml();
			break;
			
		case R.id.btnRegist:
			Intent intent = new Intent(getApplicationContext(),
					RegistActivity.class);
			// Any extras this screen was opened with are passed on to registration, and the login
			// screen closes.
			Bundle bundle = getIntent().getExtras();
			if(bundle!=null){
				intent.putExtras(bundle);
			}
			startActivity(intent);
			finish();
			break;
        case R.id.qq_login:
        	qqLogin();
        	break;
        case R.id.sina_login:
        	SinaWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
    				"http://sns.whalecloud.com/sina2/callback");
    		// Opens Weibo authorization; AuthDialogListener receives the token or the error.
    		SinaWeibo.authorize(this, new AuthDialogListener());
        	break;
		default:
			break;
		}

	}
	
	/**
	 * Starts QQ login. An existing session is logged out first, so the user always goes through
	 * authorization again, and login asks for the "all" scope. Success stores the login data and
	 * fetches the profile; cancelling does nothing.
	 */
	private void qqLogin() {
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError error) {
				
				Message msg = new Message();
				msg.what = MSG_LOGIN_ERROR;
				msg.obj = "QQ登录出错：" + error.errorMessage;
				msgHanlder.sendMessage(msg);
			}
			@Override
			public void onComplete(JSONObject qqJson) {
					try {
						mOpenId = qqJson.getString("openid");
						// Stored as "openid,expires_in,access_token", in that order, joined by
						// commas.
						String qqLoginJson = qqJson.getString("openid")+","
						+qqJson.getString("expires_in")+","
						+qqJson.getString("access_token");
						Preferences.setQqLoginJson(qqLoginJson);
						getQQInfo();
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = MSG_LOGIN_ERROR;
						msg.obj = "QQ认证失败";
						msgHanlder.sendMessage(msg);
					}

			}
			@Override
			public void onCancel() {
				
			}
		};
		if (mTencent.isSessionValid())
		{
			mTencent.logout(this);
		}
		mTencent.login(this,"all", listener);
	}
	
	/**
	 * Fetches the QQ nickname and avatar. Every failure callback posts MSG_INFO_ERROR with the
	 * exception text. Success posts MSG_INFO_OK, so registration starts on msgHanlder's thread
	 * rather than the SDK's.
	 */
	private void getQQInfo() {
		mTencent.requestAsync("user/get_simple_userinfo",
				null, "GET", new IRequestListener() {
					@Override
					public void onUnknowException(Exception exception, Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
						
						
					}
					
					@Override
					public void onSocketTimeoutException(SocketTimeoutException exception, Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
					}
					
					@Override
					public void onNetworkUnavailableException(
							NetworkUnavailableException exception, Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
						
					}
					
					@Override
					public void onMalformedURLException(MalformedURLException exception,
							Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
					}
					
					@Override
					public void onJSONException(JSONException exception, Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
					}
					
					@Override
					public void onIOException(IOException exception, Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
					}
					
					@Override
					public void onHttpStatusException(HttpStatusException exception, Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onConnectTimeoutException(ConnectTimeoutException exception, Object state) {
						Message msg = new Message();
						msg.what = MSG_INFO_ERROR;
						msg.obj = "QQ取数据出错："+exception.getMessage();
						msgHanlder.sendMessage(msg);
					}

					@Override
					public void onComplete(JSONObject qqJson, Object state) {
						try {
							nickName = qqJson.getString("nickname");
							openIdAvatarUrl = qqJson.getString("figureurl_qq_2");
							msgHanlder.sendEmptyMessage(MSG_INFO_OK);
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = MSG_INFO_ERROR;
							msg.obj = "QQ取数据出错";
							msgHanlder.sendMessage(msg);
						}
						
					}

				}, null);
	}


	/**
	 * Receives the Weibo authorization outcome. Cancel and errors become toasts through
	 * msgHanlder, while success starts getShow.
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			Message msg = new Message();
			msg.what = MSG_INFO_ERROR;
			msg.obj = "微博取消";
			msgHanlder.sendMessage(msg);
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Stored in the static Constants field, because getShow's AccountAPI and UsersAPI read
			// the token from there.
			Constants.sinaAccessToken = new Oauth2AccessToken(token, expires_in);
			// The profile fetch runs only for a valid token, but the progress dialog below is
			// shown either way.
			if (Constants.sinaAccessToken.isSessionValid()) {
				getShow();
			}
			progressDialog = new ProgressDialog(LoginActivity.this);
			progressDialog.setProgress(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("授权成功");
			progressDialog.setMessage("正在获取用户信息");
			progressDialog.show();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Message msg = new Message();
			msg.what = MSG_INFO_ERROR;
			msg.obj = "微博取数据出错："+e.getMessage();
			msgHanlder.sendMessage(msg);
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Message msg = new Message();
			msg.what = MSG_INFO_ERROR;
			msg.obj = "微博取数据出错："+e.getMessage();
			msgHanlder.sendMessage(msg);
		}

	}
	
	/**
	 * Created with the no-argument Handler during activity construction, so SDK callbacks from
	 * other threads are handled on the main thread. MSG_INFO_OK starts QQ registration, and both
	 * error codes show msg.obj.
	 */
	private Handler msgHanlder = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INFO_OK:
				getRegistMemberFromXml();
				break;
			case MSG_INFO_ERROR:
			case MSG_LOGIN_ERROR:
				showToast(msg.obj.toString());
				break;
			}
		};

	};
	
}
