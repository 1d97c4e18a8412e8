/*
 * Shows one brand's detail screen: a header with logo, name, location and a follow-count label,
 * and three tabs that list products in a waterfall grid, activities, and coupons. initData sends
 * four requests through a single NetTools instance: basic info and the first page of products,
 * activities and coupons. onResume adds a follow-status check whenever a member is logged in. Each
 * success, timeout or error comes back through one OnRequestResult keyed by request code; it
 * parses the XML with HWDSAXParser, updates the shared lists, counters and page indexes, and posts
 * what=1/2/3/100 messages to the Handler. The Handler refreshes the header, switches empty-state
 * images or shows toasts, and the adapters record their row ImageViews so onDestroy can release
 * them.
 */
package com.weldevel.heiwado.activities.brand;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.myprofile.LoginActivity;
import com.weldevel.heiwado.activities.myprofile.MyCouponsActivity;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.ConsultType;
import com.weldevel.heiwado.enums.GoodType;
import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.ActivitiesModel;
import com.weldevel.heiwado.vo.Brand;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import com.weldevel.heiwado.vo.Coupon;
import com.weldevel.heiwado.vo.Follow;
import com.weldevel.heiwado.vo.Picture;
import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.ProductsList;
import com.weldevel.heiwado.widgets.MyListView;
import com.weldevel.heiwado.widgets.ScaleImageView;
import com.weldevel.heiwado.widgets.waterFall.XListView;
import com.weldevel.heiwado.widgets.waterFall.internal.PLA_AdapterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * The activity passes itself to setOnClickListener, so its supertypes must implement
 * View.OnClickListener. app, mContext, showToast, showConfirm, asynLoadImage and
 * insertBrowseHistory are inherited members.
 */
public class BrandDetailActivity extends BaseActivity {
	
	private TextView tv_left;
	private TextView tv_title;
	private TextView tv_right;
	/**
	 * Activities and coupons use MyListView, which offers pull-to-refresh through
	 * setonRefreshListener and onRefreshComplete; products use the XListView waterfall, which has
	 * its own pull-down refresh and pull-up load-more.
	 */
	private MyListView activeListview;
	private MyListView couponsListview;
	private XListView waterfallList;
	
	private LinearLayout lay_activelist;
	private LinearLayout lay_couponslist;
	private LinearLayout layout_right;
	private TextView tv_active;
	private TextView tv_product;
	private TextView tv_coupons;
	private RelativeLayout lay_consult;
	private RelativeLayout lay_active;
	private RelativeLayout lay_product;
	private RelativeLayout lay_coupons;
	private RelativeLayout title_content;
	/**
	 * Created in initProgressDlg. closeProgressDlg tolerates null, but showProgressDlg does not,
	 * so initProgressDlg must run before the first show.
	 */
	private ProgressDialog progressDialog = null;

	private StaggeredAdapter mAdapter = null;
	private ActivityAdapter actAdapter = null;
	private couponsAdapter coupAdapter = null;
	/**
	 * no_data is the empty image for the activities tab; no_data2 is the empty image for the
	 * products tab.
	 */
	private ImageView no_data;
	private ImageView no_data2;

	private NetTools netTool;
	private AsyncImageLoader imageLoader;
	private NetTools.OnRequestResult onRequestResult;
	private DisplayMetrics metric;
	
	/**
	 * currentGoodCount counts the products loaded so far across pages, and totalGoodCount is the
	 * server's total. onLoadMore compares the two to decide whether another page exists.
	 */
	private int currentGoodCount = 0;
	private int totalGoodCount = 0;
	/**
	 * One page size is used for the product, activity and coupon requests alike.
	 */
	private int pageSize = 20;
	/**
	 * Zero-based page indexes. A product index of 0 selects the replace-list request code, and any
	 * other value selects the append code.
	 */
	private int pageIndex_goods = 0;
	private int pageIndex_activity = 0;
	private int pageIndex_coupons = 0;
	private int TotalCount_good;
	private int TotalCount_Active;
	private int TotalCount_coupons;
	/**
	 * The server's total of activities. It is updated only when a non-empty page arrives, so it
	 * stays 0 until then.
	 */
	protected int activityCount;
	protected int couponsCount;
	/**
	 * isLoading blocks more activity page requests while one is in flight. The activity reply, its
	 * timeout and its error all clear it, and so does the coupons reply.
	 */
	protected boolean isLoading = false;
	/**
	 * Set by the activity pull-to-refresh so that the next activities or coupons reply calls
	 * onRefreshComplete; whichever of the two answers first clears it.
	 */
	protected boolean isReload = false;

	/**
	 * Each request carries one of these codes, and the shared callback switches on it. They are
	 * separate from the Handler's message codes.
	 */
	private static final int REQUEST_FOR_CMD_BRAND_BASECGET = 1;
	private static final int REQUEST_FOR_CMD_BRAND_PRODUCTSGET = 2;
	private static final int REQUEST_FOR_CMD_BRAND_ADD_PRODUCTSGET = 3; // 上拉更多
	private static final int REQUEST_FOR_CMD_BRAND_ACTIVITIESGET = 4;
	private static final int REQUEST_FOR_CMD_BRAND_COUPONSGET = 5;
	// 关注相关

	private static final int REQUEST_FOR_CMD_BRAND_FOLLOW_ADD = 6;// 添加关注
	private static final int REQUEST_FOR_CMD_BRAND_FOLLOW_DELETE = 7;// 删除关注
	private static final int REQUEST_FOR_CMD_BRAND_FOLLOW_GET = 8;// 获取是否关注。

	/**
	 * Key of the Intent extra that carries the brand id into this screen.
	 */
	public static final String BRAND_ID = "brandid";

	/**
	 * Footer row of the activity list. Its text shows loading, completed, all-loaded or failed,
	 * and the coupons reply writes to it too.
	 */
	private View view_listview_footer;

	
	/**
	 * Null until the basic-info reply parses. The adapters check for null before reading the logo
	 * URL, and refreshView runs only after brand has been set.
	 */
	protected Brand brand;
	private String brandid;
	private ImageView iconImageView;
	private TextView brandname;
	private TextView brandaddress;
	private TextView brandfocus;
	protected String countOfFollow;
	/**
	 * Null until a follow answer or a failure sets it. "Y" styles the label as followed, and on
	 * click only "N" leads to an add request; null or "Y" leads to a delete.
	 */
	private String checkFocusResult;  // Y/N
	private ArrayList<Activities> activityList;
	private ArrayList<Coupon> couponsList;
	  /**
	   * Every row created by ActivityAdapter or StaggeredAdapter adds two ImageViews here. The
	   * list grows with each inflated row and is emptied only in onDestroy.
	   */
	  private List<ImageView> ImageViewLinkList = new ArrayList<ImageView>();
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 基本内容
			case 1:
				// Posted only after a basic-info reply that parsed to a non-null brand, so
				// refreshView can read brand here.
				refreshView();
				mAdapter.notifyDataSetChanged();
				actAdapter.notifyDataSetChanged();
				break;
			// 活动
			case 2:
				// Posted when the activities tab is selected, to choose between the list and its
				// empty image.
				if (activityList.size() > 0) {
					activeListview.setVisibility(View.VISIBLE);
		 			no_data.setVisibility(View.INVISIBLE); 
				} else {
					activeListview.setVisibility(View.GONE);
					no_data.setVisibility(View.VISIBLE);
				}
				break;
			// 商品
			case 3:
				// Posted by tab selection and after product replies or failures; with no products
				// loaded the grid hides and no_data2 shows.
				if (currentGoodCount > 0) {
					waterfallList.setVisibility(View.VISIBLE);
		 			no_data2.setVisibility(View.INVISIBLE); 
				} else {
					waterfallList.setVisibility(View.INVISIBLE);
					no_data2.setVisibility(View.VISIBLE);
				}
				break;
			// Every what=100 message is a toast: timeouts, errors and the "no more data" notice.
			case 100:
				  showToast(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_detail);
		
		initViews();
		initData();
	};

	/**
	 * Runs each time the screen returns to the foreground. The follow check therefore repeats, for
	 * example after the user comes back from LoginActivity.
	 */
	@Override
	protected void onResume() {
		UserTrace.Record(mContext, UserTrace.EventType.PageLoad,
				"App:TM:" + brandid, app.getVID());
		super.onResume();
		getTMFocusFromUrl();
	};

	
	/**
	 * Looks up the views, wires the click, scroll and refresh listeners, creates the three
	 * adapters and selects the products tab. It must run before initData, which writes into these
	 * views.
	 */
	@Override
	protected void initViews() {
		//DATA为空时显示的图片
		no_data = (ImageView) findViewById(R.id.no_data_image);
		no_data2 = (ImageView) findViewById(R.id.no_data_image2);
		
		//页面蒙版
		ImageView tipImage = (ImageView) findViewById(R.id.tip_imgView);
		// The hint overlay appears only while the stored flag is 0. The flag is set to 1 at once,
		// so later visits leave the overlay at its layout default, and a tap hides it.
		if (Preferences.getMaskPageBrandDetail() == 0)
		{
			tipImage.setVisibility(View.VISIBLE);
			Preferences.setMaskPageBrandDetail(1);
		}
		
		tipImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view)
			{
				view.setVisibility(View.GONE);
			}
		});
		
		
		
		imageLoader = new AsyncImageLoader(getApplicationContext());
		metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		activityList = new ArrayList<Activities>();
		couponsList = new ArrayList<Coupon>();

		// 获取传递信息。
		brandid = getIntent().getExtras().getString(BRAND_ID);

		// brandid has just been read from the extras, so the starting Intent must carry a Bundle
		// or getExtras() returns null and the lookup throws.
		tv_left = (TextView) findViewById(R.id.top_left_btn);
		tv_title = (TextView) findViewById(R.id.top_center_title);
		tv_right = (TextView) findViewById(R.id.top_right_btn);
		layout_right = (LinearLayout) findViewById(R.id.lay_right);
		brandname = (TextView) findViewById(R.id.tv_brand_name);
		brandaddress = (TextView) findViewById(R.id.tv_brand_address);
		brandfocus = (TextView) findViewById(R.id.tv_branddetail_focus);
		iconImageView = (ImageView) findViewById(R.id.tmdetails_icon);
		iconImageView.setOnClickListener(this);

		tv_active = (TextView) findViewById(R.id.tv_brand_act);
		tv_product = (TextView) findViewById(R.id.tv_brand_pro);
		tv_coupons = (TextView) findViewById(R.id.tv_brand_coup);

		lay_consult = (RelativeLayout) findViewById(R.id.lay_brand_consult); 
		lay_active = (RelativeLayout) findViewById(R.id.layout_activity);
		lay_product = (RelativeLayout) findViewById(R.id.layout_product);
		lay_coupons = (RelativeLayout) findViewById(R.id.layout_coupons);

		title_content = (RelativeLayout) findViewById(R.id.title_content);

		lay_activelist = (LinearLayout) findViewById(R.id.lay_contant_active);
		lay_couponslist = (LinearLayout) findViewById(R.id.lay_contant_coupons);
		activeListview = (MyListView) findViewById(R.id.layout_list);
		couponsListview = (MyListView) findViewById(R.id.layout_list2);
		waterfallList = (XListView) findViewById(R.id.layout_waterfall);
		view_listview_footer = LayoutInflater.from(this).inflate(R.layout.list_footer,null);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		lay_consult.setOnClickListener(this);
		lay_active.setOnClickListener(this);

		lay_product.setOnClickListener(this);
		lay_coupons.setOnClickListener(this);
		brandfocus.setOnClickListener(this);

		// 商品，自定义适配器
		waterfallList.setPullLoadEnable(true);
		// Pull-down resets the page index to 0, so getProductFromUrl sends the replace-list code
		// and the reply swaps in a fresh first page.
		waterfallList.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageIndex_goods = 0;
				getProductFromUrl();
			}

			@Override
			public void onLoadMore() {

				// A count of 0 never blocks loading. Example: with a total of 45, pages of 20, 20
				// and 5 bring currentGoodCount to 45. The next pull finds 45 >= 45, disables
				// pull-load and posts the toast instead of a request.
				boolean loadMoreAble = true;
				if (currentGoodCount != 0
						&& currentGoodCount >= totalGoodCount) {
					loadMoreAble = false;
				}

				if (!loadMoreAble) {
					waterfallList.setPullLoadEnable(false);
					Message msg = new Message();
					msg.what = 100;
					msg.obj = "没有更多数据";
					handler.sendMessage(msg);
					return;
				}

				// The index goes up before the request; a timeout or error on the append code
				// moves it back, so the same page is asked again.
				pageIndex_goods++;
				getProductFromUrl();
			}
		});

		waterfallList.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) { 
				// StaggeredAdapter.getItemId returns the position, so the id indexes mInfos
				// directly. The tapped product is recorded in browse history before its detail
				// page opens in BaseWebViewActivity.
				Product good = (Product) mAdapter.getItem((int) id); 
				insertBrowseHistory(good, GoodType.GOOD_TYPE_NORMAL);
				String url = app.getAppConfig().getRestfulServerIP()
						+ app.getAppConfig().getProductDetail()
						+ "?id="
						+ good.getId();
				Intent intent = new Intent();
				intent.putExtra("url", url);
				intent.setClass(BrandDetailActivity.this,
						BaseWebViewActivity.class);
				startActivity(intent);
			}
		});

		mAdapter = new StaggeredAdapter(this); 
		waterfallList.setAdapter(mAdapter);

		// activity
		actAdapter = new ActivityAdapter();
		// The footer counts as the list's last row, which is why the scroll listener compares the
		// last visible position with getCount() - 1.
		activeListview.addFooterView(view_listview_footer);
		activeListview.setAdapter(actAdapter);
		coupAdapter = new couponsAdapter();
		couponsListview.setAdapter(coupAdapter);
		activeListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					// This fires when the footer, the last row, comes into view. isLoading blocks
					// a second request until the activities reply or its failure clears it. Example:
					// with a total of 25, pages 0 and 1 bring the list to 25, and the footer then
					// shows the "all loaded" text.
					if (activeListview.getLastVisiblePosition() == activeListview
							.getCount() - 1) {
						if (activityList.size() >= activityCount) {
							((TextView) view_listview_footer
									.findViewById(R.id.textview_fotter_text))
									.setText("数据全部加载完毕");
							view_listview_footer.setVisibility(View.VISIBLE);
						} else {
							if (!isLoading) {
								pageIndex_activity++;
								loadActivityListData();
								((TextView) view_listview_footer
										.findViewById(R.id.textview_fotter_text))
										.setText("数据正在加载……");
								view_listview_footer.setVisibility(View.VISIBLE);
							}
							isLoading = true;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				activeListview.setFirstItemIndex(firstVisibleItem);
			}
		});

		// Refresh clears activityList and asks again for page 0. This is needed because the
		// activities reply appends to the list instead of replacing it.
		activeListview
				.setonRefreshListener(new MyListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						isReload = true;
						pageIndex_activity = 0;
						activityList.clear();
						loadActivityListData();
					}
				});

		activeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) { 
				// A tap on the footer reports a negative id when the list wraps the adapter for
				// its footer, as ListView does. The check keeps such a tap from indexing
				// activityList.
				if (id >= 0) {
					String activity_id = activityList.get((int) id).getId();
					String url = app.getAppConfig().getRestfulServerIP()
							+ app.getAppConfig().getMovementDetail() + "?id="
							+ activity_id;
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(BrandDetailActivity.this,
							BaseWebViewActivity.class);
					startActivity(intent);
				}
			}
		});

		// Runs before any data arrives, so the posted message 3 sees currentGoodCount 0 and shows
		// no_data2 until the first product reply.
		refreshTabView(0);
	}

	/**
	 * 界面数据的初始化工作
	 */
	@Override
	protected void initData() {
		// Order matters here: the dialog must exist before showProgressDlg, and the listener must
		// be attached before the four requests go out. The page indexes are then reset and the
		// four loads sent together.
		tv_title.setText("品牌详情");
		tv_right.setText("咨询");
		layout_right.setVisibility(View.VISIBLE);
		
		initProgressDlg();
		netTool = new NetTools();
		iniNetRequestEvent();
		showProgressDlg();

		pageIndex_goods = 0;
		pageIndex_activity = 0;
		pageIndex_coupons = 0;

		getBrandBasicFromUrl();
		getProductFromUrl();
		loadActivityListData();
		loadCouponsListData();
	}

	/**
	 * Routes taps on the logo, the follow label, the three tabs and the header buttons. Follow and
	 * consult need a logged-in member; without one the login prompt appears instead.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tmdetails_icon:
			Intent intent = new Intent();
			intent.setClass(BrandDetailActivity.this, BrandStoryActivity.class);
			intent.putExtra("id", brandid);
			startActivity(intent);
			break;
		case R.id.tv_branddetail_focus:
			if (app.getMember() != null) {
				showProgressDlg();
				// Example: if no follow answer has come yet, checkFocusResult is null, so this tap
				// sends a delete; only an explicit "N" sends an add.
				if (checkFocusResult != null
						&& checkFocusResult.equals("N")) {
					addFocusFromUrl();
				} else {
					removeFocusFromUrl();
				}
			} else {
				gotoLoginAlertDiglog();
			}
			break;
		case R.id.layout_product:
			refreshTabView(0);
			break;
		case R.id.layout_activity:
			refreshTabView(1);
			break;
		case R.id.layout_coupons:
			refreshTabView(2);
			break;
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.top_right_btn:

			if (app.getMember() != null) {
				// Consulting needs a non-empty brand id. It travels as the friend name in
				// ConsultFirstSendVo, together with the brand consult type and title.
				if (brandid != null && !brandid.equals("")) {
					ConsultFirstSendVo cs = new ConsultFirstSendVo();
					cs.setFriendName(brandid);
					Intent intent1 = new Intent(this, GoodsConsultActivity.class);
					intent1.putExtra("consult_vo", cs);
					intent1.putExtra("consult_type",
							ConsultType.CONSULT_TYPE_BRAND);
					intent1.putExtra("consult_title", "品牌咨询");
					startActivity(intent1);
				} else {
					showToast("咨询对象不能为空！");
				}
			} else {
				gotoLoginAlertDiglog();
			}

			break;
		}
	}

	public void getBrandBasicFromUrl() {
		// Each parameter is appended with '&' to the configured interface address. The reply
		// arrives in onSuccess under the basic-info code.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=brand.basic.get" 
				+ "&BrandID=" + brandid
				+ "&vid=" + app.getVID();
		netTool.getFromUrl(REQUEST_FOR_CMD_BRAND_BASECGET, url, 0, mContext);
	}

	private void getProductFromUrl() {
		// Example: pageIndex_goods 0 sends code 2, whose reply replaces the grid's items;
		// pageIndex_goods 2 sends code 3, whose reply appends to them.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=brand.Products.get" 
				+ "&BrandID=" + brandid 
				+ "&pageIndex="
				+ pageIndex_goods + "&pageSize=" + pageSize 
				+ "&vid=" + app.getVID();
		if (pageIndex_goods == 0) {
			netTool.getFromUrl(REQUEST_FOR_CMD_BRAND_PRODUCTSGET, url, 0, mContext);
		} else {
			netTool.getFromUrl(REQUEST_FOR_CMD_BRAND_ADD_PRODUCTSGET, url, 0,
					mContext);
		}

	}

	// 活动
	private void loadActivityListData() {
		// Uses one request code for every page. The reply appends to activityList, so a reload
		// must clear the list first, as the refresh listener does.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=brand.Activities.get" 
				+ "&pageIndex="
				+ pageIndex_activity + "&pageSize=" + pageSize + "&vid="
				+ app.getVID() + "&BrandID=" + brandid;
		netTool.getFromUrl(REQUEST_FOR_CMD_BRAND_ACTIVITIESGET, url, 0, mContext);
	}

	// 优惠
	private void loadCouponsListData() {
		// The reply's parser fills couponsList in place and returns the total shown in the coupons
		// tab label.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=brand.Coupons.get"
				+ "&pageIndex="
				+ pageIndex_coupons + "&pageSize=" + pageSize + "&vid="
				+ app.getVID() + "&BrandID=" + brandid;
		netTool.getFromUrl(REQUEST_FOR_CMD_BRAND_COUPONSGET, url, 0, mContext);
	}

	private void getTMFocusFromUrl() {
		// Sent only for a logged-in member, with the member's mobile and access token in the
		// query. The reply sets checkFocusResult and the follow count.
		if (app.getMember() != null) {
			String url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml" + "&TMID=" + brandid
					+ "&method=TM.MyFollow.get" + "&mobile="
					+ app.getMember().getMobile() + "&Access_Token="
					+ app.getMember().getSecret_token() + "&vid="
					+ app.getVID();

			netTool.getFromUrl(REQUEST_FOR_CMD_BRAND_FOLLOW_GET, url, 1,
					mContext);
		}
	}

	/**
	 * 添加关注
	 */
	private void addFocusFromUrl() {
		// Posts with an empty parameter list; the method, brand, member and token all travel in
		// the URL. app.getMember() must be non-null, which onClick checks before calling this.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&vid=" + app.getVID()
				+ "&method=tm.follow.add" + "&TMID=" + brandid + "&mobile="
				+ app.getMember().getMobile() + "&Access_Token="
				+ app.getMember().getSecret_token();
		Log.v("info", "add focus request");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_BRAND_FOLLOW_ADD, url, params);
	}

	/**
	 * 删除关注
	 */
	private void removeFocusFromUrl() {
		// Same form as the add request, but with the delete method. The reply is judged by whether
		// the parsed response equals "ok".
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&vid=" + app.getVID()
				+ "&method=tm.follow.delete" + "&TMID=" + brandid + "&mobile="
				+ app.getMember().getMobile() + "&Access_Token="
				+ app.getMember().getSecret_token();
		Log.v("info", "add focus request");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_BRAND_FOLLOW_DELETE, url, params);
	}

	@Override
	protected void onDestroy() {
		// This drops the drawables of the header icon and of every row ImageView the adapters
		// recorded, and clears the lists, so the views stop holding their bitmaps. setItem(null)
		// empties the product list. The dialog goes, and a reply still on its way is dropped.
		closeProgressDlg();
		netTool.setOnRequestResult(null);
		iconImageView.setImageDrawable(null);
		setContentView(R.layout.view_null);
		for (int i = 0; i < ImageViewLinkList.size(); i++) {
			ImageViewLinkList.get(i).setImageDrawable(null);
			Log.v("Release", "" + i);
		}
		ImageViewLinkList.clear();
		activityList.clear();
		mAdapter.setItem(null);
		System.gc();
		System.gc();
		super.onDestroy();
	}

	
	/**
	 * 网络请求调用过程方法
	 */
	private void iniNetRequestEvent() {

		/**
		 * 
		 * 网络请求回调函数
		 * 
		 * **/
		onRequestResult = new NetTools.OnRequestResult() {
			// A single callback serves every request code. It must be attached before the first
			// request, which initData ensures.
			@Override
			public void onSuccess(int requestcode, String respondStr) {

				// The dialog closes on the first response of any request, so after initData it
				// goes away when the earliest of the four loads answers.
				closeProgressDlg();

				// Each reply gets a fresh parser. The switch picks the parse routine and the UI
				// work by the request code.
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_BRAND_BASECGET:
					// countOfProduct must parse as an integer when present. countOfFollow later
					// reaches setBrandFollow through refreshView, which also needs an integer
					// string.
					brand = parser.parseBrandDetailsResult(respondStr);
					if (brand != null) {
						if (brand.getCountOfProduct() != null)
							TotalCount_good = Integer.parseInt(brand
									.getCountOfProduct());
						countOfFollow = (brand.getCountOfFollow());
						handler.sendEmptyMessage(1);
					}
					break;
				case REQUEST_FOR_CMD_BRAND_PRODUCTSGET:
					// Example: a reply with count "45" and 20 items sets totalGoodCount to 45,
					// currentGoodCount to 20 and the tab label to "商品(45)". Pull-load is enabled
					// again, so a refresh after the end was reached restores load-more.
					pageIndex_goods = 0;
					totalGoodCount = 0;

					ProductsList products = parser.getProducts(respondStr);
					totalGoodCount = Integer.parseInt(products.getCount());
					currentGoodCount = products.getProductList().size();
					mAdapter.setItem(products.getProductList());

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					waterfallList.setRefreshTime(formatter.format(System
							.currentTimeMillis()));
					waterfallList.setPullLoadEnable(true);
					waterfallList.getFooter().normal();
					waterfallList.stopRefresh();

					mAdapter.notifyDataSetChanged();
					tv_product.setText("商品(" + totalGoodCount + ")");
					handler.sendEmptyMessage(3);
					break;
				case REQUEST_FOR_CMD_BRAND_ADD_PRODUCTSGET:
					ProductsList products2 = parser.getProducts(respondStr);
					totalGoodCount = Integer.parseInt(products2.getCount());
					// Example: 20 items already shown plus a page of 20 gives 40 of 45, leaving
					// one more page for the next pull.
					currentGoodCount = currentGoodCount
							+ products2.getProductList().size();
					mAdapter.addItemLast(products2.getProductList());

					waterfallList.getFooter().normal();
					waterfallList.stopLoadMore();

					mAdapter.notifyDataSetChanged();
					break;

				case REQUEST_FOR_CMD_BRAND_ACTIVITIESGET:
					// Only a pull-to-refresh sets isReload, so onRefreshComplete runs just for
					// reloads and not for scroll paging.
					if (isReload) {
						isReload = false;
						activeListview.onRefreshComplete();
					}
					ActivitiesModel result = parser
							.parseActivitiesResult(respondStr);

					// An empty page leaves activityCount as it was. If it is still 0, the next
					// scroll to the footer finds size 0 >= 0 and shows the all-loaded text.
					if (result.getList().size() > 0) {
						activityCount = Integer
								.parseInt(result.getCount());
						activityList.addAll(result.getList());
					}
					tv_active.setText("活动(" + activityCount + ")");
					((TextView) view_listview_footer
							.findViewById(R.id.textview_fotter_text))
							.setText("数据加载完成");
					actAdapter.notifyDataSetChanged();
					closeProgressDlg();
					isLoading = false;
					break;

				case REQUEST_FOR_CMD_BRAND_COUPONSGET:
					// The coupon list is never paged by scrolling, so this branch only settles the
					// refresh indicator, the tab count and the shared footer text and flag.
					if (isReload) {
						isReload = false;
						couponsListview.onRefreshComplete();
					}
					couponsCount = parser.parseCouponsResult(respondStr, couponsList);
					tv_coupons.setText("优惠(" + couponsCount + ")");
					((TextView) view_listview_footer
							.findViewById(R.id.textview_fotter_text))
							.setText("数据加载完成");
					coupAdapter.notifyDataSetChanged();
					closeProgressDlg();
					isLoading = false;
					break;
				case REQUEST_FOR_CMD_BRAND_FOLLOW_GET:

					Follow tmfollow = parser.parseCheckTmFocusResult(respondStr);
					// An unreadable reply keeps the state that the label shows ("N" before any answer).
					if (tmfollow == null) {
						if (checkFocusResult == null) checkFocusResult = "N";
						break;
					}
					// 关注数量
					countOfFollow = tmfollow.getCountOfFollow();
					// 是否关注
					if (tmfollow.getResult() != null
							&& !tmfollow.getResult().equalsIgnoreCase("N")) { // 已关注（Y）/未关注（N）
						checkFocusResult = "Y";
					} else {
						checkFocusResult = "N";
					}
					setBrandFollow(countOfFollow);
					break;

				case REQUEST_FOR_CMD_BRAND_FOLLOW_ADD:
					// The add reply carries the new fan count, which replaces the label directly.
					int fansCount = parser
							.parseAddTmFocusResult(respondStr);
					checkFocusResult = "Y";
					setBrandFollow(fansCount + "");
					showToast(R.string.focus_add);
					break;

				case REQUEST_FOR_CMD_BRAND_FOLLOW_DELETE:
					String response = parser.getResponse(respondStr);
					if (response.equalsIgnoreCase("ok")) {
						checkFocusResult = "N";
						// The new count comes from the label's own text, which must therefore hold
						// digits or "99+". Example: "5" becomes "4", while "99+" becomes "100",
						// and setBrandFollow shows that as "100" because only values above 100
						// turn into "99+".
						String follow = brandfocus.getText().toString();
						if (follow.equals("99+")) {
							setBrandFollow("100");
						} else {
							int f = Integer.parseInt(follow) - 1;
							setBrandFollow(f + "");
						}
						showToast(R.string.focus_remove);
					}
					break;
				}
			}

			// Every timeout closes the dialog and stops whatever indicator the request code owns.
			// Paging indexes are rolled back so the same page can be asked again.
			@Override
			public void onTimeOut(int requestcode) {
				closeProgressDlg();
				switch (requestcode) {
				case REQUEST_FOR_CMD_BRAND_ACTIVITIESGET:
					// Lowering the index undoes the increment made in the scroll listener, so the
					// next scroll to the footer asks for the same page. Clearing isLoading lets
					// that retry go out.
					activeListview.onRefreshComplete();
					isLoading = false;
					if (pageIndex_activity > 0) pageIndex_activity--;
					((TextView) view_listview_footer
							.findViewById(R.id.textview_fotter_text))
							.setText("数据加载失败");
					break;
				case REQUEST_FOR_CMD_BRAND_COUPONSGET:
					couponsListview.onRefreshComplete();
					break;
				// This stops the pull indicator (the footer for a failed next page, which is asked
				// again next time) and re-posts 3 so the empty-state image matches the current count.
				case REQUEST_FOR_CMD_BRAND_PRODUCTSGET:
					waterfallList.stopRefresh();
					handler.sendEmptyMessage(3);
					break;
				case REQUEST_FOR_CMD_BRAND_ADD_PRODUCTSGET:
					waterfallList.stopLoadMore();
					pageIndex_goods--;
					handler.sendEmptyMessage(3);
					break;
				// A failed check keeps the state that the label shows ("N" before any answer).
				case REQUEST_FOR_CMD_BRAND_FOLLOW_GET:
					if (checkFocusResult == null) checkFocusResult = "N";
					break;
				}
				// Always followed by a what=100 toast.
				Message msg = new Message();
				msg.what = 100;
				msg.obj = "网络超时";
				handler.sendMessage(msg);
			}

			// Handles request codes exactly as onTimeOut does; only the toast differs, using the
			// server's error text, or an empty text when it is null.
			@Override
			public void onError(int requestcode, int code, String errStr) {
				closeProgressDlg();
				switch (requestcode) {
				case REQUEST_FOR_CMD_BRAND_ACTIVITIESGET:
					activeListview.onRefreshComplete();
					isLoading = false;
					if (pageIndex_activity > 0) pageIndex_activity--;
					((TextView) view_listview_footer
							.findViewById(R.id.textview_fotter_text))
							.setText("数据加载失败");
					break;
				case REQUEST_FOR_CMD_BRAND_COUPONSGET:
					couponsListview.onRefreshComplete();
					break;
				case REQUEST_FOR_CMD_BRAND_PRODUCTSGET:
					waterfallList.stopRefresh();
					handler.sendEmptyMessage(3);
					break;
				case REQUEST_FOR_CMD_BRAND_ADD_PRODUCTSGET:
					waterfallList.stopLoadMore();
					pageIndex_goods--;
					handler.sendEmptyMessage(3);
					break;
				// A failed check keeps the state that the label shows ("N" before any answer).
				case REQUEST_FOR_CMD_BRAND_FOLLOW_GET:
					if (checkFocusResult == null) checkFocusResult = "N";
					break;
				}
				Message msg = new Message();
				msg.what = 100;
				msg.obj = errStr == null ? "" : errStr;
				handler.sendMessage(msg);
			}
		};

		netTool.setOnRequestResult(onRequestResult);

	}

	/**
	 * 切换时的刷新
	 */
	protected void refreshTabView(int type) {
		// All three tabs are reset to the normal background and white text, then the chosen one is
		// highlighted: 0 is products, 1 is activities, and any other value is coupons.
		lay_product.setBackgroundResource(R.drawable.branddetail_table_nomal);
		lay_active.setBackgroundResource(R.drawable.branddetail_table_nomal);
		lay_coupons.setBackgroundResource(R.drawable.branddetail_table_nomal);

		tv_product.setTextColor(getResources().getColor(R.color.white));
		tv_active.setTextColor(getResources().getColor(R.color.white));
		tv_coupons.setTextColor(getResources().getColor(R.color.white));

		if (type == 0) { // 商品
			lay_product.setBackgroundResource(R.drawable.branddetail_table_focus);
			tv_product.setTextColor(getResources().getColor(R.color.black));
			waterfallList.setVisibility(View.VISIBLE);
			activeListview.setVisibility(View.GONE);
			couponsListview.setVisibility(View.GONE);
			// The message is handled after this method returns, so its choice between the grid and
			// no_data2 overrides the VISIBLE set just above.
			handler.sendEmptyMessage(3);
			no_data.setVisibility(View.GONE);
		} else if (type == 1) { // 活动
			lay_active.setBackgroundResource(R.drawable.branddetail_table_focus);
			tv_active.setTextColor(getResources().getColor(R.color.black));
			couponsListview.setVisibility(View.GONE);
			activeListview.setVisibility(View.VISIBLE);
			waterfallList.setVisibility(View.GONE);
			handler.sendEmptyMessage(2);
			no_data2.setVisibility(View.GONE);
		} else { // 优惠
			lay_coupons.setBackgroundResource(R.drawable.branddetail_table_focus);
			tv_coupons.setTextColor(getResources().getColor(R.color.black));
			couponsListview.setVisibility(View.VISIBLE);
			activeListview.setVisibility(View.GONE);
			waterfallList.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示品牌头部详情
	 */
	protected void refreshView() {

		// Called only from Handler case 1, after brand is set. The logo loads asynchronously, with
		// the default image as fallback.
		asynLoadImage(imageLoader, title_content, iconImageView,
				brand.getPicLogUrl(), R.drawable.default_image);

		brandname.setText(brand.getName());

		brandaddress.setText(brand.getLocation());
		setBrandFollow(countOfFollow);
	}

	/**
	 * follow标签显示｛关注｝｛已关注｝
	 * 
	 * @param countOfFollow
	 */
	private void setBrandFollow(String countOfFollow) {
		// Example: "150" shows as "99+", and "37" shows as "37". The label is styled as followed
		// only when checkFocusResult is "Y". countOfFollow must be an integer string, or parseInt
		// throws.
		String follows = countOfFollow;
		if (Integer.parseInt(countOfFollow) > 100) {
			follows = "99+";
		}
		if (checkFocusResult != null && checkFocusResult.equals("Y")) {
			brandfocus.setTextColor(getResources().getColor(R.color.white));
			brandfocus.setBackgroundResource(R.drawable.follow_d);
		} else {
			brandfocus.setBackgroundResource(R.drawable.follow);
			brandfocus.setTextColor(getResources().getColor(
					R.color.heiwado_green));
		}
		System.out.println("============="+follows+"-------------");
		brandfocus.setText("" + follows);
	}
	
	
	/**
	 * The dialog cannot be cancelled by the user; only closeProgressDlg removes it, which each
	 * reply, timeout and error does.
	 */
	public void initProgressDlg() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	/**
	 * Shows the dialog only when it is not already visible, so repeated calls from initData and
	 * follow taps do not stack.
	 */
	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing()) 
			progressDialog.show(); 
	}

	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 跳转到登录页面
	 */
	public void gotoLoginAlertDiglog() {
		// Confirming opens LoginActivity. When the user returns, onResume requests the follow
		// state again with the new member.
		showConfirm(getResources().getString(R.string.app_name), "您尚未登录，是否现在登录？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BrandDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}, null);
	}

	

	/**
	 * Backed directly by the activity's activityList. getItem returns null, so the click listener
	 * reaches rows through the id, which equals the position.
	 */
	class ActivityAdapter extends BaseAdapter {

		public ActivityAdapter() {
		}

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// the click handler uses the id as the index into activityList
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder; only newly inflated rows add their two image views
		 * to ImageViewLinkList.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = getLayoutInflater().inflate(
						R.layout.ly_movement_list_item, null);

				holder.icon = (ScaleImageView) view
						.findViewById(R.id.item_imageview);

				holder.brand = (ImageView) view
						.findViewById(R.id.iv_item_brand);
				holder.tag = (ImageView) view.findViewById(R.id.iv_item_state);

				holder.title = (TextView) view.findViewById(R.id.tv_item_title);
				holder.time = (TextView) view.findViewById(R.id.tv_item_time);

				holder.loveCountTv = (TextView) view
						.findViewById(R.id.tv_item_love_count);
				holder.shareCountTv = (TextView) view
						.findViewById(R.id.tv_item_share_count);
				holder.commentCountTv = (TextView) view
						.findViewById(R.id.tv_item_comment_count);
				view.setTag(holder);
				
		        ImageViewLinkList.add(holder.brand);
		        ImageViewLinkList.add(holder.icon);
		        Log.v("Release", "Add"); 
				
			} else {
				holder = (ViewHolder) view.getTag();
			}

			Activities activities = activityList.get(position);
			if (activities != null) {
				String status = activities.getStatus();
				String start_time = activities.getBeginTime();
				String end_time = activities.getEndTime();
				// Example: two dates in the form yyyy-MM-dd are both 10 characters, so the first
				// five are dropped and "MM-dd ― MM-dd" is shown; any other lengths are shown in
				// full.
				if (start_time.length() == 10 && end_time.length() == 10) {
					start_time = start_time.substring(5);
					end_time = end_time.substring(5);
				}
				holder.time.setText(start_time + " ― " + end_time);

				// An unknown or null status leaves the badge a recycled row already had.
				if (status != null) {
					if (status.equalsIgnoreCase("ongoing")) {
						holder.tag.setImageResource(R.drawable.act_ing);
					} else if (status.equalsIgnoreCase("end")) {
						holder.tag.setImageResource(R.drawable.act_end);
					} else if (status.equalsIgnoreCase("ready")) {
						holder.tag.setImageResource(R.drawable.act_will);
					}
				}
				// The image is cleared before the asynchronous load, so a recycled row does not
				// show the previous row's logo while the new one loads.
				holder.brand.setImageDrawable(null);
				asynLoadImage(imageLoader, activeListview, holder.brand,
						brand == null ? null : brand.getPicLogUrl(), R.drawable.default_image);
				holder.title.setText(activities.getTitle());
				holder.loveCountTv
						.setText(activities.getPopularity());
				holder.shareCountTv.setText(activities.getCountOfShare());
				holder.commentCountTv
						.setText(activities.getCountOfComment());

				ArrayList<Picture> picList = activities
						.getPicList();

				// The picture size must parse as integers and is set on the ScaleImageView before
				// its image loads. A row with no pictures gets the default image.
				if (picList != null && picList.size() > 0) {
					String imageUrl = activities
							.getPicUrl();
					int h = Integer.parseInt(activities.getPicHeight());
					int w = Integer.parseInt(activities.getPicWidth());
					if (imageUrl != null) {
						holder.icon.setImageWidth(w);
						holder.icon.setImageHeight(h);	
						holder.icon.setImageDrawable(null);
						asynLoadImage(imageLoader, activeListview, holder.icon,
								imageUrl, R.drawable.default_image);
						Log.v("lx", imageUrl);
					}
				} else {
					holder.icon.setImageResource(R.drawable.default_image);
				}
			}

			return view;
		}
	}

	protected static class ViewHolder {
		ImageView brand;
		ScaleImageView icon;
		ImageView tag;
		TextView title;
		TextView time;
		TextView loveCountTv;
		TextView commentCountTv;
		TextView shareCountTv;
	}

	protected static class ViewHolder2 {
		ImageView brand;
		ScaleImageView icon;
		ImageView tag;
		TextView title;
		TextView time;
		TextView loveCountTv;
	}

	/**
	 * Holds products in its own LinkedList, filled by setItem for the first page and by
	 * addItemLast for later pages; the activity calls notifyDataSetChanged after each.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private Context mContext;
		private LinkedList<Product> mInfos;

		class ViewHolder {
			ScaleImageView image_ivView;
			ImageView type_ivView;
			TextView comment_count_tvView;
			TextView share_count_tvView;
			TextView follow_count_tvView;
			TextView content_tvView;
			ImageView avatar_ivView;
		}

		public StaggeredAdapter(Context context) {
			mContext = context;
			mInfos = new LinkedList<Product>();
		}

		/**
		 * Recycles rows through the inner ViewHolder. Each new row adds its picture and avatar
		 * views to ImageViewLinkList.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Product dataInfo = mInfos.get(position);
			ViewHolder holder;

			if (convertView == null) { 
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ly_good_list_item, null);
				holder = new ViewHolder();
				
				holder.image_ivView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.type_ivView = (ImageView) convertView
						.findViewById(R.id.ivStatus);

				holder.comment_count_tvView = (TextView) convertView
						.findViewById(R.id.tv_item_comment_count);
				holder.share_count_tvView = (TextView) convertView
						.findViewById(R.id.tv_item_share_count);
				holder.follow_count_tvView = (TextView) convertView
						.findViewById(R.id.tv_item_love_count);

				holder.content_tvView = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.avatar_ivView = 	(ImageView) convertView
						.findViewById(R.id.ivAvtar);
				ImageViewLinkList.add(holder.image_ivView);
				ImageViewLinkList.add(holder.avatar_ivView);
		        Log.v("Release", "Add"); 
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Width and height must parse as integers. They are set before the image loads.
			holder.image_ivView.setImageWidth(Integer.parseInt(dataInfo
					.getPicWidth()));
			holder.image_ivView.setImageHeight(Integer.parseInt(dataInfo
					.getPicHeight()));
			holder.content_tvView.setText(dataInfo.getName());

			asynLoadImage(imageLoader, convertView, holder.image_ivView,
					dataInfo.getPic_Main(), R.drawable.default_image);
			// Type "1" shows the new badge and "2" the sale badge; any other value clears the
			// badge so a recycled row does not keep an old one.
			if (dataInfo.getType().equalsIgnoreCase("1")) {
				holder.type_ivView.setImageResource(R.drawable.new_icon);
			} else if (dataInfo.getType().equalsIgnoreCase("2")) {
				holder.type_ivView.setImageResource(R.drawable.sale_icon);
			} else {
				holder.type_ivView.setImageBitmap(null);
			}

			holder.comment_count_tvView.setText(dataInfo.getCountOfComment());
			holder.share_count_tvView.setText(dataInfo.getCountOfShare());
			holder.follow_count_tvView.setText(dataInfo.getPopularity());

			// The avatar shows the brand's logo, and the URL is null until the basic-info reply
			// has arrived.
			asynLoadImage(imageLoader, convertView, holder.avatar_ivView,
					brand == null ? null : brand.getPicLogUrl(), R.drawable.default_image);
			return convertView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A null list just empties the adapter, which onDestroy relies on.
		 */
		public void setItem(List<Product> datas) {
			mInfos.clear();
			if (datas != null) {
				mInfos.addAll(datas);
			}
		}

		public void addItemLast(List<Product> datas) {
			mInfos.addAll(datas);
		}
	}

	/**
	 * Backed by couponsList, which parseCouponsResult fills. Each row, recycled view included, is
	 * built by MyCouponsActivity.getCouponView.
	 */
	class couponsAdapter extends BaseAdapter {
		public couponsAdapter() {
		};

		@Override
		public int getCount() {
			return couponsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			return MyCouponsActivity.getCouponView(BrandDetailActivity.this, imageLoader, couponsListview,
					couponsList.get(position), view);
		}
	}

}
