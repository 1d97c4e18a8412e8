/*
 * Shows a product's comments in a list that loads ten per page from an XML interface, and lets a
 * logged-in member post a new comment. onCreate reads the product id and type, then initViews must
 * run before initData, because initData uses the list, the footer and the dialog built there.
 * initData wires one NetTools callback, the adapter and the scroll and refresh listeners, and then
 * requests page 0. The callback branches on the request code: page 0 replaces the list, later
 * pages append to it, and a posted comment triggers a reload of page 0 that bypasses the cache.
 * The callbacks and listeners coordinate through the fields commentList, currentPageIndex,
 * commentCount, isLoading, isReload and isReflash.
 */
package com.weldevel.heiwado.activities.product;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.enums.GoodType;
import com.weldevel.heiwado.vo.CommentAct;
import com.weldevel.heiwado.widgets.BadgeView;
import com.weldevel.heiwado.widgets.ContentInputView;
import com.weldevel.heiwado.widgets.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GoodsCommentsActivity extends BaseActivity{

	/**
	 * Request codes that tell onSuccess whether to replace the list, append to it, or react to a
	 * posted comment.
	 */
	private static final int REQUEST_FOR_CMD_GET_GOOD_COMMENT = 1;

	private static final int REQUEST_FOR_CMD_ADD_GOOD_COMMENT = 2;

	private static final int REQUEST_FOR_CMD_POST_GOOD_COMMENT = 3;
	
	private static final int EXPRESSIONNUM = 96;
	
	private String product_id_str;
	
	private List<CommentAct> commentList;
	
	/**
	 * Index of the last page merged into commentList; the next scroll-triggered load asks for this
	 * plus one.
	 */
	private int currentPageIndex = 0;
	
	/**
	 * Total comment count the server reports in the first item of each page; scrolling stops
	 * requesting more once commentList reaches it.
	 */
	private int commentCount = 0;
	
	/**
	 * When true, the next getGoodComments call expires the cached response for its URL and then
	 * clears the flag.
	 */
	private boolean isReflash = false;
	
	private boolean isLoading = false;
	
	/**
	 * Set by a pull-down so that a successful page-0 response ends the list's refresh state.
	 */
	private boolean isReload = false;
	
	private GoodType product_type;
	
	private ListViewAdapter adapter;
	
    private NetTools netTool;
    
    private NetTools.OnRequestResult onRequestResult;

    private MyListView comment_lv;
	
	private View view_listview_footer;
	
	private ContentInputView content_input_View;
	
	private EditText comment_content_etView;
	
	private BadgeView my_comments_tips_bvView;
	
	public ImageView tipIv;
	
	private ProgressDialog progressDialog;
	    
    private AsyncImageLoader imageLoader;
    
    public static final String INTENT_PARAM_GOOD_ID = "good_id";
    public static final String INTENT_PARAM_GOOD_TYPE = "good_type";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comments);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras, product_id_str and product_type stay null, and a null type takes the
		// non-normal method branch.
		if(null!=bundle){
			product_id_str=bundle.getString(INTENT_PARAM_GOOD_ID);			
			product_type = (GoodType)bundle.get(INTENT_PARAM_GOOD_TYPE);
		}
		
		initViews();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initViews() {
		
		findViewById(R.id.ly_left_button).setOnClickListener(this);
		
		View right_btn_view = findViewById(R.id.ly_right_button); 
		right_btn_view.setOnClickListener(this);
		// The badge on the right button shows fixed text until that button is clicked, which hides
		// it.
		my_comments_tips_bvView = new BadgeView(mContext, right_btn_view);
		my_comments_tips_bvView.setText("12");
		my_comments_tips_bvView.show();
		
		findViewById(R.id.btn_new_comment).setOnClickListener(this);
		
		comment_lv = (MyListView)findViewById(R.id.lv_comments);
		// Inflated with no parent, so it only appears once initData adds it as the list footer.
		view_listview_footer = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		
		// The input view is added to the bottom bar hidden; the new-comment button shows it and
		// the back key hides it again.
		content_input_View = new ContentInputView(this);
		content_input_View.setVisibility(View.GONE);
		LinearLayout view = (LinearLayout) findViewById(R.id.ly_bottom);		
		
		view.addView(content_input_View);
		findViewById(R.id.iv_send_btn).setOnClickListener(this);
		comment_content_etView = (EditText) findViewById(R.id.et_comment_text);
	}
	
	public void initDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.setCancelable(true);
	}	
	
	private void getGoodComments(int pageIndex) {
		
		//显示提示框
		showDialog();
		
		//链接拼装
		String url;
		// Any type other than GOOD_TYPE_NORMAL, null included, uses the mk.product.comments.get
		// method.
		if(product_type == GoodType.GOOD_TYPE_NORMAL )
			url = app.getAppConfig().getInterFaceAddress() + 
	    		"&format=xml"+
			    "&method=product.comments.get" +
	    		"&vid="+app.getVID()+
	    		"&productID="+product_id_str+
	    		"&pageIndex="+pageIndex+
	    		"&pageSize=10";
		else
			url = app.getAppConfig().getInterFaceAddress() + 
		    		"&format=xml"+
				    "&method=mk.product.comments.get" +
		    		"&vid="+app.getVID()+
		    		"&productID="+product_id_str+
	    		"&pageIndex="+pageIndex+
	    		"&pageSize=10";
			
		// The mobile is part of the URL, so the cache entry that DoExpireCache removes is the one
		// for this member.
		if(app.getMember() != null)
			url = url + "&mobile=" + app.getMember().getMobile();
		// A pull-down refresh or a sent comment must not be answered from the cache.
		if (isReflash) {
			CacheMgr.DoExpireCache(mContext, url);
			isReflash = false;
		}
		
		//获得网络数据
		if(pageIndex == 0)
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_GOOD_COMMENT, url, 600, this);
		else
			netTool.getFromUrl(REQUEST_FOR_CMD_ADD_GOOD_COMMENT, url, 600, this);
	}
	
	//处理返回的xml信息的解析
	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				
				switch (requestcode) {
				// This case deliberately falls through into the append case. Setting the index to
				// -1 lets the shared increment land on 0, so a first load gives -1→0 and the next
				// scroll asks for page 1.
				case REQUEST_FOR_CMD_GET_GOOD_COMMENT:
					commentList.clear();
					if(isReload)
					{
						isReload = false;
						comment_lv.onRefreshComplete();
					}
					currentPageIndex = -1;
					
				case REQUEST_FOR_CMD_ADD_GOOD_COMMENT:
					currentPageIndex++;
					List<CommentAct> comments = parser.parseCommentActResult(respondStr);
					// An empty page leaves commentCount and the list as they were, apart from the
					// clear done for page 0.
					if(comments.size() > 0){
						commentCount = Integer.parseInt(comments.get(0).getCount());
						commentList.addAll(comments);
					}
					((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("数据加载完成");
					adapter.notifyDataSetChanged();
					isLoading = false;
					
					break;
				// After a successful post, the input is cleared and closed, and page 0 is fetched
				// again with the cache expired so the new comment shows.
				case REQUEST_FOR_CMD_POST_GOOD_COMMENT:
					comment_content_etView.setText("");
					findViewById(R.id.btn_new_comment).setVisibility(View.VISIBLE);
					content_input_View.setVisibility(View.GONE);
					isReflash = true;
					getGoodComments(0);
					break;
				default:
					break;
				}
				
				//取消显示提示框
				cancelDialog();
				
			}
			
			// Timeouts and errors clear the loading and refresh states as well, so the list can
			// retry; the text is passed to the UI thread through myHandler.
			public void onTimeOut(int requestcode) {
				
				cancelDialog();
				comment_lv.onRefreshComplete();
				isLoading = false;
				
				// 显示超时消息
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = "网络超时";
				myHandler.sendMessage(msg);
			}
			
			public void onError(int requestcode, int code, String errStr) {
				
				cancelDialog();
				comment_lv.onRefreshComplete();
				isLoading = false;
				
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = errStr == null ? "" : errStr;
				myHandler.sendMessage(msg);	
			}
		};
		
		netTool.setOnRequestResult(onRequestResult);
	}
	
	/**
	 * Only message code 1000 is handled, showing msg.obj as a toast; the timeout and error
	 * callbacks use that code.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				showToast(msg.obj.toString());
				break;
	
			default:
				break;
			}
		}
	};
	
	/**
	 * The null check covers calls made before initDialog has run; any exception from cancel is
	 * logged rather than thrown.
	 */
	public void cancelDialog() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}
		} catch (Exception e) {
			Log.v("info", "dismis error");
			e.printStackTrace();
		}

	}
	/**
	 * 显示dislog
	 * */
	public void showDialog() {
		try {
			if (!isFinishing()) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

		} catch (Exception e) {
			Log.v("info", "show error");
			e.printStackTrace();
		}

	}

	/**
	 * Sends the typed text as the web page's comment bar sends a product comment
	 * (BaseWebViewActivity.postComment, types 1 and 2).
	 */
	private void postComment() {
		// Without a logged-in member no request is sent; the user only gets the prompt.
		if (app.getMember() == null) {
			createLoginCommentDialog("请先登录后再评论");
			return;
		}
		// LinkedHashMap keeps the parameters in insertion order. The post goes through postFile
		// with an empty file map, and its result comes back under the POST request code.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("format", "xml");
		params.put("AppKey", app.getAppConfig().getRestfuAppKey());
		params.put("vid", app.getVID());
		params.put("Access_Token", app.getMember().getSecret_token());
		params.put("mobile", app.getMember().getMobile());
		params.put("productID", product_id_str);
		params.put("method", product_type == GoodType.GOOD_TYPE_NORMAL
				? "product.Comment.add" : "mk.product.Comment.add");
		params.put("Content", comment_content_etView.getText().toString());
		netTool.postFile(REQUEST_FOR_CMD_POST_GOOD_COMMENT, app.getAppConfig()
				.getPostServer(), params, new LinkedHashMap<String, File>());
	}

	/**
	 * Its OK listener does nothing, so the dialog only informs the user.
	 */
	public void createLoginCommentDialog(String strMsg){
		showConfirm("提示", strMsg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ly_left_button:
			finish();
			break;
		case R.id.ly_right_button:
			my_comments_tips_bvView.hide();
			showToast("myself");
			break;
		case R.id.btn_new_comment:
			
			// Hides the button and opens the input; onKeyDown and a successful post reverse this.
			v.setVisibility(View.GONE);		
			content_input_View.setVisibility(View.VISIBLE);
			
			break;
		case R.id.iv_send_btn:
			postComment();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initData() {
		initDialog();
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		iniNetRequestEvent();
		
		// An existing list is kept, so its entries survive a second call.
		if(commentList == null){
			commentList = new ArrayList<CommentAct>();
    	}
		
		adapter = new ListViewAdapter();
		// The footer is added before setAdapter, which older ListView versions require for
		// footers.
		comment_lv.addFooterView(view_listview_footer); // 设置列表底部视图
		comment_lv.setAdapter(adapter);
		
		//上拉获取列表
		comment_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Loading is only considered when scrolling settles or flings, not during a touch
				// drag.
				if (!((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) ||
						(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)))
					return;
				
				// getCount includes the footer, so this passes only when the footer row itself is
				// visible.
				if (comment_lv.getLastVisiblePosition() != comment_lv.getCount() - 1)
					return;
				
				// For example, with 25 comments the three pages of 10, 10 and 5 bring the size to
				// 25, after which only the finished message shows.
				if(commentList.size() >= commentCount)
				{
					((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("数据全部加载完毕");
					(view_listview_footer).setVisibility(View.VISIBLE);
					return;
				}
				
				if(!isLoading) 
				{
					getGoodComments(currentPageIndex+1);
					
					((TextView) view_listview_footer.findViewById(R.id.textview_fotter_text)).setText("数据正在加载……");
					(view_listview_footer).setVisibility(View.VISIBLE);
				}
				// isLoading is set even when a request is already running. Only the response, or
				// its timeout or error, clears it, which blocks duplicate page requests.
				isLoading = true;
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				comment_lv.setFirstItemIndex(firstVisibleItem);
			}
		});
		
		
		//下拉重新获取列表
		comment_lv.setonRefreshListener(new MyListView.OnRefreshListener() {
			
			// isReload ends the refresh indicator on success, and isReflash makes the request skip
			// the cached page.
			public void onRefresh() {
				isReload = true;
				isReflash = true;
				getGoodComments(0);
			}
		});
		
		//列表条目点击事件
        comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
        getGoodComments(0);

	}
	
	// 返回键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the input is open, back closes it and restores the new-comment button; otherwise
		// it finishes the activity. Either way the key is consumed.
		boolean result;
		View new_view = findViewById(R.id.btn_new_comment);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			if( new_view.getVisibility() != View.VISIBLE ){
				new_view.setVisibility(View.VISIBLE);		
				content_input_View.setVisibility(View.GONE);
				result = true;
			}
			else
			{
				finish();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Reads commentList directly, so notifyDataSetChanged after each merge is what refreshes the
	 * rows.
	 */
	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter(){
		}
		
		public int getCount() {
			return commentList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// Recycled rows reuse the ViewHolder stored in the tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.ly_comment_list_item, null);
				
				holder.avatar_ivView = (ImageView)convertView.findViewById(R.id.img_avatar);
	            holder.content_tvView = (TextView)convertView.findViewById(R.id.tv_content);
	            holder.time_tvView = (TextView)convertView.findViewById(R.id.tv_time);
	            holder.author_from_tvView = (TextView)convertView.findViewById(R.id.tv_author_from);
	            holder.author_to_tvView = (TextView)convertView.findViewById(R.id.tv_author_to);
				
	            convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CommentAct comment = commentList.get(position);			
			// For a null entry the recycled row keeps whatever text it showed before.
			if(comment != null)
			{
				holder.content_tvView.setText(comment.getContent());
				holder.time_tvView.setText(comment.getCreateTime());
				holder.author_from_tvView.setText(comment.getCommentator());
				
			}
			return convertView;
		}
	}
	
	protected static class ViewHolder {
		ImageView avatar_ivView;
        TextView content_tvView;
		TextView time_tvView;
		TextView author_from_tvView;
		TextView author_to_tvView;
    }
}
