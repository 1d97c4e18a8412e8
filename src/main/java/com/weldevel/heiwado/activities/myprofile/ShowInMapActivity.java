/*
 * Shows a location passed in the "latitude" and "longitude" double extras as a map query in a
 * WebView. A blocking progress dialog appears at once. It is dismissed when the page finishes
 * loading, or straight away with a toast when either coordinate is missing. A load error shows a
 * toast and hides the WebView.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;

/**
 * 显示地理位置地图
 *
 */
public class ShowInMapActivity extends BaseActivity {

	WebView webview;
	private ProgressDialog dialog;

	private String longitude;
	private String latitude;
	private TextView tv_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_showinmap);
		init();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}
	/**
	 * A missing latitude or longitude extra leaves the position empty. The query puts latitude
	 * first, e.g. "35.0,136.0".
	 */
	protected void init() {

		((TextView) findViewById(R.id.top_center_title)).setText("地理位置");
		TextView reBack = (TextView) findViewById(R.id.top_left_btn);
		reBack.setOnClickListener(this);

		Double longitudeValue = getIntent().getDoubleExtra("longitude", 0);
		longitude = getIntent().hasExtra("longitude") ? longitudeValue.toString() : "";
		latitude = getIntent().hasExtra("latitude") ? Double.valueOf(getIntent().getDoubleExtra("latitude", 0)).toString() : "";

		String latAndLon = "";
		if (longitude != null && longitude.length() > 0 && latitude != null && latitude.length() > 0) {
			latAndLon = latitude + "," + longitude;
		}

		String url = "http://maps.google.com/?q=" + latAndLon;
		Log.i("mapUrl", url);
		// The dialog cannot be cancelled by the user. It closes only in onPageFinished or in the
		// no-position branch below.
		this.dialog = new ProgressDialog(this);
		this.dialog.setTitle("提示");
		this.dialog.setCancelable(false);
		this.dialog.setMessage("数据加载中，请稍侯...");
		this.dialog.show();
		if (latAndLon.length() > 0) {
			this.webview = (WebView) this.findViewById(R.id.webview);
			this.webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new MyWebViewClient());
			webview.loadUrl(url);
			webview.requestFocus();
		} else {
			this.dialog.dismiss();
			showToast("无效的位置信息。");
		}

	}
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ShowInMapActivity.this.dialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			Toast.makeText(ShowInMapActivity.this, "网页加载失败。", 2).show();
			// Hides the WebView after a load error. The progress dialog is not closed here.
			webview.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Scales a decimal-degree string to an integer in millionths of a degree, dropping any
	 * remainder: "35.5" gives 35500000. Text that is not a number makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public static int convertLatOrLon(String val) {
		return (int) (Double.parseDouble(val) * 1E6);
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
