/*
 * Covers the signed-in member's account screens: password reset, the account summary with
 * preference choice, single-field edits and avatar upload. Each test logs in a member before it
 * runs. Results are checked in three places: the app's in-memory member, Preferences, and the
 * server's stored record, read back through the member.info.basic.get call with the member's
 * mobile and token. Form screens are driven by typing into a field, tapping the send button and
 * reading the latest toast.
 */
package com.weldevel.heiwado.profile;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.call;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.started;
import static com.weldevel.heiwado.TestApp.takePhoto;
import static com.weldevel.heiwado.TestApp.text;
import static com.weldevel.heiwado.TestApp.type;
import static com.weldevel.heiwado.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.myprofile.MyAccount;
import com.weldevel.heiwado.activities.myprofile.MyAccountItemActivity;
import com.weldevel.heiwado.activities.myprofile.PwdReSetActivity;
import com.weldevel.heiwado.activities.myprofile.UpdateUserPhoto;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The member for the current test, logged in again before each test by signIn.
	 */
	private Member member;

	@Before
	public void signIn() throws Exception {
		member = login();
	}

	private String basicInfo() throws Exception {
		// Returns the raw response text. Callers look for the XML elements in it.
		return call("&method=member.info.basic.get&mobile=" + member.getMobile() + "&Access_Token=" + member.getSecret_token());
	}

	/** Types the value into the field and sends the screen's form; gives the latest toast. */
	private static String send(Activity a, int field, String value, int button) {
		type(a, field, value);
		a.findViewById(button).performClick();
		// Returns whatever toast is newest, which may be an earlier one if the tap shows none. The
		// callers that check this value expect a toast straight after the tap.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetPassword_needsTheSameConfirmation() throws Exception {
		ActivityController<PwdReSetActivity> c = Robolectric.buildActivity(PwdReSetActivity.class).setup();
		PwdReSetActivity reset = c.get();
		// Fills the first two fields; the third is the confirmation, which must match the second
		// exactly.
		type(reset, R.id.editText1, "123456");
		type(reset, R.id.editText2, "abcdef");
		// "ABCDEF" differs from "abcdef" only in case, so the comparison is case-sensitive.
		assertEquals("两次输入的密码不一致，请重新输入。", send(reset, R.id.editText3, "ABCDEF", R.id.top_rightbutton));
		send(reset, R.id.editText3, "abcdef", R.id.top_rightbutton);
		waitFor(reset::isFinishing);
		assertEquals("密码修改成功。", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password must return this member's id, which proves the server
		// changed the password.
		assertTrue(call("&method=member.auth.get&password=abcdef&mobile=" + member.getMobile()).contains("<id>" + member.getId() + "</id>"));
		// Takes the activity through the rest of its lifecycle after the reset.
		c.pause().stop().destroy();
	}

	@Test
	public void account_showsTheMember_savesPreferences() throws Exception {
		MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
		// The count text shows 0 choices once the member data has loaded, and the other fields are
		// checked only after that.
		waitFor(() -> text(account, R.id.regist_category_choose_count).equals("你选择了0个偏好商品"));
		assertEquals(member.getMobile(), text(account, R.id.update_phone_number));
		assertEquals(member.getCommandCode(), text(account, R.id.com_code_value));

		account.findViewById(R.id.regist_category_layout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
		shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putExtra("param_categories", "3,4").putExtra("param_store", "30").putExtra("param_store_name", "株洲店"));
		// Waits until the categories have been saved to Preferences. The store and the server
		// record must then agree: "3,4" and store "30".
		waitFor(() -> "3,4".equals(Preferences.getPrefCategories()));
		assertEquals("30", Preferences.getCurrentStore());
		assertTrue(basicInfo().contains("<CategoryIds>3,4</CategoryIds>"));

		account.findViewById(R.id.update_portrait).performClick();
		assertEquals(UpdateUserPhoto.class.getName(), started(account));
	}

	private MyAccountItemActivity item(String title) {
		// The updateItem title chooses which field the screen edits, and it starts with empty
		// content.
		Intent intent = new Intent().putExtra("updateItem", title).putExtra("updateContent", "");
		return Robolectric.buildActivity(MyAccountItemActivity.class, intent).setup().get();
	}

	@Test
	public void accountItems_updateBirthDateAndName() throws Exception {
		MyAccountItemActivity birth = item("出生日期");
		// A date in the future is rejected with a toast, and the screen stays open.
		assertEquals("出生日期不能大于当前日期,请重新输入", send(birth, R.id.update_item_txt, "2999-01-01", R.id.update_commit));
		send(birth, R.id.update_item_txt, "1985-03-04", R.id.update_commit);
		waitFor(birth::isFinishing);
		assertEquals("1985-03-04", app().getMember().getDayOfBirth());

		MyAccountItemActivity name = item("名称");
		// The space and the & must reach the server inside the name. An unencoded & would cut the
		// parameter short in the query string.
		send(name, R.id.update_item_txt, "小 明&小红", R.id.update_commit);
		waitFor(name::isFinishing);
		assertEquals("小 明&小红", Preferences.getMemberinfo().getNickName());
		String info = basicInfo();
		// The server's XML escapes & as &amp;. Both fields are checked in one response, so the
		// name update must not have cleared the birth date.
		assertTrue(info, info.contains("<name>小 明&amp;小红</name>") && info.contains("<DayOfBirth>1985-03-04</DayOfBirth>"));
	}

	@Test
	public void photo_takenAndSentAsTheAvatar() throws Exception {
		UpdateUserPhoto photo = Robolectric.buildActivity(UpdateUserPhoto.class).setup().get();
		photo.findViewById(R.id.update_commit).performClick();
		// Sending before a photo is chosen only shows a toast.
		assertEquals("请先选择头像", ShadowToast.getTextOfLatestToast());
		takePhoto(photo);

		photo.findViewById(R.id.update_commit).performClick();
		waitFor(() -> photo.isFinishing());
		String avatar = app().getMember().getUserAvatar();
		// The uploaded avatar gets a URL under the server's upload path, and the same URL must
		// reach Preferences and the server record.
		assertTrue(avatar, avatar.startsWith(SERVER + "upload/"));
		assertEquals(avatar, Preferences.getMemberinfo().getUserAvatar());
		assertTrue(basicInfo().contains("<UserAvatar>" + avatar + "</UserAvatar>"));
	}
}
