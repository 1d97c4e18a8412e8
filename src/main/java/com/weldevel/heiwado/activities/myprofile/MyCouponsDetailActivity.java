/*
 * Shows the details of one coupon whose id arrives under COUPON_ID. initData registers the network
 * callback and then sends member.info.coupons.get with a CouponID parameter, reusing the list
 * endpoint. The success callback parses the XML and fills the text and image views from the first
 * coupon returned. Building the URL dereferences app.getMember(), so a logged-in member is
 * required.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.vo.Coupon;

import java.util.ArrayList;

/*
 * 返券详情页面
 */
public class MyCouponsDetailActivity extends BaseActivity {

	/**
	 * Intent extra key under which MyCouponsActivity passes the coupon id; it is read as a string
	 * and placed into the request URL.
	 */
	public static final String COUPON_ID = "couponid";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_couponsdetail);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_left_btn:
			finish();
			break;
		}
	}

	private ImageView iv_coupons;
	private ImageView iv_maxcard;
	private TextView tv_name;
	private TextView tv_brand;
	private TextView tv_describe;
	private TextView tv_time;

	@Override
	protected void initViews() {
		findViewById(R.id.top_left_btn).setOnClickListener(this);
		tv_brand = (TextView) findViewById(R.id.tv_more_branddetail);
		tv_name = (TextView) findViewById(R.id.tv_more_branddetail_name);
		tv_time = (TextView) findViewById(R.id.tv_more_branddetail_validatetime);
		tv_describe = (TextView) findViewById(R.id.tv_more_branddetail_discribe);
		iv_coupons = (ImageView) findViewById(R.id.iv_more_coupons_icon);
		iv_maxcard = (ImageView) findViewById(R.id.iv_more_couponsdetail_maxcard);

	}

	private AsyncImageLoader imageLoader;

	@Override
	protected void initData() {
		initDialog();
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		iniNetRequestEvent();
		// The dialog and listener must exist before requestCoupons, which shows the dialog and
		// sends the request.
		requestCoupons();
	}

	private void requestCoupons() {
		// 只有会员的返券列表打开本页
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=member.info.coupons.get"
				+ "&CouponID=" + getIntent().getStringExtra(COUPON_ID)
				+ "&mobile=" + app.getMember().getMobile()
				+ "&Access_Token=" + app.getMember().getSecret_token()
				+ "&vid=" + app.getVID();
		showProgressDlg();
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_COUPONS, url, 0, mContext);
	}

	private NetTools.OnRequestResult onRequestResult;

	protected static final int REQUEST_FOR_CMD_GET_COUPONS = 100;
	private NetTools netTool;

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				closeProgressDlg();
				ArrayList<Coupon> coupons = new ArrayList<Coupon>();
				new HWDSAXParser().parseCouponsResult(respondStr, coupons);
				// An empty result leaves the views as they are; when several coupons come back,
				// only the first is shown.
				if (coupons.size() > 0) {
					Coupon coupon = coupons.get(0);
					tv_brand.setText(coupon.getBrandName());
					tv_name.setText(coupon.getName());
					tv_time.setText(coupon.getBeginTime() + " ― " + coupon.getEndTime());
					tv_describe.setText(coupon.getDescription());
					// The image view's root view is passed as the parent for the asynchronous
					// image load.
					asynLoadImage(imageLoader, iv_coupons.getRootView(), iv_coupons, coupon.getPicUrl(), R.drawable.default_image);
				}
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
		progressDialog.setCancelable(false);
	}

	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
