/*
 * Lets the user edit one field of their member profile (gender, birth date, mobile number or
 * name), chosen by the title passed in under UPDATEITEM, with the current text passed in under
 * UPDATECONTENT. initViews shows either the gender radio buttons or the text field, and for birth
 * date the text field opens a date picker when clicked. On submit, setGender runs first, then
 * checkParams validates the input and builds urlParams, and updateInfo posts the
 * member.info.update request. The success callback writes the new value into the cached member,
 * saves it to Preferences, clears the application's member and closes the screen.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;

/***
 *  主页.我的账号.修改个人信息的具体项目
 */
public class MyAccountItemActivity extends BaseActivity {
	/**
	 * Intent extra key for the field title; every later branch compares title against fixed
	 * labels, so this extra must be present or the equals calls fail.
	 */
	public final static String UPDATEITEM = "updateItem";
	public final static String UPDATECONTENT = "updateContent";
	private String title;
	private String content;
	private String genderParam;
	private EditText et_content;
	private Button submitBtn;
	private RelativeLayout lay_cont, lay_gender;
	private RadioButton male, female;
	/**
	 * Built by checkParams as "&Key=" plus the URL-encoded value and appended as-is to the request
	 * URL in updateInfo.
	 */
	private String urlParams = "";
	private NetTools netTool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_updateinfo_item);
		mContext = this;
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		title = getIntent().getStringExtra(UPDATEITEM);
		content = getIntent().getStringExtra(UPDATECONTENT);
		TextView tv_title, reBack;
		tv_title = (TextView) findViewById(R.id.top_center_title);
		reBack = (TextView) findViewById(R.id.top_left_btn);
		submitBtn = (Button) findViewById(R.id.update_commit);
		et_content = (EditText) findViewById(R.id.update_item_txt);
		lay_cont = (RelativeLayout) findViewById(R.id.content);
		lay_gender = (RelativeLayout) findViewById(R.id.gender);
		male = (RadioButton) findViewById(R.id.update_male_radio);
		female = (RadioButton) findViewById(R.id.upate_women_radio);

		submitBtn.setOnClickListener(this);
		reBack.setOnClickListener(this);

		tv_title.setText(title);
		et_content.setText(content);
		et_content.setOnClickListener(this);

		// Both layouts are made visible first; the branch below then hides whichever one the title
		// does not use.
		lay_cont.setVisibility(View.VISIBLE);
		lay_gender.setVisibility(View.VISIBLE);

		if (title.equals("性别")) {
			lay_cont.setVisibility(View.GONE);

			// "male" checks the male button, any other non-null value checks female, and null
			// leaves both unchecked, so setGender would later yield "female" unless the user picks
			// one.
			String sex = app.getMember().getSex();
			if (sex != null) {
				if (sex.equals("male"))
					male.setChecked(true);
				else
					female.setChecked(true);
			}

		} else {
			// TYPE_NULL keeps the soft keyboard from opening, so the birth date is entered through
			// the picker that opens on click.
			if (title.equals("出生日期"))
				et_content.setInputType(InputType.TYPE_NULL);
			lay_gender.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		// initDialog must come before any request, because showProgressDlg dereferences
		// progressDialog without a null check.
		initDialog();
		netTool = new NetTools();
		iniNetRequestEvent();
	}

	protected static final int REQUEST_FOR_CMD_MEMBER_UPDATE = 100;

	private NetTools.OnRequestResult onRequestResult;

	private void iniNetRequestEvent() {
		onRequestResult = new NetTools.OnRequestResult() {
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				closeProgressDlg();
				switch (requestcode) {
				case REQUEST_FOR_CMD_MEMBER_UPDATE:
					// The saved value is read back from the views rather than from urlParams; for
					// gender the radio state replaces the text.
					String result = et_content.getText().toString().trim();
					if (title.equals("性别")) {

						if (male.isChecked())
							result = "male";
						else
							result = "female";

						app.getMember().setSex(result);

					} else if (title.equals("出生日期"))
						app.getMember().setDayOfBirth(result);
					else if (title.equals("手机号码"))
						app.getMember().setOpenId(result);
					else if (title.equals("名称"))
						app.getMember().setNickName(result);

					showToast(title + "修改成功");
					// The updated member is persisted before the in-memory reference is cleared,
					// so the change survives the clear.
					Preferences.setMemberinfo(app.getMember());
					app.setMember(null);
					finish();					
					break;
				}
			}

			@Override
			public void onTimeOut(int requestcode) {
				closeProgressDlg();
				showToast("时间超时");
			}

			@Override
			public void onError(int requestcode, int code, String errStr) {
				closeProgressDlg();
				// A null error text falls back to a message carrying the numeric code.
				String s = errStr == null ? "未知错误：代码" + code : errStr;
				showToast(s);
			}
		};

		netTool.setOnRequestResult(onRequestResult);
	}

	public void updateInfo() {
		showProgressDlg();
		// urlParams already starts with '&' and its value is encoded by checkParams; the other
		// parameters are concatenated unencoded.
		String url = app.getAppConfig().getInterFaceAddress()+"&format=xml"+
				"&method=member.info.update"+
				"&vid="+app.getVID()+
				"&Access_Token="+app.getMember().getSecret_token()+
				"&mobile="+app.getMember().getMobile()+
				urlParams ;				
		
		Log.v("info", "update info url" + url);
		// The body is empty; all data travels in the query string.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		netTool.postToUrl(REQUEST_FOR_CMD_MEMBER_UPDATE, url, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_left_btn:
			finish();
			break;

		case R.id.update_commit:
			// setGender must run before checkParams, whose gender branch reads genderParam.
			setGender();
			if (checkParams())
				updateInfo();
			break;

		case R.id.update_item_txt:
			settingParams();
			break;
		}

	}

	private void settingParams() {
		if (title.equals("出生日期"))
			setBirthOfDate();
	}

	private void setGender() {
		if (male.isChecked())
			genderParam = "male";
		else
			genderParam = "female";
	}

	/**
	 * Parses the stored "year-month-day" birth date to preset the picker, e.g. "1990-7-15" gives
	 * 1990, 7 and 15; a missing or unparseable value falls back to 1980-1-1.
	 */
	private void setBirthOfDate() {
		et_content.setInputType(InputType.TYPE_NULL);
		int year, month, day;
		String birthStr = app.getMember().getDayOfBirth();
		if (birthStr == null) {
			birthStr = "1980-1-1";
		}
		try {
			year = Integer.valueOf(birthStr.substring(0, birthStr.indexOf("-")));
			// The month is the text between the first and last '-'.
			month = Integer.valueOf(birthStr.substring(birthStr.indexOf("-") + 1, birthStr.lastIndexOf("-")));
			day = Integer.valueOf(birthStr.substring(birthStr.lastIndexOf("-") + 1));

		} catch (Exception e) {
			year = 1980;
			month = 1;
			day = 1;
			e.printStackTrace();
		}

		// DatePickerDialog months are zero-based, hence month - 1 when opening and month + 1 in
		// the callback.
		Dialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				String date;
				// Month and day are zero-padded: year 1990, month index 6, day 5 gives
				// "1990-07-05".
				if (month + 1 < 10) {
					date = year + "-0" + (month + 1);
				} else {
					date = year + "-" + (month + 1);
				}

				if (dayOfMonth < 10) {
					date += "-0" + dayOfMonth;
				} else {
					date += "-" + dayOfMonth;
				}
				et_content.setText(date);
			}
		}, year, month - 1, day);
		dialog.show();
	}

	/**
	 * Validates the edited value for the current field and sets urlParams; on failure it shows a
	 * toast and returns false so no request is sent. Birth dates shorter than 8 characters are
	 * rejected ("1990-7-5" passes), and a mobile number of 1 to 10 characters is rejected while an
	 * empty one is accepted.
	 */
	private boolean checkParams() {
		String editContent = et_content.getText().toString().trim();
		if (title.equals("性别")) {
			editContent = genderParam;
			urlParams = "&Sex=";
		} else if (title.equals("出生日期")) {
			if (editContent.length() < 8) {
				showToast("请输入正确的出生日期");
				return false;
			} else if (!isBirthRight(editContent)) {
				showToast("出生日期不能大于当前日期,请重新输入");
				return false;
			} else {
				urlParams = "&DayOfBirth=";
			}
		} else if (title.equals("手机号码")) {
			if (editContent.length() > 0 && editContent.length() < 11) {
				showToast("请输入正确的手机号码");
				return false;
			} else {
				urlParams = "&newMobile=";
			}
		} else if (title.equals("名称")) {
			if (editContent.trim().length() <= 0) {
				showToast("输入名称不能为空");
				return false;
			} else
				urlParams = "&name=";
		}

		try {
			// The value is UTF-8 URL-encoded and appended after the key chosen above.
			urlParams += URLEncoder.encode(editContent, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns false when the date lacks a '-' separator or lies after today, comparing year, then
	 * month, then day; e.g. with today being the 10th, day 11 of the current month fails and day
	 * 10 passes.
	 */
	public boolean isBirthRight(String date) {
		Calendar c = Calendar.getInstance();
		int yearcur = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to match the one-based month in the string.
		int monthcur = (c.get(Calendar.MONTH) + 1);
		int daycur = c.get(Calendar.DATE);

		int oneIndex = date.indexOf("-");
		int twoIndex = date.lastIndexOf("-");
		int year = -1;
		int day = -1;
		int month = -1;

		if (oneIndex != -1)
			year = Integer.valueOf(date.substring(0, oneIndex).trim());

		if (twoIndex != -1) {
			month = Integer.valueOf(date.substring(oneIndex + 1, twoIndex).trim());
			day = Integer.valueOf(date.substring(twoIndex + 1).trim());
		}

		boolean flag = true;
		// -1 is the sentinel left when a separator was not found.
		if (year == -1 || day == -1 || month == -1) {
			flag = false;
		} else if (year > yearcur) {
			flag = false;
		} else if (year == yearcur && month > monthcur) {
			flag = false;
		} else if (year == yearcur && month == monthcur && day > daycur) {
			flag = false;
		}
		return flag;
	}

	private ProgressDialog progressDialog;

	public void initDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在处理中...");
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the dialog stays up until one of the request callbacks dismisses it.
		progressDialog.setCancelable(false);
	}

	/**
	 * Shows the dialog only if it is not already showing, so repeated submits do not stack it.
	 */
	private synchronized void showProgressDlg() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	private synchronized void closeProgressDlg() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
