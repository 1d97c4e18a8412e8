/*
 * Shows the movement detail layout only: the click, view and data hooks are all empty, so the
 * screen gets no listeners or loaded content.
 */
package com.weldevel.heiwado.activities.movement;

import android.os.Bundle;
import android.view.View;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;

public class MovementDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement_detail);
		initViews();
		initData();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}
}
