/*
 * Collects a feedback message, a contact mobile number, a feedback type and a shop, and posts them
 * as query parameters to the app's interface address. The submit listener validates the input,
 * shows the shared progress dialog and posts the build-and-send runnable to handler. The network
 * result comes back through the NetTools callback set up in iniNetRequestEvent, which turns the
 * parsed reply into handler messages. The handler toasts the outcome, dismisses the dialog and, on
 * success, finishes the screen two seconds later. The default shop is preselected from the stored
 * current store name.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.FormatValidator;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FeedBackActivity extends BaseActivity {
	/**
	 * Request code passed to postToUrl and matched in onSuccess; onSuccess ignores any other code.
	 */
	protected static final int REQUEST_FOR_CMD_FEEDBACK = 100;
	EditText etFeedback;
	EditText etContactPhone;
	TextView tvFeedbackLength;
	RadioButton rdoFeedbackType1;
	RadioButton rdoFeedbackType2;
	RadioButton rdoFeedbackType3;
	RadioButton rdoFeedbackShop1;
	RadioButton rdoFeedbackShop2;
	RadioButton rdoFeedbackShop3;
	RadioButton rdoFeedbackShop4;
	RadioGroup rdoGroup;
	ProgressDialog progressDialog;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	Button top_rightbutton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_feedback);
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Feedback", app.getVID());
	}

	@Override
	public Dialog onCreateDialog(int id) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("正在提交您的反馈，请稍侯...");
			progressDialog.setCancelable(false);
		}
		return progressDialog;
	}

	protected void init() {
		((TextView)findViewById(R.id.top_center_title)).setText("意见反馈");
		TextView reBack = (TextView) findViewById(R.id.top_left_btn);
		reBack.setOnClickListener(this);
		
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		etContactPhone = (EditText) findViewById(R.id.etContactPhone);
		tvFeedbackLength = (TextView) findViewById(R.id.tvFeedbackLength);
		rdoFeedbackType1 = (RadioButton) findViewById(R.id.rdoFeedbackType1);
		rdoFeedbackType2 = (RadioButton) findViewById(R.id.rdoFeedbackType2);
		rdoFeedbackType3 = (RadioButton) findViewById(R.id.rdoFeedbackType3);
		rdoFeedbackShop1 = (RadioButton) findViewById(R.id.rdoFeedbackShop1);
		rdoFeedbackShop2 = (RadioButton) findViewById(R.id.rdoFeedbackShop2);
		rdoFeedbackShop3 = (RadioButton) findViewById(R.id.rdoFeedbackShop3);
		rdoFeedbackShop4 = (RadioButton) findViewById(R.id.rdoFeedbackShop4);
		// The four shop buttons are kept exclusive by hand: when a button ends up checked, its
		// listener unchecks the other three.
		rdoFeedbackShop1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdoFeedbackShop1.isChecked()) {
					rdoFeedbackShop2.setChecked(false);
					rdoFeedbackShop3.setChecked(false);
					rdoFeedbackShop4.setChecked(false);
				}
			}
		});
		rdoFeedbackShop2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdoFeedbackShop2.isChecked()) {
					rdoFeedbackShop1.setChecked(false);
					rdoFeedbackShop3.setChecked(false);
					rdoFeedbackShop4.setChecked(false);
				}
			}
		});
		rdoFeedbackShop3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdoFeedbackShop3.isChecked()) {
					rdoFeedbackShop1.setChecked(false);
					rdoFeedbackShop2.setChecked(false);
					rdoFeedbackShop4.setChecked(false);
				}
			}
		});
		rdoFeedbackShop4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rdoFeedbackShop4.isChecked()) {
					rdoFeedbackShop1.setChecked(false);
					rdoFeedbackShop2.setChecked(false);
					rdoFeedbackShop3.setChecked(false);
				}
			}
		});
		// Preselects the shop that matches the saved store name. Any other name selects the first
		// shop, which maps to store id 10 on submit.
		if (Preferences.getCurrentStoreName().equals("东塘店")) {
			rdoFeedbackShop2.setChecked(true);
		} else if (Preferences.getCurrentStoreName().equals("株洲店")) {
			rdoFeedbackShop3.setChecked(true);
		} else if (Preferences.getCurrentStoreName().equals("奥克斯店")) {
			rdoFeedbackShop4.setChecked(true);
		} else {
			rdoFeedbackShop1.setChecked(true);
		}
		// textWatcher and submitFeedbackClickListener are instance-field initializers, so they
		// already exist here even though they are declared further down.
		etFeedback.addTextChangedListener(textWatcher);
		findViewById(R.id.btnSubmit).setOnClickListener(
				submitFeedbackClickListener);

		// The callback has to be registered on this NetTools instance, because the submit runnable
		// calls postToUrl on the same netTool.
		netTool = new NetTools();
		iniNetRequestEvent();
	}

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode,
					final String respondStr) {
				// Only a parsed reply equal to ok, ignoring case, counts as success. A null or
				// different reply sends FAILURE_FEEDBACK, and a parse exception sends
				// UNKOWN_FAILURE_FEEDBACK, which the handler shows through its default branch.
				switch (requestcode) {
				case REQUEST_FOR_CMD_FEEDBACK:
					HWDSAXParser parser=new HWDSAXParser();
					try {
						String response = parser.getResponse(respondStr);
						if (response != null && response.equalsIgnoreCase("ok")) {
							handler.sendEmptyMessage(SUCCESS_FEEDBACK);
						} else {
							handler.sendEmptyMessage(FAILURE_FEEDBACK);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UNKOWN_FAILURE_FEEDBACK);
					}
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				// A timeout only takes down the progress dialog; no message is shown.
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(0);
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// With a null errStr the toast falls back to the unknown-error text followed by
				// the numeric code, e.g. code 500 gives that text ending in 500.
				String s = errStr == null ? "未知错误：代码" + code : errStr;
				showToast(s);

			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}
	private final TextWatcher textWatcher = new TextWatcher() {
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	// Reads the field rather than s, so 15 typed characters display as 15/200; the counter
	    	// only reports the length and does not cap input.
	    	tvFeedbackLength.setText(etFeedback.getText().toString().length()+"/200");
	    }
	    public void afterTextChanged(Editable s) {}
	};

	View.OnClickListener submitFeedbackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: content, then phone present, then phone format. Only the first
			// failure is toasted. The phone is sent trimmed, as it was checked; the content is
			// sent as typed.
			if (etFeedback.getText().toString().trim().equals("")) {
				showToast("请输入反馈内容。");
			} else if (etContactPhone.getText().toString().trim().equals("")) {
				showToast("请输入手机号码。");
			} else if (!FormatValidator.isMobilePhone(etContactPhone.getText()
					.toString().trim())) {
				showToast("您输入的手机号码有误，请重新输入。");
			} else {
				// handler was created with the activity on the UI thread, so the runnable reads
				// the views there, after the dialog is already showing.
				showDialog(0);
				handler.post(submitFeedbackRunnable);
			}

		}
	};
	/**
	 * Handler message codes, sent from onSuccess and from the submit runnable.
	 */
	protected static final int SUCCESS_FEEDBACK = 1;
	protected static final int FAILURE_FEEDBACK = 2;
	protected static final int EXECUTING_FEEDBACK = 3;
	protected static final int UNKOWN_FAILURE_FEEDBACK = 4;
	Runnable submitFeedbackRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String feedback = etFeedback.getText().toString();
				String contactPhone = etContactPhone.getText().toString().trim();
				// Type falls back to 1 when no type button is checked, and the store id likewise
				// falls back to 10.
				int feedbackType = 1;
				if (rdoFeedbackType1.isChecked()) {
					feedbackType = 1;
				} else if (rdoFeedbackType2.isChecked()) {
					feedbackType = 2;
				} else if (rdoFeedbackType3.isChecked()) {
					feedbackType = 3;
				}
				String storeId = "10";
				if (rdoFeedbackShop1.isChecked()) {
					storeId = "10";
				} else if (rdoFeedbackShop2.isChecked()) {
					storeId = "20";
				} else if (rdoFeedbackShop3.isChecked()) {
					storeId = "30";
				} else if (rdoFeedbackShop4.isChecked()) {
					storeId = "40";
				}

				// Every value travels in the query string and the form parameter list stays empty.
				// Only the content is URL-encoded as UTF-8; type 2 with the third shop adds
				// &type=2 and &StoreId=30.
				StringBuilder postUrl=new StringBuilder();
				postUrl.append(app.getAppConfig().getInterFaceAddress())
				.append("&format=xml")
				.append("&method=app.feedback.add")
				.append("&type=").append(feedbackType)
				.append("&ContactPhone=").append(contactPhone)
				.append("&StoreId=").append(storeId)
				.append("&Content=").append(URLEncoder.encode(feedback, "UTF-8"))
				.append("&vid=").append(app.getVID());

				Log.i("postUrl", postUrl.toString());
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				netTool.postToUrl(REQUEST_FOR_CMD_FEEDBACK,
						postUrl.toString(), params);
			}

			catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(UNKOWN_FAILURE_FEEDBACK);
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every branch that ends a request dismisses the dialog only if it is still showing,
			// since a timeout or error may already have closed it.
			switch (msg.what) {
			case SUCCESS_FEEDBACK:
				showToast("提交成功，感谢您的支持。");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(0);
				}
				// Message 100 is this handler's own finish signal, delivered two seconds after the
				// success toast.
				Message mg = new Message();
				mg.what = 100;
				handler.sendMessageDelayed(mg, 2000);

				break;
			case EXECUTING_FEEDBACK:
				showToast("连接服务器失败，请稍候再试。");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(0);
				}
				break;
			case FAILURE_FEEDBACK:
				showToast("连接服务器失败，请稍候再试。");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(0);
				}
				break;
			case 100:
				finish();
				break;
			default:
				showToast("提交反馈失败！");
				if (progressDialog != null && progressDialog.isShowing()) {
					dismissDialog(0);
				}
				break;
			}
		}

	};
	/**
	 * Only the title-bar back button is routed here; the shop buttons and submit have their own
	 * listeners.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_btn:
			this.finish();
			break;
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}
	@Override
	protected void onDestroy() {
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
		View focused = getCurrentFocus();
		if (focused != null) {
			imm.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.onDestroy();
	}

}
