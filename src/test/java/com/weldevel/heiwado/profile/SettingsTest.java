/*
 * Covers ProgramSetActivity's QQ and Weibo bind toggles, browse-history and cache clearing, the
 * version check and the message-service switch, plus the quiet-hours window kept by
 * MessageNotificationSettingActivity. Bind and switch states are read back with icon, which gives
 * the resource id the shown drawable was created from. Asynchronous steps are awaited with waitFor
 * on that icon or on the latest toast.
 */
package com.weldevel.heiwado.profile;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.myprofile.MessageNotificationSettingActivity;
import com.weldevel.heiwado.activities.myprofile.ProgramSetActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Reads the resource id through the drawable's shadow, which works only for drawables set from
	 * a resource.
	 */
	private static int icon(ProgramSetActivity set, int id) {
		return shadowOf(((ImageView) set.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settings_bindAndClearAndSwitch() throws Exception {
		TestServers.startMall();
		// The Weibo token is a shared static, so it is nulled first and the sina toggle starts
		// unbound whatever earlier tests left behind.
		Constants.sinaAccessToken = null;
		ProgramSetActivity set = Robolectric.buildActivity(ProgramSetActivity.class).setup().get();
		set.findViewById(R.id.iv_band_qq).performClick();
		// Binding QQ stores a value with three comma-separated parts, and a second click unbinds
		// it and empties the value.
		waitFor(() -> icon(set, R.id.iv_band_qq) == R.drawable.bind);
		assertEquals(3, Preferences.getQqLoginJson().split(",").length);
		set.findViewById(R.id.iv_band_qq).performClick();
		waitFor(() -> icon(set, R.id.iv_band_qq) == R.drawable.unbind);
		assertEquals("", Preferences.getQqLoginJson());

		set.findViewById(R.id.iv_band_sina).performClick();
		waitFor(() -> icon(set, R.id.iv_band_sina) == R.drawable.bind);
		assertTrue(Constants.sinaAccessToken.isSessionValid());
		// Unbinding Weibo needs no wait: the token is nulled and the icon switched during the
		// click.
		set.findViewById(R.id.iv_band_sina).performClick();
		assertNull(Constants.sinaAccessToken);
		assertEquals(R.drawable.unbind, icon(set, R.id.iv_band_sina));

		ContentValues seen = new ContentValues();
		seen.put("pro_id", "1");
		// One browse-history row is inserted so the clearing has something to remove; deleteData
		// returning 0 afterwards shows the table was already empty.
		app().getDb().insertData("tblBrowseHistory", null, seen);
		set.findViewById(R.id.set_clean_sawhistory_layout).performClick();
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("清空成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, app().getDb().deleteData("tblBrowseHistory", null, null));

		set.findViewById(R.id.set_version_layout).performClick();
		waitFor(() -> "您目前已是最新版本，无需更新。".equals(ShadowToast.getTextOfLatestToast()));
		set.findViewById(R.id.set_cache_layout).performClick();
		waitFor(() -> "已成功清除所有缓存数据".equals(ShadowToast.getTextOfLatestToast()));

		// The xmpp layout starts hidden; the first switch click starts the message service and
		// shows switch_yes, and the second stops the service.
		assertEquals(View.GONE, set.findViewById(R.id.layout_xmpp).getVisibility());
		set.findViewById(R.id.iv_service_switch).performClick();
		assertEquals("com.weldevel.heiwado.MSGSERVICE", shadowOf(app()).getNextStartedService().getAction());
		assertEquals(R.drawable.switch_yes, icon(set, R.id.iv_service_switch));
		set.findViewById(R.id.iv_service_switch).performClick();
		assertEquals("com.weldevel.heiwado.MSGSERVICE", shadowOf(app()).getNextStoppedService().getAction());
	}

	/**
	 * The latest dialog must be a TimePickerDialog; the time is set on it and then confirmed.
	 */
	private static void pickTime(int hour, int minute) {
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		clickOk(picker);
	}

	@Test
	public void notificationWindow_isStoredForMsgService() {
		MessageNotificationSettingActivity window = Robolectric.buildActivity(MessageNotificationSettingActivity.class).setup().get();
		// All-time is checked by default, which hides the start row; clicking it turns the hint
		// preference off and shows the time rows.
		assertTrue(((CheckBox) window.findViewById(R.id.ck_all_time)).isChecked());
		assertEquals(View.GONE, window.findViewById(R.id.ly_time_start).getVisibility());

		window.findViewById(R.id.ly_all_time).performClick();
		assertFalse(Preferences.getXmppHint());
		assertEquals(View.VISIBLE, window.findViewById(R.id.ly_time_start).getVisibility());
		window.findViewById(R.id.ly_time_start).performClick();
		pickTime(21, 30);
		window.findViewById(R.id.ly_time_end).performClick();
		pickTime(23, 5);
		// Times are stored as minutes since midnight (21:30 is 1290, 23:05 is 1385), while the
		// label uses a 12-hour form with no space: 9:30PM.
		assertEquals(21 * 60 + 30, Preferences.getXmppHintStart());
		assertEquals(23 * 60 + 5, Preferences.getXmppHintEnd());
		assertEquals("9:30PM", text(window, R.id.tv_time_start));
	}
}
