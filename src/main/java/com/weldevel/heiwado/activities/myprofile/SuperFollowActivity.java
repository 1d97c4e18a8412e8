/*
 * Shows the signed-in member's followed supermarket products in a pull-to-refresh, load-more
 * staggered list, and lets the member remove a follow while in edit mode. DownLoadData builds a
 * paged GET request and picks the first-page or load-more request code from pageIndex. The shared
 * NetTools callback then replaces or appends the adapter's items and updates pageIndex,
 * currentGoodCount and totalGoodCount. A broadcast toggles the status field, which the adapter
 * reads to show delete buttons. Confirming a delete posts a request, expires the cached pages
 * 0..pageIndex, and reloads from page 0 through ProductUIHandler; a progress dialog is shown
 * before each request and closed on every callback outcome.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.weldevel.heiwado.enums.GoodType;
import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.ProductsList;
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
 * 我关注的超市商品
 */
public class SuperFollowActivity extends BaseActivity {

	/**
	 * Request codes passed to NetTools and switched on in the result callbacks; codes 1 and 2
	 * differ only by whether pageIndex was zero when DownLoadData ran.
	 */
	private final static int REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_GET = 1;// 获取关注的商品（第一页）
	private final static int REQUEST_FOR_CMD_ADD_MKPRODUCTS_FOLLOW_GET = 2;// 获取关注的商品（加载更多）
	private final static int REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_DELETE = 3;// 取消关注的商品
	private final static int REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_PRAISE_ADD = 4;// 赞
	private final static int REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_PRAISE_GET = 5;// 获取赞

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;

	private AsyncImageLoader imageLoader;
	/**
	 * Zero-based page to request next; reset to 0 by refresh, onResume and delete, raised by
	 * load-more, and lowered again if that load-more times out or fails.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	/**
	 * currentGoodCount counts items loaded so far and totalGoodCount holds the server's Count;
	 * load-more stops once current reaches total, e.g. 40 of 40 after two full pages of 20.
	 */
	private int currentGoodCount = 0;
	private int totalGoodCount = 0;

	/**
	 * Edit-mode flag: 1 shows each item's delete button, 0 hides it; FilterReceiver flips it.
	 */
	private int status = 0;

	private boolean clear;

	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;

	/**
	 * Shows msg.obj as a toast on the main thread. Code 90 first resets the list footer and then
	 * falls through into code 100's toast, so timeout and error messages also end the footer's
	 * loading state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 90:
				mAdapterView.getFooter().normal();
			case 100:
				showToast(msg.obj.toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private ProgressDialog progressDialog;
	FilterReceiver filterReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_recommend);

		// Registered before the views exist; onDestroy unregisters it.
		registerReceiver();

		initViews();
		initData();
	}

	@Override
	protected void initViews() {

		mAdapterView = (XListView) findViewById(R.id.listView);
		mAdapterView.setPullLoadEnable(true);

		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh always reloads page 0, which DownLoadData sends as the first-page
				// request that replaces the adapter contents.
				pageIndex = 0;
				DownLoadData();
			}

			@Override
			public void onLoadMore() {

				// The currentGoodCount != 0 guard lets load-more go ahead before anything has
				// loaded; otherwise, once every counted item is shown, paging is switched off and
				// a toast reports that there is no more data.
				if (currentGoodCount != 0 && currentGoodCount >= totalGoodCount) {
					mAdapterView.setPullLoadEnable(false);
					Message msg = new Message();
					msg.what = 100;
					msg.obj = "没有更多数据";
					handler.sendMessage(msg);
				} else {
					pageIndex++;
					DownLoadData();
				}

			}
		});

		// 处理单击事件
		mAdapterView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the position, so id indexes the adapter's list directly.
				Product good = (Product) mAdapter.getItem((int) id);
				// Only products whose status is "enable" (case-insensitive) open the detail page,
				// and the visit is recorded as market-type browse history before navigating.
				if (good.getStatus().equalsIgnoreCase("enable")) {
					insertBrowseHistory(good, GoodType.GOOD_TYPE_MARKET);
					// Detail URL is the server address plus the product-detail path, with the
					// product id as the query parameter.
					String url = app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getMkProductDetail()
							+ "?id=" + good.getId();
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(SuperFollowActivity.this, BaseWebViewActivity.class);
					startActivity(intent);
				} else {
					showToast("该商品已经下架！");
				}
			}
		});

		mAdapter = new StaggeredAdapter(this);
		mAdapterView.setAdapter(mAdapter);
		// Footer starts in the loading state until the first response sets it back to normal.
		mAdapterView.getFooter().loading();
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
		progressDialog.setIndeterminate(false);// 是否形成一个加载动画 true表示不明确加载进度
		progressDialog.setCancelable(false);// 是否可以按下退回键取消
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reloads from page 0 on every resume, including the first one right after onCreate.
		pageIndex = 0;
		totalGoodCount = 0;

		DownLoadData();
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				closeProgressDlg();
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_GET: // 获得关注的商品
				{
					// A first-page response resets paging: pageIndex goes back to 0,
					// currentGoodCount becomes this page's size, and the adapter's items are
					// replaced.
					pageIndex = 0;
					totalGoodCount = 0;
					ProductsList proList = parser.getProducts(respondStr);
					// Count is the server's total across all pages, parsed as an int; it is also
					// passed to sendCountBroadcast with the tag "3".
					totalGoodCount = Integer.parseInt(proList.getCount());
					sendCountBroadcast(SuperFollowActivity.this, "3", Integer.toString(totalGoodCount));
					currentGoodCount = proList.getProductList().size();
					mAdapter.setItem(proList.getProductList());

					/** 设置本次更新的时间 */
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					mAdapterView.setRefreshTime(formatter.format(System.currentTimeMillis()));
					mAdapterView.setPullLoadEnable(true);
					mAdapterView.getFooter().normal();
					mAdapterView.stopRefresh();
					mAdapter.notifyDataSetChanged();

					// An empty total hides the list and shows the no-data image; any positive
					// total shows the list.
					if (totalGoodCount > 0) {
						mAdapterView.setVisibility(View.VISIBLE);
						findViewById(R.id.no_data_image).setVisibility(View.GONE);
					} else {
						mAdapterView.setVisibility(View.GONE);
						findViewById(R.id.no_data_image).setVisibility(View.VISIBLE);
					}

				}
					break;
				case REQUEST_FOR_CMD_ADD_MKPRODUCTS_FOLLOW_GET: // 获得关注的商品（加载更多）
				{

					ProductsList proList = parser.getProducts(respondStr);
					// Load-more results are appended. currentGoodCount holds the running total.
					totalGoodCount = Integer.parseInt(proList.getCount());
					currentGoodCount += proList.getProductList().size();
					// 添加新产品到list集合
					mAdapter.addItemLast(proList.getProductList());
					mAdapterView.getFooter().normal();
					// Ends the load-more animation; the footer was already set back to normal.
					mAdapterView.stopLoadMore();
					mAdapter.notifyDataSetChanged();
				}
					break;
				case REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_DELETE: {

					// 让已加载各页的缓存失效
					for (int i = 0; i <= pageIndex; i++) {
						// Rebuilds the exact URL DownLoadData used for page i, so the cache key
						// matches; any change to that URL's format must be mirrored here.
						String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
								+ "&method=member.info.MKproductsFollow.get" + "&vid=" + app.getVID() + "&StoreID="
								+ Preferences.getCurrentStore() + "&mobile=" + app.getMember().getMobile()
								+ "&Access_Token=" + app.getMember().getSecret_token() + "&pageIndex=" + i
								+ "&Pagesize=" + pageSize;
						CacheMgr.DoExpireCache(SuperFollowActivity.this, url);
						// Sets the app-level refreshTm flag, once per loop pass.
						app.refreshTm = true;
					}
					// The reload is handed to ProductUIHandler, which shows a toast and requests
					// page 0.
					ProductUIHandler.sendEmptyMessage(20);

					break;
				}
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				closeProgressDlg();
				mAdapterView.stopRefresh();
				// A failed load-more rolls back the increment made in onLoadMore, so the next
				// attempt asks for the same page; first-page failures leave pageIndex at 0.
				if (requestcode == REQUEST_FOR_CMD_ADD_MKPRODUCTS_FOLLOW_GET) pageIndex--;
				Message msg = new Message();
				msg.what = 90;
				msg.obj = "网络超时";
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				closeProgressDlg();
				mAdapterView.stopRefresh();
				// Same rollback as onTimeOut; a null error text becomes an empty toast.
				if (requestcode == REQUEST_FOR_CMD_ADD_MKPRODUCTS_FOLLOW_GET) pageIndex--;
				Message msg = new Message();
				msg.what = 90;
				msg.obj = errStr == null ? "" : errStr;
				handler.sendMessage(msg);
			}
		};

		// Every request made through netTool reports to this single callback, told apart by
		// request code.
		netTool.setOnRequestResult(onRequestResult);

	}

	/**
	 * Runs the reload after a delete: code 20, sent from the delete success path, shows a toast
	 * and downloads again from page 0; other codes are ignored.
	 */
	Handler ProductUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 20: {
				showToast("取消成功");

				pageIndex = 0;
				totalGoodCount = 0;
				DownLoadData();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Product id of the latest delete request, set in deleteFocusProduct.
	 */
	private String Del_prductId;

	/**
	 * Confirmation dialog; only the positive button sends the delete request, while the negative
	 * button just dismisses.
	 */
	private void showDeleteDialog(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示"); // 设置标题
		builder.setMessage("确定取消吗？"); // 设置提示信息
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteFocusProduct(id);
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.show();
	}

	/**
	 * Adapter over a LinkedList of products; setItem replaces the list and addItemLast appends to
	 * it, and callers call notifyDataSetChanged afterwards.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		private LinkedList<Product> mInfos;

		public StaggeredAdapter(Context context) {
			mContext = context;
			mInfos = new LinkedList<Product>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// LinkedList.get walks the list, so each call costs time in proportion to the
			// position.
			final Product dataInfo = mInfos.get(position);
			ViewHolder holder = null;
			// View-holder pattern: view lookups happen only when a new row is inflated, and
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ly_good_list_item2, null);
				holder = new ViewHolder();

				holder.image_ivView = (ScaleImageView) convertView.findViewById(R.id.news_pic);
				holder.type_ivView = (ImageView) convertView.findViewById(R.id.ivStatus);
				holder.comment_count_tvView = (TextView) convertView.findViewById(R.id.tv_item_comment_count);
				holder.share_count_tvView = (TextView) convertView.findViewById(R.id.tv_item_share_count);
				holder.follow_count_tvView = (TextView) convertView.findViewById(R.id.tv_item_love_count);
				holder.content_tvView = (TextView) convertView.findViewById(R.id.news_title);
				holder.content_store = (TextView) convertView.findViewById(R.id.news_store);
				holder.avatar_ivView = (ImageView) convertView.findViewById(R.id.ivAvtar);

				holder.delete_img = (ImageView) convertView.findViewById(R.id.flow_item_Button);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			// Picture width and height arrive as strings and are parsed to ints so ScaleImageView
			// can size the cell before the image loads; a non-numeric value throws
			// NumberFormatException.
			holder.image_ivView.setImageWidth(Integer.parseInt(dataInfo.getPicWidth()));
			holder.image_ivView.setImageHeight(Integer.parseInt(dataInfo.getPicHeight()));
			holder.content_tvView.setText("[" + dataInfo.getBrandName() + "]");
			holder.content_store.setVisibility(View.VISIBLE);
			holder.content_store.setText(dataInfo.getName());
			asynLoadImage(imageLoader, convertView, holder.image_ivView, dataInfo.getPic_Main(),
					R.drawable.default_image);
			// The badge follows the last character of the type: ending in "1" shows the new icon,
			// ending in "2" the sale icon, and anything else clears it, since a recycled row would
			// otherwise keep its previous badge.
			if (dataInfo.getType().endsWith("1")) {
				holder.type_ivView.setImageResource(R.drawable.new_icon);
			} else if (dataInfo.getType().endsWith("2")) {
				holder.type_ivView.setImageResource(R.drawable.sale_icon);
			} else {
				holder.type_ivView.setImageBitmap(null);
			}
			holder.comment_count_tvView.setText(dataInfo.getCountOfComment());
			holder.share_count_tvView.setText(dataInfo.getCountOfShare());
			holder.follow_count_tvView.setText(dataInfo.getPopularity());
			asynLoadImage(imageLoader, convertView, holder.avatar_ivView, dataInfo.getLogo(), R.drawable.default_image);

			// Delete-button visibility follows the edit-mode status on every bind, so toggling
			// status and notifying the adapter redraws all rows.
			if (status == 1) {
				holder.delete_img.setVisibility(View.VISIBLE);
			} else {
				holder.delete_img.setVisibility(View.GONE);
			}

			// The id is captured on each bind, so a recycled row's listener targets the product it
			// now shows.
			final String id = dataInfo.getId();
			holder.delete_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					showDeleteDialog(id);

				}
			});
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
			// Id equals position, which onItemClick relies on to look up the product.
			return position;
		}

		public void setItem(List<Product> datas) {
			mInfos.clear();
			mInfos.addAll(datas);
		}

		public void addItemLast(List<Product> datas) {
			mInfos.addAll(datas);
		}

		class ViewHolder {

			ImageView avatar_ivView;
			ImageView type_ivView;
			TextView comment_count_tvView;
			TextView share_count_tvView;
			TextView follow_count_tvView;
			TextView content_tvView;
			TextView content_store;
			ScaleImageView image_ivView;

			ImageView delete_img;
		}
	}

	/**
	 * Builds the follow-list GET URL for the current pageIndex and pageSize and sends it.
	 * pageIndex 0 uses the first-page code and anything higher uses the load-more code; for
	 * example, after two load-mores pageIndex is 2 and the response is appended.
	 */
	private void DownLoadData() {
		showProgressDlg();
		StringBuilder urlStr = new StringBuilder();
		urlStr.append(app.getAppConfig().getInterFaceAddress());
		urlStr.append("&format=xml");
		urlStr.append("&method=member.info.MKproductsFollow.get");
		urlStr.append("&vid=");
		urlStr.append(app.getVID()); // 加上app.VID参数
		urlStr.append("&StoreID=");
		urlStr.append(Preferences.getCurrentStore());
		urlStr.append("&mobile=");
		urlStr.append(app.getMember().getMobile());
		urlStr.append("&Access_Token=");
		urlStr.append(app.getMember().getSecret_token());
		urlStr.append("&pageIndex=");
		urlStr.append(pageIndex);
		urlStr.append("&Pagesize=");
		urlStr.append(pageSize);
		String url = urlStr.toString();
		Log.v("info", "recommend pageIndex:" + pageIndex);

		if (pageIndex == 0) {
			netTool.getFromUrl(REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_GET, url, 1, this);
		} else {
			netTool.getFromUrl(REQUEST_FOR_CMD_ADD_MKPRODUCTS_FOLLOW_GET, url, 1, this);
		}
	}

	/**
	 * Listens for the "Edit_status_sup" action that toggles edit mode; registered on this activity
	 * and unregistered in onDestroy.
	 */
	public void registerReceiver() {
		filterReceiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Edit_status_sup");
		registerReceiver(filterReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (filterReceiver != null)
			unregisterReceiver(filterReceiver);
		super.onDestroy();
	}

	class FilterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Edit_status_sup")) {
				// 切换编辑状态，显示或隐藏删除按钮
				if (status == 0) {
					status = 1;
				} else {
					status = 0;
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 取消关注的商品
	 */
	private void deleteFocusProduct(String id) {
		// Sends the unfollow as a POST with an empty form body; every argument, including the
		// product id and token, travels in the query string.
		showProgressDlg();
		Del_prductId = id;
		StringBuilder urlStr = new StringBuilder();
		urlStr.append(app.getAppConfig().getInterFaceAddress());
		urlStr.append("&format=xml");
		urlStr.append("&vid=");
		urlStr.append(app.getVID());
		urlStr.append("&method=mk.product.follow.delete");
		urlStr.append("&productID=");
		urlStr.append(Del_prductId);
		urlStr.append("&mobile=");
		urlStr.append(app.getMember().getMobile()); // 加上app.getMember().getMobile()参数
		urlStr.append("&Access_Token=");
		urlStr.append(app.getMember().getSecret_token());
		String url = urlStr.toString();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW_DELETE, url, params);
	}

	private int getTotalCount(String xml) {
		int j = xml.indexOf("<Count>");
		int k = xml.indexOf("</Count>");
		String count = xml.substring(j + 7, k);
		return Integer.parseInt(count);
	}

	@Override
	public void onClick(View arg0) {

	}

	/**
	 * Synchronized on the activity, and shows the dialog only if it is not already visible, so
	 * overlapping requests do not stack it.
	 */
	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Dismisses only while showing; the null check guards calls made before initData has created
	 * the dialog.
	 */
	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
