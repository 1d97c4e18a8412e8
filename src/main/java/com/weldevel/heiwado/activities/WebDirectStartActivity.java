/*
 * Runs the start screen, which shows a four-page guide with dot indicators on first launch and, on
 * later launches or once the guide is passed, either waits three seconds or asks for a
 * recommendation code before leaving. In parallel, MSG_INIT waits for a visitor id and then fires
 * six server requests, whose replies are parsed in onSuccess and saved to sharefile, Preferences
 * or the app database. Leaving always goes through MSG_GO_HOME, which arms isGoHome and hands over
 * to MSG_UPDATE. MSG_UPDATE first checks the saved version info, so a pending update dialog holds
 * the user here and goHome only runs when none is shown. goHome opens either MainActivity or
 * PreferenceSettingActivity and finishes this screen.
 */
package com.weldevel.heiwado.activities;

import android.annotation.SuppressLint;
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

public class WebDirectStartActivity extends BaseActivity {


	public static final String WELCOME_PATH = "/data/data/com.zs.heiwado/img/";
	public static final String WELCOME_FILENAME = "start_image.jpg";
	/**
	 * 展示欢迎界面的图片
	 */
	private static final int pics[] = { R.drawable.index_01,
			R.drawable.index_02, R.drawable.index_03, R.drawable.index_04 };

	/**
	 * Request codes go to NetTools and come back in onSuccess to pick the parser; they share
	 * numbers with the MSG_ codes but never reach the handler, so the two sets do not clash.
	 */
	private final int REQUEST_VESION_CODE = 10;
	private final int REQUEST_VISITOR_CODE = 20;
	private final int REQUEST_STORE_CODE = 50;

	private final int REQUEST_PRODUCT_CATEGORIES_CODE = 60;
	private final int REQUEST_PRODUCT_CATEGORIES1_CODE = 70;

	private static final int REQUEST_BRANDS_CATEGORIES_CODE = 80;

	/**
	 * What codes for handler; MSG_GO_HOME is removed and re-posted from several places, so a
	 * single pending copy stands for the three-second timer.
	 */
	private final int MSG_UPDATE = 10;
	private final int MSG_INIT = 20;
	private final int MSG_GO_HOME = 100;

	private final int MSG_USER_TRACE = 40;


	private SharedPreferences sharefile;
	private ImageView mSplash_imgView;
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	/**
	 * Set when the pager enters SETTLING and cleared on the next IDLE, so an IDLE can tell whether
	 * a settle came before it.
	 */
	private boolean isLast = false;
	private ImageView[] dots;
	/**
	 * Index of the dot currently shown as selected; setCurDot swaps images between it and the new
	 * position.
	 */
	private int currentIndex;
	private ImageDownloader imageDownLoader;

	private UpdateManager update;

	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private long last_GetNewContentTime = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// sharefile must exist before initData reads it, and initViews must run first because
		// initData shows or hides the pager and dot row it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		sharefile = getSharedPreferences("shareUtile", MODE_PRIVATE);
		imageDownLoader = new ImageDownloader();
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取版本
	 */
	private void getVersionInfo() {

		StringBuilder sb = new StringBuilder();
		// The reply is only stored by onSuccess under REQUEST_VESION_CODE; nothing is shown here,
		// and MSG_UPDATE or onResume read the stored values later.
		sb.append(app.getAppConfig().getInterFaceAddress()).append("&format=xml&res=")
				.append(screen_pixels).append("&method=app.version.get")
				.append("&Device=android").append("&OS=android")
				.append("&CurrentVersion=")
				.append(app.getAppConfig().getAppVersion()).append("&vid=")
				.append(app.getVID());
		netTool.getFromUrl(REQUEST_VESION_CODE, sb.toString(), 1, getApplicationContext());
	}

	/**
	 * 访客接口
	 */
	private void visitorUpdate(String RecommendCode) {

		try {
			// If encoding fails the raw string is sent unchanged; an empty code stays empty.
			RecommendCode = URLEncoder.encode(RecommendCode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml&res=")
				.append(screen_pixels)
				.append("&method=visitor.update")
				.append("&Device=android")
				.append("&OS=android")
				.append("&APNS_Token=&RecommendCode=")
				.append(RecommendCode)
				.append("&vid=").append(app.getVID());
		// All values travel in the query string, so the POST body list is empty.
		netTool.postToUrl(REQUEST_VISITOR_CODE, sb.toString(),
				new ArrayList<>());
	}

	/**
	 * 门店
	 */
	private void getStores() {

		StringBuilder sb = new StringBuilder();
		sb.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml&method=stores.get")
				.append("&Device=android").append("&OS=android").append("&vid=")
				.append(app.getVID());
		netTool.getFromUrl(REQUEST_STORE_CODE, sb.toString(), 1,
				mContext);

	}

	/**
	 * 商品分类
	 */
	private void getProductCategories() {

		// group=1 replies are stored under group 1 in the database, and getProductCategories1 does
		// the same for group 2.
		StringBuilder sb = new StringBuilder();
		sb.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml&method=app.dictionary.Product.categories.get")
				.append("&Device=android").append("&OS=android")
				.append("&group=1").append("&vid=").append(app.getVID());
		netTool.getFromUrl(REQUEST_PRODUCT_CATEGORIES_CODE, sb.toString(),
				1, mContext);

	}

	/**
	 * 商品分类1
	 */
	private void getProductCategories1() {

		StringBuilder sb = new StringBuilder();
		sb.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml&method=app.dictionary.Product.categories.get")
				.append("&Device=android").append("&OS=android")
				.append("&group=2").append("&vid=").append(app.getVID());
		netTool.getFromUrl(REQUEST_PRODUCT_CATEGORIES1_CODE, sb.toString(),
				1, mContext);

	}

	/**
	 * 品牌分类
	 */
	protected void getBrandsCategories() {

		StringBuilder sb = new StringBuilder();
		sb.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml&method=app.dictionary.TM.categories.get")
				.append("&Device=android").append("&OS=android")
				.append("&vid=").append(app.getVID());
		netTool.getFromUrl(REQUEST_BRANDS_CATEGORIES_CODE, sb.toString(),
				1, mContext);

	}

	private void goHome() {
		Intent intent;
		// isPrefRun decides whether the preference screen is still needed; finish() keeps back
		// from returning to this splash.
		if (Preferences.isPrefRun()) {
			intent = new Intent(WebDirectStartActivity.this, MainActivity.class);
		} else {
			intent = new Intent(WebDirectStartActivity.this,
					PreferenceSettingActivity.class);
			intent.putExtra("param_type", PreferenceType.PREFERENCE_TYPE_DEVICE);
		}
		startActivity(intent);
		finish();

	}

	@Override
	protected void initViews() {

		// Created here because create_dlgCommendCode, at the end of initViews, uses it as the
		// dialog's content view.
		edt_commendCode = new EditText(this);
		mSplash_imgView = (ImageView) findViewById(R.id.splash_imgView);

		// init images
		ToolsUtility.iniImg(getApplicationContext());

		// Same name that downStartImgThread writes; if no such file exists, createFromPath yields
		// null and the view gets no background.
		String fileName = getApplicationContext().getFilesDir().getPath()
				+ "start_image.png";
		mSplash_imgView.setBackgroundDrawable(Drawable.createFromPath(fileName));
		views = new ArrayList<View>();
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// One full-screen ImageView per entry in pics; the list is fixed and handed to the
		// adapter.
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
			public void onPageSelected(int position) {
				setCurDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.v("test", "A:" + vp.getCurrentItem());
				Log.v("test", "B:" + state);
				int pos = vp.getCurrentItem();
				// A swipe that changes page goes through SETTLING, so the IDLE ending it is
				// skipped; an IDLE with no settle before it, such as a drag on the last page that
				// moves nowhere, is what closes the guide.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					isLast = true;
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					if (!isLast) {
						// 3 is the last index of the four guide pages.
						if (pos == 3) {
							// INVISIBLE here also marks the guide as finished for onLateUpdate and
							// onResume.
							vp.setVisibility(View.INVISIBLE);
							findViewById(R.id.ll).setVisibility(View.INVISIBLE);
							String recommend_code = Preferences
									.getRecommendCode().trim();
							// A known code goes straight to the three-second timer; otherwise the
							// dialog's buttons post that timer.
							if (recommend_code.length() > 0) {
								handler.sendEmptyMessageDelayed(MSG_GO_HOME,
										3000);
							} else {
								createCommendDialog();
							}
							Log.v("go_home", "2");
						}
					}
					isLast = false;
				}
			}

		});
		// 初始化底部小点
		initDots();
		// 初始化update
		update = new UpdateManager(this);
		// Cancelling or terminating the update quits the app; a postponed update goes home only
		// once the guide is hidden, so it never jumps past an unfinished guide.
		update.setOnUpdateResult(new UpdateManager.OnUpdateResult() {

			@Override
			public void onUpdateCancel() {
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
				if (vp.getVisibility() == View.INVISIBLE) {

					goHome();
				}
			}

			@Override
			public void onDownSuccess() {
			}
		});
		// Built once here, and initData may show it right after, so it has to exist before
		// initData runs.
		create_dlgCommendCode();


	}

	@Override
	protected void initData() {

		// A stored value of 0 means none was saved, so the current time is used instead.
		last_GetNewContentTime = sharefile.getLong("NewContentTime", 0);
		if (last_GetNewContentTime == 0) {
			last_GetNewContentTime = System.currentTimeMillis();
		}

		// The flag is cleared as soon as the guide appears, so the next launch skips it even if
		// this one is left early.
		if (Preferences.getFirstRun()) {// init strat page
			vp.setVisibility(View.VISIBLE);
			findViewById(R.id.ll).setVisibility(View.VISIBLE);
			Preferences.setFirstRun(false);

		} else {
			// Later launches take the same branch as leaving the guide's last page.
			String recommend_code = Preferences.getRecommendCode().trim();
			Log.v("go_home", "1");
			if (recommend_code.length() > 0) {
				handler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
			} else {
				createCommendDialog();
			}
		}


		// netTool is created before the messages below are posted; they run only after onCreate
		// returns, so every request finds it ready.
		netTool = new NetTools();
		iniNetRequestEvent();
		// 访客接口
		handler.sendMessage(handler.obtainMessage(MSG_INIT));
		// 版本检测
		handler.sendMessageDelayed(handler.obtainMessage(MSG_UPDATE), 200);

		// MSG_INIT runs first, MSG_UPDATE after 200 ms (isGoHome is still false, so that pass only
		// checks for updates), and the launch trace after one second.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_USER_TRACE), 1000);

	}

	AlertDialog dlgCommendCode;
	private EditText edt_commendCode;

	/**
	 * Not cancelable, so only the two buttons close it; both send visitorUpdate and post
	 * MSG_GO_HOME after three seconds.
	 */
	private void create_dlgCommendCode() {
		dlgCommendCode = new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("亲，花点时间填写您的推荐人编码，他/她将有机会获得惊喜奖励哦！")
				.setView(edt_commendCode)
				.setCancelable(false)
				.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
								int whichButton) {

								// Non-empty input is sent as typed; empty input sends "0", the
								// same value the ignore button sends.
								if (null != edt_commendCode.getText()
										.toString()
										&& edt_commendCode.getText().toString()
										.length() > 0) {
									visitorUpdate(edt_commendCode.getText().toString());
								} else {
									visitorUpdate("0");
								}

								Log.v("go_home", "3");
								handler.sendEmptyMessageDelayed(MSG_GO_HOME,
										3000);
							}
						})

				.setPositiveButton("忽略",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
								int whichButton) {

								visitorUpdate("0");

								Log.v("go_home", "4");
								handler.sendEmptyMessageDelayed(MSG_GO_HOME,
										3000);
							}
						}).create();

	}

	/**
	 * One callback serves every request; requestcode selects the parser and where the result is
	 * saved, and timeouts or errors are only logged, so leaving the screen never waits on them.
	 */
	private void iniNetRequestEvent() {
		// 网络回调
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {

				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
					case REQUEST_VESION_CODE:
						VersionInfo version = parser.parseVersionInfo(respondStr);
						if (version != null) {
							// Example: server number "2.1", running version "2.0", MustUpdate
							// "false" gives mustUpdate false and canUpdate true; MustUpdate "TRUE"
							// gives mustUpdate true and canUpdate false whatever the numbers.
							sharefile.edit().putString("apkurl", version.getURL())
									.putString("number", version.getNumber())
									.putString("note", version.getNote())
									.putBoolean("mustUpdate", version.getMustUpdate().equalsIgnoreCase("true"))
									.putBoolean("canUpdate", !version.getMustUpdate().equalsIgnoreCase("true")
											&& !version.getNumber().equalsIgnoreCase(app.getAppConfig().getAppVersion()))
									.commit();
						}
						break;
					case REQUEST_VISITOR_CODE:
						DeviceInfo deviceInfo = parser.parseDeviceInfo(respondStr);
						// The code saved here is what later getRecommendCode checks use to decide
						// between the dialog and the timer.
						Preferences.setRecommendCode(deviceInfo.getRecommendCode());
						break;
					case REQUEST_STORE_CODE:

						List<Store> store = parser
								.parseStoreResult(respondStr);
						// Each list reply replaces its table through app.getDb(); categories 1 and
						// 2 go to separate groups.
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
						ArrayList<Kind> brand = parser
								.parseKindResult(respondStr);

						app.getDb().updateBrandsCategories(mContext, brand);

						break;
					default:
						break;
				}

			}

			@Override
			public void onTimeOut(int requestcode) {
				Log.v("info", "start page: net request timeout:"
						+ requestcode);
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				Log.v("info", "start page: net request err:"
						+ errStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Downloads on a background thread and writes a full-quality JPEG to the path initViews reads,
	 * so a new image appears from the next launch; write errors are ignored.
	 */
	private void downStartImgThread(final String url) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = imageDownLoader.downloadBitmap(url);
				if (bitmap != null) {
					String fileName = getApplicationContext().getFilesDir()
							.getPath()
							+ "start_image.png";
					File f = new File(fileName);
					try {
						FileOutputStream fOut = new FileOutputStream(f);
						// 把Bitmap对象解析成流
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
	 * Returns true only when an update dialog was started. A stored number equal to the running
	 * version gives false whatever the flags say, and before any version reply is saved both flags
	 * read false, so no dialog.
	 */
	private boolean showUpdateVessionDialog() {
		boolean res = false;
		String ver = sharefile.getString("number", "");
		if (!ver.equalsIgnoreCase(app.getAppConfig().getAppVersion())) {
			if (sharefile.getBoolean("mustUpdate", false)) {
				doUpdateVersion(true);
				res = true;
			} else if (sharefile.getBoolean("canUpdate", false)) {
				doUpdateVersion(false);
				res = true;
			}
		}
		return res;
	}

	/**
	 * 在欢迎界面显示推荐码dialog
	 */
	private void createCommendDialog() {

		dlgCommendCode.show();
	}

	private void doUpdateVersion(boolean isMust) {
		// Dropping the pending timer keeps the splash here while the update dialog is open;
		// leaving then happens through onLateUpdate or app exit.
		handler.removeMessages(MSG_GO_HOME);
		update.setApkUrl(sharefile.getString("apkurl", ""));
		update.setTitleMsg("有可用新版本" + sharefile.getString("number", ""));
		update.setUpdateMsg(sharefile.getString("note", ""));
		// 强制更新
		if (isMust) {
			update.setNeedFocusUpdate(true);
			// 普通更新
		} else {
			update.setCanUpdate(true);
		}
		update.checkUpdate();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_USER_TRACE:

					UserTrace.Record(WebDirectStartActivity.this,
							UserTrace.EventType.AppLaunch, "appLaunch", app.getVID());
					break;
				case MSG_UPDATE:
					// When a dialog opens its time is recorded; otherwise navigation only happens
					// if MSG_GO_HOME armed isGoHome, and the flag is reset so one arming leads to
					// one goHome.
					if (showUpdateVessionDialog()) {
						Preferences.setLastVersionDialog(System
								.currentTimeMillis());
					} else {
						Log.v("go_home", "U");
						if (isGoHome) {
							goHome();
							isGoHome = false;
						}
					}
					ischecked = true;
					break;
				case MSG_INIT:
					// Requests need the visitor id in their query, so this retries every 200 ms
					// with no limit until it is set.
					if (app.getVID() != null && app.getVID().length() > 0) {

						getVersionInfo();
						visitorUpdate("");
						getStores();
						getProductCategories();
						getProductCategories1();
						getBrandsCategories();

					} else {
						// wait until the visitor id is available
						handler.sendEmptyMessageDelayed(MSG_INIT, 200);
					}
					break;
				case MSG_GO_HOME:
					// Does not navigate by itself: it clears any duplicate timers and goes through
					// MSG_UPDATE so a required or optional update wins over going home.
					isGoHome = true;
					Log.v("go_home", "A");
					handler.removeMessages(MSG_GO_HOME);
					handler.sendEmptyMessage(MSG_UPDATE);
					break;
				default:
					break;
			}
		}

	};
	private boolean ischecked = false;
	boolean isGoHome = false;

	/**
	 * Serves the fixed guide views; instantiateItem returns the view itself as the page key, which
	 * is why isViewFromObject compares by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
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
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void setCurView(int position) {
		// Out-of-range positions are ignored rather than passed to the pager.
		if (position < 0 || position >= pics.length) {
			return;
		}
		vp.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Ignores positions outside the guide and repeats of the current dot, so the same dot is
		// never both highlighted and reset.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setImageResource(R.drawable.point_highlight);
		dots[currentIndex].setImageResource(R.drawable.point_normal);

		currentIndex = positon;
	}

	// 小点按钮表单
	private View.OnClickListener dotClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the Integer index set in initDots.
			int position = (Integer) v.getTag();
			setCurView(position);
			setCurDot(position);
		}
	};

	// 初始化小点
	private void initDots() {
		// Needs the dot row to hold at least pics.length ImageView children, in page order.
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[pics.length];
		// 循环取得小点图片
		for (int i = 0; i < pics.length; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为灰色
			dots[i].setOnClickListener(dotClick);// 设置监听
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为黑色，即选中状态
	}


	@Override
	protected void onResume() {
		// Checks stored update info again each time the screen returns; failing that, if the guide
		// is done and the code dialog is closed, the three-second timer restarts from zero.
		if (showUpdateVessionDialog()) {
			Preferences.setLastVersionDialog(System
					.currentTimeMillis());
		} else {
			if (vp.getVisibility() == View.INVISIBLE && !dlgCommendCode.isShowing()) {
				handler.removeMessages(MSG_GO_HOME);
				handler.sendEmptyMessageDelayed(MSG_GO_HOME, 3000);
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
