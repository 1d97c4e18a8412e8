/*
 * Shows the signed-in member's followed products in a pull-to-refresh staggered list, fetched 20
 * at a time from the member.info.productsFollow.get endpoint. DownLoadData builds the request from
 * pageIndex: page 0 goes out under the follow-get code, whose response replaces the adapter
 * contents, and later pages go out under the add-follow-get code, whose response is appended.
 * Every network result comes back through one NetTools callback that switches on the request code.
 * An "Edit_status_pro" broadcast toggles status, which shows or hides a delete button on each row.
 * A confirmed delete posts product.follow.delete, expires the cached pages, and then
 * ProductUIHandler reloads the list from page 0.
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
 * 我关注的商品
 * 
 */
public class ProductsFollowActivity extends BaseActivity {

	
	/**
	 * Request codes handed to NetTools and switched on in onSuccess. Page 0 and later pages use
	 * different codes so the callback knows whether to replace the list or append to it.
	 */
	private static final int REQUEST_FOR_CMD_PRODUCTS_ADD_FOLLOW_GET = 0;
	private static final int REQUEST_FOR_CMD_PRODUCTS_FOLLOW_GET = 1;
	private static final int REQUEST_FOR_CMD_PRODUCTS_FOLLOW_DELETE = 2;
	private static final int REQUEST_FOR_CMD_PRODUCTS_PRAISE_ADD = 3;
	private static final int REQUEST_FOR_CMD_PRODUCTS_MYPRAISE_GET = 4;

	/**
	 * Sent as Pagesize. The cache-expiry loop rebuilds the same URL with this value, so both
	 * places must produce identical strings.
	 */
	private int pageSize = 20;
	/**
	 * Zero-based page number. It is reset to 0 on resume, on refresh and after a delete.
	 * onLoadMore increments it before requesting, and a failed append decrements it again.
	 */
	private int pageIndex = 0;

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;

	/**
	 * Toggled between 0 and 1 by FilterReceiver. When it is 1, getView shows the delete button on
	 * every row.
	 */
	private int status = 0;
	
	/**
	 * Products loaded so far compared with the server's total. For example, with a total of 45,
	 * pages of 20 and 20 give 40 < 45, so more loads are allowed; after the third page 45 >= 45
	 * and load-more is disabled.
	 */
	private int currentGoodCount = 0;
	private int totalGoodCount = 0;
	

	private ProgressDialog progressDialog;

	private AsyncImageLoader imageLoader;

	private XListView mAdapterView = null;
	private StaggeredAdapter mAdapter = null;
	FilterReceiver filterReceiver;

	/**
	 * Message 90 resets the list footer and then continues into case 100, so both codes show
	 * msg.obj as a toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			
			case 90:
				mAdapterView.getFooter().normal();
			case 100:
				showToast(msg.obj.toString());				
				break;
			}

			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		 // initViews must run before initData and before onResume, because mAdapter and
		 // mAdapterView are created there. initData creates the netTool and imageLoader that
		 // onResume's DownLoadData needs.
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_new_recommend);
		 registerReceiver();
		 initViews();
		 initData();
	 }

	@Override
	protected void initViews() {
		
		mAdapterView = (XListView) findViewById(R.id.listView);
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				pageIndex = 0;
				DownLoadData();
			}

			public void onLoadMore() {
				// A count of 0 means nothing has loaded yet, so the request still goes ahead
				// instead of stopping at an empty total.
				if (currentGoodCount != 0 &&  currentGoodCount >= totalGoodCount) {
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

		mAdapterView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// getItemId returns the position, so the id converts straight back into an
						// adapter index.
						Product good = (Product) mAdapter.getItem((int) id);
						// Only products with status "enable" (compared ignoring case) are recorded
						// in browse history and opened. Any other status shows the delisted toast.
						if (good.getStatus().equalsIgnoreCase("enable")) {
							insertBrowseHistory(good, GoodType.GOOD_TYPE_NORMAL);
							// The detail page URL is the server IP, then the detail path, then
							// "?id=" and the product id. It is loaded in BaseWebViewActivity
							// through the "url" extra.
							String url = app.getAppConfig()
									.getRestfulServerIP()
									+ app.getAppConfig().getProductDetail()
									+ "?id=" + good.getId();

							Intent intent = new Intent();
							intent.putExtra("url", url);
							intent.setClass(ProductsFollowActivity.this,
									BaseWebViewActivity.class);
							startActivity(intent);

						} else {
							showToast("该商品已经下架！");
						}
					}
				});

		mAdapter = new StaggeredAdapter(this);
		mAdapterView.setAdapter(mAdapter);

		// The footer stays in loading state until the first response or failure sets it back to
		// normal.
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
		progressDialog.setIndeterminate(false);
		// The dialog is not cancelable, so it stays up until a network callback calls
		// closeProgressDlg.
		progressDialog.setCancelable(false);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// The list reloads from page 0 every time the activity comes to the foreground.
		// currentGoodCount is not reset here; the page-0 response overwrites it instead.
		pageIndex=0;
		totalGoodCount = 0;
		showProgressDlg();
		DownLoadData();
	}

	
	 private void iniNetRequestEvent() {
	        // A single listener is registered on netTool, so the list request, the paging request
	        // and the delete request all report here. Each outcome closes the progress dialog
	        // first.
	        this.onRequestResult = new NetTools.OnRequestResult() {

	            @Override
	            public void onSuccess(int requestcode, String respondStr) {
	                closeProgressDlg();
	                HWDSAXParser parser = new HWDSAXParser();
	                
	                ProductsList proList;
	                switch (requestcode) {
	                   
	                case REQUEST_FOR_CMD_PRODUCTS_ADD_FOLLOW_GET:
	                	
	                	proList = parser.getProducts(respondStr);
	                	// The total arrives as text and is parsed with Integer.parseInt, which
	                	// throws NumberFormatException if the value is not numeric.
	                	totalGoodCount = Integer.parseInt(proList.getCount());
	                	// The count accumulates only on append; the page-0 branch assigns it
	                	// instead.
	                	currentGoodCount += proList.getProductList().size();
	                   	mAdapter.addItemLast(proList.getProductList());
						mAdapterView.getFooter().normal();
						mAdapterView.stopLoadMore();
						mAdapter.notifyDataSetChanged();
	                	
	                	break;
	                case REQUEST_FOR_CMD_PRODUCTS_FOLLOW_GET:
	                	
	                	pageIndex=0;
	                	totalGoodCount = 0;
	                	proList = parser.getProducts(respondStr);
	                	totalGoodCount = Integer.parseInt(proList.getCount());
						// Broadcasts the new total as a string, tagged "2", through
						// sendCountBroadcast.
						sendCountBroadcast(
								ProductsFollowActivity.this, "2",
								totalGoodCount + "");
	                	// Assigned rather than added because setItem replaced the whole list.
	                	currentGoodCount = proList.getProductList().size();
	                	mAdapter.setItem(proList.getProductList());
	                	SimpleDateFormat formatter = new SimpleDateFormat(
	                            "yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	                	mAdapterView.setRefreshTime(formatter
                                .format(System.currentTimeMillis()));
	                	// Load-more is re-enabled here because onLoadMore may have switched it off
	                	// when the previous list was exhausted.
	                	mAdapterView.setPullLoadEnable(true);
	                	mAdapterView.getFooter().normal();
	                	mAdapterView.stopRefresh();
	                	mAdapter.notifyDataSetChanged();
	                	
	                	// A total of 0 or less hides the list and shows the no-data image;
	                	// otherwise the visibility is swapped back.
	                	if (totalGoodCount <= 0) {
                        	mAdapterView.setVisibility(View.GONE);
                        	findViewById(R.id.no_data_image).setVisibility(
                                    View.VISIBLE);
                        } else {
                        	mAdapterView.setVisibility(View.VISIBLE);
                            findViewById(R.id.no_data_image).setVisibility(
                                    View.GONE);
                        }
	                	
	                	break;
	                	
	                case REQUEST_FOR_CMD_PRODUCTS_FOLLOW_DELETE:
	                		
	                	// Expires the cached URL for every page from 0 to pageIndex inclusive. For
	                	// example, pageIndex 2 expires three URLs. The URL must match
	                	// DownLoadData's character for character, or the old page stays cached and
	                	// the deleted product reappears.
	                	for(int i=0;i<=pageIndex;i++) {
	                		
	                		String url = app.getAppConfig().getInterFaceAddress()
		                    + "&format=xml" + "&method=member.info.productsFollow.get"
		                    + "&vid=" + app.getVID() + "&StoreID=" + Preferences.getCurrentStore()
		                    + "&mobile=" + app.getMember().getMobile() + "&Access_Token="
		                    + app.getMember().getSecret_token() + "&pageIndex=" + i
		                    + "&Pagesize=" + pageSize;
					        CacheMgr.DoExpireCache(ProductsFollowActivity.this, url);
	                	}
	                	
	                	app.refreshTm = true;
	                	// Message 20 tells ProductUIHandler to show the success toast and reload.
	                	ProductUIHandler.sendEmptyMessage(20);
	                	break;

	                

	                }
	            }

	            @Override
	            public void onTimeOut(int requestcode) {
	                closeProgressDlg();
	                // Timeouts and errors stop only the pull-to-refresh spinner here. The footer
	                // is reset through handler message 90. A failed next page is asked for again.
	                mAdapterView.stopRefresh();
	                if (requestcode == REQUEST_FOR_CMD_PRODUCTS_ADD_FOLLOW_GET) pageIndex--;

	                Message msg = new Message();
	                msg.what = 90;
	                msg.obj = "网络超时";
	                handler.sendMessage(msg);

	            }

	            @Override
	            public void onError(int requestcode, int code, String errStr) {
	                closeProgressDlg();
	                mAdapterView.stopRefresh();
	                if (requestcode == REQUEST_FOR_CMD_PRODUCTS_ADD_FOLLOW_GET) pageIndex--;
	                Message msg = new Message();
	                msg.what = 90;
	                // A null error string becomes an empty toast text, so msg.obj.toString() in
	                // the handler always has an object to call.
	                msg.obj = errStr == null ? "" : errStr;
	                handler.sendMessage(msg);

	            }

	        };

	        netTool.setOnRequestResult(onRequestResult);

	    }
	
	
	@Override
	public void onStop() {
		super.onStop();
	}

	private String Del_prductId;

	/**
	 * The id is captured as final so the positive button's listener can pass it to
	 * deleteFocusProduct. The negative button only closes the dialog.
	 */
	private void showDeleteDialog(final String id) {
		// 显示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定取消吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteFocusProduct(id);
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.show();
	}
	
	 /**
	  * This one-argument-free overload calls the framework's two-argument registerReceiver. The
	  * receiver is kept in filterReceiver so onDestroy can unregister it.
	  */
	 public void registerReceiver() {
	        filterReceiver = new FilterReceiver();
	        IntentFilter itFilter = new IntentFilter();
	        itFilter.addAction("Edit_status_pro");
	        this.registerReceiver(filterReceiver, itFilter);
	    }
	
	 @Override
	    public void onDestroy() {
	        /***
	         * 解注册广播
	         * **/
	        if (filterReceiver != null) {
	            unregisterReceiver(filterReceiver);
	        }
	        super.onDestroy();
	    }

	class FilterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Each broadcast flips status. notifyDataSetChanged then rebinds the visible rows so
			// the delete buttons appear or disappear.
			if (intent.getAction().equals("Edit_status_pro")) {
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
	 * 提供数据的下载
	 */
	private void DownLoadData() {

		String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&method=member.info.productsFollow.get"
				+ "&vid=" + app.getVID() + "&StoreID=" + Preferences.getCurrentStore()
				+ "&mobile=" + app.getMember().getMobile() + "&Access_Token="
				+ app.getMember().getSecret_token() + "&pageIndex=" + pageIndex
				+ "&Pagesize=" + pageSize;
		Log.v("info", "recommend pageIndex:" + pageIndex);
		// The page index alone decides the request code, and so decides whether the response
		// replaces or extends the list.
		if (pageIndex == 0) {
			netTool.getFromUrl(REQUEST_FOR_CMD_PRODUCTS_FOLLOW_GET, url, 1,
					this);
		} else {
			netTool.getFromUrl(REQUEST_FOR_CMD_PRODUCTS_ADD_FOLLOW_GET, url,
					1, this);
		}
	}

	/**
	 * 取消商品关注
	 * 
	 * @param id
	 */
	private void deleteFocusProduct(String id) {
		showProgressDlg();
		// The id is kept in a field before the request is sent. All arguments travel in the query
		// string, so the POST body list stays empty.
		Del_prductId = id;
		final String url = app.getAppConfig().getInterFaceAddress()
				+ "&format=xml" + "&vid=" + app.getVID()
				+ "&method=product.follow.delete" + "&productID="
				+ Del_prductId + "&mobile=" + app.getMember().getMobile()
				+ "&Access_Token=" + app.getMember().getSecret_token();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_PRODUCTS_FOLLOW_DELETE, url, params);

	}
	
	Handler ProductUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// After a successful unfollow, this shows the toast, broadcasts "_count" tagged
				// "product", and reloads page 0, whose response replaces the list and the totals.
				case 20:
					// 取消关注成功
					showToast("取消成功");
					pageIndex = 0;
					totalGoodCount = 0;
					Intent intent = new Intent();
					intent.setAction("_count");
					intent.putExtra("tag", "product");
					sendBroadcast(intent);
					DownLoadData();
					break;
			}
		}	
	};

	
	/**
	 * Holds the loaded products in a LinkedList. New pages are appended at the tail, and
	 * get(position) walks the list to reach each row.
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
			final Product dataInfo = mInfos.get(position);
			// A ViewHolder is built only when a row is inflated. Recycled rows reuse the holder
			// stored in their tag.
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
				holder.content_store=(TextView) convertView
						.findViewById(R.id.news_store);
				holder.avatar_ivView = (ImageView) convertView
						.findViewById(R.id.ivAvtar);
				holder.delete_img = (ImageView) convertView
						.findViewById(R.id.flow_item_Button);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Picture width and height come as strings and are parsed so ScaleImageView can size
			// the row before the image arrives.
			holder.image_ivView.setImageWidth(Integer.parseInt(dataInfo
							.getPicWidth()));
			holder.image_ivView.setImageHeight(Integer.parseInt(dataInfo
							.getPicHeight()));
			holder.content_tvView.setText("["+dataInfo.getBrandName()+"]");
			holder.content_store.setVisibility(android.view.View.VISIBLE);
			holder.content_store.setText(dataInfo.getName());

			asynLoadImage(imageLoader, convertView,
					holder.image_ivView, dataInfo.getPic_Main(),
					R.drawable.default_image);
			// A type ending in "1" shows the new icon and one ending in "2" shows the sale icon.
			// Any other type clears the icon, otherwise a recycled row would keep the previous
			// product's badge.
			if(dataInfo.getType().endsWith("1"))
			{
				holder.type_ivView.setImageResource(R.drawable.new_icon);
			}
			else if(dataInfo.getType().endsWith("2"))
			{
				holder.type_ivView.setImageResource(R.drawable.sale_icon);
			}
			else
			{
				holder.type_ivView.setImageBitmap(null);
			}
				
			holder.comment_count_tvView.setText(dataInfo.getCountOfComment());
			holder.share_count_tvView.setText(dataInfo.getCountOfShare());
			holder.follow_count_tvView.setText(dataInfo.getPopularity());
			asynLoadImage(imageLoader, convertView,
					holder.avatar_ivView, dataInfo.getLogo(),
					R.drawable.default_image);

			
			if (status == 1) {
				holder.delete_img.setVisibility(android.view.View.VISIBLE);
			} else {
				holder.delete_img.setVisibility(android.view.View.GONE);
			}
			
			// The listener is set again on every bind so that it captures this row's product, not
			// the product a recycled view last showed.
			holder.delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(dataInfo.getId());
				}
			});
			return convertView;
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
			ImageView delete_img;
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
			// Position doubles as the id; onItemClick depends on that when it looks items up.
			return position;
		}

		/**
		 * Replaces all items; addItemLast appends. Callers must call notifyDataSetChanged
		 * afterwards, as onSuccess does.
		 */
		public void setItem(List<Product> datas) {
			mInfos.clear();
			mInfos.addAll(datas);
		}
		
		public void addItemLast(List<Product> datas) {
			mInfos.addAll(datas);
		}

	}

	@Override
	public void onClick(View arg0) {
		
	}
	
	private synchronized void showProgressDlg() {

		// Shows the dialog only when it is not already visible, so repeated calls in onResume do
		// not stack dialogs.
		if (!progressDialog.isShowing()) {

			progressDialog.show();
		}

	}

	private synchronized void closeProgressDlg() {

		// Checks for null because a network callback can arrive before initData has created the
		// dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}


}
