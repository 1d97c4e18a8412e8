/*
 * Lets the user pick one store from a radio group and any number of product categories from check
 * boxes, both read from the local database. The choice is then returned to the caller, posted as a
 * member update, or posted as a visitor preference, depending on the PreferenceType extra.
 * initData fills the views and preselects from extras or saved Preferences. On the device path
 * with no saved longitude, a Handler polls every 2 seconds until one exists, then preselects the
 * nearest store. Request results arrive at one OnRequestResult listener, which reads the selection
 * fields set by submitPref, saves them to Preferences and calls close().
 */
package com.weldevel.heiwado.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.LocationTool;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;
import com.weldevel.heiwado.vo.ProductCategory;
import com.weldevel.heiwado.vo.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class PreferenceSettingActivity extends BaseActivity {
	public static final String INTENT_PARAM_TITLE = "param_title";
	public static final String INTENT_PARAM_TYPE = "param_type";
	public static final String INTENT_PARAM_STORE = "param_store";
	public static final String INTENT_PARAM_STORE_NAME = "param_store_name";
	public static final String INTENT_PARAM_CATEGORIES = "param_categories";
	
	/**
	 * Also the netTool request code for the member update; onSuccess branches on this and the two
	 * codes below.
	 */
	public static final int REQUEST_MEMBER_PREF_SETTING = 0x09;
	private static final int REQUEST_UPDATE_PREF_CODE = 0x0A;
	private static final int REQUEST_LOCATION_SEND_CODE = 0x0B;
	private RadioGroup stores_rg;
	private PreferenceType type;
	/**
	 * The three selection fields are written by submitPref (store fields also by close) and read
	 * later in onSuccess, so they must keep the submitted values until the reply arrives.
	 */
	private String store_selected_str = "";
	private String store_selected_name_str = "";
	private String categories_selected_str = "";
	private ProgressDialog progressDialog;
	private NetTools netTool;
	private LinearLayout categories_ly;
	private NetTools.OnRequestResult onRequestResult;
	private LocationTool locationTool;
	/**
	 * True while the Handler is polling for a saved location; the back key clears it to stop the
	 * polling.
	 */
	private boolean isLoadingLocation = false;
	/**
	 * Set once the checked store came from the nearest-store lookup; close() then saves the
	 * checked store as the current store.
	 */
	private boolean isGeoLocation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference_setting);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_left:
			close();
			break;
		case R.id.btn_right:
			submitPref();
			break;
		default:
			break;
		}
	}

	private void submitPref(){
		LinearLayout cLine;
		CheckBox cbox;
		// With nothing checked the id is -1, no view matches, and the method stops with a toast.
		RadioButton box = (RadioButton) stores_rg.findViewById(stores_rg.getCheckedRadioButtonId());
		if (box == null) {
			showToast("请选择门店");
			return;
		}
		// The tag holds the store Code that setStoreLocation put on the button.
		store_selected_str = box.getTag().toString();
		store_selected_name_str =(box.getText().toString());
		
		// Reset first so a second tap does not append to the previous list.
		categories_selected_str = "";
		int childcount = categories_ly.getChildCount();
		// Each child of categories_ly is a row inflated in initData whose children are check
		// boxes. Only visible boxes hold a category. Example: boxes tagged 3 and 7 checked gives
		// "3,7," and the trim below makes "3,7".
		for (int i=0;i<childcount;i++){
			cLine = (LinearLayout) categories_ly.getChildAt(i);
			int linechild = cLine.getChildCount();
			for (int j=0;j<linechild;j++){
				cbox = (CheckBox) cLine.getChildAt(j);
				if (cbox.getVisibility() == View.VISIBLE)
					if (cbox.isChecked()){
						categories_selected_str += cbox.getTag().toString() ;
						categories_selected_str +=",";
					}
			}
		}
		if (categories_selected_str.length()>0)
			categories_selected_str = categories_selected_str.substring(0, categories_selected_str.length()-1);
		// The member path sends no request; it hands the selection back to the caller as result
		// extras and finishes.
		if (type == PreferenceType.PREFERENCE_TYPE_MEMBER){
			//会员登录
			Intent data = new Intent();
			data.putExtra(INTENT_PARAM_STORE_NAME, store_selected_name_str);
			data.putExtra(INTENT_PARAM_STORE, store_selected_str);
			data.putExtra(INTENT_PARAM_CATEGORIES, categories_selected_str);
			PreferenceSettingActivity.this.setResult(RESULT_OK, data);        
			PreferenceSettingActivity.this.finish();        
		}else if (type == PreferenceType.PREFERENCE_TYPE_MEMBER_MODI){
			//修改会员信息
			String addressStr = app.getAppConfig().getInterFaceAddress() +
							  	"&format=xml" +
							  	"&method=member.info.update" +
							  	"&mobile="+app.getMember().getMobile() +
							  	"&categoryids=" + categories_selected_str +
							  	"&FavoriteStoreId=" + store_selected_str +
							  	"&vid=" + app.getVID() + 
							  	"&Access_Token=" + app.getMember().getSecret_token();
			
			// The logged URL is cut just before the Access_Token parameter.
			Log.v("info", "update info url"+addressStr.substring(0, addressStr.indexOf("&Access_Token=")));
			// The list stays empty because every value travels in the query string.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTool.postToUrl(REQUEST_MEMBER_PREF_SETTING, addressStr, params);
		}
		else {
			//游客登录
			/**
			 *  - 接口地址：hwd?charset=UTF-8&format=xml&method=app.member.prefer.Add
				- 接口参数：
				1，	Device 终端设备
				2， OS 系统
				3， categoryids 分类ID
				4， FavoriteStoreId 首选门店ID
				5， vid 
			 */
			String addressStr = app.getAppConfig().getInterFaceAddress() +
				  	"&format=xml" +
				  	"&method=app.member.prefer.Add" +
				  	"&Device=android" +
				  	"&OS=android"+
				  	"&categoryids=" + categories_selected_str +
				  	"&FavoriteStoreId=" + store_selected_str +
				  	"&vid=" + app.getVID();
			// Whichever listener callback runs closes this dialog through cancelDialog.
			showDialog();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			netTool.postToUrl(REQUEST_UPDATE_PREF_CODE, addressStr, params);
			
		}
	}
	/**
	 * On the device path this opens MainActivity before finishing. When the nearest store was
	 * chosen by location and a store is checked, the checked store is saved as the current store
	 * first.
	 */
	private void close(){
		if (type == PreferenceType.PREFERENCE_TYPE_DEVICE){
			// -1 means no store is checked, so nothing is saved.
			if (isGeoLocation && stores_rg.getCheckedRadioButtonId() != -1){
				RadioButton box = (RadioButton) stores_rg.findViewById(stores_rg.getCheckedRadioButtonId());
				store_selected_str = box.getTag().toString();
				store_selected_name_str = (box.getText().toString());
				Preferences.setCurrentStore(store_selected_str);
				Preferences.setCurrentStoreName(store_selected_name_str);
			}
			Intent i = new Intent(this,MainActivity.class);  
			startActivity(i);
		}
		finish();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		stores_rg = (RadioGroup) findViewById(R.id.rg_stores);
		categories_ly = (LinearLayout) findViewById(R.id.ly_categories);
		
		// Built here so progressDialog exists before initData may call showDialog.
		initDialog();
	}
	/**
	 * Filled once in initData by column name and used only by getLastLocationId; getStores reads
	 * the same table again by column position.
	 */
	List<Store> stores = new ArrayList<Store>();
	@Override
	protected void initData() {
		netTool = new NetTools();
		// The listener is registered before any postToUrl can run.
		iniNetRequestEvent();
		
		Cursor cursor = app.getDb().queryData("select * from tblStores", null);
        if (cursor != null) {
			while (cursor.moveToNext()){
				Store store = new Store();
				store.setId(cursor.getString(cursor.getColumnIndex("Code")));
				store.setName(cursor.getString(cursor.getColumnIndex("Name")));
				store.setLatitude(cursor.getString(cursor.getColumnIndex("Latitude")));
				store.setLongitude(cursor.getString(cursor.getColumnIndex("Longitude")));
				stores.add(store);
			}
        }
		
		
		String store_str;
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey(INTENT_PARAM_TITLE)){
			String title = getIntent().getStringExtra(INTENT_PARAM_TITLE);
			if (title != null && title.length()>0){
				((TextView)findViewById(R.id.tv_title)).setText(title);
			}
		}
		// A store passed in the intent wins over the saved preferred store.
		if (bundle.containsKey(INTENT_PARAM_STORE)){
			store_str = bundle.getString(INTENT_PARAM_STORE);
		}else{
			store_str = Preferences.getPrefStore();
		}
		// Runs before the type is known; on the device path the nearest-store lookup may later
		// check a different button.
		setStoreLocation(store_str);
		if(bundle.containsKey(INTENT_PARAM_TYPE)){
			type = (PreferenceType) bundle.get(INTENT_PARAM_TYPE);
		}else{
			type = PreferenceType.PREFERENCE_TYPE_DEVICE;
		}
		if (type != PreferenceType.PREFERENCE_TYPE_DEVICE){
			findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
			findViewById(R.id.img_title).setVisibility(View.INVISIBLE);
			((TextView)findViewById(R.id.btn_left)).setText("返回");
		}else{
			// With no saved longitude, the dialog shows and message 1 is queued after 2000 ms to
			// poll; otherwise the nearest store is picked at once.
			if (Preferences.getLocationLong() == null || Preferences.getLocationLong().equals("")){
				showDialog();
				System.out.println("--------kkkk-------");
				isLoadingLocation = true;
				handler.sendEmptyMessageDelayed(1, 2000);
			}else{
				getLastLocationId();
			}
		}
		
		
		String categories_str;
		if(bundle.containsKey(INTENT_PARAM_CATEGORIES)){
			categories_str= bundle.getString(INTENT_PARAM_CATEGORIES);
		}else{
			categories_str= Preferences.getPrefCategories();
		}
		String[] categories = categories_str.split(",");
		List<ProductCategory> cate = getCategories();
		// Rows are rounded up. Example: 10 categories gives 10/4 = 2, plus 1 for the remainder, so
		// 3 rows, and the last row fills 2 of its 4 boxes.
		int cateNums = 4;
		int rows = cate.size()/cateNums;
		if (cate.size()% cateNums>0)
			rows ++;
		CheckBox cBox;
		for (int row = 0; row < rows; row++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.ly_pref_category_item, null);
			for (int i = 0; i < cateNums; i++) {
				// Stops filling the row once the index passes the last category, leaving the
				// remaining boxes untouched.
				if (row*cateNums+i > cate.size()-1)
					break;
				// Children that are not check boxes are skipped and their category index is not
				// used.
				if(CheckBox.class.isInstance(view.getChildAt(i))){
					cBox = (CheckBox) view.getChildAt(i);
					ProductCategory ca = cate.get(row*cateNums+i);
					cBox.setText(ca.getName());
					cBox.setTag(ca.getId());
					for(String str:categories)
						if (str.equalsIgnoreCase(ca.getId())){
							cBox.setChecked(true);
							break;
						}
					cBox.setVisibility(View.VISIBLE);
				}
			}
			categories_ly.addView(view);
		}
		Preferences.setPrefRunVal(true);
		
	}
	private void getLastLocationId(){
		// Uses the squared planar distance in degrees, not a true geographic distance. Example:
		// user at (35.0, 135.0) and store at (35.1, 135.2) gives 0.01 + 0.04 = 0.05.
		float geoLat = Float.parseFloat(Preferences.getLocationLat());
		float geoLong = Float.parseFloat(Preferences.getLocationLong());
		Store sto;
		float stoLat,stoLong;
		Map<Float, String> storeMap = new HashMap<>();
		float[] f = new float[stores.size()];
		for (int i=0;i<stores.size();i++){
			sto = stores.get(i);
			stoLat = Float.parseFloat(sto.getLatitude());
			stoLong = Float.parseFloat(sto.getLongitude());
			float count = (float) (Math.pow(Math.abs(stoLat - geoLat), 2) + Math.pow(Math.abs(stoLong - geoLong), 2));
			// The map is keyed by distance, so when two stores share the same distance the later
			// one replaces the earlier.
			storeMap.put(count, sto.getId());
			f[i] = count;
		}
		//排序
		Arrays.sort(f);
		String id = storeMap.get(f[0]);
		// Checking that button makes the RadioGroup uncheck any earlier one.
		setStoreLocation(id);
		isGeoLocation = true;
		// Stops the Handler from requeuing message 1 and lets the back key close the screen again.
		isLoadingLocation = false;
		cancelDialog();
	}

	private void setStoreLocation(String store_id){
		RadioButton rButton;
		Store st;
		List<Store> store = getStores();
		

		for (int i = 0; i < store.size(); i++) {
			// Only the first four stores are shown, one for each radio child filled here.
			if (i>3)
				break;
			if(RadioButton.class.isInstance(stores_rg.getChildAt(i))){
				rButton = (RadioButton) stores_rg.getChildAt(i);
				st = store.get(i);
				rButton.setText(st.getName());
				rButton.setTag(st.getId());
				// Buttons that do not match are not unchecked here; the RadioGroup keeps a single
				// checked button.
				if(store_id.equalsIgnoreCase(st.getId())){
					rButton.setChecked(true);
				}
				rButton.setVisibility(View.VISIBLE);
			}
		}
	}
	private void sendLocationInfo(LocationTool.LocationInfo locationInfo){
		
		// The Address value is the route followed directly by the street number, with no separator
		// between them.
		String addressStr = app.getAppConfig().getInterFaceAddress() +
			  	"&format=xml" +
			  	"&method=Visitor.Geo.update" +
			  	"&vid=" + app.getVID() +
			  	"&longitude=" + locationInfo.getLongitude() +
			  	"&latitude="+ locationInfo.getLatitude()+
			  	"&Country=" + locationInfo.getCountry()+
			  	"&Province=" + locationInfo.getProvince()+
			  	"&City=" + locationInfo.getCity()+
			  	"&District=" + locationInfo.getDistrict()+
			  	"&Address=" + locationInfo.getRoute()+
			  	locationInfo.getStreet_number();
		List<NameValuePair> paramss=new ArrayList<NameValuePair>();          
		// onSuccess ignores this request code, so a successful send changes nothing on screen.
		netTool.postToUrl(REQUEST_LOCATION_SEND_CODE, addressStr, paramss);

	}
	
	
	
	private void initDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("数据加载中，请稍候...");
        // Being cancelable, the dialog can be dismissed by the user before a reply arrives.
        progressDialog.setCancelable(true);
    }
    
    public void cancelDialog() {
        // Failures are logged and swallowed so hiding the dialog cannot crash the activity.
        try {
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.cancel();
        } catch (Exception e) {
        	Log.v("info", "dismis error");
        	e.printStackTrace();
        }
    }
    public void showDialog() {
        try {
            // Skips showing while the activity is finishing or when the dialog is already up.
            if(!isFinishing() && !progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
        	Log.v("info", "show error");
        	e.printStackTrace();
        }
    }
    
    private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				// The dialog is closed for every request code before branching.
				cancelDialog();
				switch (requestcode) {
				// Updates the in-memory member and persists it, then stores the preferred store
				// and categories. The current store is written only when a store id is present.
				case REQUEST_MEMBER_PREF_SETTING://修改设置成功
					app.getMember().setCategoryIds(categories_selected_str);
					app.getMember().setFavoriteStore(store_selected_name_str);
					app.getMember().setFavoriteStoreId(store_selected_str);
					Preferences.setMemberinfo(app.getMember());
					
					Preferences.setPrefStoreName(store_selected_name_str);  /* 管理者のFavorite Store */
					Preferences.setPrefCategories(categories_selected_str); /* 管理者のFavorite CategoryIDs */
					Preferences.setPrefStore(store_selected_str);          /* 管理者のFavorite Store */
					
					if (store_selected_str.length()>0){
						Preferences.setCurrentStoreName(store_selected_name_str); /* 　カート中で表示している店　*/
						Preferences.setCurrentStore(store_selected_str);    /* 　カート中で表示している店　*/
					}
					close();
					break;
				// The visitor path writes the preferred and current store plus the categories
				// without any check, then closes.
				case REQUEST_UPDATE_PREF_CODE://///更新游客的偏好设置成功
					Preferences.setPrefStore(store_selected_str);  /* 管理者のFavorite Store */
					Preferences.setPrefStoreName(store_selected_name_str);  /* 管理者のFavorite Store */
					Preferences.setCurrentStore(store_selected_str);      /* 　カート中で表示している店　*/
					Preferences.setCurrentStoreName(store_selected_name_str);/* 　カート中で表示している店　*/
					Preferences.setPrefCategories(categories_selected_str);      /* 管理者のFavorite CategoryIDs */
					
					close();
					break;
				case REQUEST_LOCATION_SEND_CODE:
					break;
				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// On timeout or error the screen stays open, so the user can submit again.
				cancelDialog();
				Log.v("info", "start page: net request timeout:" + requestcode);
				showToast("网络超时！");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				cancelDialog();
				Log.v("info", "start page: net request err:" + errStr);
				showToast(errStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}
    /*
     * 获取位置信息
     */
    Handler handler = new Handler(){
		// While no longitude is saved and polling is still on, message 1 requeues itself every 2
		// seconds. Once a longitude appears, the nearest store is chosen.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 尚未获取到位置信息
				if (Preferences.getLocationLong() == null || Preferences.getLocationLong().equals("")) {
					// 获取位置信息继续
					if (isLoadingLocation)
						handler.sendEmptyMessageDelayed(1, 2000);

				} else {
					getLastLocationId();
				}
				break;
			}
		};
	};



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back during location loading stops polling and the location tool, closes the dialog and
	    // keeps the screen open; a second back goes through close(). Other keys get the default
	    // handling.
	    boolean bool = true;
	    if(keyCode == KeyEvent.KEYCODE_BACK){
	    	if (isLoadingLocation){
	    		isLoadingLocation = false;
	    		handler.removeMessages(1);
	    		app.locationTool.stopLocation();
	    		cancelDialog();
	    	}else{
	    		close();
	    	}
	    }else {
	        bool = super.onKeyDown(keyCode, event);
	    }
	    return bool;
    }
	/***
	 * @category db get data
	 */
	
	private List<Store> getStores() {
		List<Store> list = new ArrayList<Store>();
		Cursor mCursor = app.getDb().queryData("select * from tblStores",null);
        if (mCursor != null) {
        	while (mCursor.moveToNext()) {
                Store item = new Store();
                item.setId(mCursor.getString(1));
                item.setName(mCursor.getString(2));
                item.setCountOfFloor(mCursor.getString(3));
                item.setFloors(mCursor.getString(4));
                item.setAddress(mCursor.getString(5));
                item.setPhone(mCursor.getString(6));
                item.setLongitude(mCursor.getString(7));
                item.setLatitude(mCursor.getString(8));
                item.setStatus(mCursor.getString(9));
                item.setPoscode(mCursor.getString(10));
                list.add(item);
            }
		} else
			return list;

		return list;
	}
	/**
	 * Loads only categories with type=1, taking the id from column 2 and the name from column 3.
	 */
	private List<ProductCategory> getCategories() {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		Cursor mCursor = app.getDb().queryData("select * from tblProductCategories where type=1",null);
        if (mCursor != null) {
        	while (mCursor.moveToNext()) {
        		ProductCategory item = new ProductCategory();
                item.setId(mCursor.getString(2));
                item.setName(mCursor.getString(3));
                list.add(item);
            }
		} else
			return list;

		return list;
	}
}
