/*
 * Shows a paged list of the activities the member follows, loaded as XML through NetTools, and
 * lets the member remove follows. Every request goes out with a request code, and all results come
 * back through the single onRequestResult callback, which switches on that code. A list page is
 * appended to activityList and the adapter is refreshed. A praise check writes to Constants and
 * posts message 115 to the handler. A follow deletion reloads from page 0. Scrolling to the footer
 * advances pageIndex, and pull-to-refresh resets it. TotolCount and IsLoading decide whether
 * another page may be requested. An "Edit_status_act" broadcast toggles editStatus, which shows or
 * hides a delete button on every row.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;
import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.ActivitiesModel;
import com.weldevel.heiwado.vo.Follow;
import com.weldevel.heiwado.widgets.MyListView;
import com.weldevel.heiwado.widgets.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ActFollowActivity extends BaseActivity {

	/**
	 * Request codes handed to NetTools and given back to onRequestResult so it can tell which
	 * request finished; every list page, first or later, goes out under
	 * REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD.
	 */
	private final static int REQUEST_FOR_CMD_GET_MOVEMENT_LIST = 1;
	private final static int REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD = 2;
	private final static int REQUEST_FOR_CMD_ACTIVITY_PRAISE = 3;
	private final static int REQUEST_FOR_CMD_ACTIVITY_MYPRAISE = 4;
	private final static int REQUEST_FOR_CMD_ACTIVITY_FOLLOW_DELETE = 5;

	private MyListView latestActionList;
	private ProgressDialog progressDialog;
	private ListViewAdapter listAdapter;
	private AsyncImageLoader imageLoader;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private ArrayList<Activities> activityList;
	private DisplayMetrics metric;
	private View view_listview_footer;
	/**
	 * Total number of followed activities as reported by the server; paging stops once
	 * activityList holds this many, and every reload from page 0 resets it to 0 first.
	 */
	private int TotolCount = 0;
	/**
	 * True while a page request is pending, so repeated scroll events at the bottom don't
	 * increment pageIndex again; cleared when the page arrives or fails.
	 */
	private boolean IsLoading = false;

	/**
	 * Zero-based page sent to the server; with pageSize 7, page 2 covers items 14 to 20.
	 */
	private int pageIndex = 0;
	private final int pageSize = 7;
	/**
	 * Once isReflash is set, each list URL is expired in CacheMgr before it is fetched; isReload
	 * tells the next list result to clear the rows and call onRefreshComplete.
	 */
	private boolean isReflash = false;
	private boolean isReload = false;
	/**
	 * 0 hides and 1 shows the delete button on every row.
	 */
	private int editStatus = 0;

	/**
	 * praise holds the result of the last praise check; ActivityId is the id last passed to
	 * doCheckPraise, copied into Constants when that check returns.
	 */
	private boolean praise;
	private String ActivityId;


	FilterReceiver filterReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_more_follow_act);
		// Views, the dialog and netTool with its callback must exist before initData sends the
		// first request, because loadListData uses all of them.
		initViews();
		initData();
		registerReceiver();
	}

	@Override
	protected void initViews() {
		imageLoader = new AsyncImageLoader(mContext);
		activityList = new ArrayList<Activities>();
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		view_listview_footer = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		
		latestActionList = (MyListView) this
				.findViewById(R.id.latestactivity_list);

		listAdapter = new ListViewAdapter();
		latestActionList.setAdapter(listAdapter);
		latestActionList.addFooterView(view_listview_footer);

		latestActionList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// load the next page once the list is scrolled to its last row
				if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
						&& latestActionList.getLastVisiblePosition() == latestActionList
								.getCount() - 1) {
					// Example: with TotolCount 20 and 14 rows loaded, pageIndex goes from 1 to 2
					// and page 2 is requested; with 20 rows loaded, only the "all loaded" footer
					// text is shown.
					if (activityList.size() >= TotolCount) {
						((TextView) view_listview_footer
								.findViewById(R.id.textview_fotter_text))
								.setText("数据全部加载完毕");
						view_listview_footer.setVisibility(View.VISIBLE);
					} else {
						if (!IsLoading) {
							pageIndex++;
							loadListData();
							((TextView) view_listview_footer
									.findViewById(R.id.textview_fotter_text))
									.setText("数据正在加载……");
							view_listview_footer.setVisibility(View.VISIBLE);
						}
						// Set whether or not a request was started just now, so later scroll
						// events are ignored until a result or failure clears it.
						IsLoading = true;
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				latestActionList.setFirstItemIndex(firstVisibleItem);
			}
		});
		
		latestActionList.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
            	// A refresh restarts at page 0; isReload makes the result handler drop the old
            	// rows and close the refresh header.
            	isReload = true;
            	isReflash = true;
    			TotolCount = 0;
    			pageIndex = 0;

    			loadListData();
            }
        });
		
		latestActionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long id) {
				// id comes from getItemId, which is the position in activityList, so rows added by
				// the list itself don't shift the index; header and footer rows report a negative
				// id and are ignored.
				if (id >= 0) {
					if(activityList.get((int) id).getStatus().equalsIgnoreCase("enable"))
					{
						String activity_id = activityList.get((int) id).getId();
						// Detail URL is server IP plus detail path plus "?id=" and the activity
						// id, opened in BaseWebViewActivity through the "url" extra.
						String url = app.getAppConfig()
								.getRestfulServerIP()
								+ app.getAppConfig().getMovementDetail()
								+ "?id=" + activity_id;
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(ActFollowActivity.this, BaseWebViewActivity.class);
						startActivity(intent);
					}
					else
					{
						showToast("该活动已经下架！");
					}
				}
			}
		});
		initDialog();
		netTool = new NetTools();
		iniNetRequestEvent();
	}

	@Override
	protected void initData() {
		TotolCount = 0;
		pageIndex = 0;
		loadListData();
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// The progress dialog is closed first, whatever the request code.
				HWDSAXParser parser = new HWDSAXParser();
				closeProgressDlg();
				switch (requestcode) {
				case REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD:
				{
					if(isReload){
		            	isReload = false;
		            	activityList.clear();
		            	latestActionList.onRefreshComplete();
		            }
					ActivitiesModel tempList = parser
							.parseActivitiesResult(respondStr);
					// An empty page leaves TotolCount as it was; otherwise the count string from
					// the response replaces it.
					if (tempList.getList().size() > 0) {
						TotolCount = Integer.parseInt(tempList.getCount());

						activityList.addAll(tempList.getList());
					}

					sendCountBroadcast(ActFollowActivity.this, "1", TotolCount+"");
					
					// displayNoDataView hides the no-data image and showNoDataView shows it, so
					// the image is visible only when the total is 0.
					if(TotolCount > 0){
						displayNoDataView();
					}else{
						showNoDataView();
					}
					listAdapter.notifyDataSetChanged();
					// Clearing IsLoading lets the next scroll to the bottom request the following
					// page.
					IsLoading = false;					
				}
					break;

				case REQUEST_FOR_CMD_ACTIVITY_PRAISE:
					break;

				case REQUEST_FOR_CMD_ACTIVITY_MYPRAISE:
					Follow follow = parser.parseCheckTmFocusResult(respondStr);
					if (follow != null) {
						Constants.like_act_count = follow.getCountOfFollow();
						Constants.like_act_id = ActivityId;

						// Any result other than "Y", case ignored, counts as not praised.
						if ("Y".equalsIgnoreCase(follow.getResult())) {
							praise = true;
						} else {
							praise = false;
						}
					}
					// Posted even when parsing gave null; the handler then finds no new count to
					// apply, because the Constants strings were cleared after their last use.
					handler.obtainMessage(115).sendToTarget();
					break;
				
				case REQUEST_FOR_CMD_ACTIVITY_FOLLOW_DELETE:
					// isReload is not set here, but loadListData clears activityList itself at
					// page 0, so the removed activity drops out when the fresh first page arrives.
					isReflash = true;
	    			TotolCount = 0;
	    			pageIndex = 0;
	    			loadListData();
					break;
				
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// Failures close the pull header too, and a failed page can be asked for again.
				// Message 100 closes the dialog and shows the text.
				latestActionList.onRefreshComplete();
				// Example: if page 3 fails, pageIndex returns to 2, and the next scroll to the
				// bottom increments it back to 3 and asks again; page 0 stays 0.
				if (requestcode == REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD) { IsLoading = false; if (pageIndex > 0) pageIndex--; }
				Message msg = new Message();
				msg.what = 100;
				msg.obj = "网络超时";
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				latestActionList.onRefreshComplete();
				if (requestcode == REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD) { IsLoading = false; if (pageIndex > 0) pageIndex--; }
				Message msg = new Message();
				msg.what = 100;
				// A null error text becomes "", so the message object is never null.
				msg.obj = errStr == null ? "" : errStr;
				handler.sendMessage(msg);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Message 100 closes the dialog and toasts its text; 115 applies a praise-check result to the
	 * rows.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 100) {
				closeProgressDlg();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
			} else if(msg.what == 115) {
				// The Constants values are used once and then emptied, so a later 115 won't apply
				// them again.
				if (Constants.like_act_id.length() > 0
						&& Constants.like_act_count.length() > 0) {
					changeLoveCount(Constants.like_act_id,
							Constants.like_act_count);
					Constants.like_act_id = "";
					Constants.like_act_count = "";
				}
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				if (praise) {
					showToast(R.string.praise_add);
				}
				closeProgressDlg();
			}
		}
	};

	@Override
	public void onDestroy() {
		// Undoes what onCreate set up: the dialog is dismissed and the receiver registered in
		// registerReceiver is removed.
		if(null != progressDialog && progressDialog.isShowing())
			closeProgressDlg();
		progressDialog = null;
		if(filterReceiver !=null){
			unregisterReceiver(filterReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The URL carries the current pageIndex, the fixed pageSize, the store, vid, the member's
	 * mobile and the token, so app.getMember() must be non-null here.
	 */
	public void loadListData() {
		showProgressDlg();
		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml"
				+ "&method=member.info.activitiesFollow.get"
				+ "&StoreID=" + Preferences.getCurrentStore() 
				+ "&pageIndex=" + pageIndex
				+ "&pageSize=" + pageSize
				+ "&vid=" + app.getVID()
				+ "&mobile=" + app.getMember().Mobile
				+ "&Access_Token=" + app.getMember().getSecret_token();

		if (isReflash) {
			CacheMgr.DoExpireCache(mContext, url);
		}

		// Page 0 empties the rows before the request, so the first page replaces the list rather
		// than appending to it.
		if (pageIndex == 0) {
			activityList.clear();
		}

		netTool.getFromUrl(REQUEST_FOR_CMD_GET_MOVEMENT_LIST_ADD, url, 0, this);
	}

	public void initDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage(this.getResources().getString(R.string.load_tip));
		progressDialog.setIndeterminate(false);
		// Not cancelable, so only closeProgressDlg can dismiss it.
		progressDialog.setCancelable(false);
	}

	/**
	 * Sets the popularity of every row whose id matches, duplicates included; the caller refreshes
	 * the adapter afterwards.
	 */
	public void changeLoveCount(String id, String count) {
		for (int k = 0; k < activityList.size(); k++) {
			Activities act = activityList.get(k);
			if (act.getId().equals(id)) {
				act.setPopularity(count);
			}
		}
	}

	public void registerReceiver() {
		filterReceiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Edit_status_act");
		registerReceiver(filterReceiver, filter);
	}

	/**
	 * Posts a praise with an empty parameter list, since all values travel in the query string;
	 * with no member, mobile and token are sent empty. It then asks straight away for the praise
	 * state, which comes back under REQUEST_FOR_CMD_ACTIVITY_MYPRAISE.
	 */
	public void addPraiseToServer(String activityId) {
		showProgressDlg();
		String url;
		if (app.getMember() != null) {
			url = app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=activity.Praise.add&vid="
					+ app.getVID()
					+ "&ActivityID="
					+ activityId
					+ "&mobile="
					+ app.getMember().getMobile()
					+ "&Access_Token="
					+ app.getMember().getSecret_token();
		} else {
			url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
					+ "&method=activity.Praise.add&vid=" + app.getVID()
					+ "&ActivityID=" + activityId + "&mobile="
					+ "&Access_Token=";
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_ACTIVITY_PRAISE, url, params);

		CacheMgr.DoExpireCache(mContext, url);

		doCheckPraise(activityId);
	}

	public void doCheckPraise(String activityId) {
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=activity.MyPraise.get&vid=" + app.getVID()
				+ "&activityID=" + activityId;

		netTool.getFromUrl(REQUEST_FOR_CMD_ACTIVITY_MYPRAISE, url, 0, mContext);
		CacheMgr.DoExpireCache(mContext, url);

		// Stored so the MYPRAISE result can tag the returned count with this activity's id.
		ActivityId = activityId;
	}
	
	/**
	 * Posts with an empty body, every value being in the query string, and needs a logged-in
	 * member; the result under REQUEST_FOR_CMD_ACTIVITY_FOLLOW_DELETE triggers a reload.
	 */
	public void removeFollowFromUrl(String activityId) {
		String url =  app.getAppConfig().getInterFaceAddress()
					+ "&format=xml"
					+ "&method=activity.follow.delete"
					+ "&ActivityID=" + activityId
					+ "&Access_Token=" + app.getMember().getSecret_token()
					+ "&mobile=" + app.getMember().getMobile()
					+ "&vid="+app.getVID();
		Log.v("info", "remove follow:" + activityId);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		netTool.postToUrl(REQUEST_FOR_CMD_ACTIVITY_FOLLOW_DELETE, url, params);
	}

	public String cutString(String title, String content) {
		int maxlength = 0;

		// A title under 12 characters gets a limit of 60, otherwise 30. getBytes uses the platform
		// default charset, so a character outside ASCII counts as more than one byte.
		if (title.length() < 12) {
			maxlength = 60;
		} else {
			maxlength = 30;
		}

		if (content.getBytes().length >= maxlength && content.length() > (maxlength / 2) - 2) {
			// The byte length of content is checked against the limit, but the cut is made in
			// characters, so content no longer than the cut stays whole. With maxlength 60 the
			// result is the first 28 characters plus "..."; with 30 it is the first 13 plus "...".
			content = (String) content.subSequence(0, (maxlength / 2) - 2);
			content += "...";
		}

		return content;
	}

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Showing only when not already shown, so overlapping requests share one dialog.
	 */
	private synchronized void showProgressDlg(){
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	private synchronized void closeProgressDlg(){
		// The null check matters because onDestroy sets progressDialog to null.
		if(null != progressDialog && progressDialog.isShowing()){			
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Holds a row's views in its tag, so recycled rows skip the findViewById lookups.
	 */
	protected static class ViewHolder {
		ImageView brand;
		TextView brandName;
		ScaleImageView icon;
		ImageView tag;
		TextView title;
		TextView time;
		TextView loveCountTv;
		TextView shareCountTv;
		TextView commentCountTv;
		ImageView delete_img;
	}

	class FilterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals("Edit_status_act")) {
				// Each broadcast flips edit mode between 0 and 1 and redraws the rows, which shows
				// or hides their delete buttons.
				if (editStatus == 0) {
					editStatus = 1;
				} else {
					editStatus = 0;
				}
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			return 	activityList.size();		
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; onItemClick relies on this to index activityList.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Only a new row inflates the layout; a recycled row reuses the holder in its tag.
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
				holder.delete_img = (ImageView) convertView.
						findViewById(R.id.flow_item_Button);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Activities activity = activityList.get(position);
			
			if (activity != null) {
				String status = activity.getStatus();
				String begin_time = activity.getBeginTime();
				String end_time = activity.getEndTime();
				// When both times are exactly 10 characters, the first five characters of each are
				// dropped; any other length is shown whole.
				if((begin_time.length() == 10) && (end_time.length() == 10)) {
					holder.time.setText(begin_time.substring(5) + " ― " + end_time.substring(5));
				}
				else {
					holder.time.setText(begin_time + " ― " + end_time);
				}
 				
				if (status != null) {				
					// An unrecognised or null status leaves the tag image the recycled row already
					// had.
					if (status.equalsIgnoreCase("ongoing")) {
						holder.tag.setImageResource(R.drawable.act_ing);
					} else if (status.equalsIgnoreCase("end")) {
						holder.tag.setImageResource(R.drawable.act_end);
					} else if (status.equalsIgnoreCase("ready")) {
						holder.tag.setImageResource(R.drawable.act_will);
					}
				}

				// 65 dp converted to pixels and rounded: at density 2.0 this gives 130.5 + 0.5 =
				// 131.0, so 131.
				int wid = (int) (65*mContext.getResources().getDisplayMetrics().density+0.5f);
				asynLoadImage(imageLoader, latestActionList, holder.brand,
						activity.getLogo(), R.drawable.default_image, wid, wid);
				holder.brandName.setText("["+activity.getBrandName()+"]");
				holder.title.setText(activity.getTitle());
				holder.loveCountTv.setText(activity.getPopularity());
				holder.shareCountTv.setText(activity.getCountOfShare());
				holder.commentCountTv.setText(activity.getCountOfComment());

				// Captured as final so the delete listener below removes this row's activity.
				final String id = activity.getId();
				holder.loveCountTv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
					}
				});
				String imageUrl = activity.getPicUrl();
				// Picture width and height arrive as strings and are parsed on every bind, then
				// given to the ScaleImageView before its image loads.
				int h = Integer.parseInt(activity.getPicHeight());
				int w = Integer.parseInt(activity.getPicWidth());
				Log.v("lx-size","w:"+w+"h:"+h);
				if (imageUrl != null) {
					holder.icon.setImageWidth(w);
					holder.icon.setImageHeight(h);

						asynLoadImage(imageLoader, latestActionList, holder.icon,
								imageUrl, R.drawable.default_image);
					Log.v("lx", imageUrl);
				}
				
				if(editStatus == 1){
					holder.delete_img.setVisibility(View.VISIBLE);
				}else{
					holder.delete_img.setVisibility(View.GONE);
				}
				
				holder.delete_img.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						// Only the confirm button removes the follow; the other button has no
						// listener.
						showConfirm("提示", "确定取消关注吗？",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which){
										removeFollowFromUrl(id);
									}
								}, null);
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * A no-data view missing from the layout is ignored.
	 */
	public void showNoDataView() {
		ImageView nodataView = (ImageView) ActFollowActivity.this
				.findViewById(R.id.no_data_image);
		if (nodataView != null) {
			nodataView.setVisibility(View.VISIBLE);
		}
	}

	public void displayNoDataView() {
		ImageView nodataView = (ImageView) ActFollowActivity.this
				.findViewById(R.id.no_data_image);
		if (nodataView != null) {
			nodataView.setVisibility(View.GONE);
		}
	}
}
