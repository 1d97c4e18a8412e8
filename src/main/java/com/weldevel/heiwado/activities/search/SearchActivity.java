/*
 * Search screen where the user picks a category in a spinner, then types a keyword or scans a
 * code, and is sent to SearchResultActivity. Each search is written to the local tblSearchHistory
 * table, and the spinner index goes in its "type" column. The "searchtype" column holds 0 for
 * typed searches and 1 for scanned ones. Each onResume, getSearch rebuilds the in-memory list from
 * the last rows of that table, at most 20, and shows them through SearchAdapter with a footer row.
 * A left swipe on a row adds its Id to selectIdList and reveals a delete button; a right swipe
 * hides it, and the delete button removes matching rows from both the table and the list. The
 * list, s_array_nub, selectIdList and footer are shared by the listeners, the adapter and the
 * history methods.
 */
package com.weldevel.heiwado.activities.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.qrcode.CaptureActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.enums.SearchType;
import com.weldevel.heiwado.widgets.MyEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索的Activity
 * 
 */
public class SearchActivity extends BaseActivity {

	/**
	 * Request code passed to startActivityForResult for CaptureActivity and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_ACTIVITY_RESULT_SCAN_CODE = 100;
	/**
	 * Extras key whose value is a SearchType; initData turns it into a spinner index.
	 */
	public static final String INTENT_PARAM_SEARCH_TYPE = "search_type";

	/**
	 * Ids of history rows whose delete button is shown, kept as the strings from the "Id" column;
	 * getView reads it so that recycled rows show the right state.
	 */
	private final ArrayList<String> selectIdList = new ArrayList<String>();

	/**
	 * Spinner labels; a label's index is the category code kept in s_array_nub and stored in the
	 * "type" column (0 to 3).
	 */
	private static final String[] s_array = { "活动", "商品", "超市", "品牌" };
	private MyEditText search_text_etView;
	/**
	 * Category index used by the next search, written by the spinner listener and by initData.
	 */
	private int s_array_nub = 0;
	private Spinner spinner;
	private ArrayAdapter<String> adapter;
	// 从搜索历史记录数据库中提取的搜索关键字的数目
	private int search_history_count = 0;
	/**
	 * Footer row, attached at most once while it is non-null; EmptyHistory detaches it and sets it
	 * back to null so that getSearch can attach it again.
	 */
	private View footer = null;
	/**
	 * History rows, newest first, each a map with the keys Id, type (a display label), keyStr,
	 * searchtype and keyStr2.
	 */
	private List<Map<String, String>> list = null;
	private ListView listView;
	private SearchAdapter searchAdapter;
	private SearchType search_type;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private boolean isSlideing = false;
	private ProgressDialog progressDialog;
	private AsyncImageLoader imageLoader;

	/**
	 * Shows a toast for messages with what 1000, which the network timeout and error callbacks
	 * post.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				showToast(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initViews must run first, because initData calls setSelection on the spinner that
		// initViews assigns.
		initViews();
		initData();
	}

	@Override
	public void onResume() {
		// Rebuilds the history every time the screen returns to the front, so rows inserted by
		// actionSearch or by an item tap are shown after coming back from the results.
		getSearch();
		super.onResume();
		UserTrace.Record(this,
				UserTrace.EventType.PageLoad, "App:Search:", app.getVID());

	}

	/**
	 * 初始化搜索的Activity的布局
	 */
	@Override
	protected void initViews() {

			selectIdList.clear();

		search_text_etView = (MyEditText) findViewById(R.id.et_search_text);
		// An Enter key-down starts a typed search (searchtype 0); returning true consumes that key
		// event.
		search_text_etView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN) { // 修改回车键功能
					SearchActivity.this.actionSearch(
							search_text_etView.getText().toString(), 0);
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.ly_qrcode_btn).setOnClickListener(this);
		findViewById(R.id.ly_left_button).setOnClickListener(this);

		spinner = (Spinner) findViewById(R.id.spinner1);
		// Adapter over s_array, so a selected position is the same number as the category code.
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, s_array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());

	}

	/**
	 * Builds the progress dialog; showDialog uses progressDialog without a null check, so this
	 * must run before it (initData calls it).
	 */
	public void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("数据加载中，请稍候...");
		progressDialog.setCancelable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; the scanned text from the "result_code" extra is searched
		// with searchtype 1.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_ACTIVITY_RESULT_SCAN_CODE:
				String scan_code_str = data
						.getStringExtra("result_code");
				this.actionSearch(scan_code_str, 1);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 
	 * 获取网络回调
	 */
	private void iniNetRequestEvent() {
		// Network callbacks; in onSuccess every request code reaches the default branch, which
		// only closes the progress dialog.
		this.onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {

				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				default:
					SearchActivity.this.cancelDialog();
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// 超时
				SearchActivity.this.cancelDialog();
				// Timeouts and errors post a what-1000 message so that myHandler shows the toast;
				// a null errStr becomes an empty string.
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = "网络超时";
				myHandler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				// 错误
				SearchActivity.this.cancelDialog();
				Message msg = new Message();
				msg.what = 1000;
				msg.obj = errStr == null ? "" : errStr;
				myHandler.sendMessage(msg);
			}
		};
		this.netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Does nothing when the dialog is null or not showing; an exception from cancel is caught and
	 * logged.
	 */
	public void cancelDialog() {
		try {
			if (progressDialog != null && this.progressDialog.isShowing()) {

				this.progressDialog.cancel();
			}
		} catch (Exception e) {
			Log.v("info", "dismis error");
			e.printStackTrace();
		}
	}

	public void showDialog() {
		try {
			// The isFinishing check keeps the dialog from being shown on an activity that is
			// closing.
			if (!this.isFinishing() && !progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception e) {
			Log.v("info", "show error");
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 处理各个控件的单击事件
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The back button hides the soft keyboard, using the focused view's window token, before
		// finishing.
		case R.id.ly_left_button: {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		}
		case R.id.ly_qrcode_btn: {
			openScan();
			break;
		}

		}
	}

	private void openScan() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_ACTIVITY_RESULT_SCAN_CODE);

	}


	@Override
	protected void initData() {

		Bundle bundle = getIntent().getExtras();
		// Maps the incoming SearchType to its spinner index; without the extra, s_array_nub stays
		// 0 and the spinner keeps its first item.
		if (bundle != null && bundle.containsKey(INTENT_PARAM_SEARCH_TYPE)) {
			this.search_type = (SearchType) bundle
					.get(INTENT_PARAM_SEARCH_TYPE);
			switch (this.search_type) {
			case SEARCH_TYPE_MOVEMENT:
				this.s_array_nub = 0;
				break;
			case SEARCH_TYPE_GOOD:
				this.s_array_nub = 1;
				break;
			case SEARCH_TYPE_MARKET:
				this.s_array_nub = 2;
				break;
			case SEARCH_TYPE_BRAND:
				this.s_array_nub = 3;
				break;
			
			}
			this.spinner.setSelection(s_array_nub);
		}
		// netTool must exist before iniNetRequestEvent, which registers the callbacks on it.
		this.initDialog();
		this.imageLoader = new AsyncImageLoader(mContext);
		this.netTool = new NetTools();
		this.iniNetRequestEvent();
	}

	// 清空所有搜索记录
	public void EmptyHistory(View v) {

		// A null where clause deletes every history row; only a positive deleted count clears the
		// list, refreshes the adapter and detaches the footer.
		int emptyState = app.getDb().deleteData("tblSearchHistory", null, null);
		if (emptyState > 0) {
			showToast("清空成功");
			list.clear();
			searchAdapter.notifyDataSetChanged();
			listView.removeFooterView(footer);
			footer = null;
		}

	}

	/**
	 * Rejects an empty keyword, then removes older history rows that have the same category and
	 * keyword, inserts the keyword as the newest row, opens the results screen, logs the click,
	 * and shows the footer again if it was hidden.
	 */
	public void actionSearch(String text, int searchtype) {

		if ("".equals(text) || text.equals(null)) {
			showToast("关键字不能为空");
		} else {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			String keyStr = text;

			// Only the last rows are checked; with 25 rows, the loop visits rows 25 down to 6,
			// which is 20 rows.
			String sql = "select * from tblSearchHistory";
			Cursor cursor = app.getDb().queryData(sql, null);
			if (cursor.getCount() > 0) {
				// 只检查最新的20条记录
				if (cursor.getCount() >= 20) {
					search_history_count = 20;
				} else {
					search_history_count = cursor.getCount();
				}
				// Starting at the last row and stepping back with moveToPrevious visits the rows
				// from the end of the result set toward the start.
				cursor.moveToLast();
				for (int i = 0; i < search_history_count; i++) {
					// 搜索项不重复添加

					if (this.s_array_nub == cursor.getInt(cursor
							.getColumnIndex("type"))
							&& keyStr.equals(cursor.getString(cursor
									.getColumnIndex("keyStr")))) {

						// The match in the loop checks category and keyword, but this delete also
						// requires the current searchtype.
						app.getDb().deleteData(
								"tblSearchHistory",
								"keyStr = ? and type = ? and searchtype = ?",
								new String[] {
										keyStr,
										String.valueOf(this.s_array_nub),
										String.valueOf(searchtype) });
					}
					cursor.moveToPrevious();
				}
			}
			cursor.close();
			// 将该关键字作为最新记录添加到搜索记录中

			ContentValues cv = new ContentValues();
			cv.put("searchtype", searchtype);
			cv.put("type", this.s_array_nub);
			cv.put("keyStr", text);
			app.getDb().insertData("tblSearchHistory", null, cv);

			this.StartSearchActivity(this.s_array_nub, text, searchtype);

			UserTrace.Record(this,
					UserTrace.EventType.ButtonClick, "App:Search:" + keyStr,
					app.getVID());

			// removeListItem hides the footer when the list becomes empty, so a new search makes
			// it visible again.
			if (null != footer && footer.getVisibility() == View.GONE) {
				footer.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Passes the category index, the keyword and searchtype as extras under these three keys.
	 */
	private void StartSearchActivity(int s_array_nub, String keyWords,
			int searchtype) {

		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("s_array_nub", s_array_nub);
		intent.putExtra("keyWords", keyWords);
		intent.putExtra("searchtype", searchtype);
		startActivity(intent);

	}

	private void getSearch() {

		// 清除临时记录的点击的搜索关键字
		selectIdList.clear();

		// A fresh list on each call, and the adapter below is recreated with it.
		list = new ArrayList<Map<String, String>>();
		String sql = "select * from tblSearchHistory";
		Cursor cursor = app.getDb().queryData(sql, null);
		// 最多提取最新的20条搜索记录
		if (cursor.getCount() >= 20) {
			search_history_count = 20;
		} else {
			search_history_count = cursor.getCount();
		}
		cursor.moveToLast();
		for (int i = 0; i < search_history_count; i++) {
			Map<String, String> map = new HashMap<String, String>();
			String typeString = null;
			// Turns the category code into a display label; a code outside 0 to 3 leaves the label
			// null. onItemClick and removeListItem compare these exact strings to get the code
			// back, so the label text must stay identical in all three places.
			int typeInt = cursor.getInt(cursor.getColumnIndex("type"));
			if (typeInt == 0) {

				typeString = "活动　:　";

			} else if (typeInt == 1) {
				typeString = "商品　:　";
			} else if (typeInt == 2) {
				typeString = "超市　:　";
			} else if (typeInt == 3) {
				typeString = "品牌　:　";

			}

			// Id and searchtype are stored as strings; the Id string is the key used in
			// selectIdList.
			map.put("Id",
					"" + cursor.getInt(cursor.getColumnIndex("Id")));
			map.put("type", typeString);
			map.put("keyStr",
					cursor.getString(cursor.getColumnIndex("keyStr")));
			map.put("searchtype",
					"" + cursor.getInt(cursor.getColumnIndex("searchtype")));
			map.put("keyStr2",
					cursor.getString(cursor.getColumnIndex("keyStr2")));
			list.add(map);
			cursor.moveToPrevious();

		}

		cursor.close();

		listView = (ListView) findViewById(R.id.search_listview);

		searchAdapter = new SearchAdapter();
		// The footer is attached only when there is history and it is not already attached, and
		// before setAdapter, which older ListView versions require for footers.
		if (search_history_count > 0 && footer == null) {
			footer = getLayoutInflater().inflate(
					R.layout.ly_search_list_footer, null);
			listView.addFooterView(footer, null, false);
		}
		listView.setAdapter(searchAdapter);

		// A tap moves the row to the top: rows with that keyword and category are deleted whatever
		// their searchtype, one row is reinserted with the tapped searchtype (without keyStr2),
		// and the results screen opens.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// A label that matches none of the four strings falls back to category 0.
				int typeInt = 0;
				String typeString = list.get(position).get("type");
				if ("活动　:　".equals(typeString)) {
					typeInt = 0;
				} else if ("商品　:　".equals(typeString)) {
					typeInt = 1;
				} else if ("超市　:　".equals(typeString)) {
					typeInt = 2;
				} else if ("品牌　:　".equals(typeString)) {
					typeInt = 3;
				} 
				app.getDb()
						.deleteData(
								"tblSearchHistory",
								"keyStr = ? and type = ?",
								new String[] { list.get(position).get("keyStr"),
										String.valueOf(typeInt) });
				ContentValues cv = new ContentValues();
				cv.put("type", typeInt);
				cv.put("keyStr", list.get(position).get("keyStr"));
				cv.put("searchtype", Integer.parseInt(list.get(position).get(
						"searchtype")));
				app.getDb().insertData("tblSearchHistory", null, cv);
				StartSearchActivity(
						typeInt,
						list.get(position).get("keyStr"),
						Integer.parseInt(list.get(position)
								.get("searchtype")));

			}
		});

		// Detects horizontal swipes on a single row by comparing the touch-down and touch-up
		// points.
		listView.setOnTouchListener(new View.OnTouchListener() {

			float x;
			float y;
			float upx;
			float upy;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// On touch-down, hides the keyboard and records the start point used when the
				// finger lifts.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					x = event.getX();
					y = event.getY();

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {

					upx = event.getX();
					upy = event.getY();

					// pointToPosition returns INVALID_POSITION (-1) when the point is not over a
					// row, and list.size() when it is over the footer.
					int position1 = ((ListView) view).pointToPosition((int) x,
							(int) y);
					int position2 = ((ListView) view).pointToPosition((int) upx,
							(int) upy);

					System.out.println("----------" + position1 + "x:" + x
							+ "--y:" + y + "--upx:" + upx + "--upy:" + upy);

					// The footer row (clear all) has no entry in list.
					if (position1 < list.size()) {

						// 左滑显示删除按钮
						if (position1 >= 0 && position1 == position2
								&& (x - upx) > 20) {
							View v = ((ListView) view).getChildAt(position1
									- ((ListView) view).getFirstVisiblePosition());

							selectIdList.add(list.get(position1).get("Id"));
							updateStatus(true, v);
							// Returning true consumes the up event, so the ListView does not also
							// report an item click for the swipe.
							return true;
						// 右滑隐藏删除按钮
						} else if (position1 >= 0 && position1 == position2
								&& (upx - x) > 20) {

							String id = list.get(position1).get("Id");
							if (selectIdList.contains(id)) {
							}
							selectIdList.remove(id);

							View v = ((ListView) view).getChildAt(position1
									- ((ListView) view).getFirstVisiblePosition());
							updateStatus(false, v);
							return true;
						}
					}

				}
				// Any other event returns false, so the ListView still scrolls and handles clicks.
				return false;
			}

		});

	}

	/**
	 * 从历史搜索列表中删除一条搜索项,则从数据库中删除该搜索项
	 * 
	 * @param position
	 */
	protected void removeListItem(int position) {
		// Ignores positions outside the list; the position comes from the one captured in getView.
		if (position < 0 || position >= list.size()) {
			return;
		}

		String id = list.get(position).get("Id");
		if (selectIdList.contains(id)) {
		}
		// Removes this Id from the set of rows showing the delete button.
		selectIdList.remove(id);

		int typeInt = 0;
		String typeString = list.get(position).get("type");
		if ("活动　:　".equals(typeString)) {
			typeInt = 0;
		} else if ("商品　:　".equals(typeString)) {
			typeInt = 1;
		} else if ("超市　:　".equals(typeString)) {
			typeInt = 2;
		} else if ("品牌　:　".equals(typeString)) {
			typeInt = 3;
		} 
		// Deletes every history row with the same keyword and category, not only the row with this
		// Id.
		app.getDb().deleteData(
				"tblSearchHistory",
				"keyStr = ? and type = ?",
				new String[] { list.get(position).get("keyStr"),
						String.valueOf(typeInt) });

		// When the list empties, the footer is hidden but stays attached; actionSearch makes it
		// visible again.
		list.remove(position);
		if (list.size() == 0) {
			footer.setVisibility(View.GONE);
		} else {
			footer.setVisibility(View.VISIBLE);
		}
		searchAdapter.notifyDataSetChanged();

	}

	/**
	 * v must be a row view inflated from ly_search_list_item, which contains the delete button.
	 */
	private void updateStatus(boolean isSelected, View v) {
		if (isSelected) {
			v.findViewById(R.id.search_item_delete).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.search_item_delete).setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the row's child views in the row's tag so a recycled row skips findViewById.
	 */
	protected static class ViewHolder {
		TextView delete;
		TextView name;
		TextView type;
	}

	/**
	 * The selected position becomes the category for the next search and for the row it stores.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			SearchActivity.this.s_array_nub = position;
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the list position.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;
			// Inflates and caches the holder only for new rows; a recycled convertView reuses its
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = getLayoutInflater().inflate(
						R.layout.ly_search_list_item, null);
				holder.delete = (TextView) convertView
						.findViewById(R.id.search_item_delete);
				holder.type = (TextView) convertView
						.findViewById(R.id.search_item_type);
				holder.name = (TextView) convertView
						.findViewById(R.id.search_item_keystr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, String> data = list.get(position);
			String type = data.get("type");
			String searchType = data.get("searchtype");
			String name = data.get("keyStr2");
			// Scanned searches (searchtype "1") get a prefix and show keyStr2, falling back to
			// keyStr when keyStr2 is empty; typed searches always show keyStr.
			if (searchType.equals("1")) { // 搜索类型为二维码		
				type = "[扫描]" + type;
				if (name == null || name.equals("")) {
					name = data.get("keyStr");
				}
			} else {
				name = data.get("keyStr");
			}
			
			holder.type.setText(type);
			holder.name.setText(name);
			String id = data.get("Id");
			// Sets the delete button's visibility on every bind, because a recycled view may still
			// carry another row's state.
			if (selectIdList.contains(id)) {
				updateStatus(true, convertView);
			} else {
				updateStatus(false, convertView);
			}

			// A new listener is set on each bind so that it captures this row's current position.
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeListItem(position);
				}
			});
			return convertView;
		}
 
	}

}
