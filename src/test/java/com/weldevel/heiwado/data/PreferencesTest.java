package com.weldevel.heiwado.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.vo.Member;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

	@Test
	public void freshInstall_givesTheDefaultsCallersRelyOn() {
		assertTrue(Preferences.getFirstRun());
		assertFalse(Preferences.isPrefRun());
		assertEquals("", Preferences.getRecommendCode());
		assertEquals("0", Preferences.getNewContentUpdatedAt());
		assertEquals("", Preferences.getLocationLong());
		assertEquals("", Preferences.getCurrentStore());
		assertEquals("", Preferences.getPrefCategories());
		assertEquals("", Preferences.getQqLoginJson());
		assertEquals(0, Preferences.getMaskPageStatus());
		assertNull(Preferences.getMemberinfo());
		assertEquals(GlobalApplication.Current_EnV, Preferences.getEnv());
		assertEquals(32, app.getVID().length());
	}

	@Test
	public void member_isKeptThroughPreferences() {
		Member member = new Member();
		member.setMobile("13800000000");
		app.setMember(member);
		Preferences.setMemberinfo(app.getMember());
		app.setMember(null);
		assertEquals("13800000000", app.getMember().getMobile());
		app.setMember(null);
		Preferences.setMemberinfo(null);
		assertNull(app.getMember());
	}

	@Test
	public void changeEnviorment_savesTheEnvAndReloadsItsConfig() {
		app.changeEnviorment("Test");
		assertEquals("Test", Preferences.getEnv());
		assertEquals("Test", app.getAppConfig().getChannel());
		assertEquals("http://127.0.0.1:18080/router?charset=UTF-8&AppKey=hwd001",
				app.getAppConfig().getInterFaceAddress());
	}

	@Test
	public void firstLocation_isSavedForThePreferenceScreen() throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(27.9);
		location.setLongitude(113.1);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		for (int i = 0; i < 250 && Preferences.getLocationLong().length() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("113.1", Preferences.getLocationLong());
		assertEquals("27.9", Preferences.getLocationLat());
	}
}
