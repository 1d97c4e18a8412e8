/*
 * Opens PreferenceSettingActivity in each PreferenceType mode from a built intent, then checks
 * what its buttons leave behind. In device mode that is stored Preferences and a start of
 * MainActivity; for a member sign-up it is a result intent; for a logged-in member's edit it is a
 * server update. The store radio group and the category grid are read by position, so the expected
 * codes depend on the order in which the activity lays them out. The mall server is started before
 * every test.
 */
package com.weldevel.heiwado.home;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.call;
import static com.weldevel.heiwado.TestApp.login;
import static com.weldevel.heiwado.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.activities.PreferenceSettingActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;
import com.weldevel.heiwado.vo.Member;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PreferenceSettingActivity in its three modes against the replacement mall server. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceSettingTest {

	@Before
	public void setUp() {
		TestServers.startMall();
	}

	/**
	 * Store and categories are only added together: a null store leaves both extras out, which is
	 * how device mode is opened.
	 */
	private static PreferenceSettingActivity open(PreferenceType type, String store, String categories) {
		Intent intent = new Intent().putExtra(PreferenceSettingActivity.INTENT_PARAM_TYPE, type);
		if (store != null) {
			intent.putExtra(PreferenceSettingActivity.INTENT_PARAM_STORE, store).putExtra(PreferenceSettingActivity.INTENT_PARAM_CATEGORIES, categories);
		}
		return Robolectric.buildActivity(PreferenceSettingActivity.class, intent).setup().get();
	}

	/**
	 * Returns the i-th radio button in rg_stores; the tests rely on index 1 being store code 20,
	 * index 2 code 30 and index 3 code 40.
	 */
	private static RadioButton store(Activity a, int i) {
		return (RadioButton) ((RadioGroup) a.findViewById(R.id.rg_stores)).getChildAt(i);
	}

	/** The category box in the given row and column (four to a row). */
	private static CheckBox category(Activity a, int row, int column) {
		// Rows are the children of ly_categories, each a LinearLayout whose children are the check
		// boxes.
		return (CheckBox) ((LinearLayout) ((LinearLayout) a.findViewById(R.id.ly_categories)).getChildAt(row)).getChildAt(column);
	}

	@Test
	public void aFirstRunPicksTheNearestStoreOnceTheDeviceIsLocatedAndSendsTheVisitorsChoice() throws Exception {
		PreferenceSettingActivity psa = open(PreferenceType.PREFERENCE_TYPE_DEVICE, null, null);
		// Before any location is known, the store is not preselected.
		assertEquals("株洲店", store(psa, 2).getText().toString());
		assertFalse(store(psa, 2).isChecked());
		// A fresh GPS fix near the third store: simulateLocation hands it to the registered
		// listeners, and run(3) lets the activity react by checking that store.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(27.84);
		here.setLongitude(113.15);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(here);
		run(3);
		assertTrue(store(psa, 2).isChecked());
		// Category ids come from the activity's list, not from the grid position: here (0,1) is id
		// 2 and (2,3) is id 13, saved below as "2,13".
		category(psa, 0, 1).setChecked(true);
		category(psa, 2, 3).setChecked(true);
		// btn_right confirms; run(1) lets the save and the start of MainActivity complete.
		psa.findViewById(R.id.btn_right).performClick();
		run(1);
		assertEquals("30", Preferences.getPrefStore());
		assertEquals("株洲店", Preferences.getCurrentStoreName());
		assertEquals("2,13", Preferences.getPrefCategories());
		// isPrefRun marks the first-run choice as done.
		assertTrue(Preferences.isPrefRun());
		assertEquals(MainActivity.class.getName(), shadowOf(psa).getNextStartedActivity().getComponent().getClassName());
		assertTrue(psa.isFinishing());
	}

	@Test
	public void leavingAfterLocatingNearAStoreNotAmongTheFourShownOpensTheTabs() throws Exception {
		// Adds a fifth store whose coordinates equal the stored location, so the nearest store is
		// one the four radio buttons do not show.
		app().getDb().execCommonSQL("insert into tblStores (Code,Name,Longitude,Latitude) values (?,?,?,?)",
				new Object[] { "50", "新店", "110.0", "25.0" });
		Preferences.setLocationLat("25.0");
		Preferences.setLocationLong("110.0");
		PreferenceSettingActivity psa = open(PreferenceType.PREFERENCE_TYPE_DEVICE, null, null);
		// btn_left leaves without choosing; even with the nearest store off the list, the activity
		// must still open the tabs and finish.
		psa.findViewById(R.id.btn_left).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(psa).getNextStartedActivity().getComponent().getClassName());
		assertTrue(psa.isFinishing());
	}

	@Test
	public void aMemberSignUpGetsTheChoiceAsItsResult() throws Exception {
		// Store "20" and categories "3,7" arrive preselected, as store index 1 and grid cells
		// (0,2) and (1,2).
		PreferenceSettingActivity psa = open(PreferenceType.PREFERENCE_TYPE_MEMBER, "20", "3,7");
		assertTrue(store(psa, 1).isChecked());
		assertTrue(category(psa, 0, 2).isChecked());
		assertTrue(category(psa, 1, 2).isChecked());
		// Unchecking id 3 and picking store index 3 must give a result of store "40" with category
		// "7" alone, handed to the caller as RESULT_OK.
		category(psa, 0, 2).setChecked(false);
		store(psa, 3).setChecked(true);
		psa.findViewById(R.id.btn_right).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(psa).getResultCode());
		Intent result = shadowOf(psa).getResultIntent();
		assertEquals("40", result.getStringExtra(PreferenceSettingActivity.INTENT_PARAM_STORE));
		assertEquals("奥克斯店", result.getStringExtra(PreferenceSettingActivity.INTENT_PARAM_STORE_NAME));
		assertEquals("7", result.getStringExtra(PreferenceSettingActivity.INTENT_PARAM_CATEGORIES));
		assertTrue(psa.isFinishing());
	}

	@Test
	public void aMembersEditReachesTheServerAndNoStoreChosenIsOnlyPointedOut() throws Exception {
		// The edit mode saves to the server under the member's token, so a member must be logged
		// in.
		Member member = login();
		Intent intent = new Intent().putExtra(PreferenceSettingActivity.INTENT_PARAM_TYPE, PreferenceType.PREFERENCE_TYPE_MEMBER_MODI)
				.putExtra(PreferenceSettingActivity.INTENT_PARAM_TITLE, "偏好设置");
		PreferenceSettingActivity psa = Robolectric.buildActivity(PreferenceSettingActivity.class, intent).setup().get();
		// No store is checked yet, so the right button only shows a toast and the activity stays
		// open.
		psa.findViewById(R.id.btn_right).performClick();
		run(1);
		assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
		assertFalse(psa.isFinishing());

		// Store index 1 is code 20 and grid cell (1,0) is category 5, which the server's member
		// record must then report.
		store(psa, 1).setChecked(true);
		category(psa, 1, 0).setChecked(true);
		psa.findViewById(R.id.btn_right).performClick();
		run(1);
		assertTrue(psa.isFinishing());
		assertEquals("20", Preferences.getCurrentStore());
		assertEquals("20", Preferences.getMemberinfo().getFavoriteStoreId());
		// Asks the server directly for the member's basic info, so the check does not rest on
		// anything the app cached.
		String onServer = call("&method=member.info.basic.get&mobile=" + member.getMobile() + "&Access_Token=" + member.getSecret_token());
		assertTrue(onServer, onServer.contains("<CategoryIds>5</CategoryIds>") && onServer.contains("<FavoriteStoreId>20</FavoriteStoreId>"));
	}
}
