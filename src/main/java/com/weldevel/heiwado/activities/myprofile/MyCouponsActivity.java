package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.widgets.MyListView;

/*
 * “返券”功能页面，为“我”页面第二级功能入口，返券分为“我的返券”和“明日可用”两个可切换的列表；
 */
public class MyCouponsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_coupons);
		// initViews must run first, because it selects the first tab using the views it looks up.
		initViews();
		initData();
	}

	private TextView myCoupons;
	private TextView soonCoupons;
	private MyListView listView;
	private MyListView listView2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_left_btn:
			finish();
			break;
		case R.id.tv_coupons_my:
			refreshTabView(0);
			break;
		case R.id.tv_coupons_soon:
			refreshTabView(1);
			break;
		}
	}

	@Override
	protected void initViews() {
		TextView reBack;
		reBack = (TextView) findViewById(R.id.top_left_btn);
		myCoupons = (TextView) findViewById(R.id.tv_coupons_my);
		soonCoupons = (TextView) findViewById(R.id.tv_coupons_soon);
		listView = (MyListView) findViewById(R.id.layout_list);
		listView2 = (MyListView) findViewById(R.id.layout_list2);
		reBack.setOnClickListener(this);
		myCoupons.setOnClickListener(this);
		soonCoupons.setOnClickListener(this);
		// Opens with the "my coupons" list shown and its tab highlighted.
		refreshTabView(0);
	}

	private AsyncImageLoader imageLoader;
	@Override
	protected void initData() {
		initDialog();
		imageLoader = new AsyncImageLoader(mContext);
		// The NetTools instance must exist before iniNetRequestEvent, which registers the result
		// listener on it.
		netTool = new NetTools();
		iniNetRequestEvent();
		getCouponsUrl();
	}
	
	/***
	 * 切换tabview
	 */
	protected void refreshTabView(int index) {
		// Both tabs are first reset to the unselected colours, then one is highlighted. An index
		// other than 0 or 1 leaves both tabs unselected and the list visibility unchanged.
		myCoupons.setBackgroundColor(getResources().getColor(R.color.heiwado_green));
		soonCoupons.setBackgroundColor(getResources().getColor(R.color.heiwado_green));
		myCoupons.setTextColor(getResources().getColor(R.color.white));
		soonCoupons.setTextColor(getResources().getColor(R.color.white));
		if (index == 0) {
			myCoupons.setBackgroundColor(getResources().getColor(R.color.white));
			myCoupons.setTextColor(getResources().getColor(R.color.heiwado_green));
			listView.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
		} else if (index == 1) {
			soonCoupons.setBackgroundColor(getResources().getColor(R.color.white));
			soonCoupons.setTextColor(getResources().getColor(R.color.heiwado_green));
			listView.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);
		}
	}
	
	private void getCouponsUrl() {

	}
	
	private NetTools.OnRequestResult onRequestResult;

	/**
	 * The same value is used in other activities, but each activity owns its own NetTools and
	 * listener, so the values do not collide.
	 */
	protected static final int REQUEST_FOR_CMD_GET_COUPONS = 100;
	private NetTools netTool;
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				new HWDSAXParser();
				showProgressDlg();

			}

			@Override
			public void onTimeOut(int requestcode) {
				closeProgressDlg();
				showToast("时间超时");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				closeProgressDlg();
				String s = errStr == null ? "未知错误：代码" + code : errStr;
				showToast(s);
			}
		};

		netTool.setOnRequestResult(onRequestResult);
	}
	
	private ProgressDialog progressDialog;
	public void initDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the dialog closes only through closeProgressDlg.
		progressDialog.setCancelable(false);
	}

	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * The null check lets this run even if initDialog has not run yet.
	 */
	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
