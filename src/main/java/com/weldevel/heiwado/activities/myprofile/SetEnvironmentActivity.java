/*
 * Lets the user switch the backend environment the app talks to between Dev, Test, Demo and PROD.
 * On open, the checkbox matching GlobalApplication.Current_EnV is ticked (compared
 * case-insensitively), and any other value falls through to Dev. Tapping a row calls
 * app.changeEnviorment with that name and ticks only the matching checkbox. onCreate must run
 * initViews first, because the binding and event steps use the views it looks up.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.GlobalApplication;

public class SetEnvironmentActivity extends BaseActivity {

	private TextView environment_curent_tv;
	private RelativeLayout environment_dev_layout,environment_test_layout,environment_demo_layout,environment_product_layout;
	private CheckBox check_dev,check_test,check_demo,check_product;
	private Context mContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_setenvironment);
		initViews();
		initBindData();
		initEvent();
	}

	private void initEvent() {
		environment_dev_layout.setOnClickListener(this);
		environment_test_layout.setOnClickListener(this);
		environment_demo_layout.setOnClickListener(this);
		environment_product_layout.setOnClickListener(this);
	}

	/**
	 * Exactly one of the four checkboxes ends up checked. An unrecognised or differently named
	 * environment shows as Dev.
	 */
	private void initBindData() {
		
		if (GlobalApplication.Current_EnV.equalsIgnoreCase("Test")) {
			check_test.setChecked(true);
			check_demo.setChecked(false);
			check_product.setChecked(false);
			check_dev.setChecked(false);
		} else if( GlobalApplication.Current_EnV.equalsIgnoreCase("Demo") ) {
			check_test.setChecked(false);
			check_demo.setChecked(true);
			check_product.setChecked(false);
			check_dev.setChecked(false);
		}else if( GlobalApplication.Current_EnV.equalsIgnoreCase("PROD") ) {
			check_test.setChecked(false);
			check_demo.setChecked(false);
			check_product.setChecked(true);
			check_dev.setChecked(false);
		}else{
			check_test.setChecked(false);
			check_demo.setChecked(false);
			check_product.setChecked(false);
			check_dev.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row passes its fixed name ("Dev", "Test", "Demo", "PROD") to the application before
		// updating the checkboxes. Because initBindData compares case-insensitively, these names
		// map back to the same row when the screen reopens.
		switch (v.getId()) {
		case R.id.lay_left:
			finish();
			break;
		case R.id.environment_dev_layout:
			app.changeEnviorment("Dev");
			check_test.setChecked(false);
			check_demo.setChecked(false);
			check_product.setChecked(false);
			check_dev.setChecked(true);
			break;
		case R.id.environment_test_layout:
			app.changeEnviorment("Test");
			check_test.setChecked(true);
			check_demo.setChecked(false);
			check_product.setChecked(false);
			check_dev.setChecked(false);
			break;
		case R.id.environment_demo_layout:
			app.changeEnviorment("Demo");
			check_test.setChecked(false);
			check_demo.setChecked(true);
			check_product.setChecked(false);
			check_dev.setChecked(false);
			break;
		case R.id.environment_product_layout:
			app.changeEnviorment("PROD");
			check_test.setChecked(false);
			check_demo.setChecked(false);
			check_product.setChecked(true);
			check_dev.setChecked(false);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.top_center_title)).setText("环境切换");
		environment_curent_tv = (TextView)findViewById(R.id.environment_curent_tv);
		environment_dev_layout = (RelativeLayout)findViewById(R.id.environment_dev_layout);
		environment_test_layout = (RelativeLayout)findViewById(R.id.environment_test_layout);
		environment_demo_layout = (RelativeLayout)findViewById(R.id.environment_demo_layout);
		environment_product_layout = (RelativeLayout)findViewById(R.id.environment_product_layout);
		check_dev = (CheckBox)findViewById(R.id.check_dev);
		check_test = (CheckBox)findViewById(R.id.check_test);
		check_demo = (CheckBox)findViewById(R.id.check_demo);
		check_product = (CheckBox)findViewById(R.id.check_product);
		findViewById(R.id.lay_left).setOnClickListener(this);
		
		// The current-environment label is looked up but hidden, so the ticked checkbox is the
		// only indication of the current environment.
		environment_curent_tv.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		
	}

}
