/*
 * Hosts five child screens inside one frame through a LocalActivityManager, swapping in a child's
 * decor view when a bottom tab is tapped or a tab_index extra arrives, and slides the top and
 * bottom bars out or in as the user scrolls. At creation it starts location and queues area,
 * category and version requests through one NetTools instance, whose single result callback tells
 * replies apart by request code. The version reply is stored in the "shareUtile" preferences and
 * then posted to the handler, which opens the update dialog at most once every six hours. onResume
 * refreshes launch-screen content, limits the message-list, location and device updates to once
 * per thirty minutes, and redraws the unread badge, which a broadcast receiver also redraws.
 */
package com.weldevel.heiwado.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.brand.BrandActivity;
import com.weldevel.heiwado.activities.movement.MovementActivity;
import com.weldevel.heiwado.activities.myprofile.MyProfileActivity;
import com.weldevel.heiwado.activities.product.GoodsActivity;
import com.weldevel.heiwado.activities.product.MarketActivity;
import com.weldevel.heiwado.common.ExitApplication;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.ImageDownloader;
import com.weldevel.heiwado.common.LocationTool;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.utils.UpdateManager;
import com.weldevel.heiwado.vo.Contect;
import com.weldevel.heiwado.vo.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Extra key read in onResume; its int value 0 to 4 picks the tab to open, and the extra is
	 * removed after use so a later resume does not switch tabs again.
	 */
	public static final String INTENT_PARAMS_TAB_INDEX = "tab_index";

	private LinearLayout bottomBarLayout;
	private View topBarLayout;
	/**
	 * The "shareUtile" preferences file, holding the stored version reply, the launch image URL
	 * and the last message-list time.
	 */
	private SharedPreferences sharefile;
	private NetTools netTool;
	/**
	 * One callback shared by every request sent on netTool; it dispatches on the request codes
	 * below.
	 */
	private NetTools.OnRequestResult onRequestResult;
	private LocationTool locationTool;
	/**
	 * Request codes passed to netTool; only the version and new-content codes are acted on in
	 * onSuccess, and REQUEST_AREA_CODE is also the handler message that starts the update check.
	 */
	private final int REQUEST_VESION_CODE = 10;
	private final int REQUEST_DEVICE_CODE = 20;
	private final int REQUEST_AREA_CODE = 30;
	private final int REQUEST_LOCATION_SEND_CODE = 40;
	private final int REQUEST_FOR_CMD_GET_DM_CATEGORY_GET = 50;
	private final int REQUEST_FOR_CMD_GET_MSG_LIST = 60;
	private final int REQUEST_FOR_CMD_GET_NEW_CONTENT = 70;
	private ImageView showTip_imgView;
	private String currentUser = "";
	private TextView tv_msg_have;

	private GlobalApplication app;

	/**
	 * Index 0 to 4 of the tab whose button currently shows its selected image.
	 */
	private int currentTabIndex = 0;
	private int willTabIndex = 0;
	public LocalActivityManager mLocalActivityManager;
	private FrameLayout container_View;
	public static final String ACTIVITY_BRAND = "brands";
	public static final String ACTIVITY_GOODS = "goods";
	public static final String ACTIVITY_MOVEMENTS = "movements";
	public static final String ACTIVITY_MARKET = "markets";
	public static final String ACTIVITY_MY_PROFILE = "myprofile";

	/**
	 * Which child's top bar the scroll gesture moves; set only for tabs 0 to 3, so tab 4 leaves
	 * the previous value in place.
	 */
	private int currentActivity = 0;
	private ImageDownloader imageDownLoader;
	private long lastGetMsgListTime;
	private long currentGetMsgListTime;
	private FilterReceiver filterReceiver;
	/**
	 * tabImageRes holds ten drawables: entry i (0 to 4) is tab i's normal image and entry i+5 its
	 * selected image; tabButtons holds the five button ids in the same tab order.
	 */
	private int[] tabImageRes;
	private int[] tabButtons;

	/**
	 * Created while the activity is constructed, so its messages run on the main thread, where the
	 * update dialog can be shown.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_AREA_CODE:
				// Six hours is 21,600,000 ms; the stamp only moves when a dialog really opened, so
				// with nothing to update the check runs again on the next version reply.
				if (System.currentTimeMillis()
						- Preferences.getLastVersionDialog() > 1000 * 60 * 60 * 6) {
					if (showUpdateVessionDialog()) {
						Preferences.setLastVersionDialog(System
								.currentTimeMillis());
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme and the no-title feature are set first, because window features must be requested
		// before setContentView adds content.
		this.setTheme(R.style.AppTheme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = (GlobalApplication) getApplication();
		// initViews must come first, since initData calls changeTab(0), which uses container_View
		// and the tab buttons found there.
		initViews();// 初始化视图
		initData();// 初始化数据

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 如果启动界面引导页没有显示，就显示出来
		long maskStatus = Preferences.getMaskPageStatus();
		showTip_imgView = (ImageView) findViewById(R.id.tip_imgView);
		// Bit 0 of the mask status records that the guide overlay was shown; it is set at once, so
		// the overlay appears only on the first launch (status 0 becomes 1) while the other bits
		// stay as they were.
		if ((maskStatus & 1) == 0L) {
			showTip_imgView.setVisibility(View.VISIBLE);
			Preferences.setMaskPageStatus(maskStatus | 1L);
		}

		// Tapping the overlay hides it; showTip reuses this same view for other images.
		showTip_imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
			}
		});
		tv_msg_have = (TextView) this.findViewById(R.id.tv_msg_have);
		container_View = (FrameLayout) findViewById(R.id.sv_content_view);
		bottomBarLayout = (LinearLayout) findViewById(R.id.ly_footer_view);
		this.findViewById(R.id.index_nav_btn_01).setOnClickListener(this);
		this.findViewById(R.id.index_nav_btn_02).setOnClickListener(this);
		this.findViewById(R.id.index_nav_btn_03).setOnClickListener(this);
		this.findViewById(R.id.index_nav_btn_04).setOnClickListener(this);
		this.findViewById(R.id.index_nav_btn_05).setOnClickListener(this);
		// Slide animations the gesture detector plays when hiding or showing the bars.
		animationHeadIn = AnimationUtils.loadAnimation(this, R.anim.head_in);
		animationHeadOut = AnimationUtils.loadAnimation(this, R.anim.head_out);
		animationFootIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
		animationFootOut = AnimationUtils.loadAnimation(this,
				R.anim.bottom_out);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver();
		imageDownLoader = new ImageDownloader();
		sharefile = getSharedPreferences("shareUtile", Context.MODE_PRIVATE);
		netTool = new NetTools();
		// The result listener is set before any request below is sent.
		iniNetRequestEvent();
		locationTool = new LocationTool(getApplicationContext());
		// On the first fix the location is posted to the server, cached in Preferences and updates
		// stop; a failure only stops updates. onResume restarts it at most every thirty minutes.
		locationTool.setOnLocation(new LocationTool.OnLocation() {
			public void onLocationSuccess(
					LocationTool.LocationInfo locationInfo) {
				sendLocationInfo(locationInfo);
				Preferences.setLocationCity(locationInfo.getCity());
				Preferences.setLocationLat(locationInfo.getLatitude());
				Preferences.setLocationLong(locationInfo.getLongitude());
				Preferences.setLocationProvince(locationInfo.getProvince());
				locationTool.stopLocation();
			}

			public void onLocationFaild(String error) {
				locationTool.stopLocation();
			}
		});
		locationTool.startLocation();
		// 底部导航tap的初始化
		mLocalActivityManager = getLocalActivityManager();
		tabImageRes = new int[10];
		tabImageRes[0] = R.drawable.btn_index_01_d;
		tabImageRes[1] = R.drawable.btn_index_02_d;
		tabImageRes[2] = R.drawable.btn_index_03_d;
		tabImageRes[3] = R.drawable.btn_index_04_d;
		tabImageRes[4] = R.drawable.btn_index_05_d;
		tabImageRes[5] = R.drawable.btn_index_01;
		tabImageRes[6] = R.drawable.btn_index_02;
		tabImageRes[7] = R.drawable.btn_index_03;
		tabImageRes[8] = R.drawable.btn_index_04;
		tabImageRes[9] = R.drawable.btn_index_05;

		tabButtons = new int[5];
		tabButtons[0] = R.id.index_nav_btn_01;
		tabButtons[1] = R.id.index_nav_btn_02;
		tabButtons[2] = R.id.index_nav_btn_03;
		tabButtons[3] = R.id.index_nav_btn_04;
		tabButtons[4] = R.id.index_nav_btn_05;

		// Runs only after tabImageRes and tabButtons are filled, because changeTab indexes both.
		changeTab(0);// 默认显示第一个tab

		// Of these three requests only the version reply is handled, and handling it leads to the
		// update dialog check.
		getAreaInfo();// 更新城市数据
		getCategories();
		getVessionInfo();
	}

	private void getAreaInfo() {
		// Each parameter is appended with a leading '&', so the configured interface address is
		// expected to already hold the start of the query.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=Area.Get" + "&Device=android" + "&OS=android"
				+ "&vid=" + app.getVID();
		netTool.getFromUrl(REQUEST_AREA_CODE, url, 1,
				getApplicationContext());
	}

	private void getCategories() {
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=product.class.get" + "&vid=" + app.getVID()
				+ "&Level=1&PageIndex=0&PageSize=100";
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_DM_CATEGORY_GET, url,
				86400, getApplicationContext());
	}

	/**
	 * 自动更新启动页
	 */
	private void getNewContent() {
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=app.newContect.get" + "&vid=" + app.getVID()
				+ "&StoreId=" + Preferences.getCurrentStore();
		// A stored value of "0" counts as no earlier update, so LastUpdateTime is added only once
		// a reply has stored a real time.
		if (!Preferences.getNewContentUpdatedAt().equalsIgnoreCase("0")) {
			url += "&LastUpdateTime=" + Preferences.getNewContentUpdatedAt();
		}
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_NEW_CONTENT, url,
				1, getApplicationContext());
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			public void onSuccess(int requestCode, String resultXMLStr) {
				HWDSAXParser saxParser = new HWDSAXParser();
				switch (requestCode) {
				// A new launch image is fetched only when the reply's URL differs, ignoring case,
				// from the stored "StartImgUrl"; the URL is stored as soon as the download thread
				// starts, not when it ends.
				case REQUEST_FOR_CMD_GET_NEW_CONTENT:
					Contect contect = saxParser.parseContectUrl(resultXMLStr);
					if (contect != null) {
						if (contect.getLaunchScreenUrl() != null
								&& contect.getLaunchScreenUrl().length() > 0) {
							if (!contect
									.getLaunchScreenUrl()
									.equalsIgnoreCase(
											sharefile.getString("StartImgUrl",
													""))) {
								downStartImgThread(contect
										.getLaunchScreenUrl());
								sharefile.edit().putString("StartImgUrl",
										contect.getLaunchScreenUrl()).commit();
							}
						}
						// The update time is saved even when the launch URL is empty, so the next
						// request carries it.
						Preferences.setNewContentUpdatedAt(contect
								.getUpdateTime());
					}
					break;
				case REQUEST_VESION_CODE:
					VersionInfo info = saxParser.parseVersionInfo(resultXMLStr);
					if (info != null) {
						// Both flags are reset to false before being set, so a reply with no
						// update clears flags left by an earlier reply; mustUpdate is checked
						// first, so when both fields are "true" only mustUpdate is set.
						sharefile.edit().putString("apkurl", info.getURL())
								.commit();
						sharefile.edit()
								.putString("number", info.getNumber())
								.commit();
						sharefile.edit().putString("note", info.getNote())
								.commit();
						sharefile.edit().putBoolean("mustUpdate", false)
								.commit();
						sharefile.edit().putBoolean("canUpdate", false)
								.commit();
						if (info.getMustUpdate().equalsIgnoreCase("true")) {
							sharefile.edit().putBoolean("mustUpdate", true)
									.commit();
						} else if (info.getHasNewVersion().equalsIgnoreCase(
								"true")) {
							sharefile.edit().putBoolean("canUpdate", true)
									.commit();
						}
					}
					// Sent even when parsing returned null, so the dialog check then runs on
					// whatever flags earlier replies stored.
					handler.sendEmptyMessage(REQUEST_AREA_CODE);
					break;
				}
			}

			// Timeouts and errors are ignored; for the version request this means no update check
			// happens on that launch.
			public void onTimeOut(int requestCode) {

			}

			public void onError(int requestCode, int statusCode, String msg) {
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Downloads on a new thread; the save path is the files directory path with "start_image.png"
	 * appended, the bitmap is written as JPEG at quality 100 and then recycled, and any exception
	 * is swallowed.
	 */
	private void downStartImgThread(final String url) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = imageDownLoader.downloadBitmap(url);
				if (bitmap != null) {
					String bitmapSavePath = getApplicationContext()
							.getFilesDir().getPath() + "start_image.png";
					File imageFile = new File(bitmapSavePath);
					try {
						FileOutputStream fOut = new FileOutputStream(
								imageFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG,
								100, fOut);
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
	 * 显示版本更新对话框
	 * 
	 * @return 是否显示了更新对话框
	 */
	private boolean showUpdateVessionDialog() {
		// mustUpdate is checked first, so a forced update wins over an optional one.
		boolean showDialog = false;
		if (sharefile.getBoolean("mustUpdate", false)) {
			doUpdateVersion(true);
			showDialog = true;
		} else if (sharefile.getBoolean("canUpdate", false)) {
			doUpdateVersion(false);
			showDialog = true;
		}
		return showDialog;
	}

	/**
	 * updateNow picks forced mode, otherwise optional mode; cancelling or terminating exits the
	 * app through app.exitPro, and a finished download clears both flags so the dialog does not
	 * come back.
	 */
	private void doUpdateVersion(boolean updateNow) {
		UpdateManager update = new UpdateManager(this);
		update.setOnUpdateResult(new UpdateManager.OnUpdateResult() {
			public void onUpdateCancel() {
				app.exitPro();
			}

			public void onTeminate() {
				app.exitPro();
			}

			public void onNetworkError() {
			}

			public void onLateUpdate() {
			}

			public void onDownSuccess() {
				sharefile.edit().putBoolean("mustUpdate", false).commit();
				sharefile.edit().putBoolean("canUpdate", false).commit();
			}
		});
		// Values come from the stored version reply and are empty strings if none was stored.
		update.setApkUrl(sharefile.getString("apkurl", ""));
		update.setTitleMsg("有可用新版本" + sharefile.getString("number", ""));
		update.setUpdateMsg(sharefile.getString("note", ""));
		if (updateNow) {
			update.setNeedFocusUpdate(true);
		} else {
			update.setCanUpdate(true);
		}
		update.checkUpdate();
	}

	/**
	 * Buttons 01 to 05 map to tab indices 0 to 4, the same order as tabButtons.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		// 导航tab切换
		case R.id.index_nav_btn_01:
			changeTab(0);
			((ImageView) view).setImageResource(R.drawable.btn_index_01);
			break;
		case R.id.index_nav_btn_02:
			changeTab(1);
			((ImageView) view).setImageResource(R.drawable.btn_index_02);
			break;
		case R.id.index_nav_btn_03:
			changeTab(2);
			((ImageView) view).setImageResource(R.drawable.btn_index_03);
			break;
		case R.id.index_nav_btn_04:
			changeTab(3);
			((ImageView) view).setImageResource(R.drawable.btn_index_04);
			break;
		case R.id.index_nav_btn_05:
			changeTab(4);
			((ImageView) view).setImageResource(R.drawable.btn_index_05);
			break;
		}
	}

	private void openLogin() {
	}

	/**
	 * All values travel in the URL and the posted parameter list is empty; APNS_Token is sent
	 * blank.
	 */
	private void updateDevice() {
		String url = app.getAppConfig().getInterFaceAddress() + "&method="
				+ "Device.update" + "&OS=android" + "&AppVersion="
				+ app.getAppConfig().getAppVersion() + "&vid=" + app.getVID()
				+ "&APNS_Token=";
		List<NameValuePair> paramss = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_DEVICE_CODE, url, paramss);
	}

	private void getVessionInfo() {
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=app.version.get" + "&Device=android" + "&OS=android"
				+ "&CurrentVersion=" + app.getAppConfig().getAppVersion()
				+ "&vid=" + app.getVID();
		netTool.getFromUrl(REQUEST_VESION_CODE, url,
				1, getApplicationContext());
	}

	/**
	 * The address value is the route followed directly by the street number, with nothing between
	 * them.
	 */
	private void sendLocationInfo(LocationTool.LocationInfo locationInfo) {
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=Visitor.Geo.update" + "&vid=" + app.getVID()
				+ "&longitude=" + locationInfo.getLongitude() + "&latitude="
				+ locationInfo.getLatitude() + "&Country="
				+ locationInfo.getCountry() + "&Province="
				+ locationInfo.getProvince() + "&City="
				+ locationInfo.getCity() + "&District="
				+ locationInfo.getDistrict() + "&Address="
				+ locationInfo.getRoute() + locationInfo.getStreet_number();

		List<NameValuePair> paramss = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_LOCATION_SEND_CODE, url, paramss);
	}

	/**
	 * 切换底部导航tab
	 */
	public void changeTab(int index) {
		willTabIndex = -1;
		switch (index) {
		case 0:
			Intent mainPage = new Intent(this, MovementActivity.class);
			mainPage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// After launchActivity, getActivity returns the running child for that id, cast to its
			// own class.
			launchActivity(mainPage, ACTIVITY_MOVEMENTS);
			((MovementActivity)getLocalActivityManager().getActivity(ACTIVITY_MOVEMENTS)).gestureDetector = gestureDetector;
			currentActivity = 0;
			break;
		case 1:
			Intent goodsPage = new Intent(this, GoodsActivity.class);
			goodsPage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchActivity(goodsPage, ACTIVITY_GOODS);
			((GoodsActivity)getLocalActivityManager().getActivity(ACTIVITY_GOODS)).gestureDetector = gestureDetector;
			currentActivity = 1;
			break;
		case 2:
			Intent marketPage = new Intent(this, MarketActivity.class);
			marketPage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchActivity(marketPage, ACTIVITY_MARKET);
			((MarketActivity)getLocalActivityManager().getActivity(ACTIVITY_MARKET)).gestureDetector = gestureDetector;
			currentActivity = 2;
			break;
		case 3:
			Intent brandsPage = new Intent(this, BrandActivity.class);
			brandsPage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchActivity(brandsPage, ACTIVITY_BRAND);
			((BrandActivity)getLocalActivityManager().getActivity(ACTIVITY_BRAND)).gestureDetector = gestureDetector;
			currentActivity = 3;
			break;
		case 4:
			Intent myPage = new Intent(this, MyProfileActivity.class);
			myPage.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The profile tab gets no gesture detector and leaves currentActivity unchanged.
			launchActivity(myPage, ACTIVITY_MY_PROFILE);
			break;
		}

		// The old button gets back its normal image and the new one its selected image; for
		// example, going from tab 1 to tab 3 sets button 1 to tabImageRes[1] and button 3 to
		// tabImageRes[8].
		if (index != currentTabIndex) {
			ImageView img = (ImageView) findViewById(tabButtons[currentTabIndex]);
			img.setImageResource(tabImageRes[currentTabIndex]);
			img.invalidate();
			currentTabIndex = index;
		}
		((ImageView) findViewById(tabButtons[index])).setImageResource(tabImageRes[index + 5]);
	}

	/**
	 * The frame is cleared first so only one child's view is shown. With FLAG_ACTIVITY_SINGLE_TOP
	 * and the same id, LocalActivityManager keeps the running child instead of recreating it, so
	 * each tab keeps its state.
	 */
	private void launchActivity(Intent intent, String activityId) {
		container_View.removeAllViews();
		View view = mLocalActivityManager.startActivity(activityId, intent)
				.getDecorView();
		container_View.addView(view);
	}

	/**
	 * Lets child screens reuse the guide overlay with another image; a tap hides it again.
	 */
	public void showTip(int RID) {
		showTip_imgView.setImageResource(RID);
		showTip_imgView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean handled;
		// Every back key-down opens this dialog, so back never reaches the children; the dialog
		// cannot be cancelled, and confirming finishes this activity and calls ExitApplication's
		// exit.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 是否退出应用
			AlertDialog exitDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name).setMessage("确定要退出程序吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.finish();
							ExitApplication.getInstance().exit();
						}
					}).setNegativeButton("取消", null).create();
			exitDialog.setCancelable(false);
			exitDialog.show();
			handled = true;
		} else
			handled = super.dispatchKeyEvent(event);

		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent lets onResume read its tab_index extra rather than the one from
		// creation.
		setIntent(intent);
	}

	/**
	 * 界面恢复时
	 */
	@Override
	public void onResume() {
		getNewContent();
		lastGetMsgListTime = sharefile.getLong("MsgListTime", 0);
		currentGetMsgListTime = System.currentTimeMillis();
		// Thirty minutes is 1,800,000 ms; the stamp is saved before the request goes out, and the
		// URL is built from the XMPP server, port and login prefix in the app config.
		if ((currentGetMsgListTime - lastGetMsgListTime) > 1000 * 60 * 30) {
			sharefile.edit().putLong("MsgListTime", currentGetMsgListTime)
					.commit();
			String url = "http://" + app.getAppConfig().getXMPPServer()
					+ ":" + app.getAppConfig().getXMPPort1() + "/Msg.get/?Vid="
					+ app.getAppConfig().getXMPPLoginPrefix() + app.getVID();
			netTool.getFromUrl(REQUEST_FOR_CMD_GET_MSG_LIST, url,
					1, this);
		}
		// Location and device updates share one stamp in Preferences, separate from the
		// message-list stamp.
		if (System.currentTimeMillis() - Preferences.getLastUpdateTime() > 1000 * 60 * 30) {
			locationTool.startLocation();
			updateDevice();
			Preferences.setLastUpdateTime(System.currentTimeMillis());
		}
		Bundle bundle = this.getIntent().getExtras();
		// The extra is removed once used, so a later resume with the same intent stays on the
		// chosen tab.
		if (bundle != null && bundle.containsKey(INTENT_PARAMS_TAB_INDEX)) {
			int tab_index = bundle.getInt(INTENT_PARAMS_TAB_INDEX, 0);
			changeTab(tab_index);
			getIntent().removeExtra(INTENT_PARAMS_TAB_INDEX);
		}
		this.refreshMsgCount();
		super.onResume();
	}

	public void registerReceiver() {
		filterReceiver = new FilterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("bbg_msg_broad_cast");
		this.registerReceiver(filterReceiver, filter);
	}

	/**
	 * 刷新未读消息
	 */
	private void refreshMsgCount() {
		// Unread count comes from the app database; the badge shows the number when above zero and
		// is hidden otherwise.
		int count = app.getDb().getTotalUnreadMsgCount();
		if (count > 0) {
			tv_msg_have.setVisibility(View.VISIBLE);
			tv_msg_have.setText(count + "");
		} else {
			tv_msg_have.setVisibility(View.GONE);
		}
	}

	/**
	 * Destroys the child, then uses reflection to remove its entry from LocalActivityManager's
	 * private mActivities map and mActivityArray list, so the same id can later be started fresh;
	 * the loop breaks right after removing to stop the for-each from going on over the changed
	 * list, and any failure is printed and ignored.
	 */
	@SuppressWarnings("unchecked")
	public void destroy(String id) {
		mLocalActivityManager.destroyActivity(id, false);
		try {
			Field mActivitiesField = LocalActivityManager.class
					.getDeclaredField("mActivities");
			if (mActivitiesField != null) {
				mActivitiesField.setAccessible(true);
				Map<String, Object> mActivities = (Map<String, Object>) mActivitiesField
						.get(mLocalActivityManager);
				if (mActivities != null) {
					mActivities.remove(id);
				}
				Field mActivityArrayField = LocalActivityManager.class
						.getDeclaredField("mActivityArray");
				if (mActivityArrayField != null) {
					mActivityArrayField.setAccessible(true);
					ArrayList<Object> mActivityArray = (ArrayList<Object>) mActivityArrayField
							.get(mLocalActivityManager);
					if (mActivityArray != null) {
						for (Object record : mActivityArray) {
							Field idField = record.getClass().getDeclaredField(
									"id");
							if (idField != null) {
								idField.setAccessible(true);
								String _id = (String) idField.get(record);
								if (id.equals(_id)) {
									mActivityArray.remove(record);
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		this.unregisterReceiver(filterReceiver);
		super.onDestroy();
	}

	/**
	 * An inner class, so a matching broadcast can call refreshMsgCount on this activity.
	 */
	class FilterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("bbg_msg_broad_cast")) {
				refreshMsgCount();
			}
		}
	}

	private float oldY;
	/**
	 * Last raw Y seen in onScroll, compared with the next event to tell the scroll direction.
	 */
	private float tmpY;
	private boolean isToolbarShow = true;
	private Animation animationHeadIn;
	private Animation animationHeadOut;
	private Animation animationFootIn;
	private Animation animationFootOut;

	/**
	 * Handed to children in changeTab; every callback returns false, so no event is reported as
	 * handled.
	 */
	public GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.v("home_debug", "up");
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Picks the static top bar of the current child; on the profile tab the previous
			// child's bar is still used.
			if (currentActivity == 0) {
				topBarLayout = MovementActivity.layout_topbar;
			} else if (currentActivity == 1) {
				topBarLayout = GoodsActivity.layout_topbar;
			} else if (currentActivity == 2) {
				topBarLayout = MarketActivity.layout_topbar;
			} else if (currentActivity == 3) {
				topBarLayout = BrandActivity.layout_topbar;
			}
			// When the finger moves against the current bar state, the anchor follows it, so only
			// motion toward a change counts: with bars shown, onDown at y=600 and a move up to
			// y=540 gives 600-540=60 > 50 and hides them, while moving down keeps the anchor on
			// the finger.
			if(tmpY-e2.getRawY()>0){//递减
				if(!isToolbarShow){
					GlobalApplication.OnTouchDownY = e2.getRawY(); 
				}
			}else{//递增
				if(isToolbarShow){
					GlobalApplication.OnTouchDownY = e2.getRawY(); 
				}
			}
			tmpY = e2.getRawY();
			// Fifty pixels of upward travel from the anchor hides both bars with the out
			// animations; fifty of downward travel shows them with the in animations.
			if (GlobalApplication.OnTouchDownY - tmpY > 50) {// 上滑，隐藏
				if (isToolbarShow) {
					topBarLayout.startAnimation(animationHeadOut);
					topBarLayout.setVisibility(View.GONE);
					bottomBarLayout.startAnimation(animationFootOut);
					bottomBarLayout.setVisibility(View.GONE);
					isToolbarShow = false;
				}
			} else if (tmpY  - GlobalApplication.OnTouchDownY > 50) {// 下滑，显示
				if (!isToolbarShow) {
					topBarLayout.startAnimation(animationHeadIn);
					topBarLayout.setVisibility(View.VISIBLE);
					bottomBarLayout.setVisibility(View.VISIBLE);
					bottomBarLayout.startAnimation(animationFootIn);
					isToolbarShow = true;
				}
			}
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			// The touch start is kept in static GlobalApplication fields, which onScroll reads
			// back as its anchor.
			GlobalApplication.OnTouchDownY = e.getRawY();
			GlobalApplication.OnTouchDownX = e.getRawX();
			Log.v("home_debug","down");
			return false;
		}
	});
}
