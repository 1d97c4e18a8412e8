/*
 * Shows a paged list of brands for the current store, four brands per list row, with
 * pull-to-refresh, load-more on scroll, a category filter popup and a store-switch popup. Every
 * load goes through getBrandData, which builds a TMs.get XML request from pageIndex, pageSize, the
 * store in Preferences and the chosen category. NetTools reports back through the OnRequestResult
 * built in iniNetRequestEvent. On success the parsed brands are grouped into maps keyed "one" to
 * "four" and appended to listData, which MyAdapter renders; failures go through the handler to a
 * toast. pageIndex, isLoading, isReload and listData are shared by the scroll, refresh, filter and
 * store paths, and a page-zero request clears listData before its reply arrives.
 */
package com.weldevel.heiwado.activities.brand;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.search.SearchActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.SearchType;
import com.weldevel.heiwado.vo.Kind;
import com.weldevel.heiwado.vo.Store;
import com.weldevel.heiwado.vo.TM;
import com.weldevel.heiwado.vo.TMs;
import com.weldevel.heiwado.widgets.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandActivity extends BaseActivity {

	public static RelativeLayout layout_topbar;
	private ArrayList<TM> tmList;
	private MyAdapter adapter;
	private MyListView listView;
	private View view_listview_footer; // 底部刷新条目
	/**
	 * Each entry is one list row: a map from "one", "two", "three", "four" to up to four brands,
	 * filled in that order, so a map's size is its row's brand count.
	 */
	private List<Map<String, TM>> listData = new ArrayList<Map<String, TM>>();
	private AsyncImageLoader imageLoader;// 异步加载图片
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * Request code handed to NetTools and matched in onSuccess; replies with any other code are
	 * ignored there.
	 */
	private static final int REQUEST_FOR_CMD_TMS_GET_LIST_ADD = 2;
	private ProgressDialog progressDialog;
	/**
	 * Category button currently checked in the filter popup; its tag holds the category id, with
	 * "-1" meaning all categories.
	 */
	private RadioButton current_category_rbView;
	private PopupWindow popupFilterWin;
	private PopupWindow popupStoreWin;
	/**
	 * Stores read from the database once in initPopWin; the store popup adapter and its click
	 * handler both index into this list by position.
	 */
	private List<Store> stores;
	private TextView title_tvView;
	/**
	 * Store id this screen last loaded for; onResume compares it with Preferences to notice a
	 * store change made elsewhere.
	 */
	private String current_store_id_str;
	/**
	 * Zero-based page requested next; each page asks for pageSize (20) brands, which makes five
	 * rows of four.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;

	/**
	 * Category id sent as the Category parameter; empty means no filter and the parameter is left
	 * out of the URL.
	 */
	private String filter_category_id_str = "";
	/**
	 * When true, getBrandData expires the cached reply for its URL before requesting, so a
	 * pull-to-refresh reaches the server.
	 */
	private boolean isReflash = false;
	protected boolean isLoading = false;// 是否正在加载
	protected boolean isReload = false;// 是否重新加载页面
	/**
	 * Counted in rows, not brands (server total divided by four, rounded up), so it can be
	 * compared with listData.size().
	 */
	protected int totalCount = 0; // 分页

	public GestureDetector gestureDetector = null;
	/**
	 * Built with the default constructor, so it is bound to the looper of the thread that creates
	 * the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Timeout and error callbacks post message 100 here, so the progress dialog is closed,
			// the toast shown and the footer told on the thread that created this handler.
			if (msg.what == 100) {
				closeProgressDlg();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				((TextView) view_listview_footer
						.findViewById(R.id.textview_fotter_text))
						.setText("数据加载失败");
			}
		};
	};
	private LinearLayout filter_content_llView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand);
		// Views and adapters come first because the reply handlers set up in initData touch
		// listView, adapter and the footer.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		layout_topbar = (RelativeLayout) findViewById(R.id.lay_top);
		findViewById(R.id.top_right_icon).setOnClickListener(this);
		findViewById(R.id.ly_store).setOnClickListener(this);
		findViewById(R.id.iv_search_btn).setOnClickListener(this);
		// Inflated once and reused as the footer whose text reports the loading, finished and
		// failed states.
		view_listview_footer = LayoutInflater.from(BrandActivity.this).inflate(
				R.layout.list_footer, null);

		listView = (MyListView) findViewById(R.id.listview);
		// 用自定义ListView
		listView.setSlideTopHeight(1);
		// 设置在没有更多数据后,在listView上显示的view,仅供展示
		listView.addFooterView(view_listview_footer);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops or flings while the footer is the last visible item,
				// since getCount() counts the footer too; e.g. 5 rows plus the footer give a count
				// of 6, so position 5 triggers.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE))
						&& listView.getLastVisiblePosition() == listView
								.getCount() - 1) {
					// Both sides count rows: with 45 brands in total, totalCount is 12, so once 12
					// rows are loaded no more pages are requested.
					if (listData.size() >= (totalCount)) {

						((TextView) view_listview_footer
								.findViewById(R.id.textview_fotter_text))
								.setText("数据全部加载完毕");
						view_listview_footer.setVisibility(View.VISIBLE);

					} else {
						// A new page is requested only when no request is in flight. isLoading is
						// cleared when a page of results arrives in onSuccess, or when it fails.
						if (!isLoading) {
							pageIndex += 1;
							getBrandData();

							((TextView) view_listview_footer
									.findViewById(R.id.textview_fotter_text))
									.setText("数据正在加载……");
							view_listview_footer.setVisibility(View.VISIBLE);
						}
						// Set even when a load is already running, so repeated scroll stops cannot
						// stack requests.
						isLoading = true;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.setFirstItemIndex(firstVisibleItem);
			}
		});

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {

				// A refresh restarts from page zero, sets isReload so onSuccess ends the
				// pull-to-refresh, and sets isReflash so the cached reply is bypassed.
				if (!isLoading) {
					pageIndex = 0;
					isReload = true;
					isReflash = true;
					listData.clear();
					getBrandData();

				}
				isLoading = true;
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go to gestureDetector only when one is set; returning false leaves
				// scrolling and clicks to the list.
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});

	}

	@Override
	protected void initData() {
		// initDialog must run before getBrandData, which shows the dialog, and iniNetRequestEvent
		// before it so the reply has a listener.
		initDialog();
		tmList = new ArrayList<TM>();
		imageLoader = new AsyncImageLoader(this);
		netTool = new NetTools();
		iniNetRequestEvent();
		initPopWin();

		pageIndex = 0;
		getBrandData();
		// Read after the first request, which takes the store from Preferences itself; this only
		// records what onResume compares against.
		current_store_id_str = Preferences.getCurrentStore();
		title_tvView = (TextView) findViewById(R.id.top_shoptext);
		if (title_tvView != null) {
			title_tvView.setText(Preferences.getCurrentStoreName());
		}

	}

	@Override
	protected void onResume() {

		// Logs a page view tagged with the current store id.
		UserTrace.Record(this, UserTrace.EventType.PageLoad,
				"App:TMList:" + Preferences.getCurrentStore(), app.getVID());
		// If the store was switched elsewhere, the title is updated and the list reloads from page
		// zero, which getBrandData clears first.
		if (!current_store_id_str.equalsIgnoreCase(Preferences
				.getCurrentStore())) {
			current_store_id_str = Preferences.getCurrentStore();
			title_tvView.setText(Preferences.getCurrentStoreName());
			pageIndex = 0;
			getBrandData();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// A reply still on its way is dropped with the dialog.
		closeProgressDlg();
		netTool.setOnRequestResult(null);
		super.onDestroy();
	}

	/**
	 * Requests page pageIndex for the current store and shows the progress dialog until the reply
	 * or a failure closes it.
	 */
	private void getBrandData() {
		showProgressDlg();
		// Page zero means a new list (refresh, filter or store change), so old rows are dropped at
		// once; later pages append.
		if (pageIndex == 0) {
			listData.clear();
		}
		// Example for page 1 with category 7:
		// ...&format=xml&method=TMs.get&vid=...&pageIndex=1&Pagesize=20&StoreID=...&Category=7.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=TMs.get&vid=" + app.getVID() + "&pageIndex="
				+ pageIndex + "&Pagesize=" + pageSize + "&StoreID="
				+ Preferences.getCurrentStore();
		if (filter_category_id_str.length() > 0) {
			url += "&Category=" + filter_category_id_str;
		}
		// The member's mobile number is added only when a member is signed in.
		if (app.getMember() != null)
			url += "&mobile=" + app.getMember().getMobile();

		if (isReflash) {
			CacheMgr.DoExpireCache(mContext, url);
		}
		// The reply arrives through the OnRequestResult registered in iniNetRequestEvent, under
		// REQUEST_FOR_CMD_TMS_GET_LIST_ADD.
		netTool.getFromUrl(REQUEST_FOR_CMD_TMS_GET_LIST_ADD, url, 1, this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Routes the top bar buttons and the OK button of the filter popup, which initPopWin also
		// points at this activity.
		switch (v.getId()) {
		case R.id.ly_store:
			openStoreWin();
			break;
		case R.id.iv_search_btn:
			intent = new Intent(this, SearchActivity.class);
			intent.putExtra("search_type", SearchType.SEARCH_TYPE_BRAND);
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

	/**
	 * Adapts listData to rows of up to four brand cells; each cell shows logo, name, categories
	 * and follow count, and a logo tap opens that brand's detail.
	 */
	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up once per inflated row and kept in a ViewHolder tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ly_band_list_item, null);
				holder.layout_1 = (LinearLayout) convertView
						.findViewById(R.id.lyout_1);
				holder.logo_1 = (ImageView) convertView
						.findViewById(R.id.iv_brand_logo_1);
				holder.ticket_1 = (ImageView) convertView
						.findViewById(R.id.iv_brand_ticket_1);
				holder.focus_1 = (TextView) convertView
						.findViewById(R.id.tv_brand_focus_1);
				holder.name_1 = (TextView) convertView
						.findViewById(R.id.tv_brand_name_1);
				holder.type_1 = (TextView) convertView
						.findViewById(R.id.tv_brand_type_1);

				holder.layout_2 = (LinearLayout) convertView
						.findViewById(R.id.lyout_2);
				holder.logo_2 = (ImageView) convertView
						.findViewById(R.id.iv_brand_logo_2);
				holder.ticket_2 = (ImageView) convertView
						.findViewById(R.id.iv_brand_ticket_2);
				holder.focus_2 = (TextView) convertView
						.findViewById(R.id.tv_brand_focus_2);
				holder.name_2 = (TextView) convertView
						.findViewById(R.id.tv_brand_name_2);
				holder.type_2 = (TextView) convertView
						.findViewById(R.id.tv_brand_type_2);

				holder.layout_3 = (LinearLayout) convertView
						.findViewById(R.id.lyout_3);
				holder.logo_3 = (ImageView) convertView
						.findViewById(R.id.iv_brand_logo_3);
				holder.ticket_3 = (ImageView) convertView
						.findViewById(R.id.iv_brand_ticket_3);
				holder.focus_3 = (TextView) convertView
						.findViewById(R.id.tv_brand_focus_3);
				holder.name_3 = (TextView) convertView
						.findViewById(R.id.tv_brand_name_3);
				holder.type_3 = (TextView) convertView
						.findViewById(R.id.tv_brand_type_3);

				holder.layout_4 = (LinearLayout) convertView
						.findViewById(R.id.lyout_4);
				holder.logo_4 = (ImageView) convertView
						.findViewById(R.id.iv_brand_logo_4);
				holder.ticket_4 = (ImageView) convertView
						.findViewById(R.id.iv_brand_ticket_4);
				holder.focus_4 = (TextView) convertView
						.findViewById(R.id.tv_brand_focus_4);
				holder.name_4 = (TextView) convertView
						.findViewById(R.id.tv_brand_name_4);
				holder.type_4 = (TextView) convertView
						.findViewById(R.id.tv_brand_type_4);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, TM> data = listData.get(position);

			// The last row of a reply can hold fewer than four: 10 brands give rows of 4, 4 and 2.
			final int brandsInRow = data.size();
			if (data != null) {
				// The first cell is always filled, since onSuccess puts "one" into every map.
				asynLoadImage(imageLoader, listView, holder.logo_1, data.get(
						"one").getPic_logo(), R.drawable.default_image);
				holder.name_1.setText(data.get("one").getName());
				holder.type_1.setText(splitCategory(data.get("one")
						.getCategory()));
				holder.focus_1.setText(data.get("one").getCountOfFollow());
				// Listeners are set again on each bind, so a recycled row opens the brand it now
				// shows.
				holder.logo_1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoIntent(data.get("one").getId());
					}
				});
				if (brandsInRow >= 2) {
					holder.layout_2.setVisibility(View.VISIBLE);
					asynLoadImage(imageLoader, listView, holder.logo_2, data
							.get("two").getPic_logo(), R.drawable.default_image);
					holder.name_2.setText(data.get("two").getName());
					holder.type_2.setText(splitCategory(data.get("two")
							.getCategory()));
					holder.focus_2.setText(data.get("two").getCountOfFollow());
					holder.logo_2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoIntent(data.get("two").getId());
						}
					});

				} else {
					// INVISIBLE rather than GONE keeps the empty cell's space in the row.
					holder.layout_2.setVisibility(View.INVISIBLE);
				}
				if (brandsInRow >= 3) {
					holder.layout_3.setVisibility(View.VISIBLE);
					asynLoadImage(imageLoader, listView, holder.logo_3, data
							.get("three").getPic_logo(),
							R.drawable.default_image);
					holder.name_3.setText(data.get("three").getName());
					holder.type_3.setText(splitCategory(data.get("three")
							.getCategory()));
					holder.focus_3.setText(data.get("three").getCountOfFollow());
					holder.logo_3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoIntent(data.get("three").getId());
						}
					});

				} else {
					holder.layout_3.setVisibility(View.INVISIBLE);

				}
				if (brandsInRow >= 4) {
					holder.layout_4.setVisibility(View.VISIBLE);
					asynLoadImage(imageLoader, listView, holder.logo_4, data
							.get("four").getPic_logo(),
							R.drawable.default_image);
					holder.name_4.setText(data.get("four").getName());
					holder.type_4.setText(splitCategory(data.get("four")
							.getCategory()));
					holder.focus_4.setText(data.get("four").getCountOfFollow());
					holder.logo_4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoIntent(data.get("four").getId());
						}
					});

				} else {
					holder.layout_4.setVisibility(View.INVISIBLE);

				}

			}

			return convertView;
		}

		/**
		 * Opens BrandDetailActivity with the brand id under the "brandid" extra.
		 */
		protected void gotoIntent(String id) {
			Intent intent = new Intent();
			intent.setClass(BrandActivity.this, BrandDetailActivity.class);
			intent.putExtra("brandid", id);
			BrandActivity.this.startActivity(intent);
		}

	}

	/**
	 * Holds the views of one row's four cells; suffixes 1 to 4 match the map keys "one" to "four".
	 */
	protected static class ViewHolder {
		LinearLayout layout_1;
		ImageView logo_1;
		ImageView ticket_1;
		TextView focus_1;
		TextView name_1;
		TextView type_1;

		LinearLayout layout_2;
		ImageView logo_2;
		ImageView ticket_2;
		TextView focus_2;
		TextView name_2;
		TextView type_2;

		LinearLayout layout_3;
		ImageView logo_3;
		ImageView ticket_3;
		TextView focus_3;
		TextView name_3;
		TextView type_3;

		LinearLayout layout_4;
		ImageView logo_4;
		ImageView ticket_4;
		TextView focus_4;
		TextView name_4;
		TextView type_4;
	}

	private void iniNetRequestEvent() {

		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_TMS_GET_LIST_ADD:
					// Ends the pull-to-refresh only for replies to a refresh request.
					if (isReload) {
						isReload = false;
						listView.onRefreshComplete();
					}
					TMs tms = parser.parseTMsPageResult(respondStr);
					int count = tms.getTmList().size();
					// An empty page adds no rows and leaves totalCount as it was.
					if (count > 0) {
						// Turns the server's total brand count into rows: 45 gives 45/4 = 11 with
						// remainder 1, so 12.
						totalCount = tms.getCount() % 4 == 0 ? tms.getCount() / 4
								: (tms.getCount() / 4) + 1;
						// Groups the page four at a time: with 10 brands, i = 0 and 4 fill whole
						// maps and i = 8 fills only "one" and "two".
						for (int i = 0; i < count; i += 4) {
							HashMap<String, TM> map = new HashMap<String, TM>();
							map.put("one", tms.getTmList().get(i));
							if (i + 1 < count) {
								map.put("two", tms.getTmList().get(i + 1));
							}
							if (i + 2 < count) {
								map.put("three", tms.getTmList().get(i + 2));
							}
							if (i + 3 < count) {
								map.put("four", tms.getTmList().get(i + 3));
							}
							listData.add(map);
						}
					}
					((TextView) view_listview_footer
							.findViewById(R.id.textview_fotter_text))
							.setText("数据加载完成");
					adapter.notifyDataSetChanged();
					closeProgressDlg();
					// Clearing isLoading lets the next scroll to the footer, or a refresh, start a
					// request.
					isLoading = false;
					break;
				default:
					break;
				}

			}

			@Override
			public void onTimeOut(int requestcode) {
				listView.onRefreshComplete();
				isLoading = false;
				// Steps back the page the scroll handler advanced, so the next scroll asks for the
				// same page again; page zero stays zero.
				if (pageIndex > 0) pageIndex--;
				Message msg = new Message();
				msg.what = 100;
				msg.obj = "网络超时";
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				listView.onRefreshComplete();
				isLoading = false;
				if (pageIndex > 0) pageIndex--;
				Message msg = new Message();
				msg.what = 100;
				msg.obj = (errStr == null) ? "" : errStr;
				handler.sendMessage(msg);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Applies the category checked in the popup: tag "-1" (the All entry) clears the filter, any
	 * other tag becomes the Category parameter; the list then reloads from page zero.
	 */
	private void filter() {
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
		pageIndex = 0;
		listData.clear();
		getBrandData();

	}

	/**
	 * Builds both popups once; each is outside-touchable and focusable, and its content view takes
	 * key events for dlgOnKeyListener.
	 */
	private void initPopWin() {

		// CATEGORY Filter
		View filer_view = getLayoutInflater().inflate(
				R.layout.dlg_brands_setting, null);
		popupFilterWin = new PopupWindow(filer_view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupFilterWin.setBackgroundDrawable(dw);
		popupFilterWin.setOutsideTouchable(true);
		popupFilterWin.setFocusable(true);
		filer_view.setFocusableInTouchMode(true);
		filer_view.setOnKeyListener(dlgOnKeyListener);
		filter_content_llView = (LinearLayout) filer_view
				.findViewById(R.id.ly_brands_categories);
		filer_view.findViewById(R.id.ly_ok).setOnClickListener(this);

		// Store
		int w = getResources().getDrawable(R.drawable.index_bg)
				.getIntrinsicWidth();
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
		// Stores are read once here and shared with StoreSwitchAdapter and the click handler
		// below.
		stores = app.getDb().getStores();
		list.setAdapter(new StoreSwitchAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a store saves it in Preferences, which getBrandData reads, and updates
				// the title and current_store_id_str so onResume sees no change; the list then
				// reloads from page zero.
				Store s = stores.get(position);

				title_tvView.setText(s.getName());
				current_store_id_str = s.getId();
				Preferences.setCurrentStoreName(s.getName());
				Preferences.setCurrentStore(s.getId());
				if (popupStoreWin != null && popupStoreWin.isShowing()) {
					popupStoreWin.dismiss();
				}
				pageIndex = 0;
				showProgressDlg();
				BrandActivity.this.getBrandData();

			}
		});

	}

	/**
	 * Shared by both popup views: the back key closes whichever popup is open and is consumed, for
	 * down and up events alike; other keys pass through.
	 */
	private View.OnKeyListener dlgOnKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean result = false;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				if (popupFilterWin != null && popupFilterWin.isShowing()) {
					popupFilterWin.dismiss();
				}
				if (popupStoreWin != null && popupStoreWin.isShowing()) {
					popupStoreWin.dismiss();
				}
				result = true;
			}
			return result;
		}
	};

	private void openStoreWin() {
		View v = findViewById(R.id.ly_store);
		popupStoreWin.showAsDropDown(v, 0, 0);
		popupStoreWin.update();
	}

	/**
	 * Keeps one checked button across all rows by unchecking the previous choice and remembering
	 * the new one.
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
	 * Rebuilds the category grid on every opening, from the database list with an All entry (id
	 * "-1") put first.
	 */
	private void openFilterWin() {
		current_category_rbView = null;
		List<Kind> categories = app.getDb().getBrandCategories();
		Kind first = new Kind();
		first.setId("-1");
		first.setName("全部");
		categories.add(0, first);
		filter_content_llView.removeAllViews();
		// With no filter set, the All entry is the one pre-checked.
		String tmp = filter_category_id_str;
		if (tmp.length() <= 0) {
			tmp = "-1";
		}
		// Rows needed at four buttons each: 10 categories (All included) give 2 full rows plus a
		// remainder, so 3 rows, the last holding two.
		int loops = categories.size() / 4;
		if (categories.size() % 4 > 0) {
			loops += 1;
		}
		for (int i = 0; i < loops; i++) {
			LinearLayout row = (LinearLayout) getLayoutInflater().inflate(
					R.layout.ly_good_category_item, null);
			for (int j = 0; j < 4; j++) {
				int pos = i * 4 + j;
				if (pos > categories.size() - 1) {
					break;
				}
				// Only RadioButton children are filled; the pos check stops the last row early.
				if (RadioButton.class.isInstance(row.getChildAt(j))) {
					RadioButton rb = (RadioButton) row.getChildAt(j);
					Kind kind = categories.get(pos);
					rb.setText(kind.getName());
					rb.setTag(kind.getId());
					rb.setVisibility(View.VISIBLE);
					if (kind.getId().equalsIgnoreCase(tmp)) {
						// Checked before the listener is attached, so pre-checking does not run
						// categoryOnCheckedChangeListener.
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

	/**
	 * The user cannot cancel the dialog; only closeProgressDlg dismisses it.
	 */
	public void initDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	/**
	 * Both methods are synchronized on the activity and check isShowing, so a repeated show or
	 * close call does nothing.
	 */
	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 拆分分类( 2个分类合并成一个，需拆分后换行显示)
	 */
	public CharSequence splitCategory(String category) {
		CharSequence rs = category;
		// Only the first two comma-separated parts are kept: "A,B,C" becomes "A", a line break,
		// then "B"; text without a comma is returned unchanged.
		String[] c = category.split(",");
		if (c.length > 1) {
			rs = c[0] + "\r\n" + c[1];
		} else {
			rs = category;
		}
		return rs;
	}

	protected static class ShopViewHolder {
		TextView title;
		ImageView flagView;
	}

	/**
	 * Lists the stores in the switch popup: enabled stores (status "Enable", any case) in black,
	 * others in gray, with a flag beside the current store.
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
			if (status != null && status.equalsIgnoreCase("Enable")) {
				holder.title.setTextColor(Color.BLACK);
				holder.title.setText(store.getName());
			} else {

				holder.title.setTextColor(Color.GRAY);
				holder.title.setText(store.getName());
			}

			// The flag follows Preferences, so it moves to a newly picked store when rows are
			// bound again.
			if (Preferences.getCurrentStore().equalsIgnoreCase(store.getId())) {
				holder.flagView.setVisibility(View.VISIBLE);

			} else {
				holder.flagView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

}
