/*
 * Shows the selected store's market products in a staggered, pull-to-refresh list that loads over
 * the network ten at a time. getData builds the XML search URL from the store, type filter,
 * category filter and member mobile, and sends it with code 100 for page 0, which replaces the
 * list, or code 101 for later pages, which append. The NetTools callback parses each reply,
 * updates currentPage, currentGoodCount and totalGoodCount, and feeds StaggeredAdapter. A store
 * popup built from tblStores and a filter popup built from tblProductCategories both restart at
 * page 0. Failures and the end of the list reach the user as toasts through the Handler.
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

public class MarketActivity extends BaseActivity {

	/**
	 * Request code for page 0: on success the adapter contents are replaced and paging restarts.
	 */
	private static final int REQUEST_FOR_CMD_GET_GOOD_LIST = 100;

	/**
	 * Request code for any page after 0: on success the results are appended and currentPage
	 * advances.
	 */
	private static final int REQUEST_FOR_CMD_ADD_GOOD_LIST = 101;

	public static RelativeLayout layout_topbar;

	private NetTools netTool;

	private NetTools.OnRequestResult onRequestResult;

	private XListView mAdapterView = null;

	private StaggeredAdapter mAdapter = null;

	/**
	 * Index of the last page loaded; -1 until the first reply arrives, so a load-more before that
	 * asks for page 0.
	 */
	private int currentPage = -1;

	/**
	 * Number of products held so far, summed over the loaded pages and compared against
	 * totalGoodCount to stop paging.
	 */
	private int currentGoodCount = 0;

	/**
	 * Total reported by the server in the latest reply's count field.
	 */
	private int totalGoodCount = 0;

	private AsyncImageLoader imageLoader;

	private ProgressDialog progressDialog;

	/**
	 * Product type sent as ProductType; empty means the parameter is left out, which is also how
	 * the "all" choice is stored.
	 */
	private String filter_type_str = "";

	/**
	 * Category id sent as CategoryID; empty means no category filter, which is how the synthetic
	 * "-1" entry is stored.
	 */
	private String filter_category_id_str = "";

	private PopupWindow popupFilterWin;

	private RadioGroup status_rgView;

	private LinearLayout filter_content_llView;

	/**
	 * The single checked category button; the buttons sit in separate rows rather than one
	 * RadioGroup, so one choice is kept by hand.
	 */
	private RadioButton current_category_rbView;

	private PopupWindow popupStoreWin;

	/**
	 * Loaded once in initPopWin and shared by StoreSwitchAdapter and the store click handler.
	 */
	private List<Store> stores;

	/**
	 * Store the list was last loaded for; onResume compares it with Preferences to spot a change
	 * made elsewhere.
	 */
	private String current_store_id_str;

	private TextView title_tvView;

	/**
	 * Touches on the list reach this detector only when it has been set; it starts as null.
	 */
	public GestureDetector gestureDetector = null;

	/**
	 * Shared by both popups: the back key closes whichever one is showing and the event is
	 * consumed, so it does not also leave the activity.
	 */
	private View.OnKeyListener dlgOnKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (popupFilterWin != null && popupFilterWin.isShowing())
					popupFilterWin.dismiss();
				if (popupStoreWin != null && popupStoreWin.isShowing())
					popupStoreWin.dismiss();
				return true;
			}
			return false;
		}
	};

	/**
	 * Unchecks the previously recorded button and records the one just changed, so checking one
	 * category clears any other across all rows.
	 */
	private CompoundButton.OnCheckedChangeListener categoryOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (current_category_rbView != null) {
				current_category_rbView.setChecked(false);
				current_category_rbView = null;
			}
			current_category_rbView = (RadioButton) buttonView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market);

		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ly_store:
			openStoreWin();
			break;
		case R.id.iv_search_btn:
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("search_type", SearchType.SEARCH_TYPE_MARKET);
			startActivity(intent);
			break;
		case R.id.top_right_icon:
			openFilterWin();
			break;
		case R.id.ly_ok:
			filter();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		long i = Preferences.getMaskPageStatus();
		if ((i & 2L) == 0L) {
			MainActivity p = (MainActivity) this.getParent();
			p.showTip(R.drawable.tipimage_goods);
			Preferences
					.setMaskPageStatus(i | 2L);
		}

		layout_topbar = (RelativeLayout) findViewById(R.id.lay_top);
		findViewById(R.id.top_right_icon).setOnClickListener(this);
		findViewById(R.id.ly_store).setOnClickListener(this);
		findViewById(R.id.iv_search_btn).setOnClickListener(this);
		mAdapterView = (XListView) findViewById(R.id.listView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.addSlideTop();
		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Setting isReflash makes getData expire the cached response for the URL before
				// requesting page 0.
				isReflash = true;
				getData(0);
			}

			@Override
			public void onLoadMore() {
				// Example: total 25 and 20 held gives getData(currentPage + 1). With 25 of 25
				// held, pulling is turned off and a toast is posted instead. With 0 held, the next
				// page is always requested.
				if (currentGoodCount != 0 && currentGoodCount >= totalGoodCount) {
					mAdapterView.setPullLoadEnable(false);
					Message msg = new Message();
					msg.what = REQUEST_FOR_CMD_GET_GOOD_LIST;
					msg.obj = "没有更多数据";
					handler.sendMessage(msg);
				} else {
					getData(currentPage + 1);
				}
			}
		});
		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// getItemId returns the position, so the id indexes straight into the
						// adapter's list.
						Product good = (Product) mAdapter.getItem((int) id);
						insertBrowseHistory(good, GoodType.GOOD_TYPE_MARKET);

						// The detail page opens in a web view using the product id as its only
						// query parameter.
						String url = app.getAppConfig().getRestfulServerIP()
								+ app.getAppConfig().getMkProductDetail()
								+ "?id=" + good.getId();
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(MarketActivity.this,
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
				// Returning false lets the list go on scrolling and handling clicks after the
				// gesture detector has seen the event.
				return false;
			}
		});

		mAdapter = new StaggeredAdapter(this);
		mAdapterView.setAdapter(mAdapter);
		initPopWin();
	}

	@Override
	protected void initData() {
		// The first request reads the store from Preferences directly, so it does not depend on
		// current_store_id_str being set yet.
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		iniNetRequestEvent();
		getData(0);
		current_store_id_str = Preferences.getCurrentStore();

		// The footer shows loading until the first reply or error sets it back to normal.
		mAdapterView.getFooter().loading();
		progressDialog = new ProgressDialog(mContext);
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

	private void initPopWin() {
		// The filter popup spans the full width; its category rows are filled again every time
		// openFilterWin runs.
		View filer_view = getLayoutInflater().inflate(
				R.layout.dlg_goods_setting, null);
		popupFilterWin = new PopupWindow(filer_view,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable, even a transparent one, is needed for PopupWindow to close on
		// outside touches. Focus lets the back-key listener on the content view receive keys.
		ColorDrawable dw = new ColorDrawable(0);
		popupFilterWin.setBackgroundDrawable(dw);
		popupFilterWin.setOutsideTouchable(true);
		popupFilterWin.setFocusable(true);
		filer_view.setFocusableInTouchMode(true);
		filer_view.setOnKeyListener(dlgOnKeyListener);

		filter_content_llView = (LinearLayout) filer_view
				.findViewById(R.id.ly_good_categories);
		filer_view.findViewById(R.id.ly_ok).setOnClickListener(this);
		status_rgView = (RadioGroup) filer_view.findViewById(R.id.rg_status);

		// The store popup takes the intrinsic width of the index_bg drawable and a fixed height of
		// 250 pixels.
		int w = this.getResources().getDrawable(R.drawable.index_bg)
				.getIntrinsicWidth();
		int h = this.getResources().getDrawable(R.drawable.index_bg)
				.getIntrinsicHeight();
		View store_view = getLayoutInflater().inflate(R.layout.dlg_switch_shop,
				null);
		popupStoreWin = new PopupWindow(store_view, w, 250);
		popupStoreWin.setBackgroundDrawable(dw);
		popupStoreWin.setOutsideTouchable(true);
		popupStoreWin.setFocusable(true);
		store_view.setFocusableInTouchMode(true);
		store_view.setOnKeyListener(dlgOnKeyListener);
		ListView list = (ListView) store_view
				.findViewById(R.id.main_swithshop_list);
		stores = getStores();
		StoreSwitchAdapter adapter = new StoreSwitchAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Saves the chosen store, updates the title and reloads page 0. Because
				// current_store_id_str changes too, onResume will not reload a second time. The
				// store's status is not checked here.
				Store s = stores.get(position);
				title_tvView.setText(s.getName());
				current_store_id_str = s.getId();
				Preferences.setCurrentStoreName(s.getName());
				Preferences.setCurrentStore(s.getId());
				if (popupStoreWin != null && popupStoreWin.isShowing()) {
					popupStoreWin.dismiss();
				}
				showProgressDlg();
				getData(0);
			}
		});
	}

	private void openStoreWin() {
		View v = findViewById(R.id.ly_store);
		popupStoreWin.showAsDropDown(v, 0, 0);
		popupStoreWin.update();

	}

	private void openFilterWin() {
		// Clears the tracked button before the rows are rebuilt, so no view from an earlier
		// opening stays recorded.
		current_category_rbView = null;
		List<ProductCategory> categories = getCategories();
		// A synthetic "-1" entry at the front stands for all categories.
		ProductCategory first = new ProductCategory();
		first.setId("-1");
		first.setName("全部");
		categories.add(0, first);
		filter_content_llView.removeAllViews();
		// With no category filter set, tmp becomes "-1", so the "all" entry starts checked.
		String tmp = filter_category_id_str;
		if (tmp.length() <= 0)
			tmp = "-1";
		// Rounds up to rows of four: 9 categories plus the synthetic one make 10, and 10 / 4 = 2
		// with remainder 2 gives 3 rows; the last row fills positions 8 and 9 only.
		int count = categories.size() / 4;
		if (categories.size() % 4 > 0) {
			count++;
		}
		for (int i = 0; i < count; i++) {
			LinearLayout row = (LinearLayout) getLayoutInflater().inflate(
					R.layout.ly_good_category_item, null);
			for (int j = 0; j < 4; j++) {
				int pos = i * 4 + j;
				if (pos > categories.size() - 1)
					break;
				View v = row.getChildAt(j);
				// Only RadioButton children are filled and shown; other children of the row
				// template are left as inflated.
				if (RadioButton.class.isInstance(v)) {
					RadioButton rb = (RadioButton) v;
					ProductCategory ca = categories.get(pos);
					rb.setText(ca.getName());
					rb.setTag(ca.getId());
					rb.setVisibility(View.VISIBLE);
					if (ca.getId().equalsIgnoreCase(tmp)) {
						// setChecked runs before the change listener is attached, so this first
						// check does not trigger categoryOnCheckedChangeListener.
						rb.setChecked(true);
						current_category_rbView = rb;
					}
					rb.setOnCheckedChangeListener(categoryOnCheckedChangeListener);
				}
			}
			filter_content_llView.addView(row);
		}
		View v = findViewById(R.id.top_right_icon);
		popupFilterWin.showAsDropDown(v, 0, 0);
		popupFilterWin.update();
	}

	@Override
	protected void onResume() {
		// Logs a page load for the current store, then reloads page 0 if the stored store changed
		// while the activity was away.
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:MK" + "ProductList"
				+ ":" + Preferences.getCurrentStore(), app.getVID());
		if (!current_store_id_str.equalsIgnoreCase(Preferences
				.getCurrentStore())) {
			current_store_id_str = Preferences.getCurrentStore();
			title_tvView.setText(Preferences.getCurrentStoreName());
			getData(0);
		}
		super.onResume();
	}

	private void getData(int pageIndex) {
		// Pull-to-load is turned back on for every request, undoing the stop set when the end of
		// the list was reached.
		mAdapterView.setPullLoadEnable(true);

		// Page size is fixed at 10, so page n asks for products 10n to 10n+9 of the filtered
		// result.
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml&keyword=&method=mk.products.search.get"
				+ "&vid="
				+ app.getVID()
				+ "&res="
				+ screen_pixels
				+ "&StoreID="
				+ Preferences.getCurrentStore()
				+ "&PageIndex=" + pageIndex + "&PageSize=" + 10;

		if (filter_type_str.length() > 0) {
			url += "&ProductType=" + filter_type_str;
		}
		if (filter_category_id_str.length() > 0) {
			url += "&CategoryID=" + filter_category_id_str;
		}
		if (app.getMember() != null) {
			url += "&mobile=" + app.getMember().getMobile();
		}

		// When set, the cached response for this exact URL is expired so fresh data is fetched.
		if (isReflash) {
			CacheMgr.DoExpireCache(mContext, url);
		}
		// the first page replaces the list, later pages are appended
		if (pageIndex == 0) {
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_GOOD_LIST, url,
					600, this);
		} else {
			netTool.getFromUrl(REQUEST_FOR_CMD_ADD_GOOD_LIST, url,
					600, this);
		}
	}

	/**
	 * Guarded against showing twice; only called from the popups, after initData has created the
	 * dialog.
	 */
	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Null-checked because the network callbacks call it as well.
	 */
	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void filter() {
		// get goods' type
		int rId = status_rgView.getCheckedRadioButtonId();
		// getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to
		// clearing the type filter.
		if (rId > 0) {
			RadioButton btn = (RadioButton) status_rgView.findViewById(rId);
			// The checked button's tag is the ProductType value; the tag "all" maps to empty, so
			// no type parameter is sent.
			filter_type_str = btn.getTag().toString();
			if (filter_type_str.equalsIgnoreCase("all")) {
				filter_type_str = "";
			}
		} else {
			filter_type_str = "";
		}
		// get selected category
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
		// show filter result
		showProgressDlg();
		getData(0);
	}

	private void iniNetRequestEvent() {
		// All replies come through this single callback, and the request code tells a fresh load
		// from an appended page. Each path closes the progress dialog first.
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				closeProgressDlg();
				HWDSAXParser parser = new HWDSAXParser();

				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_GOOD_LIST:
					// A page-0 reply restarts paging: currentPage becomes 0 and the counts are
					// taken from this reply alone.
					currentPage = 0;
					totalGoodCount = 0;
					ProductsList products = parser.getProducts(respondStr);
					// The server's count string is parsed as an int and later compared with
					// currentGoodCount in onLoadMore.
					totalGoodCount = Integer
							.parseInt(products.getCount());
					currentGoodCount = products
							.getProductList().size();
					mAdapter.setItem(products.getProductList());
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					mAdapterView.setRefreshTime(formatter
							.format(System.currentTimeMillis()));
					mAdapterView.getFooter().normal();
					mAdapterView.stopRefresh();
					mAdapter.notifyDataSetChanged();
					break;
				case REQUEST_FOR_CMD_ADD_GOOD_LIST:
					// Example: page 0 gave 10 of 25, then page 1 brings 20 and page 2 brings 25,
					// which equals the total, so the next load-more stops.
					currentPage++;
					ProductsList moreProducts = parser
							.getProducts(respondStr);
					totalGoodCount = Integer
							.parseInt(moreProducts.getCount());
					currentGoodCount += moreProducts.getProductList()
							.size();
					mAdapter.addItemLast(moreProducts.getProductList());
					mAdapterView.getFooter().normal();
					mAdapterView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
					break;

				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				closeProgressDlg();
				mAdapterView.stopRefresh();

				Message msg = new Message();
				// Code 90 makes the handler reset the footer and then show the text as a toast.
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
				// A null error text becomes an empty string so the handler's toString call has a
				// string to work on.
				if (errStr == null)
					errStr = "";
				msg.obj = errStr;
				handler.sendMessage(msg);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	private void reflashStore() {

	}

	private void reflashCategories() {
	}

	private List<Store> getStores() {
		// Columns are read by position from select *, skipping column 0, so the mapping follows
		// tblStores' column order. A null cursor gives an empty list.
		List<Store> list = new ArrayList<>();
		Cursor mCursor = app.getDb().queryData("select * from tblStores",
				null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				Store item = new Store();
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
		} else {
			return list;
		}
		return list;

	}

	private List<ProductCategory> getCategories() {
		List<ProductCategory> list = new ArrayList<>();
		// Only categories of type 2 are listed; the id comes from column 2 and the name from
		// column 3.
		Cursor mCursor = app.getDb().queryData(
				"select * from tblProductCategories where type=2", null);
		if (mCursor != null) {
			while (mCursor.moveToNext()) {
				ProductCategory item = new ProductCategory();
				item.setId(mCursor.getString(2));
				item.setName(mCursor.getString(3));
				list.add(item);
			}
		} else {
			return list;
		}
		return list;
	}

	/**
	 ***************************************************
	 * Adapter of the staggered product list
	 ****************************************************/
	public class StaggeredAdapter extends BaseAdapter {

		private Context mContext;

		private LinkedList<Product> mInfos;

		public StaggeredAdapter(Context context) {
			mContext = context;
			mInfos = new LinkedList<Product>();

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Product dataInfo = mInfos.get(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.ly_good_list_item2, null);
				ViewHolder holder = new ViewHolder();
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
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			// The product's picture width and height strings are parsed as ints and given to the
			// image view before the image loads.
			holder.image_ivView.setImageWidth(Integer.parseInt(dataInfo
					.getPicWidth()));
			holder.image_ivView.setImageHeight(Integer.parseInt(dataInfo
					.getPicHeight()));
			holder.content_store.setVisibility(View.VISIBLE);
			holder.content_store.setText(dataInfo.getName());

			holder.content_tvView.setText("[" + dataInfo.getBrandName() + "]");
			asynLoadImage(imageLoader, convertView, holder.image_ivView,
					dataInfo.getPic_Main(), R.drawable.default_image);

			// Type "1" shows the new badge and type "2" the sale badge; any other type clears the
			// badge so a reused view does not keep an old one.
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
		 * Replaces the whole list; used for page-0 replies.
		 */
		public void setItem(List<Product> datas) {
			mInfos.clear();
			mInfos.addAll(datas);
		}

		/**
		 * Appends to the end; used for later pages.
		 */
		public void addItemLast(List<Product> datas) {
			mInfos.addAll(datas);
		}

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

	protected static class ShopViewHolder {
		TextView title;
		ImageView flagView;
	}

	/**
	 * Lists the stores loaded by getStores and marks the one saved in Preferences.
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
			Store store = stores.get(position);
			String status = store.getStatus();
			// Stores whose status is "Enable" are drawn black and the rest gray; both kinds can
			// still be chosen.
			if (status != null && status.equalsIgnoreCase("Enable")) {
				holder.title.setTextColor(Color.BLACK);
				holder.title.setText(store.getName());
			} else {
				holder.title.setTextColor(Color.GRAY);
				holder.title.setText(store.getName());
			}
			// Compared with the saved store id on every bind, so the flag follows the store picked
			// in the popup.
			if (Preferences.getCurrentStore().equalsIgnoreCase(store.getId())) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	private boolean isReflash = false;

	/**
	 * Code 90 resets the footer and falls through to show the message as a toast; code 100 is used
	 * only by onLoadMore to report the end of the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 90:
				mAdapterView.getFooter().normal();
			case REQUEST_FOR_CMD_GET_GOOD_LIST:
				showToast(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
