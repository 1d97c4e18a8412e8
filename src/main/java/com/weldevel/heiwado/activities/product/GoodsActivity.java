/*
 * Shows a paged, staggered list of products for the store saved in Preferences, fetched as XML
 * through NetTools and parsed with HWDSAXParser. The first page (initial load, pull-to-refresh,
 * store or filter change) uses one request code and replaces the adapter's contents, while
 * load-more asks for currentPage + 1 under a second code and appends. Two popups change what is
 * fetched: a filter popup (product type radio group plus a category grid read from the local
 * database) and a store switcher (stores from the local database); both save their choice and
 * reload page 0. Timeouts and errors reach the UI through a Handler that resets the list footer
 * and shows a toast. onResume reloads when the saved store differs from the one this list was
 * loaded for.
 */
package com.weldevel.heiwado.activities.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.search.SearchActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.GoodType;
import com.weldevel.heiwado.enums.SearchType;
import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.ProductCategory;
import com.weldevel.heiwado.vo.ProductsList;
import com.weldevel.heiwado.vo.Store;
import com.weldevel.heiwado.widgets.ScaleImageView;
import com.weldevel.heiwado.widgets.waterFall.XListView;
import com.weldevel.heiwado.widgets.waterFall.internal.PLA_AdapterView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class GoodsActivity extends BaseActivity {
	/**
	 * Public static, so it can be reached without an instance; each initViews call reassigns it to
	 * the newest instance's top bar.
	 */
	public static RelativeLayout layout_topbar;

	/**
	 * Code for page-0 requests, whose results replace the list; the Handler also takes it as a
	 * message code that only shows a toast.
	 */
	private static final int REQUEST_FOR_CMD_GET_GOOD_LIST = 100;
	/**
	 * Code for later-page requests, whose results are appended.
	 */
	private static final int REQUEST_FOR_CMD_ADD_GOOD_LIST = 101;

	private XListView mAdapterView = null;

	private StaggeredAdapter mAdapter = null;

	private PopupWindow popupFilterWin;
	private PopupWindow popupStoreWin;
	private ProgressDialog progressDialog;

	private RadioGroup status_rgView;
	private LinearLayout filter_content_llView;
	private TextView title_tvView;

	private AsyncImageLoader imageLoader;

	/**
	 * Set to 0 when the first page arrives and incremented on each appended page, so load-more
	 * asks for currentPage + 1; after page 0 and two appended pages it is 2 and the next request
	 * sends PageIndex=3.
	 */
	private int currentPage = -1;
	/**
	 * Items loaded so far, compared with totalGoodCount, the count reported by the server, to
	 * decide whether more pages exist.
	 */
	private int currentGoodCount = 0;
	private int totalGoodCount = 0;

	private String current_store_id_str;
	/**
	 * Empty means no type filter and no category filter; getData then leaves the matching URL
	 * parameters out.
	 */
	private String filter_type_str = "";
	private String filter_category_id_str = "";

	private List<Store> stores;
	private NetTools netTool;

	/**
	 * The checked category button in the filter popup; filter() reads the category id from its
	 * tag.
	 */
	private RadioButton current_category_rbView;

	/**
	 * When true, getData expires the cached response for the request URL before fetching.
	 */
	private boolean isReflash = false;

	private NetTools.OnRequestResult onRequestResult;

	/**
	 * Null unless assigned; the list's touch listener feeds events to it only when set.
	 */
	public GestureDetector gestureDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_icon:
			openFilterWin();
			break;
		case R.id.ly_store:
			openStoreWin();
			break;
		case R.id.iv_search_btn:
			Intent it=new Intent(this,SearchActivity.class);
			it.putExtra("search_type",SearchType.SEARCH_TYPE_GOOD);
			startActivity(it);
			break;
		case R.id.ly_ok:
			filter();
			break;
		}

	}

	@Override
	protected void initViews() {
		long i = Preferences.getMaskPageStatus();
		// The 2 bit records that the goods tip has been shown, so it appears only once. The tip is
		// shown by the MainActivity parent; a standalone start (a chat's product list) has none.
		if ((i & 2) == 0 && getParent() instanceof MainActivity) {
			((MainActivity) getParent()).showTip(R.drawable.tipimage_goods);
			Preferences.setMaskPageStatus(i | 2);
		}

		layout_topbar = (RelativeLayout) findViewById(R.id.lay_top);

		findViewById(R.id.top_right_icon).setOnClickListener(this);
		findViewById(R.id.ly_store).setOnClickListener(this);
		findViewById(R.id.iv_search_btn).setOnClickListener(this);

		mAdapterView = ((XListView) findViewById(R.id.listView));
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.addSlideTop();
		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isReflash = true;
				getData(0);
			}

			@Override
			public void onLoadMore() {
				// Loads another page while nothing has been counted yet or fewer items than the
				// total are loaded; with a total of 23 and pages of 10, the third page brings the
				// count to 23 and the next pull ends up in the else branch.
				if (currentGoodCount == 0
						|| currentGoodCount < totalGoodCount) {
					getData(currentPage + 1);
					Log.v("hh_01", String.valueOf(currentPage));
				} else {
					// Turns load-more off and posts a toast through the Handler; getData turns it
					// back on for the next request.
					mAdapterView.setPullLoadEnable(false);
					Message msg = new Message();
					msg.what = REQUEST_FOR_CMD_GET_GOOD_LIST;
					msg.obj = "没有更多数据";
					handler.sendMessage(msg);
				}
			}
		});
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// getItemId returns the adapter index, so id indexes mAdapter directly.
						Product good = (Product) mAdapter.getItem((int) id);
						insertBrowseHistory(good, GoodType.GOOD_TYPE_NORMAL);
						// The detail page URL is the configured server address and detail path
						// plus the product id, opened in a web view activity.
						String url = app.getAppConfig().getRestfulServerIP()
								+ app.getAppConfig().getProductDetail()
								+ "?id=" + good.getId();
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(GoodsActivity.this,
								BaseWebViewActivity.class);
						startActivity(intent);

					}
				});
		mAdapterView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				// Returning false lets the list still scroll and take clicks; the gesture detector
				// only observes the events.
				return false;
			}
		});
		mAdapter = new StaggeredAdapter(this);
		mAdapterView.setAdapter(mAdapter);
		// init popup window
		initPopWin();

	}

	@Override
	protected void initData() {
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();

		iniNetRequestEvent();

		getData(0);
		// onResume compares this value with Preferences to spot a store change, so it must be set
		// here, before onResume runs.
		current_store_id_str = Preferences.getCurrentStore();
		// show Footer loading
		mAdapterView.getFooter().loading();
		// Init Dialog
		progressDialog = new ProgressDialog(mContext);

		// 参数设为ProgressDialog.STYLE_SPINNER，即圆形进度条，此为默认样式
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);

		title_tvView = (TextView) findViewById(R.id.top_shoptext);
		if (title_tvView != null) {
			title_tvView.setText(Preferences.getCurrentStoreName());
		}
	}

	@Override
	protected void onResume() {
		UserTrace.Record(GoodsActivity.this, UserTrace.EventType.PageLoad,
				"App:ProductRecommended:New:"+Preferences.getCurrentStore(), app.getVID());
		
		// Reloads page 0 only when the saved store no longer matches the store this list was
		// loaded for.
		if (!current_store_id_str.equalsIgnoreCase(Preferences
				.getCurrentStore())) {
			current_store_id_str = Preferences.getCurrentStore();
			title_tvView.setText(Preferences.getCurrentStoreName());
			getData(0);
		}
		super.onResume();
	}

	/**
	 * initial the popup window view
	 */
	private void initPopWin() {

		View filer_view = getLayoutInflater().inflate(
				R.layout.dlg_goods_setting, null);

		popupFilterWin = new PopupWindow(filer_view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Fully transparent background, shared by both popups.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupFilterWin.setBackgroundDrawable(dw);

		// // 设置PopupWindow外部区域是否可触摸
		popupFilterWin.setOutsideTouchable(true);
		popupFilterWin.setFocusable(true);

		filer_view.setFocusableInTouchMode(true);
		filer_view.setOnKeyListener(dlgOnKeyListener);
		// 1.1) Category bind
		filter_content_llView = (LinearLayout) filer_view
				.findViewById(R.id.ly_good_categories);

		// init filter button
		filer_view.findViewById(R.id.ly_ok).setOnClickListener(this);
		// 1.2) status
		status_rgView = (RadioGroup) filer_view.findViewById(R.id.rg_status);

		// 2) store list
		int popupWidth = getResources().getDrawable(R.drawable.index_bg)
				.getIntrinsicWidth();
		int popupHeight = getResources().getDrawable(R.drawable.index_bg)
				.getIntrinsicHeight();
		View store_view = getLayoutInflater().inflate(R.layout.dlg_switch_shop,
				null);

		popupStoreWin = new PopupWindow(store_view, popupWidth, 250);
		popupStoreWin.setBackgroundDrawable(dw);
		// // 设置PopupWindow外部区域是否可触摸
		popupStoreWin.setOutsideTouchable(true);
		popupStoreWin.setFocusable(true);

		store_view.setFocusableInTouchMode(true);
		store_view.setOnKeyListener(dlgOnKeyListener);
		// init store list
		ListView list = (ListView) store_view
				.findViewById(R.id.main_swithshop_list);

		// Stores are read once here; StoreSwitchAdapter reads this same field, so the list shows
		// the database as it was when the popup was built.
		stores = getStores();
		list.setAdapter(new StoreSwitchAdapter());

		// store item onItemClickListener
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice goes to both the field and Preferences: getData reads the store id
				// from Preferences, and onResume compares the field against it, so the reload is
				// not repeated on resume.
				Store s = stores.get(position);
				title_tvView.setText(s.getName());
				current_store_id_str = s.getId();
				// Save App Data
				Preferences.setCurrentStoreName(s.getName());
				Preferences.setCurrentStore(s.getId());
				// Close Win win
				if (popupStoreWin != null && popupStoreWin.isShowing()) {
					popupStoreWin.dismiss();
				}
				// Get Data
				showProgressDlg();
				getData(0);
			}
		});

	}

	/**
	 * Shared by both popups' content views: Back dismisses whichever popup is showing and is
	 * consumed, while other keys are passed on.
	 */
	private View.OnKeyListener dlgOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean retValue = false;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (popupFilterWin != null && popupFilterWin.isShowing()) {
					popupFilterWin.dismiss();
				}
				if (popupStoreWin != null && popupStoreWin.isShowing()) {
					popupStoreWin.dismiss();
				}
				retValue = true;
			}
			return retValue;
		}
	};

	/**
	 * 打开Store的Dialog
	 */
	private void openStoreWin() {
		View v = findViewById(R.id.ly_store);
		popupStoreWin.showAsDropDown(v, 0, 0);
		popupStoreWin.update();
	}

	/**
	 * 打开过滤栏
	 */
	private void openFilterWin() {

		// Reset here, then set again below to the button that matches the current filter, if any.
		current_category_rbView = null;
		// 1)Load Categories data from DB
		List<ProductCategory> categories = getCategories();
		// Init control in a row
		// 2)first items
		ProductCategory first = new ProductCategory();
		// A made-up first entry with id -1 stands for all categories; filter() turns -1 back into
		// no category filter.
		first.setId("-1");
		first.setName("全部");
		categories.add(0, first);
		filter_content_llView.removeAllViews();

		// With no category filter, "-1" is used so the all-categories entry starts checked.
		String tmp = filter_category_id_str;
		if (tmp.length() <= 0) {
			tmp = "-1";
		}
		// Rows of four, rounded up: 9 entries give 9 / 4 = 2 with remainder 1, so 3 rows, the last
		// holding only position 8.
		int count = categories.size() / 4;
		if (categories.size() % 4 > 0) {
			count++;
		}
		RadioButton rb;
		LinearLayout row;
		for (int i = 0; i < count; i++) {
			row = (LinearLayout) getLayoutInflater().inflate(
					R.layout.ly_good_category_item, null);
			// in a row
			for (int j = 0; j < 4; j++) {
				int pos = (i * 4 + j);
				// Stops filling once past the last category, so the rest of the last row keeps its
				// layout defaults.
				if (pos > categories.size() - 1) {
					break;
				}
				View v = row.getChildAt(j);

				if (RadioButton.class.isInstance(v)) {
					rb = (RadioButton) v;
					ProductCategory ca = categories.get(pos);
					rb.setText(ca.getName());
					// The tag carries the category id that filter() reads back.
					rb.setTag(ca.getId());
					rb.setVisibility(View.VISIBLE);
					if (ca.getId().equalsIgnoreCase(tmp)) {
						rb.setChecked(true);
						current_category_rbView = rb;
					}
					// Attached after setChecked, so the initial check does not fire the listener.
					rb.setOnCheckedChangeListener(categoryOnCheckedChangeListener);
				}
			}
			filter_content_llView.addView(row);
		}

		// 3)Show dialog
		View v = findViewById(R.id.top_right_icon);
		popupFilterWin.showAsDropDown(v, 0, 0);
		popupFilterWin.update();

	}

	/**
	 * get good list via netTool
	 */
	private void getData(int pageIndex) {
		// Turned back on because onLoadMore turns it off once every item is loaded.
		mAdapterView.setPullLoadEnable(true);
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml&keyword=&method=products.search.get";

		url += "&vid=" + app.getVID();
		url += "&res=" + screen_pixels;
		url += "&StoreID=" + Preferences.getCurrentStore();
		url += "&PageIndex=" + pageIndex;
		// Page size is fixed at 10; the type and category parameters are sent only when set.
		url += "&PageSize=" + 10;
		if (filter_type_str.length() > 0) {
			url += "&ProductType=" + filter_type_str;
		}
		if (filter_category_id_str.length() > 0) {
			url += "&CategoryID=" + filter_category_id_str;
		}
		if (app.getMember() != null) {
			url += "&mobile=" + app.getMember().getMobile();
		}
		// 如果需要reflash, 则过期本地cache
		if (isReflash) {
			CacheMgr.DoExpireCache(mContext, url);
		}

		// Get Goods with page number 0(first request)
		if (pageIndex == 0) {
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_GOOD_LIST, url, 600, this);
		} else {
			// Get Goods data in a page
			netTool.getFromUrl(REQUEST_FOR_CMD_ADD_GOOD_LIST, url, 600, this);
		}
	}

	/**
	 * Assumes initData has already created the dialog.
	 */
	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private synchronized void closeProgressDlg() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * do filter
	 */
	private void filter() {
		// getCheckedRadioButtonId returns -1 when nothing is checked, hence the rId > 0 test; a
		// button tagged "all" also clears the type filter.
		int rId = status_rgView.getCheckedRadioButtonId();

		if (rId > 0) {
			RadioButton btn = (RadioButton) status_rgView.findViewById(rId);
			filter_type_str = btn.getTag().toString();
			if (filter_type_str.equalsIgnoreCase("all")) {
				filter_type_str = "";
			}
		} else {
			filter_type_str = "";
		}
		// The made-up all-categories entry (tag -1) clears the category filter.
		if (current_category_rbView != null
				&& !current_category_rbView.getTag().toString()
						.equalsIgnoreCase("-1")) {
			filter_category_id_str = current_category_rbView.getTag()
					.toString();
		} else {
			filter_category_id_str = "";
		}
		if (popupFilterWin != null && popupFilterWin.isShowing()) {
			popupFilterWin.dismiss();
		}
		// Get Data
		showProgressDlg();
		getData(0);
	}

	/**
	 * Category buttons sit in separate row layouts rather than one RadioGroup, so only one stays
	 * checked because of this listener. Checking B while A is current unchecks A, which calls back
	 * in with A; that nested call leaves A as current, but the outer call then sets current to B.
	 */
	private CompoundButton.OnCheckedChangeListener categoryOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (current_category_rbView != null) {
				current_category_rbView.setChecked(false);
				current_category_rbView = null;
			}
			current_category_rbView = (RadioButton) buttonView;
		}
	};

	/**
	 * 瀑布流Goods列表的Adapter
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private LinkedList<Product> mInfos;

		private Context mContext;

		public StaggeredAdapter(Context context) {
			mContext = context;
			mInfos = new LinkedList<Product>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// The product shown at this position.
			Product dataInfo = mInfos.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ly_good_list_item2, null);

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
				holder.content_store = (TextView) convertView
						.findViewById(R.id.news_store);
				holder.avatar_ivView = (ImageView) convertView
						.findViewById(R.id.ivAvtar);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// set image
			holder.image_ivView.setImageWidth(Integer.parseInt(dataInfo
					.getPicWidth()));
			holder.image_ivView.setImageHeight(Integer.parseInt(dataInfo
					.getPicHeight()));
			// Only Set brand name
			holder.content_store.setVisibility(View.VISIBLE);
			// The product name goes in the store text view and the brand, in brackets, in the
			// title view.
			holder.content_store.setText(dataInfo.getName());
			holder.content_tvView.setText("[" + dataInfo.getBrandName() + "]");
			asynLoadImage(imageLoader, convertView, holder.image_ivView,
					dataInfo.getPic_Main(), R.drawable.default_image);

			// process type
			if (dataInfo.getType().equalsIgnoreCase("1")) {
				holder.type_ivView.setImageResource(R.drawable.new_icon);
			} else if (dataInfo.getType().equalsIgnoreCase("2")) {
				holder.type_ivView.setImageResource(R.drawable.sale_icon);
			} else {
				holder.type_ivView.setImageBitmap(null);
			}

			// process follow data
			holder.comment_count_tvView.setText(dataInfo.getCountOfComment());
			holder.share_count_tvView.setText(dataInfo.getCountOfShare());
			holder.follow_count_tvView.setText(dataInfo.getPopularity());

			// load avatar
			asynLoadImage(imageLoader, convertView, holder.avatar_ivView,
					dataInfo.getLogo(), R.drawable.default_image);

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
		 * Replaces all items, while addItemLast appends; both leave notifyDataSetChanged to the
		 * caller.
		 */
		public void setItem(List<Product> datas) {
			mInfos.clear();
			mInfos.addAll(datas);
		}

		public void addItemLast(List<Product> datas) {
			mInfos.addAll(datas);
		}

		// 优化的一种，Holder
		class ViewHolder {
			ScaleImageView image_ivView;
			ImageView type_ivView;
			TextView comment_count_tvView;
			TextView share_count_tvView;
			TextView follow_count_tvView;
			TextView content_tvView;
			TextView content_store;

			ImageView avatar_ivView;
		}
	}

	/**
	 * 门店切换列表的Adapter
	 * 
	 */
	class StoreSwitchAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return stores.size();
		}

		@Override
		public Object getItem(int position) {
			return stores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShopViewHolder holder;

			if (convertView == null) {
				holder = new ShopViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ly_shop_list_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				holder.flagView = (ImageView) convertView
						.findViewById(R.id.img_flag);

				convertView.setTag(holder);
			} else {
				holder = (ShopViewHolder) convertView.getTag();
			}

			// 2)Fill data
			Store store = stores.get(position);
			String status = store.getStatus();
			// Stores with status Enable are black and all others gray; every row stays clickable.
			if (status != null && status.equalsIgnoreCase("Enable")) {
				holder.title.setTextColor(Color.BLACK);
				holder.title.setText(store.getName());
			} else {
				holder.title.setTextColor(Color.GRAY);
				holder.title.setText(store.getName());
			}
			// The flag marks the store saved in Preferences, read again on each bind.
			if (Preferences.getCurrentStore().equalsIgnoreCase(store.getId())) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	/**
	 * 对ListView的优化
	 * 
	 */
	protected static class ShopViewHolder {
		TextView title;
		ImageView flagView;
	}

	/**
	 * Code 90 comes from timeouts and errors and resets the footer before falling through to the
	 * toast; code 100 comes from onLoadMore at the end of the list and only shows the toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 90:
				mAdapterView.getFooter().normal();
				// network errors also show their message as a toast
			case REQUEST_FOR_CMD_GET_GOOD_LIST:
				showToast(msg.obj.toString());
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void reflashStore() {

	}

	private void reflashCategories() {

	}

	/**
	 * Columns are read by index 1 to 10, skipping column 0, so this depends on the table's column
	 * order; a null cursor gives an empty list.
	 */
	private List<Store> getStores() {
		List<Store> list = new ArrayList<Store>();
		String sql = "select * from tblStores";
		Cursor mCursor = app.getDb().queryData(sql, null);
		if (mCursor != null) {
			Store item;
			while (mCursor.moveToNext()) {
				item = new Store();
				item.setId(mCursor.getString(1));
				item.setName(mCursor.getString(2));
				item.setCountOfFloor(mCursor.getString(3));
				item.setFloors(mCursor.getString(4));
				item.setAddress(mCursor.getString(5));
				item.setPhone(mCursor.getString(6));
				item.setLongitude(mCursor.getString(7));
				item.setLatitude(mCursor.getString(8));
				item.setStatus(mCursor.getString(9));
				item.setPoscode(mCursor.getString(10));
				list.add(item);
			}
			return list;
		} else {
			return list;
		}
	}

	private List<ProductCategory> getCategories() {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		// Only categories with type 1; the id is in column 2 and the name in column 3.
		String sql = "select * from tblProductCategories where type=1";
		Cursor mCursor = app.getDb().queryData(sql, null);
		if (mCursor != null) {
			ProductCategory item;
			while (mCursor.moveToNext()) {
				item = new ProductCategory();
				item.setId(mCursor.getString(2));
				item.setName(mCursor.getString(3));
				list.add(item);
			}
			return list;
		} else {
			return list;
		}
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// Close Progress
				closeProgressDlg();
				HWDSAXParser parser = new HWDSAXParser();
				SimpleDateFormat formatter;
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_GOOD_LIST:
					// A first page resets the counters; the count is parsed with Integer.parseInt,
					// so a non-numeric count throws.
					currentPage = 0;
					totalGoodCount = 0;
					// Read result
					ProductsList result = parser.getProducts(respondStr);
					totalGoodCount = Integer.parseInt(result.getCount());
					currentGoodCount = result.getProductList().size();
					mAdapter.setItem(result.getProductList());
					// Update time
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.CHINA);
					mAdapterView.setRefreshTime(formatter.format(System
							.currentTimeMillis()));
					mAdapterView.getFooter().normal();
					mAdapterView.stopRefresh();
					mAdapter.notifyDataSetChanged();
					break;
				case REQUEST_FOR_CMD_ADD_GOOD_LIST:
					// Advance current page number
					currentPage++;
					ProductsList next_result = parser.getProducts(respondStr);
					totalGoodCount = Integer.parseInt(next_result.getCount());
					// Adds to the running total: 10 items already loaded plus 10 more gives 20,
					// compared against the server count on the next load-more.
					currentGoodCount += next_result.getProductList().size();
					mAdapter.addItemLast(next_result.getProductList());
					mAdapterView.getFooter().normal();
					mAdapterView.stopLoadMore();

					// Add view
					mAdapter.notifyDataSetChanged();
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				closeProgressDlg();
				// Only the refresh header is stopped here; the footer is reset by the Handler's
				// code 90 case.
				mAdapterView.stopRefresh();
				Message msg = new Message();
				msg.what = 90;
				msg.obj = "网络超时";
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				closeProgressDlg();
				mAdapterView.stopRefresh();
				Message msg = new Message();
				msg.what = 90;
				// A null error string becomes empty, so the Handler's msg.obj.toString() still has
				// an object.
				msg.obj = errStr == null ? "" : errStr;
				handler.sendMessage(msg);
			}
		};
		// NetTools关联
		netTool.setOnRequestResult(onRequestResult);
	}

}
