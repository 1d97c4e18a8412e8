/*
 * Welcome screen shown after a login that can also follow an account and share a picture on Sina
 * Weibo. onCreate first copies a bundled raw image into app-private storage, then wires the views;
 * the path it stores in outFileName is what the later share upload sends. The follow and share
 * checkboxes are shown, pre-checked, only when the intent extra "From" equals "sina" in any case.
 * Tapping the picture just closes the screen, and the underlined text opens MyAccount instead.
 * When the screen stops, each still-checked option sends its request through the Weibo SDK with
 * Constants.sinaAccessToken, and the result is only logged.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.global.Constants;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Discription:登陆成功，欢迎页面
 */
public class LoginWelcomeActivity extends BaseActivity{
	
	/**
	 * A null value, or anything other than "sina" in any case, is treated as a normal login with
	 * no Weibo actions.
	 */
	private String from; //来自  用户自己注册的，还是来自新浪微博登陆的
	private ImageView iv_wel;
	private CheckBox chk_follow;
	private CheckBox chk_share;
	private TextView tv_goComplete;//转接页面

	private static final String WELCOME_FILENAME = "share.jpg";//文件名
	/**
	 * Set by iniImg on every create, whether or not the copy was needed, and read by shareZSWeibo
	 * as the upload path.
	 */
	private String outFileName;//输出文件名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_welcome);
		// The starting intent must carry extras; if the "From" key is absent, from stays null.
		from = getIntent().getExtras().getString("From");
		// iniImg runs first so outFileName is set before onStop can try to share.
		iniImg();
		iniWedgit();
	}
	
	/**初始化图片*/
	private void iniImg(){
		// The copy runs only while this file is missing, so later launches reuse the stored image.
		outFileName = getFilesDir() + "/img/" + WELCOME_FILENAME;

		File outFile = new File(outFileName);
		if(!outFile.exists()){
			// mkdir creates just the one "img" level under the already existing files directory.
			File imgDir = new File(getFilesDir(), "img");
			if(!imgDir.exists())
				imgDir.mkdir();  
			InputStream in = null;
			OutputStream out = null;  
			try {
				in = getResources().openRawResource(R.raw.share);
				out = new FileOutputStream(outFileName);  
				byte[] buffer = new byte[2048]; //设置缓冲区大小
				int len = 0;                   
				// Copies in chunks of up to 2048 bytes until read stops returning a positive
				// count.
				while ((len = in.read(buffer)) > 0) {  
					out.write(buffer, 0, len);   //向本地文件中写入数据 
				}  
			} catch (Exception e) {  
				// Copy errors are only printed, and the screen carries on.
				e.printStackTrace();  
			} finally{
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
				try {
					in.close();  
				} catch (IOException e) {
				}
			} 
		}
	}
	
	/***初始化控件***/
	private void iniWedgit(){
		iv_wel = (ImageView) findViewById(R.id.login_wel_iv);
		chk_follow = (CheckBox) findViewById(R.id.login_flow_chk);
		chk_share = (CheckBox) findViewById(R.id.login_share_chk);
		tv_goComplete = (TextView) findViewById(R.id.login_wel_tv);
		tv_goComplete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		if(from!=null && from.equalsIgnoreCase("sina")){
			chk_follow.setVisibility(View.VISIBLE);
			chk_share.setVisibility(View.VISIBLE);
			
			// Both options start checked, so the user has to untick them to opt out.
			chk_follow.setChecked(true);
			chk_share.setChecked(true);
		}else{
			// INVISIBLE keeps the checkbox space in the layout, unlike GONE.
			chk_follow.setVisibility(View.INVISIBLE);
			chk_share.setVisibility(View.INVISIBLE);
		}
		iniOnclick();
	}
	
	/**
	 * 初始化点击事件
	 */
	private void iniOnclick(){
		iv_wel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv_goComplete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				mIntent.setClass(LoginWelcomeActivity.this, MyAccount.class);
				startActivity(mIntent);
				// Finishing here keeps the back button from returning to the welcome screen.
				finish();
			}
		});
	}	

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The posting runs on each stop of the activity, whichever tap led away from it, and reads
		// the checkbox states at that moment.
		if(from!=null && from.equalsIgnoreCase("sina")){
			if(chk_follow.isChecked()){
				followZSWeibo();
			}
			if(chk_share.isChecked()){
				shareZSWeibo();
			}
		}
	}
	
	/**关注新浪微博官方账号*/
	private void followZSWeibo(){
		// Without a valid Weibo session, nothing is sent and the user is not told.
		if (Constants.sinaAccessToken == null || !Constants.sinaAccessToken.isSessionValid())
			return;
		
		FriendshipsAPI friend = new FriendshipsAPI(Constants.sinaAccessToken);
		friend.create(2704824224L, "示例商场", new RequestListener(){

				@Override
				public void onComplete(String response) {
					Log.e("sina weibo","sian 微博 关注成功"+response);
				}

				@Override
				public void onError(WeiboException e) {
					Log.e("sina weibo","关注 "+e.toString());
				}

				@Override
				public void onIOException(IOException e) {
					Log.e("sina weibo","关注 "+e.toString());
				}
		});
	}
	
	/**分享至新浪微博*/
	private void shareZSWeibo(){
		if (Constants.sinaAccessToken == null || !Constants.sinaAccessToken.isSessionValid())
			return;
		StatusesAPI statuses = new StatusesAPI(Constants.sinaAccessToken);
		// Posts the text from the string resource together with the image copied by iniImg.
		statuses.upload(createStrFromRes(R.string.sina_weibo_content),outFileName, 
				"0.0", "0.0", new RequestListener(){

				@Override
				public void onComplete(String response) {
					Log.e("sina weibo","sian 微博 分享成功"+response);
				}

				@Override
				public void onError(WeiboException e) {
					Log.e("sina weibo","分享 "+e.toString());
				}

				@Override
				public void onIOException(IOException e) {
					Log.e("sina weibo","分享 "+e.toString());
				}
		});
	}

	@Override
	public void onClick(View arg0) {
		
	}

}
