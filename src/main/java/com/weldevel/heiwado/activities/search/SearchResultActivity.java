/*
 * Runs one search, keyword and type taken from the extras, and lists the first page of results.
 * initData builds a single GET request; showResults parses the reply with the parser that matches
 * s_array_nub and turns every kind of result into Product rows in the shared results list.
 * ResultAdapter draws that list, and a tapped row goes to openResult, which picks the destination
 * from s_array_nub. results is cleared on each reply, so the list and the click handler always see
 * the same rows.
 */
package com.weldevel.heiwado.activities.search;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.GoodType;
import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.ActivitiesModel;
import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.ProductsList;
import com.weldevel.heiwado.vo.TM;
import com.weldevel.heiwado.vo.TMs;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of a search started by SearchActivity. Extras: "s_array_nub" (0 活动, 1 商品, 2 超市,
 * 3 品牌), "keyWords", and "searchtype" (0 typed, 1 scanned). Activities and brands are held in
 * Product rows too (Id, Name, Pic_Main).
 */
public class SearchResultActivity extends BaseActivity {

	private static final int REQUEST_FOR_CMD_SEARCH = 1;

	/** The list method of each s_array_nub, asked with &keyword=. */
	private static final String[] SEARCH_METHODS = { "activities.get",
			"products.search.get", "mk.products.search.get", "TMs.get" };
	private static final String[] s_array = { "活动", "商品", "超市", "品牌" };

	private int s_array_nub;
	private String keyWords;
	private int searchtype;

	private List<Product> results = new ArrayList<Product>();
	private ResultAdapter adapter;
	private View no_result_View;
	private NetTools netTool;
	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		// Defaults to 0 (activities) when the extra is missing.
		s_array_nub = getIntent().getIntExtra("s_array_nub", 0);
		keyWords = getIntent().getStringExtra("keyWords");
		searchtype = getIntent().getIntExtra("searchtype", 0);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.ly_left_button).setOnClickListener(this);
		((TextView) findViewById(R.id.searchrs_title)).setText(s_array[s_array_nub]
				+ "　:　" + keyWords);
		no_result_View = findViewById(R.id.searchrs_bg);
		ListView listView = (ListView) findViewById(R.id.searchrs_list);
		adapter = new ResultAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openResult(results.get(position));
			}
		});
	}

	@Override
	protected void initData() {
		imageLoader = new AsyncImageLoader(mContext);
		netTool = new NetTools();
		netTool.setOnRequestResult(new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				showResults(respondStr);
			}

			@Override
			public void onTimeOut(int requestcode) {
				showToast("网络超时");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				showToast(errStr);
			}
		});
		// Example for s_array_nub 2: method=mk.products.search.get, with the keyword
		// percent-encoded by Uri.encode. Only page 0 with 20 rows is requested.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml&method="
				+ SEARCH_METHODS[s_array_nub] + "&keyword=" + Uri.encode(keyWords)
				+ "&vid=" + app.getVID() + "&StoreID=" + Preferences.getCurrentStore()
				+ "&PageIndex=0&PageSize=20";
		// The mobile number is added only when a member is signed in.
		if (app.getMember() != null) {
			url += "&mobile=" + app.getMember().getMobile();
		}
		netTool.getFromUrl(REQUEST_FOR_CMD_SEARCH, url, 600, this);
	}

	private void showResults(String respondStr) {
		HWDSAXParser parser = new HWDSAXParser();
		results.clear();
		// Activities (0) and brands (3) are copied into Product rows, setting only Id, Name and
		// Pic_Main; their prices stay null, so the row shows them blank.
		if (s_array_nub == 0) {
			ActivitiesModel model = parser.parseActivitiesResult(respondStr);
			if (model != null && model.getList() != null) {
				for (Activities a : model.getList()) {
					Product p = new Product();
					p.Id = a.getId();
					p.Name = a.getTitle();
					p.Pic_Main = a.getPicUrl();
					results.add(p);
				}
			}
		} else if (s_array_nub == 3) {
			TMs tms = parser.parseTMsPageResult(respondStr);
			if (tms != null && tms.getTmList() != null) {
				for (TM tm : tms.getTmList()) {
					Product p = new Product();
					p.Id = tm.getId();
					p.Name = tm.getName();
					p.Pic_Main = tm.getPic_logo();
					results.add(p);
				}
			}
		} else {
			// Types 1 and 2 both reply with a product list, so their rows are used as they are.
			ProductsList products = parser.getProducts(respondStr);
			if (products != null && products.getProductList() != null) {
				results.addAll(products.getProductList());
			}
		}
		// The history shows a scanned code by the name it found (SearchActivity reads keyStr2).
		if (searchtype == 1 && results.size() > 0) {
			// Uses the first result's name. The update matches rows by keyword, type and
			// searchtype 1, so only the scanned entry of this search type is renamed.
			ContentValues cv = new ContentValues();
			cv.put("keyStr2", results.get(0).Name);
			app.getDb().updateData("tblSearchHistory", cv,
					"keyStr = ? and type = ? and searchtype = 1", new String[] {
							keyWords, String.valueOf(s_array_nub) });
		}
		// The empty-state background shows only when the reply gave no rows, including a reply the
		// parser could not read.
		no_result_View.setVisibility(results.size() == 0 ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private void openResult(Product item) {
		Intent intent = new Intent();
		// Brands open the native detail screen by Id; every other type opens a web page at server
		// + page + "?id=" + Id.
		if (s_array_nub == 3) {
			intent.setClass(this, BrandDetailActivity.class);
			intent.putExtra(BrandDetailActivity.BRAND_ID, item.Id);
		} else {
			String page;
			if (s_array_nub == 0) {
				page = app.getAppConfig().getMovementDetail();
			} else if (s_array_nub == 1) {
				// Only products (1) and market products (2) are recorded in the browse history,
				// each with its own GoodType.
				insertBrowseHistory(item, GoodType.GOOD_TYPE_NORMAL);
				page = app.getAppConfig().getProductDetail();
			} else {
				insertBrowseHistory(item, GoodType.GOOD_TYPE_MARKET);
				page = app.getAppConfig().getMkProductDetail();
			}
			intent.setClass(this, BaseWebViewActivity.class);
			intent.putExtra("url", app.getAppConfig().getRestfulServerIP() + page
					+ "?id=" + item.Id);
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ly_left_button) {
			finish();
		}
	}

	private class ResultAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The strike-through on the original price is set once, when the row is inflated;
				// recycled rows keep it.
				convertView = getLayoutInflater().inflate(
						R.layout.ly_search_result_list_item, null);
				((TextView) convertView.findViewById(R.id.searchrs_price_org_tv))
						.getPaint().setStrikeThruText(true);
			}
			Product item = results.get(position);
			((TextView) convertView.findViewById(R.id.searchrs_name)).setText(item.Name);
			((TextView) convertView.findViewById(R.id.searchrs_price_org_tv))
					.setText(item.Price_Org == null ? "" : "￥" + item.Price_Org);
			((TextView) convertView.findViewById(R.id.searchrs_price_discount_tv))
					.setText(item.Price_Discount == null ? "" : "￥" + item.Price_Discount);
			// The picture loads asynchronously with default_image shown until it arrives.
			asynLoadImage(imageLoader, convertView,
					(ImageView) convertView.findViewById(R.id.searchrs_pic), item.Pic_Main,
					R.drawable.default_image);
			return convertView;
		}
	}
}
