package com.weldevel.heiwado.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.weldevel.heiwado.common.GlobalApplication;

/** The defaults of a fresh install that the start, the tabs and the screens' callers rely on. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void freshInstall_givesTheDefaultsCallersRelyOn() {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		assertTrue(Preferences.getFirstRun());
		assertFalse(Preferences.isPrefRun());
		assertEquals("", Preferences.getRecommendCode());
		assertEquals("0", Preferences.getNewContentUpdatedAt());
		assertEquals("", Preferences.getCurrentStore());
		assertEquals("", Preferences.getPrefCategories());
		assertEquals("", Preferences.getQqLoginJson());
		assertEquals(0, Preferences.getMaskPageStatus());
		assertNull(Preferences.getMemberinfo());
		assertEquals(GlobalApplication.Current_EnV, Preferences.getEnv());
		assertEquals(32, app.getVID().length());
	}
}
