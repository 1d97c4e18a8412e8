/*
 * Shows the member's coupons on two switchable tabs: coupons usable from today and coupons whose
 * begin date is still ahead. Each tab is a MyListView backed by its own CouponsAdapter over myList
 * or soonList, and refreshTabView toggles which list is visible. initData registers the network
 * callback and then requests member.info.coupons.get; the success callback parses the XML, splits
 * the coupons with isUsableNow and refreshes both adapters. Tapping a row opens
 * MyCouponsDetailActivity with the coupon id, and the static getCouponView row builder is shared
 * with other screens.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.vo.Coupon;
import com.weldevel.heiwado.vo.Member;
import com.weldevel.heiwado.widgets.MyListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * “返券”功能页面，为“我”页面第二级功能入口，返券分为“我的返券”和“明日可用”两个可切换的列表；
 */
public class MyCouponsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_coupons);
		initViews();
		initData();
	}

	private TextView myCoupons;
	private TextView soonCoupons;
	private MyListView myListView;
	private MyListView soonListView;
	/**
	 * These lists are the adapters' backing data; the success callback clears and refills them in
	 * place so the adapters keep seeing the same objects.
	 */
	private ArrayList<Coupon> myList = new ArrayList<Coupon>();
	private ArrayList<Coupon> soonList = new ArrayList<Coupon>();
	private CouponsAdapter myAdapter = new CouponsAdapter(myList);
	private CouponsAdapter soonAdapter = new CouponsAdapter(soonList);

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
		myListView = (MyListView) findViewById(R.id.layout_list);
		soonListView = (MyListView) findViewById(R.id.layout_list2);
		reBack.setOnClickListener(this);
		myCoupons.setOnClickListener(this);
		soonCoupons.setOnClickListener(this);
		myListView.setAdapter(myAdapter);
		soonListView.setAdapter(soonAdapter);
		myListView.setOnItemClickListener(couponClick);
		soonListView.setOnItemClickListener(couponClick);
		// The first tab ("my coupons") is selected on entry.
		refreshTabView(0);
	}

	private AsyncImageLoader imageLoader;
	@Override
	protected void initData() {
		// The dialog and the result listener are set up before requestCoupons, which shows the
		// dialog and sends the request.
		initDialog();
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		iniNetRequestEvent();
		requestCoupons();
	}
	
	/***
	 * 切换tabview
	 */
	protected void refreshTabView(int index) {
		// Both tabs are reset to the unselected colours and then the chosen one is highlighted; an
		// index other than 0 or 1 leaves both unselected and the list visibility unchanged.
		myCoupons.setBackgroundColor(getResources().getColor(R.color.heiwado_green));
		soonCoupons.setBackgroundColor(getResources().getColor(R.color.heiwado_green));
		myCoupons.setTextColor(getResources().getColor(R.color.white));
		soonCoupons.setTextColor(getResources().getColor(R.color.white));
		if (index == 0) {
			myCoupons.setBackgroundColor(getResources().getColor(R.color.white));
			myCoupons.setTextColor(getResources().getColor(R.color.heiwado_green));
			myListView.setVisibility(View.VISIBLE);
			soonListView.setVisibility(View.GONE);
		} else if (index == 1) {
			soonCoupons.setBackgroundColor(getResources().getColor(R.color.white));
			soonCoupons.setTextColor(getResources().getColor(R.color.heiwado_green));
			myListView.setVisibility(View.GONE);
			soonListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void requestCoupons() {
		// 未登录的游客没有返券
		Member member = app.getMember();
		// With no member, mobile and token are sent empty rather than failing on a null member.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=member.info.coupons.get"
				+ "&mobile=" + (member != null ? member.getMobile() : "")
				+ "&Access_Token=" + (member != null ? member.getSecret_token() : "")
				+ "&vid=" + app.getVID();
		showProgressDlg();
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_COUPONS, url, 0, mContext);
	}

	/** 今天起可用的返券；开始日期在今天以后的为“明日可用” */
	static boolean isUsableNow(Coupon coupon) {
		// Compares strings, so the order is correct only when beginTime uses the same zero-padded
		// yyyy-MM-dd form; a begin date equal to today's string counts as usable, while a later
		// one goes to the soon list.
		return coupon.getBeginTime().compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) <= 0;
	}

	/** 返券列表的一行（activity_more_coupons_item），品牌详情的优惠也用它 */
	public static View getCouponView(BaseActivity activity, AsyncImageLoader imageLoader, View parent, Coupon coupon, View view) {
		// A recycled row is reused and only inflated when the list passes none.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.activity_more_coupons_item, null);
		}
		activity.asynLoadImage(imageLoader, parent, (ImageView) view.findViewById(R.id.iv_more_coupons_icon),
				coupon.getPicUrl(), R.drawable.default_image);
		((TextView) view.findViewById(R.id.tv_more_brand)).setText(coupon.getBrandName());
		((TextView) view.findViewById(R.id.tv_more_brand_name)).setText(coupon.getName());
		((TextView) view.findViewById(R.id.tv_more_brand_validatetime)).setText(coupon.getBeginTime() + " ― " + coupon.getEndTime());
		// The flag icon appears only on coupons that are not usable yet.
		view.findViewById(R.id.iv_more_coupons_flag).setVisibility(isUsableNow(coupon) ? View.GONE : View.VISIBLE);
		return view;
	}

	class CouponsAdapter extends BaseAdapter {
		private List<Coupon> list;

		public CouponsAdapter(List<Coupon> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is its position, so data rows always report a non-negative id to the
			// click listener.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return getCouponView(MyCouponsActivity.this, imageLoader, parent, list.get(position), view);
		}
	}

	private AdapterView.OnItemClickListener couponClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 列表头的 id 为负
			if (id >= 0) {
				Intent intent = new Intent(MyCouponsActivity.this, MyCouponsDetailActivity.class);
				// The item is fetched through the parent view, whose position includes any header
				// rows, rather than through the backing list.
				intent.putExtra(MyCouponsDetailActivity.COUPON_ID, ((Coupon) parent.getItemAtPosition(position)).getId());
				startActivity(intent);
			}
		}
	};
	
	private NetTools.OnRequestResult onRequestResult;

	protected static final int REQUEST_FOR_CMD_GET_COUPONS = 100;
	private NetTools netTool;
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				closeProgressDlg();
				// The response is parsed into a fresh list before the shared lists are cleared and
				// refilled.
				ArrayList<Coupon> coupons = new ArrayList<Coupon>();
				new HWDSAXParser().parseCouponsResult(respondStr, coupons);
				myList.clear();
				soonList.clear();
				for (Coupon coupon : coupons) {
					(isUsableNow(coupon) ? myList : soonList).add(coupon);
				}
				myAdapter.notifyDataSetChanged();
				soonAdapter.notifyDataSetChanged();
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
