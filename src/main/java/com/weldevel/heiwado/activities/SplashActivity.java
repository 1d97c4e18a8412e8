/*
 * Runs the launch screen: on first run it shows a five-page intro pager with dots, otherwise it
 * waits three seconds or first asks for a recommend code before leaving. Meanwhile it requests
 * version info, a visitor update, stores, two product category groups and brand categories once a
 * VID exists. Each reply is saved to the private preferences, to Preferences or to the app
 * database. A Handler orders the steps: MSG_GO_HOME always passes through MSG_UPDATE, so the
 * stored version flags are checked, and may open an update dialog, before goHome starts the next
 * activity.
 */
package com.weldevel.heiwado.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.ImageDownloader;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;
import com.weldevel.heiwado.utils.ToolsUtility;
import com.weldevel.heiwado.utils.UpdateManager;
import com.weldevel.heiwado.vo.DeviceInfo;
import com.weldevel.heiwado.vo.Kind;
import com.weldevel.heiwado.vo.ProductCategory;
import com.weldevel.heiwado.vo.Store;
import com.weldevel.heiwado.vo.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

	/**
	 * Private preferences file holding NewContentTime and the version fields apkurl, number, note,
	 * mustUpdate and canUpdate, written when the version reply arrives and read by
	 * showUpdateVessionDialog and doUpdateVersion.
	 */
	private SharedPreferences sharefile;
	private ImageDownloader imageDownLoader;

	public static final String WELCOME_PATH = "/data/data/com.zs.heiwado/img/";
	public static final String WELCOME_FILENAME = "start_image.jpg";

	/**
	 * Request codes handed to NetTools and matched again in onSuccess to pick the parser and
	 * storage target; they are a separate space from the MSG_ handler message codes below.
	 */
	private final int REQUEST_VESION_CODE = 10;
	private final int REQUEST_VISITOR_CODE = 20;
	private final int REQUEST_STORE_CODE = 50;
	private final int REQUEST_PRODUCT_CATEGORIES_CODE = 60;
	private final int REQUEST_PRODUCT_CATEGORIES1_CODE = 70;
    private static final int REQUEST_BRANDS_CATEGORIES_CODE = 80 ; 

	private final int MSG_UPDATE = 10;
	private final int MSG_INIT = 20;
	private final int MSG_GO_HOME = 100;
	private final int MSG_USER_TRACE = 40;

	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private static final int[] pics = { R.drawable.index_01,
			R.drawable.index_02, R.drawable.index_03, R.drawable.index_04,
			R.drawable.index_05 };
	private ImageView[] dots;
	private int currentIndex;

	/**
	 * Set when the pager starts settling and cleared once it is idle, so only an idle state
	 * reached without a settle while on the last page ends the intro.
	 */
	private boolean isLast = false;

	private boolean ischecked = false;
	private long last_GetNewContentTime = 0;

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private boolean isUpdate = false;

	private ImageView mSplash_imgView;
	private EditText edt_commendCode ;
	private UpdateManager update;
	
	/**
	 * Built once in initViews; onResume checks whether it is showing so no go-home is scheduled
	 * while the user is still answering it.
	 */
	AlertDialog dlgCommendCode;

	/**
	 * Created on the thread that builds the activity, so every message below, and the requests it
	 * starts, runs on the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE:
				// Uses whatever version fields sharefile holds at that moment, which at the 200 ms
				// check from initData may still be those of an earlier launch; when an update
				// dialog opens, leaving is left to the UpdateManager callbacks.
				if (showUpdateVessionDialog()) {
					Preferences.setLastVersionDialog(System.currentTimeMillis());
				} else {
					Log.v("go_home", "U");
					// The 200 ms MSG_UPDATE from initData arrives with isGoHome false, so it only
					// checks for updates; only a MSG_UPDATE posted by MSG_GO_HOME can navigate.
					if (isGoHome) {
						goHome();
						// Reset so a later MSG_UPDATE does not start a second activity.
						isGoHome = false;
					}
				}
				ischecked = true;
				break;
			case MSG_INIT:
				// All six requests carry the VID, so they are sent together once it is available.
				if(app.getVID() != null && app.getVID().length() > 0)
				{
					getVersionInfo();
					visitorUpdate("");
					getStores();
					getProductCategories();
					getProductCategories1();
                    getBrandsCategories(); 
				}
				else
				{
					// Polls every 200 ms until the VID is non-empty, so none of the requests
					// above are sent without a VID.
					handler.sendEmptyMessageDelayed(MSG_INIT, 200);
				}
				break ;
			case MSG_GO_HOME:
				isGoHome = true;
				Log.v("go_home", "A");
				// Drops any other pending go-home, for example one from onResume and one from the
				// dialog, so a single pass reaches the version check.
				handler.removeMessages(MSG_GO_HOME);
				handler.sendEmptyMessage(MSG_UPDATE);
				break;
			case MSG_USER_TRACE:
				UserTrace.Record(SplashActivity.this, UserTrace.EventType.AppLaunch,
						"appLaunch",app.getVID());
				break ;
			}
		}
	};
	boolean isGoHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		sharefile = this.getSharedPreferences("shareUtile", MODE_PRIVATE);
		imageDownLoader = new ImageDownloader();
		initViews();
		initData();
	}

    /**
     * Parameters start with "&", so the interface address is expected to already carry a query
     * string; the reply is parsed as Kind entries and stored as brand categories.
     */
    protected void getBrandsCategories() {
        String url = new StringBuilder()
                .append(app.getAppConfig().getInterFaceAddress())
                .append("&format=xml&method=app.dictionary.TM.categories.get")
                .append("&Device=android")
                .append("&OS=android")
                .append("&vid=").append(app.getVID())
                .toString();
        netTool.getFromUrl(REQUEST_BRANDS_CATEGORIES_CODE, url, 1, mContext);
        
    }

    @Override
	public void onClick(View v) {

	}

	/**
	 * Sends the screen size and the current app version; the reply fills the version fields in
	 * sharefile.
	 */
	private void getVersionInfo() {
		String url = new StringBuilder()
				.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml")
				.append("&res=")
				.append(screen_pixels)
				.append("&method=app.version.get")
				.append("&Device=android")
				.append("&OS=android")
				.append("&CurrentVersion=")
				.append(app.getAppConfig().getAppVersion())
				.append("&vid=")
				.append(app.getVID()).toString();
		netTool.getFromUrl(REQUEST_VESION_CODE, url, 1, getApplicationContext());

	}

	/**
	 * The code is URL-encoded as UTF-8, so "A 1" is sent as "A+1"; initialisation sends an empty
	 * code and the dialog sends "0" when skipped or left blank. The reply's recommend code is
	 * saved to Preferences, which later launches check to skip the dialog.
	 */
	private void visitorUpdate(String RecommendCode) {
		try {
			RecommendCode = URLEncoder.encode(RecommendCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = new StringBuilder()
				.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml")
				.append("&res=")
				.append(screen_pixels)
				.append("&method=visitor.update")
				.append("&Device=android")
				.append("&OS=android")
				.append("&APNS_Token=")
				.append("&RecommendCode=")
				.append(RecommendCode)
				.append("&vid=")
				.append(app.getVID()).toString();
		// Posted with an empty parameter list; every value travels in the URL.
		netTool.postToUrl(REQUEST_VISITOR_CODE, url, new ArrayList());
	}

	private void getStores() {
		String url = new StringBuilder()
				.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml").append("&method=stores.get")
				.append("&Device=android").append("&OS=android")
				.append("&vid=").append(app.getVID()).toString();
		netTool.getFromUrl(REQUEST_STORE_CODE, url, 1, mContext);
	}

	/**
	 * Group 1 and group 2 use the same method and parser and are stored under their own group
	 * number.
	 */
	private void getProductCategories() {
		String url = new StringBuilder()
				.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml")
				.append("&method=app.dictionary.Product.categories.get")
				.append("&Device=android").append("&OS=android")
				.append("&group=1").append("&vid=").append(app.getVID())
				.toString();
		netTool.getFromUrl(REQUEST_PRODUCT_CATEGORIES_CODE, url, 1, mContext);
	}
    
    private void getProductCategories1() {
        String url = new StringBuilder()
                .append(app.getAppConfig().getInterFaceAddress())
                .append("&format=xml")
                .append("&method=app.dictionary.Product.categories.get")
                .append("&Device=android").append("&OS=android")
                .append("&group=2").append("&vid=").append(app.getVID())
                .toString();
        netTool.getFromUrl(REQUEST_PRODUCT_CATEGORIES1_CODE, url, 1, mContext);

    }

	/**
	 * Goes to MainActivity once the preference setup has run, otherwise to
	 * PreferenceSettingActivity for device preferences; finish keeps back from returning to the
	 * splash.
	 */
	private void goHome() {
		Intent intent = null;
		if (Preferences.isPrefRun()) {
			intent = new Intent(this, MainActivity.class);
		}else{
			intent = new Intent(this, PreferenceSettingActivity.class);
			intent.putExtra("param_type", PreferenceType.PREFERENCE_TYPE_DEVICE);
		}
		startActivity(intent);
		finish();
	}

	@Override
	protected void initViews() {
		edt_commendCode = new EditText(this) ;
		mSplash_imgView = (ImageView) findViewById(R.id.splash_imgView);
		ToolsUtility.iniImg(this.getApplicationContext());
		// Reads the same path downStartImgThread writes; if nothing can be decoded there, no
		// background image is shown.
		String fileName = this.getApplicationContext().getFilesDir().getPath()
				+ "start_image.png";
		mSplash_imgView.setBackgroundDrawable(Drawable
				.createFromPath(fileName));
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// Pages follow the order of pics, so index 4 is the last page that the scroll listener
		// compares against.
		for (int i = 0; i < pics.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setImageResource(pics[i]);
			views.add(iv);
		}

		vp = (ViewPager) findViewById(R.id.viewpager);
		vpAdapter = new ViewPagerAdapter(views);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				setCurDot(page);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.v("test", "A:" + vp.getCurrentItem());
				Log.v("test", "B:" + state);
				int pos = vp.getCurrentItem();
				// Swiping to page 4 goes settling then idle, which only resets the flag; a further
				// drag on page 4 cannot settle, so it reaches idle with isLast false and ends the
				// intro.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					isLast = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (!isLast && pos == 4) {
						// Hides the intro and its dots, then takes the same branch as a later
						// launch: leave after 3 s if a recommend code is known, else ask for one.
						vp.setVisibility(View.INVISIBLE);
						findViewById(R.id.ll).setVisibility(View.INVISIBLE);
						String recommend_code = Preferences.getRecommendCode()
								.trim();
						if (recommend_code.length() > 0) {
							handler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
						} else {
							createCommendDialog();
						}
						
						Log.v("go_home", "2");
					}
					isLast = false;
				}
			}
		});

		initDots();
		update = new UpdateManager(this);
		update.setOnUpdateResult(new UpdateManager.OnUpdateResult() {
			
			@Override
			public void onUpdateCancel() {
				// Cancelling or stopping the update quits the app rather than continuing to the
				// home screen.
				app.exitPro();
			}
			
			@Override
			public void onTeminate() {
				app.exitPro();
				
			}
			
			@Override
			public void onNetworkError() {
				
			}
			
			@Override
			public void onLateUpdate() {
				//用点用户选择以后更新操作
				if(vp.getVisibility() == View.INVISIBLE){
					goHome();
				}
				
			}
			
			@Override
			public void onDownSuccess() {
				
			}
		});
		//创建邀请码dialog
		dlgCommendCode = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("亲，花点时间填写您的推荐人编码，他/她将有机会获得惊喜奖励哦！")
		.setView(edt_commendCode)
		.setCancelable(false).setNegativeButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (edt_commendCode.getText().toString() != null && edt_commendCode.getText().toString().length() > 0) {
					visitorUpdate(edt_commendCode.getText().toString());
				} else {
					visitorUpdate("0");
				}
				Log.v("go_home", "3");
				handler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
			}
		}).setPositiveButton("忽略", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				visitorUpdate("0");
				Log.v("go_home", "4");
				handler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
			}
		}).create();
	}

	@Override
	protected void initData() {
		// A missing stored time defaults to the current time.
		last_GetNewContentTime = sharefile.getLong("NewContentTime", 0);
		if (last_GetNewContentTime == 0)
			last_GetNewContentTime = System.currentTimeMillis();

		// The first-run flag is cleared at once, so the intro shows on one launch only.
		if (Preferences.getFirstRun()) {

			vp.setVisibility(View.VISIBLE);
			findViewById(R.id.ll).setVisibility(View.VISIBLE);
			Preferences.setFirstRun(false);
		} else {
			String recommend_code = Preferences.getRecommendCode().trim();
			Log.v("go_home", "1");
			if (recommend_code.length() > 0) {
				handler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
			} else {
				createCommendDialog();
			}
		}

		// The listener is set before MSG_INIT is posted, so every reply finds it; after that,
		// MSG_INIT runs at once, the update check at 200 ms and the launch trace at 1000 ms.
		netTool = new NetTools();
		iniNetRequestEvent();
		handler.sendMessage(handler.obtainMessage(MSG_INIT));
		handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE), 200);
		handler.sendMessageDelayed(handler.obtainMessage(MSG_USER_TRACE), 1000);
	}

	private void iniNetRequestEvent() {
		// One listener serves every request and routes by request code; timeouts and errors are
		// only logged, leaving data stored by earlier runs in place.
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onTimeOut(int requestcode) {
				Log.v("info", "start page: net request timeout:" + requestcode);
			}

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_VESION_CODE:
					VersionInfo version = parser.parseVersionInfo(respondStr);
					if (version != null) {
						sharefile.edit()
								.putString("apkurl", version.getURL()).commit();
						sharefile.edit()
								.putString("number", version.getNumber())
								.commit();
						sharefile.edit()
								.putString("note", version.getNote()).commit();
						// Both flags are reset first, so a reply that asks for no update clears
						// flags left by an earlier one.
						sharefile.edit().putBoolean("mustUpdate", false)
								.commit();
						sharefile.edit().putBoolean("canUpdate", false)
								.commit();
						// A forced update takes precedence; otherwise canUpdate is set only when
						// the server number differs from the app version, for example server "1.2"
						// and app "1.1" with mustUpdate "false" gives canUpdate true.
						if (version.getMustUpdate().equalsIgnoreCase("true")) {
							sharefile.edit().putBoolean("mustUpdate", true)
									.commit();
						} else {
							if (!version.getNumber().equalsIgnoreCase(
									app.getAppConfig().getAppVersion())) {
								sharefile.edit().putBoolean("canUpdate", true)
										.commit();
							}
						}
					}
					break;
				case REQUEST_VISITOR_CODE:
					DeviceInfo deviceInfo = parser
							.parseDeviceInfo(respondStr);
					Preferences.setRecommendCode(deviceInfo.getRecommendCode());
					break;
				case REQUEST_STORE_CODE:
					// The parsed store list is handed to the database together with the context.
					List<Store> store = parser.parseStoreResult(respondStr);
					app.getDb().updateStores(mContext, store);
					break;
				case REQUEST_PRODUCT_CATEGORIES_CODE:
					List<ProductCategory> cate = parser
							.parseProdcutCategoriesResult(respondStr);
					app.getDb().updateProductCategories(mContext, 1, cate);
					break;
				case REQUEST_PRODUCT_CATEGORIES1_CODE:
                    List<ProductCategory> cate1 = parser
                            .parseProdcutCategoriesResult(respondStr);
                    app.getDb().updateProductCategories(mContext, 2, cate1);
					break;
				case REQUEST_BRANDS_CATEGORIES_CODE:
				    // Brand categories are parsed as Kind entries.
				    ArrayList<Kind> brand  = parser.parseKindResult(respondStr);
				    app.getDb().updateBrandsCategories(mContext, brand) ; 
					break;
				default:
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				Log.v("info", "start page: net request err:" + errStr);
			}

		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Downloads on a background thread and writes the image as JPEG at quality 100 to the path
	 * initViews reads; failed writes are swallowed, so the previous image stays.
	 */
	private void downStartImgThread(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = imageDownLoader.downloadBitmap(url);
				if (bitmap != null) {
					String fileName = getApplicationContext().getFilesDir().getPath()
							+ "start_image.png";
					File f = new File(fileName);
					try {
						FileOutputStream fOut = new FileOutputStream(f);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();
						bitmap.recycle();
					} catch (Exception e) {
					}

				}
			}
		}).start();

	}

	/**
	 * Returns true only when it started the update flow; if the stored number equals the app
	 * version, no dialog appears whatever the flags say.
	 */
	private boolean showUpdateVessionDialog() {

		boolean shown = false;
		String ver = sharefile.getString("number", "");
		if (!ver.equalsIgnoreCase(app.getAppConfig().getAppVersion())) {
			// 比较服务端版本号是否相同，true为不相同
			if (sharefile.getBoolean("mustUpdate", false)) {

				doUpdateVersion(true);
				shown = true;

			} else {
				if (sharefile.getBoolean("canUpdate", false)) {
					doUpdateVersion(false);
					shown = true;
				}
			}
		}
		return shown;
	}

	private void createCommendDialog(){
		dlgCommendCode.show();
	}
	
	private void doUpdateVersion(boolean isMust) {
		// Cancels a pending go-home so the splash does not leave while the update dialog is open.
		handler.removeMessages(MSG_GO_HOME);
		update.setApkUrl(sharefile.getString("apkurl", ""));
		update.setTitleMsg("有可用新版本" + sharefile.getString("number", ""));
		update.setUpdateMsg(sharefile.getString("note", ""));
		if (isMust)
			update.setNeedFocusUpdate(true);
		else
			update.setCanUpdate(true);

		update.checkUpdate();
	}

	private void setCurView(int position) {
		// Ignores positions outside the page range.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Ignores invalid positions and the current one, so a page already highlighted is not
		// redrawn.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setImageResource(R.drawable.point_highlight);
		dots[currentIndex].setImageResource(R.drawable.point_normal);
		currentIndex = positon;
	}

	/**
	 * Takes the first pics.length children of the dot layout in order, so it must hold at least
	 * five; each tag stores the index read back by dotClick.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[pics.length];

		for (int i = 0; i < pics.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(dotClick);
			dots[i].setTag(Integer.valueOf(i));
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	View.OnClickListener dotClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}
	};

	/**
	 * Pages are built up front; instantiateItem adds the stored view and returns that same view as
	 * the page key, which is why isViewFromObject compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		public List<View> mListViews;

		public ViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing of the pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onResume() {
		// Runs again after returning from the update screen; once the intro is hidden and the
		// recommend dialog is closed, it replaces any pending go-home with a new 3 s one, so a
		// single timer is left.
		if (showUpdateVessionDialog()) {
			Preferences.setLastVersionDialog(System.currentTimeMillis());
		} else {
			if (vp.getVisibility() == View.INVISIBLE) {
				if (!dlgCommendCode.isShowing()) {
					handler.removeMessages(MSG_GO_HOME);
					handler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops the messages still pending, the timed exit among them, so a screen left with
		// back opens nothing afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
