/*
 * Shows up to twenty rows from the local tblBrowseHistory table in a ListView, and opens a product
 * detail page in a web view when a row is tapped. init runs on every onResume and reads the cursor
 * from its last row backward into historyList. The adapter, both item listeners, the delete dialog
 * and clearData all share historyList, and each changes the list before notifying the adapter. An
 * empty list shows the no-data image and hides the clear button. initViews runs in onCreate before
 * the first onResume, so those views exist when init uses them.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.data.DataHelper;
import com.weldevel.heiwado.vo.History;

import java.util.ArrayList;

/**
 * 浏览历史
 */
public class BrowsingHistory extends BaseActivity {
	/**
	 * Read by the adapter and both listeners, and replaced with a fresh list on every init.
	 */
	private ArrayList<History> historyList = null;
	private ListView listView;
	private ListViewAdapter listAdapter;
	private DataHelper dbHelp = null;
	private AsyncImageLoader imageLoader;
	private LinearLayout clearBtn;
	private ImageView nodataIv;
	/**
	 * The number of rows copied from the cursor: the row count, capped at 20.
	 */
	private int cursoSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_browsinghistory);
		initViews();
	}

	@Override
	protected void initViews() {
		nodataIv = (ImageView) findViewById(R.id.browsinhistory_nodata_iv);
		TextView reBack = (TextView) findViewById(R.id.top_left_btn);
		reBack.setOnClickListener(this);

		// 清空历史
		clearBtn = (LinearLayout) findViewById(R.id.ly_right);
		clearBtn.setOnClickListener(this);
		
		findViewById(R.id.ly_left).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on resume means rows written while another screen was on top appear when the
		// user returns.
		init();
	}

	private void init() {
		// A new loader and a new list are made on each resume, so nothing from the previous load
		// carries over.
		imageLoader = new AsyncImageLoader(mContext);
		historyList = new ArrayList<History>();
		if (dbHelp == null) {
			dbHelp = app.getDb();
		}

		String sql = "select * from tblBrowseHistory";
		Cursor cursor = dbHelp.queryData(sql, null);
		if (cursor.getCount() > 0) {
			nodataIv.setVisibility(View.GONE);
			clearBtn.setVisibility(View.VISIBLE);
			// Example: 35 stored rows give cursoSize 20, and 7 stored rows give 7.
			if (cursor.getCount() >= 20) {
				cursoSize = 20;
			} else {
				cursoSize = cursor.getCount();
			}
			// Starting at the last row and stepping back fills historyList in reverse row order.
			// With 35 rows, rows 35 down to 16 are read, and the first 15 rows are never shown.
			cursor.moveToLast();
			for (int i = 0; i < cursoSize; i++) {
				History history = new History();
				history.setCategory(cursor.getString(cursor
						.getColumnIndex("category")));
				history.setPro_id(cursor.getString(cursor
						.getColumnIndex("pro_id")));
				history.setType(cursor.getString(cursor.getColumnIndex("type")));
				history.setBrand(cursor.getString(cursor
						.getColumnIndex("brand")));
				history.setName(cursor.getString(cursor.getColumnIndex("name")));
				history.setBrowse_time(cursor.getString(cursor
						.getColumnIndex("browse_time")));
				history.setImg_url(cursor.getString(cursor
						.getColumnIndex("img_url")));
				historyList.add(history);
				cursor.moveToPrevious();
			}

			cursor.close();
			listView = (ListView) findViewById(R.id.browsinhistory_listview);
			listAdapter = new ListViewAdapter();
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Category "0" builds a URL from the product detail path and category "1" from
					// the Mk detail path, each as server IP + path + "?id=" + pro_id. Any other
					// category does nothing on click.
					String category = historyList.get(position).getCategory();
					if ("0".equals(category)) {
						String url = app.getAppConfig().getRestfulServerIP()
								+ app.getAppConfig().getProductDetail() + "?id="
								+ historyList.get(position).getPro_id();
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(BrowsingHistory.this,
								BaseWebViewActivity.class);
						startActivity(intent);
					} else if ("1".equals(category)) {
						String url = app.getAppConfig().getRestfulServerIP()
								+ app.getAppConfig().getMkProductDetail()
								+ "?id=" + historyList.get(position).getPro_id();
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.setClass(BrowsingHistory.this,
								BaseWebViewActivity.class);
						startActivity(intent);
					}
				}
			});

			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						final int position, long rowId) {
					AlertDialog.Builder builder = new AlertDialog.Builder(BrowsingHistory.this);
					builder.setTitle("提示");
					builder.setMessage("是否删除该条浏览历史？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// position is taken at long-press time and is read again
									// when the dialog is confirmed.
									String id = historyList.get(position)
											.getPro_id();
									// The database row is removed by pro_id before the in-memory
									// entry. The adapter is then told to redraw.
									app.getDb().deleteData(
											"tblBrowseHistory",
											"pro_id=?",
											new String[] { id });

									historyList.remove(position);
									listAdapter.notifyDataSetChanged();
									// Deleting the last remaining entry switches to the empty
									// state without reloading from the database.
									if (historyList.size() == 0) {
										nodataIv.setVisibility(View.VISIBLE);
										clearBtn.setVisibility(View.INVISIBLE);
									}
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();
					// Consumed, so the release does not also open the row.
					return true;
				}
			});
		} else {
			// With no rows the adapter and listeners are never set up, and only the empty-state
			// views change.
			cursor.close();
			nodataIv.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.INVISIBLE);
		}
	}

	public void Return(View v) {
		finish();
	}

	/**
	 * Deletes every tblBrowseHistory row. The list and views are reset only when the returned
	 * count is positive, so clearing an already-empty table shows no toast.
	 */
	public void clearData() {
		if (dbHelp == null) {
			dbHelp = app.getDb();
		}
		int deletedRows = dbHelp.deleteData("tblBrowseHistory", null, null);
		if (deletedRows > 0) {
			// 有数据为删除成功
			showToast("清空成功");
			historyList.clear();
			listAdapter.notifyDataSetChanged();
			nodataIv.setVisibility(View.VISIBLE);
			clearBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Both top_left_btn and ly_left close the screen, and ly_right clears all history.
		switch (v.getId()) {
		case R.id.top_left_btn:
			finish();
			break;
		case R.id.ly_left:
			finish();
			break;
		case R.id.ly_right:
			clearData();
			break;
		default:
			break;
		}
	}

	class ListViewAdapter extends BaseAdapter {

		public ListViewAdapter() {
		}

		@Override
		public int getCount() {
			// Returns 0 while historyList is still null, before init has run.
			return historyList == null ? 0 : historyList.size();
		}

		@Override
		public Object getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself is used as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row view is inflated once and its children are cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ly_browsinghistory_item, null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.brosinghistory_pic);
				holder.brand = (TextView) convertView
						.findViewById(R.id.brosinghistory_brand);
				holder.name = (TextView) convertView
						.findViewById(R.id.brosinghistory_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.brosinghistory_time);
				holder.flag = (ImageView) convertView
						.findViewById(R.id.brosinghistory_flag);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			History history = historyList.get(position);
			if (history != null) {
				if (history.getBrand() != null) {
					// The brand is wrapped in brackets; a row without one is left blank.
					holder.brand.setText("[" + history.getBrand() + "]");
				} else {
					holder.brand.setText("");
				}
				holder.name.setText(history.getName());
				holder.time.setText(history.getBrowse_time());

				// 商品有标签
				if ("1".equals(history.getType())) {
					holder.flag.setVisibility(View.VISIBLE);
					holder.flag.setBackgroundResource(R.drawable.new_icon);
				} else if ("2".equals(history.getType())) {
					holder.flag.setVisibility(View.VISIBLE);
					holder.flag.setBackgroundResource(R.drawable.sale_icon);
				} else {
					holder.flag.setVisibility(View.GONE);
				}

				String imagerUrl = history.getImg_url();
				// With no image URL, no image load is started for this row.
				if (imagerUrl != null) {
					asynLoadImage(imageLoader, listView, holder.icon, imagerUrl,
							R.drawable.default_image);
				}
			}
			return convertView;
		}
	}

	protected static class ViewHolder {
		ImageView icon;// 商品图片
		ImageView flag;// 标签
		TextView name;// 商品名
		TextView brand;// 品牌名
		TextView time;// 浏览时间
	}
}
