/*
 * Shows a fixed support page whose contact details come entirely from its layout; the code only
 * sets the title, lets the top-left button finish the page, and records a page-load event each
 * time the page resumes.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.UserTrace;

/**
 * Support page (InformationActivity's support row): a static page with the support contacts
 * written in its layout.
 */
public class SupportActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_support);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recorded in onResume rather than onCreate, so coming back to this page from another
		// screen counts as another load, tagged with the visitor id.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Support", app.getVID());
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.top_center_title)).setText("技术支持");
		findViewById(R.id.top_left_btn).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_left_btn) {
			finish();
		}
	}
}
