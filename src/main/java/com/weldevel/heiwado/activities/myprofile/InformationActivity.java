/*
 * Shows the app version and a list of rows, each of which opens another screen or, for the WeChat
 * row, a notice dialog. Every row and the back button share the single onClick dispatcher.
 * onCreate wires the rows and fills in the version before creating and registering the WeChat API
 * client. onResume records a page-load trace each time the screen comes to the front. The
 * environment row appears unless both the build environment and the stored one are PROD.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class InformationActivity extends  BaseActivity {
	private TextView tv_version;
	private long t_time=0;
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_information);
		mContext = this;
		initViews();
		initData();
		// The client is created and registered with the same app id, and the handle is kept in
		// api.
		String APP_ID = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}
	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More", app.getVID());
	}
	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.top_center_title)).setText("信息");
		
		tv_version = (TextView)findViewById(R.id.tv_version);
		TextView reBack = (TextView) findViewById(R.id.top_left_btn);
		reBack.setOnClickListener(this);
		
		findViewById(R.id.more_copyrightinfo_layout).setOnClickListener(this);
		findViewById(R.id.more_support_layout).setOnClickListener(this);
		findViewById(R.id.more_sina_layout).setOnClickListener(this);
		
		findViewById(R.id.more_wx_layout).setOnClickListener(this);
		findViewById(R.id.more_likeme_layout).setOnClickListener(this);
		findViewById(R.id.more_card_layout).setOnClickListener(this);
		findViewById(R.id.more_welcome_layout).setOnClickListener(this);
		findViewById(R.id.more_about_layout).setOnClickListener(this);
		
		RelativeLayout layout_env = (RelativeLayout) findViewById(R.id.more_env_layout);

		// Both checks ignore case. If either value is anything other than PROD, such as a stored
		// test environment, the row stays visible and opens SetEnvironmentActivity.
		if(GlobalApplication.Current_EnV.equalsIgnoreCase("PROD") && Preferences.getEnv().equalsIgnoreCase("PROD"))
			layout_env.setVisibility(View.GONE);
		 else 
			layout_env.setVisibility(View.VISIBLE);
		layout_env.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The version comes from the app config with a v prefix, so a configured 2.1 shows as
		// v2.1.
		tv_version.setText("v"+app.getAppConfig().getAppVersion());
	}
	
	/**
	 * Ids without a case, such as more_likeme_layout registered in initViews, do nothing when
	 * clicked. The intent variable declared in the about case is reused by the later cases because
	 * the switch forms one scope.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			this.finish();
			break;
		case R.id.more_about_layout:
			Intent intent = new Intent(this,AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.more_copyrightinfo_layout:
			intent = new Intent(this, CopyRightActivity.class);
			startActivity(intent);
			break;
		case R.id.more_support_layout:
			intent = new Intent(this,SupportActivity.class);
			startActivity(intent);
			break;
		case R.id.more_sina_layout:
			// The page address is passed as an extra under WebViewActivity.INTENT_PARAM_URL for
			// the web view screen to load.
			intent = new Intent();  
			intent.putExtra(WebViewActivity.INTENT_PARAM_URL,"http://m.weibo.example/u/1000000000?&wm=ig_0001_home");        
			intent.setClass(this, WebViewActivity.class);							
			startActivity(intent);
			break;
		case R.id.more_wx_layout:
			AlertDialog wxDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage("尊敬的用户，请打开您的微信客户端，添加并关注示例商城微信公众账号(微信号：exampleshop)。随时随地与您共享健康！")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
			
				}
			})
			.create();
			// Not cancelable, so back or an outside tap won't close it. The empty positive button
			// is the only way out, since an AlertDialog dismisses itself after a button click.
			wxDialog.setCancelable(false);
			wxDialog.show();
			break;
		case R.id.more_card_layout:
			intent = new Intent(this, MaxCardActivity.class);
			startActivity(intent);
			break;
		case R.id.more_env_layout:
			intent = new Intent(this,SetEnvironmentActivity.class);
			startActivity(intent);
			break;
		case R.id.more_welcome_layout:
			intent = new Intent(this,WelcomeActivity.class);
			startActivity(intent);
			break;
		}
	}

}
