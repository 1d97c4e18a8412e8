/*
 * Shows the member's followed brands as a paged list whose rows each hold up to four brands.
 * onCreate builds the views, installs the network callbacks and registers a broadcast receiver;
 * onResume then loads page 0, and both scrolling to the last row and pull-to-refresh start later
 * fetches. Each list response reaches onSuccess, which parses the XML, groups the brands four to a
 * map, appends them to listData and redraws through MyAdapter. The scroll, refresh, resume and
 * response paths all share IsLoading, currentPage and listData, and IsLoading must be cleared by a
 * response or by handler message 100 before another fetch can start. Confirming an unfollow posts
 * a delete request, and its success reloads the list from page 0.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;
import com.weldevel.heiwado.vo.Brand;
import com.weldevel.heiwado.vo.BrandsList;
import com.weldevel.heiwado.widgets.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class BrandsFollowActivity extends BaseActivity {
	private TextView tv_myfocuscount;
	private ImageView iv_Noitem;
	private MyListView listView;
	private MyAdapter adapter;
	private View view_listview_footer;
	/**
	 * Holds only the brands of the most recently parsed page; each successful list response
	 * replaces it, while listData keeps the rows of every page.
	 */
	private ArrayList<Brand> brands;
	private ArrayList<HashMap<String, Object>> lstImageItem;

	private ProgressDialog progressDialog;
	private NetTools netTool;
	/**
	 * Request codes given to NetTools and switched on in onSuccess; onTimeOut and onError roll
	 * back currentPage only for the list code.
	 */
	private static final int REQUEST_FOR_CMD_TM_FOLLOW_DELETE = 0;
	private static final int REQUEST_FOR_CMD_BRANDSFOLLOW_GET = 1;
	/**
	 * Zero-based page index sent as pageIndex. A scroll fetch increments it first, resume, refresh
	 * and unfollow success reset it to 0, and a failed list fetch steps it back.
	 */
	private int currentPage = 0;
	private int brandCount = 0;
	/**
	 * Total followed brands as the server's string; the exact text "0" hides the list and shows
	 * the empty-state image.
	 */
	private String brandTotalCount = "0";
	private boolean IsLoading = false;
	private boolean IsFinish = true;
	private int current_Del_index = -1;
	private String Del_brandId;
	/**
	 * 0 hides every unfollow button and 1 shows them; FilterReceiver flips it and getView applies
	 * it on each bind.
	 */
	private int status = 0;
	private AsyncImageLoader imageLoader;

	/**
	 * One entry per displayed row, keyed "one" to "four" in order; only the last row may hold
	 * fewer than four brands.
	 */
	private List<Map<String, Brand>> listData = new ArrayList<Map<String, Brand>>();

	/**
	 * Number of rows the server's full total needs; the scroll listener compares it with
	 * listData.size() to decide whether another page exists.
	 */
	protected int totalRowCount=0;

	private boolean isReflash = false;

	protected boolean isLoading = false;

	/**
	 * Set only by pull-to-refresh so the next list response ends the refresh header through
	 * onRefreshComplete.
	 */
	protected boolean isReload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there looks inside
		// it.
		setContentView(R.layout.activity_follow_gridview);
		initViews();
		// initData creates netTool, imageLoader and progressDialog, which every fetch needs; the
		// first fetch happens in onResume, after onCreate has run both.
		initData();
		// Listens for "Edit_status_tm"; onDestroy unregisters the same receiver.
		this.registerReceiver();
	}

	@Override
	public void onClick(View v)
	{
	}

	@Override
	protected void initViews() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		iv_Noitem = (ImageView) findViewById(R.id.myfocus_noitem_iv);
		iv_Noitem.setVisibility(View.INVISIBLE);

		tv_myfocuscount = (TextView) findViewById(R.id.myfocus_tv);

		// Inflated without a parent; its text view reports the loading state after each page and
		// when every row is loaded.
		view_listview_footer = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);

		listView = (MyListView) findViewById(R.id.listview);

		// On older Android versions a ListView accepts footers only before setAdapter, so this
		// call comes first.
		listView.addFooterView(view_listview_footer);

		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					// At the last row the next page is fetched, until every row the server
					// announced is in listData.
					if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
						// Example: a total of 10 brands gives totalRowCount 3; the first page
						// already yields 3 rows, so scrolling to the end only updates the footer
						// text.
						if (listData.size() >= totalRowCount) {
							((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("数据全部加载完毕");
						} else if (!IsLoading) {
							IsLoading = true;
							currentPage++;
							getFocusBrandsResourceFromWebServer();
						}
					}
					break;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.setFirstItemIndex(firstVisibleItem);

			}
		});

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// IsLoading is set even when a load is already running. It is cleared when a fetch
				// ends, so pulls made in the meantime start no second request.
				if (!IsLoading) {
					isReload = true;
					isReflash = true;

					// Clearing first makes the page-0 response replace the rows instead of being
					// appended after the old ones.
					listData.clear();
					currentPage = 0;
					getFocusBrandsResourceFromWebServer();
				}
				IsLoading = true;
			}
		});
	}

	@Override
	protected void initData() {
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		iniNetRequestEvent();
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(final int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();

				switch (requestcode) {
				case REQUEST_FOR_CMD_TM_FOLLOW_DELETE:
					// 删除成功
					UIHandler.sendEmptyMessage(20);
					break;
				case REQUEST_FOR_CMD_BRANDSFOLLOW_GET:
					// Only a list response begun by pull-to-refresh closes the refresh header
					// here; scroll and resume fetches leave it alone.
					if (isReload) {
						isReload = false;
						listView.onRefreshComplete();
					}

					BrandsList brandslist = parser.parseBrandResult(respondStr);

					brands = brandslist.getBrandsList();
					int count = brands.size();

					// Passes the server's total, tagged "4", to sendCountBroadcast on every list
					// response, including empty pages.
					sendCountBroadcast(BrandsFollowActivity.this,
							"4", brandslist.getCount());
					brandTotalCount=brandslist.getCount();
					if (count > 0)
					{
						// getCount must be a decimal integer string at this point, or parseInt
						// throws NumberFormatException.
						int brandTotal=Integer.parseInt(brandslist.getCount());
						// Ceiling division by four: 10 brands give 2 remainder 2, so 3 rows; 8
						// brands give exactly 2 rows.
						totalRowCount=(brandTotal % 4 == 0) ? (brandTotal / 4) : (brandTotal / 4 + 1); 
						// Slices the page into runs of four. A page of 6 gives one full map and
						// one with only "one" and "two"; a full page of 20 gives five full rows,
						// so rows never span two pages.
						for (int i = 0; i < count; i = i + 4) {
							Map<String, Brand> map = new HashMap<String, Brand>();
							map.put("one", brands.get(i));

							if (i + 1 < count) {
								map.put("two", brands.get(i + 1));
							}

							if (i + 2 < count) {
								map.put("three", brands.get(i + 2));
							}
							if (i + 3 < count) {
								map.put("four", brands.get(i + 3));
							}

							listData.add(map);
						}
					}

					((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("数据加载完成");
					
					adapter.notifyDataSetChanged();
					closeProgressDlg();

					// Cleared only after listData and the adapter are updated, so a scroll event
					// cannot request the next page against stale rows.
					IsLoading = false;

					// Compares the count text, not the number of brands parsed; a response with
					// brands but a total of "0" still hides the list.
					if ("0".equals(brandTotalCount)) {
						listView.setVisibility(View.GONE);
						iv_Noitem.setImageDrawable(getResources().getDrawable(
								R.drawable.no_data));
						iv_Noitem.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						iv_Noitem.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// Ends the refresh header for any request code, because a failed fetch never
				// reaches the isReload branch in onSuccess.
				listView.onRefreshComplete();
				// Stepping back lets the next scroll request the same page again; page 0 is never
				// decremented below zero.
				if (requestcode == REQUEST_FOR_CMD_BRANDSFOLLOW_GET && currentPage > 0) currentPage--;
				Message msg = new Message();
				msg.what = 100;
				msg.obj = "网络超时";
				// Message 100 goes to handler, which closes the dialog, clears IsLoading and shows
				// the text as a toast.
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				listView.onRefreshComplete();
				if (requestcode == REQUEST_FOR_CMD_BRANDSFOLLOW_GET && currentPage > 0) currentPage--;
				Message msg = new Message();
				msg.what = 100;
				// A null error text becomes "", so handler still clears IsLoading and shows an
				// empty toast.
				msg.obj = (errStr == null ? "" : errStr);
				handler.sendMessage(msg);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}
	

	public void registerReceiver() {
		filterReceiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Edit_status_tm");

		registerReceiver(filterReceiver, filter);
	}

	/**
	 * Message 0 only closes the progress dialog; message 20 follows a successful unfollow and
	 * reloads page 0 without touching IsLoading.
	 */
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 0:
				closeProgressDlg();
				break;
			case 20:
				showToast("取消成功");
				// Clearing before the fetch means the removed brand disappears when page 0 arrives
				// instead of leaving duplicate rows.
				listData.clear();
				currentPage = 0;
				getFocusBrandsResourceFromWebServer();
			}
		};
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				closeProgressDlg();
				IsLoading = false;
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed is reported by Android as a leaked
		// window, so it is dismissed first.
		closeProgressDlg();
		if (filterReceiver != null) {
			this.unregisterReceiver(filterReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// These shared static values are reset to empty strings every time this screen comes back
		// to the front, whether or not a fetch follows.
		Constants.like_tm_id = "";
		Constants.like_tm_Count = "";
		Constants.like_tm_state = "";

		// IsLoading stops a second fetch when the screen resumes while a load is running. It is
		// cleared when a page arrives, or when message 100 arrives after a timeout or error.
		if (!IsLoading) {

			listData.clear();
			IsLoading = true;
			IsFinish = true;
			currentPage = 0;
			getFocusBrandsResourceFromWebServer();
		}
	}

	// 获取服务器关注品牌数据
	private void getFocusBrandsResourceFromWebServer() {
		// The empty-state image is hidden while a request runs; onSuccess shows it again only when
		// the total is "0".
		iv_Noitem.setVisibility(View.INVISIBLE);

		this.showProgressDlg();
		// The page index comes from currentPage and the page size is fixed at 20, five whole rows
		// of four. The member's mobile number and token are sent as query parameters.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=Member.Info.BrandsFollow.get&vid=" + app.getVID()
				+ "&mobile=" + app.getMember().getMobile() + "&Access_Token="
				+ app.getMember().getSecret_token() + "&StoreID="
				+ Preferences.getCurrentStore() + "&pageIndex=" + currentPage
				+ "&Pagesize=20";
		CacheMgr.DoExpireCache(mContext, url);
		netTool.getFromUrl(REQUEST_FOR_CMD_BRANDSFOLLOW_GET, url, 1, this);

	}

	private void deleteFocusBrand(String brandid) {
		this.showProgressDlg();
		// Every parameter of the delete request travels in the query string, so the post body list
		// stays empty.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&vid=" + app.getVID() + "&method=TM.follow.delete"
				+ "&TMID=" + brandid + "&mobile=" + app.getMember().getMobile()
				+ "&Access_Token=" + app.getMember().getSecret_token();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_TM_FOLLOW_DELETE, url, params);

	}

	/**
	 * Shows a one-button dialog; pressing it sets the app's member to null through setMember and
	 * closes this screen.
	 */
	public void createLoginCommentDialog(String strMsg) {
		AlertDialog dlg = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage(strMsg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dif, int whichButton) {
						app.setMember(null);
						finish();
					}
				}).create();
		dlg.show();
	}

	/**
	 * The isShowing check keeps overlapping fetches and deletes from calling show twice on the
	 * same dialog.
	 */
	private synchronized void showProgressDlg() {
		if (!this.progressDialog.isShowing())
			this.progressDialog.show();
	}

	private synchronized void closeProgressDlg() {
		// The null check lets this run even if initData never created the dialog.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

	FilterReceiver filterReceiver;

	/**
	 * Each "Edit_status_tm" broadcast flips status between 0 and 1, and notifyDataSetChanged
	 * rebinds every visible row so all unfollow buttons change together.
	 */
	class FilterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Edit_status_tm")) {
				if (status == 0) {
					status = 1;
				} else {
					status = 0;
				}

				adapter.notifyDataSetChanged();
			}

		}
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts rows, not brands; a list of 10 brands reports 3, and ListView adds the footer
			// on top of that.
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
			final ViewHolder holder;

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

				holder.store_1 = (TextView) convertView
						.findViewById(R.id.tv_brand_store_1);

			
				holder.clocse_1 = (ImageButton) convertView
						.findViewById(R.id.myfocus_item_Button_1);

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
				holder.store_2 = (TextView) convertView
						.findViewById(R.id.tv_brand_store_2);
				holder.clocse_2 = (ImageButton) convertView
						.findViewById(R.id.myfocus_item_Button_2);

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
				holder.store_3 = (TextView) convertView
						.findViewById(R.id.tv_brand_store_3);

				holder.clocse_3 = (ImageButton) convertView
						.findViewById(R.id.myfocus_item_Button_3);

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
				holder.store_4 = (TextView) convertView
						.findViewById(R.id.tv_brand_store_4);

				holder.clocse_4 = (ImageButton) convertView
						.findViewById(R.id.myfocus_item_Button_4);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Brand> data = listData.get(position);
			// Keys are added in order from "one", so the map size equals the number of filled
			// slots, from 1 to 4.
			int lineNum = data.size();

			if (data != null) {				
				// Slot one is filled without a check because onSuccess puts "one" into every map
				// it adds.
				asynLoadImage(imageLoader, listView, holder.logo_1, data
						.get("one").getPicLogUrl(), R.drawable.default_image);

				holder.name_1.setText(data.get("one").getName());
				holder.type_1.setText(splitCategory(data.get("one")
						.getCategory()));
				holder.focus_1.setText(data.get("one").getCountOfFollow());
				holder.logo_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only a status of "enable", in any letter case, opens the brand detail;
						// any other status shows a toast instead.
						if (data.get("one").getStatus()
								.equalsIgnoreCase("enable")) {
							gotoIntent(data.get("one").getId());

						} else {
							showToast("该品牌已经下架。");
						}
					}
				});

				holder.store_1.setVisibility(View.VISIBLE);
				holder.store_1.setText("["+data.get("one").getStoreName()+"]");

				// Captured per bind, so a recycled row's button always unfollows the brand it
				// currently shows rather than an earlier one.
				final String brandid =	data.get("one").getId() ;
				
				holder.clocse_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						AlertDialog dlg = new AlertDialog.Builder(
								BrandsFollowActivity.this)
								.setTitle("提示")
								.setMessage("确定取消吗？")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(
													DialogInterface dif,
													int whichButton) {
												// Posts the delete; when the server answers,
												// onSuccess sends message 20 and the list reloads
												// from page 0.
												deleteFocusBrand(brandid);

											}
										}).setNegativeButton("取消", null).create();
						dlg.show();

					}
				});
				// Set on every bind because a recycled view keeps the visibility of whatever row
				// it showed before.
				if (status == 0) {
					holder.clocse_1.setVisibility(View.GONE);
				} else {
					holder.clocse_1.setVisibility(View.VISIBLE);
				}

				// Example: a two-brand row shows slot 2 and hides slots 3 and 4.
				if (lineNum >= 2) {
					holder.layout_2.setVisibility(View.VISIBLE);

					asynLoadImage(imageLoader, listView, holder.logo_2, data
							.get("two").getPicLogUrl(), R.drawable.default_image);
					holder.name_2.setText(data.get("two").getName());
					holder.type_2.setText(splitCategory(data.get("two")
							.getCategory()));
					holder.focus_2.setText(data.get("two").getCountOfFollow());
					holder.logo_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (data.get("two").getStatus()
									.equalsIgnoreCase("enable")) {
								gotoIntent(data.get("two").getId());

							} else {
								showToast("该品牌已经下架。");
							}
						}
					});

					holder.store_2.setVisibility(View.VISIBLE);
					holder.store_2.setText("["+data.get("two").getStoreName()+"]");

					final String brandid2 =	data.get("two").getId() ;
					
					holder.clocse_2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							AlertDialog dlg = new AlertDialog.Builder(
									BrandsFollowActivity.this)
									.setTitle("提示")
									.setMessage("确定取消吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dif,
														int whichButton) {
													deleteFocusBrand(brandid2);

												}
											}).setNegativeButton("取消", null).create();
							dlg.show();

						}
					});

					if (status == 0) {
						holder.clocse_2.setVisibility(View.GONE);
					} else {
						holder.clocse_2.setVisibility(View.VISIBLE);
					}
				} else {

					// INVISIBLE rather than GONE keeps the empty slot's space, so a short last row
					// lines up with the full rows above it.
					holder.layout_2.setVisibility(View.INVISIBLE);
				}
				if (lineNum >= 3) {

					holder.layout_3.setVisibility(View.VISIBLE);

					asynLoadImage(imageLoader, listView, holder.logo_3, data
							.get("three").getPicLogUrl(),
							R.drawable.default_image);

					holder.name_3.setText(data.get("three").getName());
					holder.type_3.setText(splitCategory(data.get("three")
							.getCategory()));
					holder.focus_3
							.setText(data.get("three").getCountOfFollow());
					holder.logo_3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (data.get("three").getStatus()
									.equalsIgnoreCase("enable")) {
								gotoIntent(data.get("three").getId());

							} else {
								showToast("该品牌已经下架。");
							}
						}
					});

					holder.store_3.setVisibility(View.VISIBLE);
					holder.store_3.setText("["+data.get("three").getStoreName()+"]");
					
					final String brandid3 =	data.get("three").getId() ;
					
					holder.clocse_3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							AlertDialog dlg = new AlertDialog.Builder(
									BrandsFollowActivity.this)
									.setTitle("提示")
									.setMessage("确定取消吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dif,
														int whichButton) {
													deleteFocusBrand(brandid3);

												}
											}).setNegativeButton("取消", null).create();
							dlg.show();

						}
					});

					if (status == 0) {
						holder.clocse_3.setVisibility(View.GONE);
					} else {
						holder.clocse_3.setVisibility(View.VISIBLE);
					}
				} else {

					holder.layout_3.setVisibility(View.INVISIBLE);
				}
				if (lineNum >= 4) {
					holder.layout_4.setVisibility(View.VISIBLE);

					asynLoadImage(imageLoader, listView, holder.logo_4, data
							.get("four").getPicLogUrl(),
							R.drawable.default_image);

					holder.name_4.setText(data.get("four").getName());
					holder.type_4.setText(splitCategory(data.get("four")
							.getCategory()));
					holder.focus_4
							.setText(data.get("four").getCountOfFollow());
					holder.logo_4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (data.get("four").getStatus()
									.equalsIgnoreCase("enable")) {
								gotoIntent(data.get("four").getId());

							} else {
								showToast("该品牌已经下架。");
							}
						}
					});

					holder.store_4.setVisibility(View.VISIBLE);
					holder.store_4.setText("["+data.get("four").getStoreName()+"]");

					final String brandid4 =	data.get("four").getId() ;
					
					holder.clocse_4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							AlertDialog dlg = new AlertDialog.Builder(
									BrandsFollowActivity.this)
									.setTitle("提示")
									.setMessage("确定取消吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dif,
														int whichButton) {
													deleteFocusBrand(brandid4);

												}
											}).setNegativeButton("取消", null).create();
							dlg.show();

						}
					});
					if (status == 0) {
						holder.clocse_4.setVisibility(View.GONE);
					} else {
						holder.clocse_4.setVisibility(View.VISIBLE);
					}
				} else {

					holder.layout_4.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}

		/**
		 * Opens BrandDetailActivity with the brand id in the "brandid" extra.
		 */
		protected void gotoIntent(String id) {
			Intent intent = new Intent();
			intent.setClass(BrandsFollowActivity.this, BrandDetailActivity.class);
			intent.putExtra("brandid", id);
			startActivity(intent);

		}
	}

	/**
	 * Four identical sets of views, one per brand slot in a row; the ticket image views are looked
	 * up but never bound.
	 */
	protected static class ViewHolder {
		LinearLayout layout_1;
		ImageView logo_1;
		ImageView ticket_1;
		TextView name_1;
		TextView type_1;
		TextView focus_1;
		TextView store_1;
	
		ImageButton clocse_1;
		LinearLayout layout_2;
		ImageView logo_2;
		ImageView ticket_2;
		TextView name_2;
		TextView type_2;
		TextView focus_2;
		TextView store_2;
		ImageButton clocse_2;
		LinearLayout layout_3;
		ImageView logo_3;
		ImageView ticket_3;
		TextView name_3;
		TextView type_3;
		TextView focus_3;
		TextView store_3;
		ImageButton clocse_3;
		LinearLayout layout_4;
		ImageView logo_4;
		ImageView ticket_4;
		TextView store_4;
		TextView name_4;
		TextView type_4;
		TextView focus_4;

		ImageButton clocse_4;
	}

	/**
	 * Fetches when the last item is visible, the list is scrolled past its first item, IsFinish is
	 * false and the item count is a multiple of 18; it leaves currentPage unchanged.
	 */
	class gridScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastItem = firstVisibleItem + visibleItemCount; // 可见首行+可见行数

			if (lastItem == totalItemCount) {
				if (!IsFinish && totalItemCount % 18 == 0) {
					if (firstVisibleItem > 0) {
						if (!IsLoading) {
							IsLoading = true;
							getFocusBrandsResourceFromWebServer();// 继续追加
						}
					}

				}
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	private NetTools.OnRequestResult onRequestResult;
	
	/**
	 * Returns the text before the first comma: "a,b" gives "a". split drops trailing empty parts,
	 * so "a," yields one part and is returned whole, while ",b" gives "". A null category throws
	 * NullPointerException.
	 */
	public CharSequence splitCategory(String category) {
		String rs=null;

		String[] c = category.split(",");	
		if(c.length>1)
		{
		rs=c[0];
		}
		else
		{
			rs=category;
		}
		return rs;
	}


}
