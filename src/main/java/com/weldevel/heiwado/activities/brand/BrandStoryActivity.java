/*
 * Loads one brand's details from the server and shows them on screen. onCreate wires the views and
 * reads the brand id from the launching Intent. initData then registers the NetTools callbacks,
 * opens a modal spinner and sends the request. The callbacks turn the parsed result or the error
 * text into messages for the handler. The handler closes the spinner and either shows a toast or
 * fills the name, category and description fields and starts the logo download. The brand field is
 * the state shared by the success callback and the handler.
 */
package com.weldevel.heiwado.activities.brand;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.Brand;

public class BrandStoryActivity extends BaseActivity {
	/**
	 * Request code passed to NetTools and echoed back to onSuccess, where it selects the parsing
	 * branch.
	 */
	private static final int REQUEST_FOR_CMD_BRAND_TMINFO_GET = 1;
	private ProgressDialog progressDialog;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	
	private LinearLayout leftbtn;
	private ImageView iconView;
	private TextView enTv;
	private TextView chTv;
	private TextView descTv;
	private String id;
	private AsyncImageLoader imageLoader;
	
	private Brand brand;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_story);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		iconView = (ImageView)findViewById(R.id.tmstory_icon);
		enTv = (TextView)findViewById(R.id.tmstory_name_en);
		chTv = (TextView)findViewById(R.id.tmstory_name_ch);
		descTv = (TextView)findViewById(R.id.tmstory_desc);
		leftbtn = (LinearLayout)findViewById(R.id.lay_left);
		leftbtn.setOnClickListener(this);
		// The launching Intent must carry extras with an "id" string, which becomes the BrandID
		// parameter of the request.
		id = getIntent().getExtras().getString("id");
		imageLoader = new AsyncImageLoader(this);
		
	}

	@Override
	protected void initData() {
		netTool = new NetTools();
		
		// Callbacks are registered before the request goes out so the reply has a listener, and
		// the dialog is built before showProgressDlg, which does not check for null.
		iniNetRequestEvent();
		initDialog();
		showProgressDlg();
		getBrandBasicFromUrl();
		
		
		
	}

	public void getBrandBasicFromUrl() {

		// Example: with id "12" the URL ends in "&method=Brand.TMInfo.get&BrandID=12&vid="
		// followed by the app's VID; the id is appended unchanged.
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml"
				+ "&method=Brand.TMInfo.get" + "&BrandID=" + id
				+ "&vid=" + app.getVID();
		
		netTool.getFromUrl(REQUEST_FOR_CMD_BRAND_TMINFO_GET, url, 0, mContext);
	}

	private void iniNetRequestEvent() {

		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {

				HWDSAXParser parser = new HWDSAXParser();
				switch (requestcode) {
				case REQUEST_FOR_CMD_BRAND_TMINFO_GET:
					closeProgressDlg();

					// A null parse result is stored as is, and the handler then leaves the views
					// untouched; the dialog has already been closed just above.
					brand = parser.parseBrandDetailsResult(respondStr);

					// View updates are posted to the handler instead of being done inside the
					// callback.
					handler.sendEmptyMessage(0);

					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				Message msg = new Message();
				msg.what = 100;
				msg.obj = "网络超时";
				handler.sendMessage(msg);
			}

			@Override
			public void onError(int requestcode, int resultCode, String message) {
				// Timeouts and errors share message code 100, and a null error message is replaced
				// so that msg.obj is never null on this path.
				Message msg = new Message();
				msg.what = 100;
				String resStr = "";
				if (message != null) {
					resStr = message;
				}
				msg.obj = resStr;
				handler.sendMessage(msg);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	public void initDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mContext);
			// 设置进度条风格，风格为圆形，旋转的
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 标题
			progressDialog.setTitle("请稍候");
			// 设置ProgressDialog 提示信息
			progressDialog.setMessage("正在处理中...");
			// 设置ProgressDialog 的进度条是否不明确
			progressDialog.setIndeterminate(false);
			// 设置ProgressDialog 是否可以按退回按键取消
			progressDialog.setCancelable(false);

		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the activity
	 * whatever thread the network callbacks arrive on.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 100:
				closeProgressDlg();
				if (msg.obj != null) {
					showToast(msg.obj.toString());
				}
				break;

			case 0:
				if (brand != null) {
					enTv.setText(brand.getName());
					chTv.setText(brand.getCategory());
					descTv.setText(brand.getDescription());
					// The logo is requested only after the text is set, and an image that fails to
					// load leaves the icon unchanged.
					asynLoadIconImage(brand.getPicLogUrl());
				}
				break;

			}
		}
	};

	/**
	 * If loadDrawable returns a cached drawable, it is set at once; otherwise the callback sets it
	 * when loading ends, and a null result is ignored.
	 */
	public void asynLoadIconImage(String imageUrl) {

		// 异步加载图片
		Drawable cachedImage = imageLoader.loadDrawable(imageUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (imageDrawable != null) {
							iconView.setImageDrawable(imageDrawable);
						}
					}
				});

		// 如果图片已经在imageloader中，则获取到图片
		if (cachedImage != null) {
			iconView.setImageDrawable(cachedImage);
		}

	}

	/**
	 * Logs and swallows any exception thrown by show() instead of letting it reach the caller.
	 */
	public void showDialog() {
		try {
			progressDialog.show();

		} catch (Exception e) {
			Log.v("info", "show error");
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a page-load event on every resume, tagged with the current store appended to
		// "App:TMStory:".
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:TMStory:"
				+ Preferences.getCurrentStore(), app.getVID());
	}

	@Override
	protected void onDestroy() {
		Log.v("TMDestroy", "destroy");
		// A reply still on its way is dropped with the dialog.
		closeProgressDlg();
		netTool.setOnRequestResult(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_left:
			finish();
			break;
		}
	}

	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * The null check lets this run even before initDialog has created the dialog.
	 */
	private synchronized void closeProgressDlg() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

}
