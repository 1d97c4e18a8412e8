/*
 * Lets the signed-in member change their password. The top-right button checks the three fields,
 * shows progress dialog 0, and starts a worker thread that calls resetPwd. resetPwd posts the old
 * password, new password and member access token through NetTools. The onSuccess callback parses
 * the reply with HWDSAXParser into the shared response field and sends message 1 to handler, which
 * dismisses the dialog and either finishes on an "ok" reply or toasts the reply text. Timeouts
 * only dismiss the dialog; errors also show a toast.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PwdReSetActivity extends BaseActivity {
	
	private EditText oldPwd;
	private EditText newPwd;
	private EditText newPwd02;

	//请求码
	protected static final int REQUEST_FOR_CMD_RESET_PASSWORD = 100;
	private Context mContext;

	private NetTools netTool;

	private ProgressDialog progressDialog;


	public static final int DIALOG_CANCEL = 1;

	/**
	 * Parsed server reply, written in onSuccess just before message 1 is sent and read only while
	 * handling that message.
	 */
	private String response;


	public static final int SERVER_ERROR = 8;
	
	private NetTools.OnRequestResult onRequestResult;
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}
	/**
	 * initViews and initData are empty; setup happens in initView, which must run after
	 * setContentView so findViewById finds the layout's widgets.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_resetpwd);
		mContext = this;
		initView();
	}
	@Override
	public void onDestroy(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		if(progressDialog!=null&&progressDialog.isShowing()){
			dismissDialog(0);
		}
		progressDialog = null;
		super.onDestroy();
	}
	@Override
	public Dialog onCreateDialog(int id) {
		// Every dialog id gets the same spinner dialog, built on first request and reused
		// afterwards.
		if (progressDialog == null) {
			initDialog();
		}
		return progressDialog;
	}
	public void initView(){
		oldPwd = (EditText)findViewById(R.id.editText1);
		newPwd = (EditText)findViewById(R.id.editText2);
		newPwd02 = (EditText)findViewById(R.id.editText3);
		
		TextView titleView = (TextView)findViewById(R.id.top_center_title);
		titleView.setText("密码重置");
		TextView reBack = (TextView)findViewById(R.id.top_left_btn);
		reBack.setOnClickListener(this);
		TextView btn = (TextView)findViewById(R.id.top_rightbutton);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String newpwd = newPwd.getText().toString().trim();
				final String oldpwd = oldPwd.getText().toString().trim();
				String newpwd2 = newPwd02.getText().toString().trim();

				if(oldpwd==null||oldpwd.length()==0){
					Toast.makeText(mContext, "请输入旧密码。",3000).show();
					return;
				}

				if(newpwd==null||newpwd.length()==0){
					Toast.makeText(mContext, "请输入新密码。",3000).show();
					return;
				}
				// Length is measured after trim, so " 12345 " is five characters and is rejected.
				if(newpwd.length()<6){
					Toast.makeText(mContext, "密码不能少于6位。",3000).show();
					return;
				}
				if(newPwd02==null||newPwd02.length()==0){
					Toast.makeText(mContext, "请输入确认密码。",3000).show();
					return;
				}

				// Both values are trimmed, so "abc123" and "abc123 " count as matching.
				if(!newpwd.equals(newpwd2)){
					Toast.makeText(mContext, "两次输入的密码不一致，请重新输入。",3000).show();
					return;
				}

				// The post runs on a worker thread so the network call does not block the UI
				// thread; the final copies let the Runnable capture the entered values.
				showDialog(0);
				new Thread(new Runnable() {
					@Override
					public void run() {
						resetPwd(newpwd,oldpwd);
					}
				}).start();
			}
		});
		// resetPwd uses netTool, so it must exist before any click can start a request.
		netTool = new NetTools();
		iniNetRequestEvent();
	}
	private void iniNetRequestEvent()
	{
		onRequestResult = new NetTools.OnRequestResult()
		{
			@Override
			public void onSuccess(int requestcode, String respondStr)
			{
				switch (requestcode)
				{
				// Only the reset-password request code is handled; a reply for any other code is
				// ignored and leaves the dialog showing.
				case REQUEST_FOR_CMD_RESET_PASSWORD:// 修改密码
				{
					HWDSAXParser parser = new HWDSAXParser();
					response = parser.parseResetPwdUrl(respondStr);
					handler.sendEmptyMessage(1);
				}
				break;

				}
			}

			@Override
			public void onTimeOut(int requestcode)
			{
				if (progressDialog != null && progressDialog.isShowing()){
					dismissDialog(0);
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr)
			{
				if (progressDialog != null && progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				String errorInfo;
				if (errStr == null)
				{
					// With no message text the numeric code is shown, e.g. code 500 gives
					// "未知错误：代码500".
					errorInfo = "未知错误：代码" + code;
				}
				else
				{
					errorInfo = errStr;
				}
				showToast(errorInfo);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	public void resetPwd(final String newPwd,final String oldPwd){
		long now = System.currentTimeMillis(); //Unix 毫秒
		// kk is the 1 to 24 hour field of Android's DateFormat, so midnight prints as 24.
		String datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", now).toString();//格式化后的当前时间;
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=member.pwd.update"
				+ "&mobile="+app.getMember().getMobile()
				+ "&timestamp="+datetime
				+ "&vid="+app.getVID();
		// 请求参数含密码和令牌，不写入日志
		Log.v("info","reset pwd request");
		// Passwords and the token go in the POST body rather than in the logged-free query string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("oldPWD", oldPwd));
		params.add(new BasicNameValuePair("newpwd", newPwd));
		params.add(new BasicNameValuePair("Access_Token", app.getMember().getSecret_token()));
		netTool.postToUrl(REQUEST_FOR_CMD_RESET_PASSWORD, url, params);
	}
	// 进度提示窗口
	public void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在重置您的密码，请稍候...");
		progressDialog.setCancelable(true);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * that thread's looper and handleMessage can update views and show toasts.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(msg.what==1){
				if(progressDialog!=null&&progressDialog.isShowing()){
					dismissDialog(0);
				}
				// Trimmed and case-insensitive, so " OK\n" counts as success; any other text is
				// shown to the user as the failure message.
				if(response.trim().equalsIgnoreCase("ok")){
					Toast.makeText(mContext, "密码修改成功。", 3000).show();
					finish();
				}else{
					Toast.makeText(mContext, response, 3000).show();
				}
			}else if(msg.what==SERVER_ERROR){
				if(progressDialog!=null&&progressDialog.isShowing()){
					dismissDialog(0);
				}
				Toast.makeText(mContext, "服务器连接异常，密码重置失败", 3000).show();
			}
		}
	};

}
