package com.weldevel.heiwado.activities.myprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.UserTrace;

public class CopyRightActivity extends BaseActivity
{
	private Button back_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_copyright);

		init();
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		
		// Logged in onResume rather than onCreate, so a page load is recorded every time the
		// screen returns to the foreground.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Copyright", app.getVID());
	}
	
	protected void init() {
		// 设置标题
		TextView title = (TextView) findViewById(R.id.top_center_title);
		title.setText("版权信息");
		// 左上角返回
		TextView reBack = (TextView) findViewById(R.id.top_left_btn);
		reBack.setOnClickListener(this);
		
		//设置版本号
		TextView tv_version = (TextView) findViewById(R.id.more_version_tv);
		// The label is the fixed prefix followed by the version string from the app config.
		tv_version.setText("软件版本: "+app.getAppConfig().getAppVersion());
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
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
}
