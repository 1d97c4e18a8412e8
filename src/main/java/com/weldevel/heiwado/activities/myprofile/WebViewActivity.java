/*
 * Full-screen activity that loads the URL passed in the "url" intent extra into a BaseWebView;
 * onCreate drops the title bar before setContentView, then finds the view and loads the page.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.widgets.BaseWebView;

public class WebViewActivity extends BaseActivity {

	public final static String INTENT_PARAM_URL = "url";

	private BaseWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);

		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {
		webView = (BaseWebView) findViewById(R.id.webView);
	}

	@Override
	protected void initData() {

		String url = getIntent().getStringExtra(INTENT_PARAM_URL);
		webView.loadUrl(url);
	}

}
