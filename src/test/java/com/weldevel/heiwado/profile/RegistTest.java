/*
 * Checks RegistActivity's form validation and a full registration. The helper submit clicks the
 * register button and returns the latest toast, so each refusal is asserted in one line. The
 * fields are filled in the order the checks run, and each bad value is replaced before the next
 * check is reached.
 */
package com.weldevel.heiwado.profile;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.newMobile;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.PreferenceSettingActivity;
import com.weldevel.heiwado.activities.myprofile.RegistActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	private RegistActivity regist;

	@Before
	public void open() {
		TestServers.startMall();
		regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
	}

	/**
	 * Validation toasts appear during the click itself, so the latest toast can be read without
	 * waiting.
	 */
	private String submit() {
		regist.findViewById(R.id.button1).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void checks_refuseEachBadField() {
		// Ten digits fail the phone-number check.
		type(regist, R.id.regist_phone_number, "1391234567");
		assertEquals("请输入正确的手机号码", submit());
		type(regist, R.id.regist_phone_number, newMobile());
		// In order: a future birth date is refused, five characters fail the six-character
		// password minimum, and finally the unchecked agreement box blocks submission.
		type(regist, R.id.data_of_birth, "2999-01-01");
		assertEquals("出生日期不能大于当前日期,请重新输入", submit());
		type(regist, R.id.data_of_birth, "1990-05-06");
		type(regist, R.id.regist_password, "12345");
		assertEquals("密码不能少于6位。", submit());
		type(regist, R.id.regist_password, "123456");
		assertEquals("请先同意注册协议", submit());
		assertNull(app().getMember());
	}

	@Test
	public void registers_withThePreferencesChosen() throws Exception {
		regist.findViewById(R.id.regist_category_layout).performClick();
		// The category row starts PreferenceSettingActivity for a result with request code 9 and
		// the member preference type. The result is fed back by hand with categories 1,2 and store
		// 20, and the count label then reads two items.
		ShadowActivity.IntentForResult pick = shadowOf(regist).getNextStartedActivityForResult();
		assertEquals(PreferenceSettingActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(9, pick.requestCode);
		assertEquals(PreferenceType.PREFERENCE_TYPE_MEMBER, pick.intent.getSerializableExtra("param_type"));
		shadowOf(regist).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putExtra("param_categories", "1,2").putExtra("param_store", "20").putExtra("param_store_name", "东塘店"));
		assertEquals("偏好商品：2个", text(regist, R.id.regist_category_choose_count));

		String mobile = newMobile();
		type(regist, R.id.regist_phone_number, mobile);
		type(regist, R.id.data_of_birth, "1990-05-06");
		type(regist, R.id.regist_password, "123456");
		((CheckBox) regist.findViewById(R.id.register_agree_box)).setChecked(true);
		regist.findViewById(R.id.button1).performClick();
		// Registration finishes asynchronously; the new mobile doubles as the stored nickname, and
		// the chosen store and categories are saved on both the member and the preferences.
		waitFor(() -> regist.isFinishing());

		assertEquals(mobile, app().getMember().getMobile());
		assertEquals("20", app().getMember().getFavoriteStoreId());
		assertEquals(mobile, Preferences.getMemberinfo().getNickName());
		assertEquals("1,2", Preferences.getPrefCategories());
		assertEquals("20", Preferences.getCurrentStore());
	}
}
