/*
 * Shows a paged, filterable list of activities for the current store, with an ad banner above it,
 * a store-switch popup and a status/type filter popup. Each list load goes through getData, which
 * builds an XML request URL from the store, page, filters and signed-in member and hands it to one
 * NetTools instance; the single OnRequestResult set in iniNetRequestEvent dispatches replies by
 * request code. Page 0 replaces the list and later pages append, with activityPageIndex,
 * activityCount and isLoading shared between the scroll listener and that callback to decide when
 * the next page is fetched. Failures reach the UI through handler message 100, and the progress
 * dialog opens per request and closes on reply or failure.
 */
package com.weldevel.heiwado.activities.movement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.activities.photo.PhotoViewPagerActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.AD;
import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.ActivitiesModel;
import com.weldevel.heiwado.vo.Picture;
import com.weldevel.heiwado.vo.Store;
import com.weldevel.heiwado.widgets.MyListView;
import com.weldevel.heiwado.widgets.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses app, mContext, showToast, asynLoadImage and the screen size from BaseActivity; its own
 * onClick serves the top-bar filter icon and the store selector, both registered in initData.
 */
public class MovementActivity extends BaseActivity {

	/**
	 * Request codes sent with each NetTools call and switched on in onSuccess; first-page and
	 * next-page loads use different codes so the callback knows whether to replace or append.
	 */
	private static final int REQUEST_FOR_CMD_GET_MOVEMENT_LIST = 1;
	private static final int REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD = 2;
	private static final int REQUEST_FOR_CMD_GET_MOVEMENT_AD = 3;

	/**
	 * Static, so it refers to the top bar of the most recently created instance of this screen.
	 */
	public static RelativeLayout layout_topbar;

	private ListViewAdapter adapter;
	private MyListView movement_lv;
	private ArrayList<Activities> activityList;
	private View view_listview_footer;
	private AsyncImageLoader imageLoader;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	/**
	 * Index of the last page merged into activityList; a first-page reply sets it to 0 and each
	 * later page reply adds one, so the scroll listener asks for activityPageIndex + 1.
	 */
	private int activityPageIndex = 0;
	/**
	 * Total reported by the server for the current query; the list counts as fully loaded once
	 * activityList holds at least this many rows. It is only updated by replies that contain
	 * items.
	 */
	private int activityCount = 0;
	private boolean isLoading = false;
	/**
	 * Set by pull-to-refresh so the next first-page reply ends the refresh animation.
	 */
	private boolean isReload = false;
	private ProgressDialog progressDialog;
	private ImageView ad_iv;
	private AD ad;

	/**
	 * Filter values sent as Status and Type; -1 is what the request carries when no radio button
	 * is checked.
	 */
	private String status_str = "-1";
	private String type_str = "-1";

	private View btn_ok_ly;
	private RadioGroup status_rgView;
	private RadioGroup type_rgView;
	private PopupWindow popupWindow;
	private List<Store> stores;
	private TextView title_tvView;
	private String current_store_id_str = "";
	private PopupWindow popupStoreWin;
	/**
	 * Once pull-to-refresh sets this, getData expires the cached response for its URL before each
	 * request; nothing here resets it.
	 */
	private boolean isReflash = false;

	/**
	 * When assigned, it receives every touch on the list; the touch listener still returns false
	 * so the list scrolls as usual.
	 */
	public GestureDetector gestureDetector = null;

	/**
	 * Created on the activity's thread, so UI work can be posted here; message 100 carries an
	 * error text and message 200 carries an ad Drawable, or null when the ad failed to load.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Failure: drops the spinner, toasts the message and leaves a failure note in the
				// list footer.
				closeProgressDlg();
				showToast(msg.obj.toString());
				((TextView) view_listview_footer
						.findViewById(R.id.textview_fotter_text))
						.setText("数据加载失败");
				break;
			case 200:
				closeProgressDlg();
				if (msg.obj == null) {
					showToast("广告加载失败");
					break;
				}
				showPopupWindow((Drawable) msg.obj, mContext);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement);
		// initViews must run first, because initData attaches the footer, adapter and listeners to
		// the views it looks up.
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_store:
			openStoreWin();
			break;
		case R.id.top_righticon:
			// Opens the filter popup built once in initPopWin just below the tapped icon.
			popupWindow.showAsDropDown(v, 0, 0);
			popupWindow.update();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		layout_topbar = (RelativeLayout) findViewById(R.id.lay_topall);
		movement_lv = (MyListView) findViewById(R.id.latestactivity_list);
		ad_iv = (ImageView) findViewById(R.id.home_ad);
		// Taps do nothing until an ad has been parsed or while its small URL is blank; a blank big
		// URL gets a failure toast instead of the image viewer.
		ad_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ad != null) {
					if (ad.getSmallUrl() != null
							&& !ad.getSmallUrl().trim().equals("")) {
						if (ad.getBigUrl() != null
								&& !ad.getBigUrl().trim().equals("")) {
							UserTrace.Record(MovementActivity.this,
									UserTrace.EventType.PageLoad,
									"App:HomeTopAD:"
											+ Preferences.getCurrentStore(),
									app.getVID());
							Intent intent = new Intent(mContext,
									PhotoViewPagerActivity.class);
							// The viewer takes an array of paths plus a start index; here it shows
							// the single big ad image at index 0.
							String s[] = { ad.getBigUrl() };
							intent.putExtra("imagePath", s);
							intent.putExtra("pagePosition", 0);
							mContext.startActivity(intent);
						} else {
							showToast("广告加载失败。");
						}
					}
				}
			}
		});
		// Inflated without a parent because initData adds it to the list as a footer; it carries
		// the load-status text.
		view_listview_footer = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		title_tvView = (TextView) findViewById(R.id.top_shoptext);
	}

	/**
	 * Shows the ad drawable in a popup as wide as the screen and as tall as the screen below the
	 * visible frame's top, anchored to the bottom of the root layout, then records an ad page
	 * load.
	 */
	private void showPopupWindow(Drawable drawable,final Context cx) {
		// Use an inflater to get a handle to our popup
		View view = getLayoutInflater().inflate(R.layout.adbig, null);

		View locationView = findViewById(R.id.ly_root);

		Rect rect = new Rect();
		// rect.top is where the visible window area starts, so the popup stays below the status
		// bar; a screen height of 1280 with rect.top 50 gives a popup 1230 pixels tall.
		locationView.getWindowVisibleDisplayFrame(rect);
		// Create the PopupWindow
		PopupWindow popupWindow = new PopupWindow(view, screenWidth,
				screenHeight - rect.top);
		ImageView imageView = (ImageView) view.findViewById(R.id.ad_bigview);
		imageView
				.setBackgroundColor(android.graphics.Color.rgb(39, 39, 39));
		// A null drawable leaves only the dark grey background showing.
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}

		// Dismiss the popup when the image is clicked
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Outside taps are not treated as a dismiss, so the image tap above is the way to close
		// it; focus keeps key input in the popup.
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(locationView, Gravity.BOTTOM, 0, 0);
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:HomeTopAD:"
				+ Preferences.getCurrentStore(), app.getVID());
	}

	@Override
	protected void initData() {
		findViewById(R.id.top_righticon).setOnClickListener(this);
		findViewById(R.id.ly_store).setOnClickListener(this);

		imageLoader = new AsyncImageLoader(mContext);
		activityList = new ArrayList<Activities>();
		adapter = new ListViewAdapter();

		// No top slide offset for the refresh header; the footer is added before setAdapter, which
		// ListView requires on older platform versions.
		movement_lv.setSlideTopHeight(0);
		movement_lv.addFooterView(view_listview_footer);
		movement_lv.setAdapter(adapter);
		movement_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Checks only when scrolling settles or flings and the last visible position is
				// the list's final one, the footer.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
						|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (movement_lv.getLastVisiblePosition() == movement_lv
							.getCount() - 1) {
						// With activityCount 25 and 20 rows loaded after pages 0 and 1, page 2 is
						// requested; once 25 rows are in, the footer reports that everything has
						// loaded.
						if (activityList.size() >= activityCount) {
							((TextView) view_listview_footer
									.findViewById(R.id.textview_fotter_text))
									.setText("数据全部加载完毕");
							view_listview_footer.setVisibility(View.VISIBLE);
						} else {
							if (!isLoading) {
								getData(activityPageIndex + 1);
								((TextView) view_listview_footer
										.findViewById(R.id.textview_fotter_text))
										.setText("数据正在加载……");
								view_listview_footer
										.setVisibility(View.VISIBLE);
							}
							// This stays true until a reply or a failure clears it, so repeated scroll events
							// can't queue a second request for the same next page.
							isLoading = true;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Keeps MyListView told which row is at the top.
				movement_lv.setFirstItemIndex(firstVisibleItem);
			}
		});
		movement_lv.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Both flags are set before getData, so the URL's cache entry is expired and the
				// reply ends the refresh animation.
				isReload = true;
				isReflash = true;
				getData(0);
			}
		});
		movement_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// id comes from the adapter's getItemId, which is the row index into activityList;
				// header and footer rows report a negative id and are skipped.
				if (id >= 0) {
					String activity_id = activityList.get(
							(int) id).getId();
					// Detail page URL is the configured server plus the detail path and the
					// activity id, opened in the web view screen.
					String url = app.getAppConfig().getRestfulServerIP()
							+ app.getAppConfig().getMovementDetail() + "?id="
							+ activity_id;
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(MovementActivity.this,
							BaseWebViewActivity.class);
					startActivity(intent);
				}
			}
		});
		movement_lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					gestureDetector.onTouchEvent(event);
				}
				return false;
			}
		});
		// One shared, non-cancellable spinner; showProgressDlg and closeProgressDlg check
		// isShowing so overlapping requests don't stack dialogs.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		netTool = new NetTools();
		// The result callback must be registered before any request is sent; the first one comes
		// from onResume.
		iniNetRequestEvent();

		initPopWin();
	}

	@Override
	protected void onResume() {

		UserTrace.Record(this, UserTrace.EventType.PageLoad,
				"App:ActivityList:" + Preferences.getCurrentStore(),
				app.getVID());

		// Loads page 0 and the ad only when the saved store differs from the one this screen last
		// loaded, so coming back from a detail page keeps the list as it was.
		if (!this.current_store_id_str
				.equalsIgnoreCase(Preferences.getCurrentStore())) {
			this.current_store_id_str = Preferences.getCurrentStore();
			title_tvView.setText(Preferences.getCurrentStoreName());
			getData(0);
			getAd();
		}

		super.onResume();
	}

	/**
	 * Shows the spinner and requests one page of 10 activities for the current store and filters;
	 * page 0 uses the replacing request code, any other page the appending one, and the member's
	 * mobile is added when someone is signed in.
	 */
	private void getData(int pageIndex) {
		showProgressDlg();
		String interFaceAddress = app.getAppConfig().getInterFaceAddress();
		String url = interFaceAddress + "&format=xml"
				+ "&method=activities.get" + "&vid=" + app.getVID()
				+ "&StoreID=" + Preferences.getCurrentStore() + "&PageIndex="
				+ pageIndex + "&PageSize=" + 10 + "&Status=" + status_str
				+ "&Type=" + type_str;
		if (app.getMember() != null) {
			url = url + "&mobile=" + app.getMember().getMobile();
		}
		if (isReflash) {
			CacheMgr.DoExpireCache(mContext, url);
		}
		if (pageIndex == 0)
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_MOVEMENT_LIST, url, 600,
					this);
		else
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD, url, 600,
					this);
	}

	/**
	 * Requests the store's ad; the reply only sets ad and loads its small image into the banner,
	 * without touching the progress dialog.
	 */
	private void getAd() {
		String interFaceAddress = app.getAppConfig().getInterFaceAddress();
		String url = interFaceAddress + "&format=xml"
				+ "&method=ad.appLaunch.get" + "&vid=" + app.getVID()
				+ "&StoreID=" + Preferences.getCurrentStore();

		netTool.getFromUrl(REQUEST_FOR_CMD_GET_MOVEMENT_AD, url, 0, this);
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				// A first-page reply clears the list and sets the index to -1, then falls through
				// into the append case, which raises it to 0; an appended page moves it from n to
				// n + 1.
				case REQUEST_FOR_CMD_GET_MOVEMENT_LIST:
					activityList.clear();
					if (isReload) {
						isReload = false;
						movement_lv.onRefreshComplete();
					}
					activityPageIndex = -1;
				case REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD:
					activityPageIndex++;
					ActivitiesModel activitiesModel = parser
							.parseActivitiesResult(respondStr);
					// An empty reply keeps the previous activityCount; after a first-page reply
					// with no items the list stays empty.
					if (activitiesModel.getList().size() > 0) {
						// The count arrives as text; a non-numeric value throws here.
						activityCount = Integer.parseInt(activitiesModel
								.getCount());
						activityList.addAll(activitiesModel.getList());
					}
					((TextView) view_listview_footer
							.findViewById(R.id.textview_fotter_text))
							.setText("数据加载完成");
					adapter.notifyDataSetChanged();
					closeProgressDlg();
					isLoading = false;
					break;
				case REQUEST_FOR_CMD_GET_MOVEMENT_AD:
					ad = parser.parseAdUrl(respondStr);
					View parentView = findViewById(R.id.ly_root);
					// The banner image loads asynchronously with the default image as placeholder.
					asynLoadImage(imageLoader, parentView, ad_iv,
							ad.getSmallUrl(), R.drawable.default_image);
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// Both failure paths stop any refresh animation and clear isLoading so the next
				// scroll can retry, then post to the handler for the dialog, toast and footer
				// text.
				movement_lv.onRefreshComplete();
				isLoading = false;
				Message msg = new Message();
				msg.what = 100;
				msg.obj = "网络超时";
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				movement_lv.onRefreshComplete();
				isLoading = false;
				Message msg = new Message();
				msg.what = 100;
				// A null error text becomes empty so the handler's toString call has a value.
				msg.obj = errStr == null ? "" : errStr;
				handler.sendMessage(msg);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Rows come straight from activityList; getItem returns null, so item clicks look the activity
	 * up by the id from getItemId, which equals the position.
	 */
	class ListViewAdapter extends BaseAdapter {
		public ListViewAdapter() {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the ViewHolder kept in the tag saves findViewById
			// lookups on recycled views.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ly_movement_list_item, null);
				holder.icon = (ScaleImageView) convertView
						.findViewById(R.id.item_imageview);
				holder.brand = (ImageView) convertView
						.findViewById(R.id.iv_item_brand);
				holder.brandName = (TextView) convertView
						.findViewById(R.id.tv_item_brand);
				holder.tag = (ImageView) convertView
						.findViewById(R.id.iv_item_state);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_item_title);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_item_time);
				holder.loveCountTv = (TextView) convertView
						.findViewById(R.id.tv_item_love_count);
				holder.shareCountTv = (TextView) convertView
						.findViewById(R.id.tv_item_share_count);
				holder.commentCountTv = (TextView) convertView
						.findViewById(R.id.tv_item_comment_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Activities activity = activityList.get(position);
			if (activity != null) {
				String status = activity.getStatus();
				String beginTime = activity.getBeginTime();
				String endTime = activity.getEndTime();
				// Ten-character times shaped like yyyy-MM-dd drop their first five characters so
				// only MM-dd shows; other lengths show in full. Both times must be non-null.
				if (beginTime.length() == 10 && endTime.length() == 10)
					holder.time.setText(beginTime.substring(5) + " ― "
							+ endTime.substring(5));
				else
					holder.time.setText(beginTime + " ― " + endTime);
				// A null or unrecognised status leaves the tag image as the recycled row had it.
				if (status != null) {
					if (status.equalsIgnoreCase("ongoing")) {
						holder.tag.setImageResource(R.drawable.act_ing);
					} else if (status.equalsIgnoreCase("end")) {
						holder.tag.setImageResource(R.drawable.act_end);
					} else if (status.equalsIgnoreCase("ready")) {
						holder.tag.setImageResource(R.drawable.act_will);
					}
				}
				// 65 dp converted to pixels and rounded: at density 2.0 that is 65 × 2 + 0.5 =
				// 130.5, truncated to 130.
				final int wid = (int)(65*mContext.getResources().getDisplayMetrics().density+0.5f);
				asynLoadImage(imageLoader, movement_lv, holder.brand, activity.getLogo(), R.drawable.default_image,wid,wid);
				holder.brandName.setText("[" + activity.getBrandName() + "]");
				holder.title.setText(activity.getTitle());
				holder.loveCountTv.setText(activity.getPopularity());
				holder.shareCountTv.setText(activity.getCountOfShare());
				holder.commentCountTv.setText(activity.getCountOfComment());
				final String activity_id = activity.getId();
				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.tv_item_love_count:
							break;
						}
					}
				};
				holder.loveCountTv.setOnClickListener(onClickListener);
				// Only the first picture is used; its small width and height are parsed as
				// integers and handed to the ScaleImageView before the load, and a row with no
				// pictures gets the default image.
				ArrayList<Picture> picList = activity.getPicList();
				if (picList != null && picList.size() > 0) {
					String imageUrl = picList.get(0).getSmallUrl();
					int h = Integer.parseInt(picList.get(0)
							.getSmallHeight());
					int w = Integer
							.parseInt(picList.get(0).getSmallWidth());

					if (imageUrl != null) {
						holder.icon.setImageWidth(w);
						holder.icon.setImageHeight(h);
						asynLoadImage(imageLoader, movement_lv, holder.icon,
								imageUrl, R.drawable.default_image);
						Log.v("lx", imageUrl);
					}
				} else {
					holder.icon.setImageResource(R.drawable.default_image);
				}
			}
			return convertView;
		}
	}

	protected static class ViewHolder {
		ImageView brand;
		ImageView tag;
		TextView brandName;
		TextView title;
		ScaleImageView icon;
		TextView time;
		TextView loveCountTv;
		TextView shareCountTv;
		TextView commentCountTv;
	}

	/**
	 * On OK, each radio group's checked button supplies its tag as the filter value, no selection
	 * gives -1, and page 0 is reloaded before the popup closes.
	 */
	private View.OnClickListener onFilterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int rId = status_rgView.getCheckedRadioButtonId();
			if (rId > 0) {
				RadioButton btn = (RadioButton) status_rgView
						.findViewById(rId);
				status_str = btn.getTag().toString();
			} else {
				status_str = "-1";
			}

			rId = type_rgView.getCheckedRadioButtonId();
			if (rId > 0) {
				RadioButton btn = (RadioButton) type_rgView
						.findViewById(rId);
				type_str = btn.getTag().toString();
			} else {
				type_str = "-1";
			}

			getData(0);

			if (popupWindow != null) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}
	};

	/**
	 * Builds both popups once: the filter popup, full width and as tall as its content, and the
	 * store popup, as wide as the index_bg drawable and 250 pixels tall, filled from the local
	 * store table.
	 */
	private void initPopWin() {
		// Use an inflater to get a handle to our popup
		View view = getLayoutInflater().inflate(R.layout.dlg_movement_setting,
				null);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One transparent background shared by both popups; with outside touch enabled, tapping
		// outside dismisses them.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// Back closes the filter popup but returns false, so the event is not marked handled.
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				}
				return false;
			}
		});

		btn_ok_ly = view.findViewById(R.id.ly_ok);
		btn_ok_ly.setOnClickListener(onFilterClickListener);
		status_rgView = (RadioGroup) view.findViewById(R.id.rg_status);
		type_rgView = (RadioGroup) view.findViewById(R.id.rg_type);

		int w = getResources()
				.getDrawable(R.drawable.index_bg).getIntrinsicWidth();
		int h = getResources()
				.getDrawable(R.drawable.index_bg).getIntrinsicHeight();

		// store choice
		View store_view = getLayoutInflater().inflate(
				R.layout.dlg_switch_shop, null);
		popupStoreWin = new PopupWindow(store_view, w, 250);
		popupStoreWin.setBackgroundDrawable(dw);
		popupStoreWin.setOutsideTouchable(true);
		popupStoreWin.setFocusable(true);
		store_view.setFocusableInTouchMode(true);
		store_view.setOnKeyListener(dlgOnKeyListener);

		ListView list = (ListView) store_view
				.findViewById(R.id.main_swithshop_list);
		// Stores are read once here, so the list won't reflect later changes to the table while
		// this screen exists.
		stores = getStores();

		list.setAdapter(new StoreSwitchAdapter());

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The field is updated along with the preferences so onResume sees no change and
				// does not load again; the ad and page 0 are requested right here instead.
				Store s = stores.get(position);
				title_tvView.setText(s.getName());
				current_store_id_str = s.getId();
				Preferences.setCurrentStoreName(s.getName());
				Preferences.setCurrentStore(s.getId());
				if (popupStoreWin != null) {
					if (popupStoreWin.isShowing()) {
						popupStoreWin.dismiss();
					}
				}
				getAd();
				getData(0);
			}
		});
	}

	private void openStoreWin() {
		View v = findViewById(R.id.ly_store);
		popupStoreWin.showAsDropDown(v, 0, 0);
		popupStoreWin.update();
	}

	/**
	 * Used by the store popup: back closes whichever popup is showing and consumes the event.
	 */
	private View.OnKeyListener dlgOnKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				if (popupStoreWin != null) {
					if (popupStoreWin.isShowing()) {
						popupStoreWin.dismiss();
					}
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * The isShowing check keeps a second request from showing the dialog again.
	 */
	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	/**
	 * Null-checked so onDestroy and the failure handler can both call it.
	 */
	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Lists each store read from the table, enabled ones in black and the rest in grey, with a
	 * flag on the one saved as current.
	 */
	class StoreSwitchAdapter extends BaseAdapter {

		public StoreSwitchAdapter() {

		}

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
				convertView = getLayoutInflater().inflate(R.layout.ly_shop_list_item, null);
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
			// Compared against the saved preference, so after a pick the flag moves on the next
			// redraw.
			if (Preferences.getCurrentStore().equalsIgnoreCase(store.getId())) {
				holder.flagView.setVisibility(View.VISIBLE);
			} else {
				holder.flagView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	protected static class ShopViewHolder {
		TextView title;
		ImageView flagView;
	}

	/**
	 * Maps each row of tblStores into a Store by column position, skipping column 0, so the
	 * table's column order must match these indexes; a null cursor yields an empty list.
	 */
	private List<Store> getStores() {
		List<Store> list = new ArrayList<Store>();
		String sql = "select * from tblStores";
		Cursor c = app.getDb().queryData(sql, null);
		if (c != null) {
			while (c.moveToNext()) {
				Store item = new Store();

				item.setId(c.getString(1));
				item.setName(c.getString(2));
				item.setCountOfFloor(c.getString(3));
				item.setFloors(c.getString(4));
				item.setAddress(c.getString(5));
				item.setPhone(c.getString(6));
				item.setLongitude(c.getString(7));
				item.setLatitude(c.getString(8));
				item.setStatus(c.getString(9));
				item.setPoscode(c.getString(10));

				list.add(item);
			}
			return list;
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		// A reply still on its way is dropped with the dialog.
		closeProgressDlg();
		netTool.setOnRequestResult(null);
		super.onDestroy();
	}
}
