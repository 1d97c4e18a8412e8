/*
 * Shows the about screen with a website link and, for each of four stores, a call button and a map
 * button. initClickListener attaches one shared ClickListener to all ten views, and its switch on
 * the view id picks the action. Back finishes the screen, the site opens in a browser, a phone
 * icon asks for confirmation before calling, and a map icon opens ShowInMapActivity at fixed
 * coordinates. The activity's own onClick and its init hooks do nothing.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.UserTrace;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus);
		init();
		// Runs after setContentView because findViewById only finds views in the inflated layout.
		initClickListener();
	}

	public void initClickListener() {
		ClickListener listener = new ClickListener();
		findViewById(R.id.layout_back).setOnClickListener(listener);
		findViewById(R.id.ivsite).setOnClickListener(listener);
		findViewById(R.id.ivTelephone_wuyi).setOnClickListener(listener);
		findViewById(R.id.ivMap_wuyi).setOnClickListener(listener);
		findViewById(R.id.ivTelephone_dongtang).setOnClickListener(listener);
		findViewById(R.id.ivMap_dongtang).setOnClickListener(listener);
		findViewById(R.id.ivTelephone_zhuzhou).setOnClickListener(listener);
		findViewById(R.id.ivMap_zhuzhou).setOnClickListener(listener);
		findViewById(R.id.ivTelephone_aux).setOnClickListener(listener);
		findViewById(R.id.ivMap_aux).setOnClickListener(listener);

	}

	/**
	 * Clicks are handled by ClickListener, not by this method.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:About",
				app.getVID());
	}

	protected void init() {

	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_back:
				finish();
				break;
			case R.id.ivsite:
				// ACTION_VIEW on an http URI hands the page to whichever app handles web links.
				Intent it = new Intent("android.intent.action.VIEW",
						Uri.parse("http://www.store.example/index.htm"));
				startActivity(it);
				break;
			case R.id.ivTelephone_wuyi:
				showCallTipDialog("0000-00000001");
				break;
			case R.id.ivMap_wuyi:
				// Arguments are longitude first, then latitude.
				showMap(112.97676, 28.19475);
				break;
			case R.id.ivTelephone_dongtang:
				showCallTipDialog("0000-00000002");
				break;
			case R.id.ivMap_dongtang:
				showMap(112.99460, 28.17099);
				break;
			case R.id.ivTelephone_zhuzhou:
				showCallTipDialog("0000-00000003");
				break;
			case R.id.ivMap_zhuzhou:
				showMap(113.154065, 27.834024);
				break;
			case R.id.ivTelephone_aux:
				showCallTipDialog("0000-00000004");
				break;
			case R.id.ivMap_aux:
				showMap(112.954070, 28.225106);
				break;
			// Any other view id is ignored.
			default:
				break;
			}
		}
	}

	public void showCallTipDialog(final String phone) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("提示");
		alertDialog.setMessage("您确定现在要拨打电话 " + phone + " 吗？");
		alertDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call directly without stopping at the dialer
						// screen, which requires the CALL_PHONE permission.
						Intent myIntentDial = new Intent(
								"android.intent.action.CALL", Uri.parse("tel:"
										+ phone));
						startActivity(myIntentDial);
					}
				});
		alertDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					// Cancelling only closes the dialog, since AlertDialog buttons dismiss it on
					// their own.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.show();
	}

	/**
	 * Passes both coordinates as double extras along with "LocationToWhere" set to "About"; for
	 * example, showMap(112.97676, 28.19475) sends longitude 112.97676 and latitude 28.19475.
	 */
	public void showMap(double longitute, double latitude) {
		Intent intent = new Intent();
		intent.setClass(this, ShowInMapActivity.class);
		intent.putExtra("LocationToWhere", "About");
		intent.putExtra("longitude", longitute);
		intent.putExtra("latitude", latitude);
		startActivity(intent);
	}
}
