/*
 * Runs the member sign-up screen: a form takes a mobile number, a birth date picked from a dialog,
 * a password and the agreement tick, plus preferred categories and store taken from Preferences or
 * from the preference screen. On a valid submit a progress dialog opens and RegistThread posts
 * everything as query parameters through NetTools under request code REQUEST_FOR_CMD_REGISTER. The
 * NetTools callback parses the XML reply, stores the returned member in the application object and
 * in Preferences, then signals UIHandler: 0 closes the screen, 1 shows the server's message.
 * Timeouts and errors only close the dialog, and errors also show a toast.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.PreferenceSettingActivity;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;
import com.weldevel.heiwado.vo.Member;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;

public class RegistActivity extends BaseActivity{
	
	/** 正确提示 **/
	public static final int MSG_SUCCESS_TIP = 0x1b;

	/** 错误提示 **/
	public static final int MSG_FAILED_TIP = 0x1c;
	
	private TextView tv_title, tv_license ,countTv,storeTv;
	private RadioButton maleRadio ,womenRadio;
	private Button regist_btn;
	private EditText ed_mobile;
	private EditText ed_birth;
	private EditText ed_password;
	private CheckBox checkBox;
	private RelativeLayout categoryLayout;
	/**
	 * Request code passed to postToUrl and matched in onSuccess, so the callback can tell which
	 * request it is answering.
	 */
	protected static final int REQUEST_FOR_CMD_REGISTER = 200;
	private NetTools netTool;
	/**
	 * Comma-separated category ids and a store id. They are seeded from Preferences in init,
	 * replaced by the preference screen's result, sent with the registration and saved back on
	 * success.
	 */
	private String hobbyCategory = "";
	private String favoriteStoreId = "";
	private NetTools.OnRequestResult onRequestResult;
	private ProgressDialog progressDialog;
	private Context mContext;
	/**
	 * Date the picker opens on. init sets it to 1980-01-01, and each pick replaces it, so the next
	 * dialog reopens on the last chosen date. The month is zero-based, as Calendar uses.
	 */
	private int myear;
    private int mmonth;
    private int mday;

	// 弹出提示信息
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SUCCESS_TIP: {
				if (msg.obj != null)
					showToast(msg.obj.toString());
				break;
			}
			case MSG_FAILED_TIP: {
				if (msg.obj != null)
					showToast(msg.obj.toString());
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Brings results to the screen. Codes 0, 1 and 3 close the progress dialog; 0 also ends the
	 * activity after a success toast, and 1 shows the message carried by the application's current
	 * member.
	 */
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast("注册成功！");
				finish();
				break;
			// 注册不成功时
			case 1:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (app.getMember().getMsg() != null) {
					showToast(app.getMember().getMsg());
				}
				break;
			case 3:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showToast("服务器异常，注册失败");
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_regist);
		mContext = RegistActivity.this;
		init();
		
	}
	/**
	 * Called for showDialog(0) from the register button. It builds the progress dialog lazily, so
	 * one instance is reused until onDestroy clears it.
	 */
	public Dialog onCreateDialog(int id) {
		if (progressDialog == null) {
			initDialog();
		}
		return progressDialog;
	}
	@Override
	protected void onResume() {
		super.onResume();
		UserTrace
				.Record(this, UserTrace.EventType.PageLoad, "App:Member:Reg", app.getVID());
	}

	protected void init() {
		categoryLayout = (RelativeLayout) findViewById(R.id.regist_category_layout);
		checkBox = (CheckBox) findViewById(R.id.register_agree_box);
		regist_btn = (Button) findViewById(R.id.button1);
		maleRadio = (RadioButton) findViewById(R.id.regist_male_radio);
		womenRadio = (RadioButton) findViewById(R.id.regist_women_radio);
		tv_license = (TextView) findViewById(R.id.register_agreement);
		tv_license.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tv_license.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //加下划线
		countTv = (TextView) findViewById(R.id.regist_category_choose_count);
		storeTv = (TextView) findViewById(R.id.regist_store_choose);
		ed_birth = (EditText) findViewById(R.id.data_of_birth);
		
		// 默认出生日期
		myear = 1980;
		mmonth = 0;
		mday = 1;
		
		ed_birth.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {

				
				// Opens the picker only on ACTION_DOWN, so one tap does not open it again on
				// ACTION_UP. Returning false lets the EditText handle the touch as usual.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Dialog dialog = new DatePickerDialog(mContext,new DatePickerDialog.OnDateSetListener(){

						@Override
						public void onDateSet(DatePicker dp,int year, int month,int dayOfMonth) {
							myear = year;
							mmonth = month;
							mday =dayOfMonth;
							
							// DatePicker months are zero-based, so one is added and both parts are
							// zero-padded: year 1990, month 2, day 7 gives "1990-03-07".
							String myMonth = "-";
							if (month + 1 < 10) {
								myMonth += "0" + (month + 1) + "";
							} else {
								myMonth += (month + 1) + "";
							}

							String myDay = "-";
							if (dayOfMonth < 10) {
								myDay += "0" + dayOfMonth + "";
							} else {
								myDay += dayOfMonth + "";
							}
							ed_birth.setText(year + myMonth
									+ myDay);
							
						}
						
					},myear, mmonth, mday);
					dialog.show();
					
					// After the first touch the field no longer raises a soft keyboard, so the
					// date can only come from the picker.
					ed_birth.setInputType(InputType.TYPE_NULL);
				}
				return false;
			}
		});
		
		ed_mobile = (EditText) findViewById(R.id.regist_phone_number);
		ed_password = (EditText) findViewById(R.id.regist_password);

		((TextView) findViewById(R.id.top_center_title)).setText("会员注册");
		findViewById(R.id.lay_left).setOnClickListener(this);
		
		regist_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String birth = ed_birth.getText().toString();
				// Checks run in order and only the first failure is shown. The number must be
				// exactly 11 characters, the date at least 8 (for example "1980-1-1") and not
				// later than today, and the password at least 6 characters.
				if (ed_mobile.getText().toString().length() == 0) {
					showToast("请输入手机号码");
				} else if (ed_mobile.getText().toString().length() != 11) {
					showToast("请输入正确的手机号码");
				} else if (birth.length() < 8) {
					showToast("请输入正确的出生日期");
				} else if (!isBirthRight(birth)) {
					showToast("出生日期不能大于当前日期,请重新输入");
				} else if (ed_password.getText().toString().length() == 0) {
					showToast("请输入登录密码");
				} else if (ed_password.getText().toString().length() < 6) {
					showToast("密码不能少于6位。");
				} else if (!checkBox.isChecked()) {
					showToast("请先同意注册协议");
				} else {
					// 生成一个异步工作类 并弹出进度条
					showDialog(0);
					new Thread(new RegistThread()).start();

				}
			}
		});
		
		hobbyCategory = Preferences.getPrefCategories().trim();
		favoriteStoreId = Preferences.getCurrentStore();
		
		// The empty case is handled apart because "".split(",") returns one element; "3,5,8"
		// counts as 3.
		if (hobbyCategory.length() > 0){
			countTv.setText("偏好商品：" + hobbyCategory.split(",").length + "个");
		}else{
			countTv.setText("偏好商品：0个");
		}
		
		storeTv.setText("常逛门店：" + Preferences.getCurrentStoreName());
		

		categoryLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistActivity.this,PreferenceSettingActivity.class);
				intent.putExtra("param_type", PreferenceType.PREFERENCE_TYPE_MEMBER);
				intent.putExtra("param_categories", hobbyCategory);
				intent.putExtra("param_store", favoriteStoreId);
				intent.putExtra("param_title", "偏好设置");
				startActivityForResult(intent,9);
			}
		});

		netTool = new NetTools();
		iniNetRequestEvent();

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK is handled, and request code 9 is the preference screen started from
		// categoryLayout. super is called only on this path.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 9:
				hobbyCategory = data.getStringExtra("param_categories");
				favoriteStoreId = data.getStringExtra("param_store");
				
				if (hobbyCategory.length() > 0){
					countTv.setText("偏好商品：" + hobbyCategory.split(",").length + "个");
				}else{
					countTv.setText("偏好商品：0个");
				}
									
				storeTv.setText("常逛门店：" + data.getStringExtra("param_store_name"));
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private void iniNetRequestEvent() {
		// 网络请求回调
		this.onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int requestcode, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				Member member;
				switch (requestcode) {
				case REQUEST_FOR_CMD_REGISTER:
					// The final outcome depends on whether the application's member has an id. A
					// parsed member has its nickname set to the mobile number, and its favourite
					// store becomes the current store only when the returned store id is not
					// blank.
					member = parser.parseMemberResult(respondStr);
					if (member == null) {
						UIHandler.sendEmptyMessage(1);
					} else {
						app.setMember(member);
						app.getMember().setNickName(member.getMobile());
						Preferences.setMemberinfo(app.getMember());
						Preferences.setPrefStore(favoriteStoreId);
						Preferences.setPrefStoreName(member.getFavoriteStore());
						if (member.getFavoriteStoreId().trim().length() > 0) {
							Preferences.setCurrentStore(member.getFavoriteStoreId().trim());
							Preferences.setCurrentStoreName(member.getFavoriteStore());
						}
						Preferences.setPrefCategories(hobbyCategory);
					}

					if (app.getMember().getId() != null) {
						UIHandler.sendEmptyMessage(0);
					} else {
						UIHandler.sendEmptyMessage(1);
					}
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Falls back to a generic text with the numeric code when the server gives no
				// error text.
				String s = errStr == null ? "未知错误：代码" + code : errStr;
				showToast(s);
			}

		};
		this.netTool.setOnRequestResult(onRequestResult);
	}

	/**
	 * Splits on the first and last "-" and compares the parts with today's date, treating
	 * Calendar's zero-based month as one-based. Example: "1980-01-05" gives year 1980, month 1,
	 * day 5, which is true. A date with no "-" leaves year at -1 and returns false, and today
	 * itself counts as valid.
	 */
	public boolean isBirthRight(String date) {
		boolean result = false;
		int yearcur = 0;
		int monthcur = 0;
		int daycur = 0;
		int year = -1, day = -1, month = -1;
		Calendar c = Calendar.getInstance();
		yearcur = c.get(Calendar.YEAR);
		monthcur = c.get(Calendar.MONTH) + 1;
		daycur = c.get(Calendar.DATE);
		int oneIndex = date.indexOf("-");
		int twoIndex = date.lastIndexOf("-");
		if (oneIndex != -1) {
			year = Integer.valueOf(date.substring(0, oneIndex).trim());
		}
		if (twoIndex != -1) {
			month = Integer.valueOf(date.substring(oneIndex + 1, twoIndex)
					.trim());
			day = Integer.valueOf(date.substring(twoIndex + 1).trim());
		}
		if (year != -1 && day != -1 && month != -1) {
			if (year <= yearcur) {
				if (year == yearcur) {
					if (month <= monthcur) {
						if (month == monthcur) {
							if (day <= daycur) {
								result = true;
							}
						} else {
							result = true;
						}
					}
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	class RegistThread implements Runnable {

		@Override
		public void run() {
			getRegistMemberFromXml();
		}

	}

	public void initDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示");
		progressDialog.setMessage("正在提交您的信息，请稍候...");
		progressDialog.setCancelable(true);
	}

	/**
	 * Builds the request on the worker thread. Sex is "male" unless the male radio is unchecked,
	 * and then it is "Female". Only the password is URL-encoded; the other values go into the
	 * query as typed.
	 */
	private void getRegistMemberFromXml() {
		String sex = "male";
		if (this.maleRadio.isChecked()) {
			sex = "male";
		} else {
			sex = "Female";
		}
		String password = ed_password.getText().toString();
		try {
			password = URLEncoder.encode(ed_password.getText().toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = app.getAppConfig().getInterFaceAddress() + "&format=xml" + "&method=member.add" + "&mobile="
				+ ed_mobile.getText().toString() + "&DayOfBirth="
				+ ed_birth.getText().toString() + "&Sex=" + sex 
				+ "&password=" + password 
				+ "&timestamp="
				+ Long.toString(System.currentTimeMillis()) 
				+ "&vid=" + app.getVID()
				+ "&categoryids=" + hobbyCategory 
				+ "&FavoriteStoreId=" + favoriteStoreId 
				+ "&os=Android"
				+ "&APNS_Token=";
		
		// 日志中不输出密码
		Log.v("info", "register url:" + url.replace("&password=" + password, "&password=***"));
		// The parameter list is empty because every field travels in the URL query string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		this.netTool.postToUrl(REQUEST_FOR_CMD_REGISTER, url, params);

		UserTrace
				.Record(this, UserTrace.EventType.ButtonClick, "App:Member:Reg", app.getVID());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		
		//关闭虚拟键盘
		InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
		
	}
}
