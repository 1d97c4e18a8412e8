/*
 * Settings screen for message notification times. A row toggles an "all time" flag, which is saved
 * right away through Preferences. When the flag is on, the start and end time rows are hidden.
 * Start and end are kept as minutes since midnight in iTimeStart and iTimeEnd. Each one is picked
 * in a 12-hour TimePickerDialog, saved to Preferences and shown through time2Str. initData loads
 * the saved flag and times after initViews has found the views, and the loaded times seed the
 * pickers.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.data.Preferences;

import java.util.Calendar;

public class MessageNotificationSettingActivity extends BaseActivity {

	private CheckBox allTime_ckView;
	private TextView timeStart_tvView;
	private TextView timeEnd_tvView;

	private Calendar c = null;

	private int iTimeStart;
	/**
	 * Both hold minutes since midnight, from 0 to 1439; for example, 9:30 PM is 21*60+30 = 1290.
	 */
	private int iTimeEnd; // 每天的多少分钟

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notification_setting);
		initViews();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.ly_all_time:
			// The row click flips the checkbox state in code and does not rely on the checkbox's
			// own toggle.
			boolean allTime = allTime_ckView.isChecked();
			if (allTime) {
				allTime = false;
			} else {
				allTime = true;
			}

			allTime_ckView.setChecked(allTime);
			// Saved at once, with no separate confirm step.
			Preferences.setXmppHint(allTime); // 存储到sp里面
			// The time rows are shown only when "all time" is off.
			setContrlsVisible(!allTime);
			break;
		case R.id.ly_time_start: // 设置开始时间
			setStartTime();
			break;
		case R.id.ly_time_end: // 设置结束时间
			setEndTime();
			break;
		}
	}

	/** 设置开始时间 */
	private void setStartTime() {
		c = Calendar.getInstance();
		// The picker opens at the stored value split back into hour and minute (1290 gives 21 and
		// 30), and false selects the 12-hour display.
		Dialog dialog = new TimePickerDialog(MessageNotificationSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// For example, 21:30 is stored as 21*60+30 = 1290.
				iTimeStart = hourOfDay * 60 + minute;
				Preferences.setXmppHintStart(iTimeStart);
				timeStart_tvView.setText(time2Str(iTimeStart));
			}

		}, iTimeStart / 60, iTimeStart % 60, false);
		dialog.show();
	}

	/**
	 * Formats minutes as h:mm plus AM or PM. For example, 1290 gives "9:30PM", 720 gives "12:00PM",
	 * 545 gives "9:05AM" and 5 gives "12:05AM".
	 */
	private String time2Str(int iHourMinute) {
		String amPm = "AM";
		int hour = iHourMinute / 60;
		int minute = iHourMinute % 60;

		// 12点以后为下午
		if (hour >= 12) {
			// Hour 12 stays 12, so noon shows as 12 PM and not 0 PM.
			if (hour > 12) {
				hour = hour - 12;
			}
			amPm = "PM";

		} else if (hour == 0) {
			hour = 12;
		}
		String minuteText;
		if (minute < 10) {
			minuteText = ":0" + minute + amPm;
		} else {
			minuteText = ":" + minute + amPm;
		}

		return hour + minuteText;
	}

	/** 设置结束时间 */
	private void setEndTime() {
		c = Calendar.getInstance();
		Dialog dialog = new TimePickerDialog(MessageNotificationSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// There is no check against iTimeStart, so an end earlier than the start is stored
				// as it is.
				iTimeEnd = hourOfDay * 60 + minute;
				Preferences.setXmppHintEnd(iTimeEnd);
				timeEnd_tvView.setText(time2Str(iTimeEnd));
			}
		}, iTimeEnd / 60, iTimeEnd % 60, false);
		dialog.show();
	}

	/**
	 * 显示隐藏选项内容
	 *
	 */
	private void setContrlsVisible(boolean visible) {
		// GONE removes the rows from the layout entirely, so the rest of the screen closes the
		// gap.
		if (visible) {
			findViewById(R.id.ly_time_start).setVisibility(View.VISIBLE);
			findViewById(R.id.ly_line_1).setVisibility(View.VISIBLE);
			findViewById(R.id.ly_line_2).setVisibility(View.VISIBLE);
			findViewById(R.id.ly_time_end).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ly_time_start).setVisibility(View.GONE);
			findViewById(R.id.ly_line_1).setVisibility(View.GONE);
			findViewById(R.id.ly_line_2).setVisibility(View.GONE);
			findViewById(R.id.ly_time_end).setVisibility(View.GONE);
			findViewById(R.id.tv_tip).setVisibility(View.GONE);
		}
	}

	@Override
	protected void initViews() {

		// The listeners go on the layout rows, so a tap anywhere on a row reaches onClick.
		findViewById(R.id.ly_all_time).setOnClickListener(this);
		findViewById(R.id.ly_time_start).setOnClickListener(this);
		findViewById(R.id.ly_time_end).setOnClickListener(this);
		findViewById(R.id.btn_left).setOnClickListener(this);

		allTime_ckView = (CheckBox) findViewById(R.id.ck_all_time);

		timeStart_tvView = (TextView) findViewById(R.id.tv_time_start);
		timeEnd_tvView = (TextView) findViewById(R.id.tv_time_end);
	}

	@Override
	protected void initData() {

		// 根据设置，显示选项
		boolean allTime = Preferences.getXmppHint();
		allTime_ckView.setChecked(allTime);
		setContrlsVisible(!allTime);

		// 开始时间及结束时间
		iTimeStart = Preferences.getXmppHintStart();
		iTimeEnd = Preferences.getXmppHintEnd();
		timeStart_tvView.setText(time2Str(iTimeStart));
		timeEnd_tvView.setText(time2Str(iTimeEnd));
	}
}
