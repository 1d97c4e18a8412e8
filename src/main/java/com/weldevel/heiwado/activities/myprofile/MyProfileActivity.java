package com.weldevel.heiwado.activities.myprofile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.activities.MyMessageActivity;
import com.weldevel.heiwado.activities.PreferenceSettingActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;
import com.weldevel.heiwado.global.Constants;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的资料界面
 */
public class MyProfileActivity extends BaseActivity {

	private ImageView iv_ad;

	// 头像
	private ImageView iv_ad_icon;

	// 登录/注销
	private TextView tv_login;
	private TextView tv_msg_have;
	// 是否有登录
	private boolean isLogin = false;
	private int count = 0;

	// 加载头像
	private AsyncImageLoader imageLoader;

	private LinearLayout layoutAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		// Views must be bound before initData, because the receiver registered there calls
		// refreshView, which writes to these views.
		initViews();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login state is re-read on every resume, so coming back from the login screen or another
		// page shows the current member.
		if(MyProfileActivity.this.app.getMember() != null) {
			isLogin = true;
		} else {
			isLogin = false;
		}
        UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:MemberCenter", app.getVID());
		refreshView();

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		String timeStr = "";

		switch (v.getId()) {
		// 编辑个人信息
		case R.id.top_left_btn:
			intent = new Intent(MyProfileActivity.this,
					InformationActivity.class);
			startActivity(intent);
			break;
		case R.id.top_right_btn:
			intent = new Intent(MyProfileActivity.this, ProgramSetActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_ad_login:
			if (isLogin == false) {
				startLoginActivity();
			} else {
				showConfirm(getResources().getString(R.string.app_name),
						"是否注销登录状态？", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								// Logout clears the member in memory and in preferences, the
								// social tokens and all web cookies before the view is redrawn, so
								// later web pages open without the old session.
								app.setMember(null);
								Preferences.setMemberinfo(null);
								Constants.sinaAccessToken = null;
								Constants.oTencentWeibo_Auth=null;
								
								// 清除Cookie
								CookieSyncManager
										.createInstance(getApplicationContext());
								CookieSyncManager.getInstance().startSync();
								CookieManager.getInstance().removeAllCookie();
								
								Preferences.setQqLoginJson("");	

								//重启消息服务，清除当前用户接收的消息
								stopService(new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(getPackageName()));
								startService(new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(getPackageName()));
								
								showToast("注销成功");
								// The flag is reset here because the dialog alone does not trigger
								// onResume, which would otherwise set it.
								isLogin = false;
								refreshView();
							}
						}, null);
			}
			break;
		// 我的账户
		case R.id.iv_myaccount:
			if (isLogin == true) {
				intent = new Intent(MyProfileActivity.this, MyAccount.class);
				startActivity(intent);
			} else {
				startLoginActivity();
			}

			break;

		// 我的会员卡
		case R.id.iv_mycard:
			if (isLogin == true) {
				
				try {
					// The '%' between date and time is a literal character, which URLEncoder turns
					// into "%25". If encoding throws, timeStr stays empty and the URL ends with
					// "&t=".
					DateFormat format = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
					
					timeStr = URLEncoder.encode(format.format(new Date()), "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// getMember() is reached only when isLogin is true, and onResume sets that only
				// for a non-null member.
				String sUrl = new StringBuilder(String.valueOf(app.getAppConfig().getRestfulServerIP())).
						append(app.getAppConfig().getMemberCard())
						.append("?Vid=").append(app.getVID())
						.append("&Access_Token=").append(app.getMember().getSecret_token())
						.append("&UserName=").append(app.getMember().getMobile())
						.append("&t=").append(timeStr)
						.toString();
				
				 intent = new Intent(MyProfileActivity.this, BaseWebViewActivity.class);
				intent.putExtra("url", sUrl);
				 startActivity(intent);
			} else {
				startLoginActivity();
			}

			break;

		// 我的消息
		case R.id.iv_mymsg:
			intent = new Intent(MyProfileActivity.this, MyMessageActivity.class);
			startActivity(intent);

			break;
		// 我的关注
		case R.id.iv_myfocus:
			if (isLogin == true) {
				intent = new Intent(MyProfileActivity.this,
						MyFocusActivity.class);
				startActivity(intent);
			} else {
				startLoginActivity();
			}

			break;

		// 修改密码
		case R.id.iv_mypassword:
			 if (isLogin == true) {
				 // Only members whose registration way is "0" can reset the password. For others
				 // the tap does nothing, and refreshView hides the button.
				 if(Preferences.getMemberinfo().getRegWay().equals("0"))
				 {
				 intent = new Intent(MyProfileActivity.this,PwdReSetActivity.class);
				 startActivity(intent);
				 }
			 } else {
				 startLoginActivity();
			 }
			
			break;
		// 浏览我的历史
		case R.id.iv_myhistory:
			intent = new Intent(MyProfileActivity.this, BrowsingHistory.class);
			startActivity(intent);

			break;
			
		// 我的优惠卷
		case R.id.iv_mycoupon:
			intent = new Intent(MyProfileActivity.this, MyCouponsActivity.class);
			startActivity(intent);

			break;
			
		// 建议反馈
		case R.id.iv_myfeedback:			
			intent = new Intent(MyProfileActivity.this, FeedBackActivity.class);
			startActivity(intent);
			
			break;
			
		// 偏好设置
		case R.id.iv_my_favorite:
			if (isLogin == true) {
				intent = new Intent(MyProfileActivity.this, PreferenceSettingActivity.class);
				intent.putExtra("param_type", PreferenceType.PREFERENCE_TYPE_MEMBER_MODI);
		        intent.putExtra("param_title", "偏好设置");
				startActivity(intent);
			} else {
				startLoginActivity();
			}
			
			break;
			
		default:
			break;
		}

	}
	
	/**
	 * 启动登录界面
	 */
	private void startLoginActivity() {
		// 跳转到登陆页面
		Intent loginInt = new Intent(MyProfileActivity.this, LoginActivity.class);
		startActivity(loginInt);
	}

	@Override
	protected void initViews() {
		
		if (Preferences.getMaskPageMore() == 0)
		{
			
			((MainActivity)getParent()).showTip(R.drawable.tipimage_more);
			Preferences.setMaskPageMore(1);			
		}

		this.iv_ad = (ImageView) findViewById(R.id.iv_ad_bg);
		this.iv_ad_icon = (ImageView) findViewById(R.id.iv_ad_Icon);

		this.tv_login = (TextView) findViewById(R.id.tv_ad_login);
		this.tv_login.setOnClickListener(this);

			this.tv_msg_have = (TextView) findViewById(R.id.tv_msg_have);
		
		this.layoutAvatar = (LinearLayout) findViewById(R.id.layout_avatar);

		findViewById(R.id.top_left_btn).setOnClickListener(this);
		findViewById(R.id.top_right_btn).setOnClickListener(this);
		
		findViewById(R.id.iv_myaccount).setOnClickListener(this);
		findViewById(R.id.iv_mycard).setOnClickListener(this);
		findViewById(R.id.iv_mymsg).setOnClickListener(this);
		findViewById(R.id.iv_myfocus).setOnClickListener(this);
		findViewById(R.id.iv_mypassword).setOnClickListener(this);
		findViewById(R.id.iv_myhistory).setOnClickListener(this);
		findViewById(R.id.iv_mycoupon).setOnClickListener(this);
		findViewById(R.id.iv_myfeedback).setOnClickListener(this);
		findViewById(R.id.iv_my_favorite).setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		imageLoader = new AsyncImageLoader(mContext);
		registerReceiver();
	}

	/**
	 * 注册广播
	 */
	public void registerReceiver() {
		// Paired with unregisterReceiver in onDestroy.
		filterReceiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbg_msg_broad_cast");
		registerReceiver(filterReceiver, filter);
	}

	/**
	 * 根据是否有登录刷新界面
	 */
	public void refreshView() {

		if (isLogin == true) {
			// 设置文字颜色
			this.tv_login.setTextColor(getResources().getColor(
					R.color.heiwado_green));
			// 昵称加下划线的注销提示
			String strTmp = new StringBuilder(String.valueOf(MyProfileActivity.this.app.getMember().getNickName())).
					append("\r\n\r\n")
					.append("注销登录！")
					.toString();
			SpannableString ss1 = new SpannableString(strTmp);
			// The last 5 characters are "注销登录！" and get the red underline, while the nickname and
			// blank lines stay white. For nickname "abc" the text is 12 characters: white from 0
			// to 7, red from 7 to 12.
			ss1.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.white)), 0, strTmp.length()-5,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(new UnderlineSpan(), strTmp.length()-5, strTmp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss1.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.heiwado_red)), strTmp.length()-5, strTmp.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			this.tv_login.setText(ss1);

			if (MyProfileActivity.this.app.getMember().getUserAvatar() != null) {
				// 下载新头像
				asynLoadImage(imageLoader, layoutAvatar, iv_ad_icon,
						MyProfileActivity.this.app.getMember().getUserAvatar(),
						R.drawable.default_avatar_big);
			} else {
				
				iv_ad_icon
						.setImageResource(R.drawable.default_avatar_big);
			}
			
			 // The button is only hidden here. Only the logged-out branch makes it visible again.
			 if(!Preferences.getMemberinfo().getRegWay().equals("0"))
			 {
				 this.findViewById(R.id.iv_mypassword).setVisibility(View.INVISIBLE);
				 
			 }
		} else {
			SpannableString ss = new SpannableString("未登录，请登录！");
			// 设置默认头像
			iv_ad_icon
					.setImageResource(R.drawable.default_avatar_big);
			// 8 is the full length of the prompt, so the whole text is underlined and red.
			ss.setSpan(new UnderlineSpan(), 0, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.heiwado_red)), 0, 8,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_login.setText(ss);
			 this.findViewById(R.id.iv_mypassword).setVisibility(View.VISIBLE);
		}
		
		count = app.getDb().getTotalUnreadMsgCount();
		// 判断是否显示消息条目数值框
		if (count > 0) {
			tv_msg_have.setVisibility(View.VISIBLE);
			// 设置未读消息数
			tv_msg_have.setText(Integer.toString(count));
		}else{
			tv_msg_have.setVisibility(View.GONE);
		}
	}

	class FilterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each chat message broadcast redraws the page, so the unread badge matches the
			// database count.
			if (intent.getAction().equals("bbg_msg_broad_cast")) {
				refreshView();
			}

		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(filterReceiver);
		super.onDestroy();
	}

	FilterReceiver filterReceiver;

}
