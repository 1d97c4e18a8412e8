/*
 * Each test starts the mall server, builds a start screen, then runs the main looper for a few
 * seconds of app time with TestApp.run so the startup replies are handled. It then checks what
 * they left behind: the stored version number, preferences, row counts in the local database and
 * the next activity started. The preferences set first decide whether the guide or the tabs
 * follow.
 */
package com.weldevel.heiwado;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.count;
import static com.weldevel.heiwado.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.activities.PreferenceSettingActivity;
import com.weldevel.heiwado.activities.SplashActivity;
import com.weldevel.heiwado.activities.WebDirectStartActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: SplashActivity's startup requests against the replacement server, and goHome's choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestServers.startMall();
	}

	@Test
	public void launchSendsTheStartupRequestsAndStoresTheirReplies() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Two seconds of looper time let the startup requests finish and their replies be written.
		run(2);
		// The version reply's Number is stored in the shareUtile preferences under "number".
		assertEquals("3.0.0", app().getSharedPreferences("shareUtile", 0).getString("number", ""));
		assertEquals("", Preferences.getRecommendCode()); // no code sent yet
		// The server's dictionaries replace the seeded ones: 6 supermarket and 6 brand categories.
		assertEquals(6, count("select * from tblProductCategories where Type=2"));
		assertEquals(6, count("select * from tblBrandCategories"));
		assertEquals(4, count("select * from tblStores"));
	}

	@Test
	public void firstRunEndsTheGuideInTheCodeDialogThenOpensThePreferenceSetup() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager vp = (ViewPager) splash.findViewById(R.id.viewpager);
		// ViewPager keeps its listener in a private field, so it is read by reflection. Jumping to
		// page 4 without a smooth scroll and then replaying a drag and an idle through the
		// listener is the swipe that ends the guide and shows the code dialog.
		vp.setCurrentItem(4, false);
		Field f = ViewPager.class.getDeclaredField("mOnPageChangeListener");
		f.setAccessible(true);
		ViewPager.OnPageChangeListener guide = (ViewPager.OnPageChangeListener) f.get(vp);
		guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
		guide.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
		AlertDialog codeDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(codeDialog.isShowing());
		clickOk(codeDialog); // 忽略
		run(4);
		// Dismissing the dialog stores "0" as the code, and on a first run the next screen is the
		// device preference setup.
		assertEquals("0", Preferences.getRecommendCode());
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(PreferenceSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PreferenceType.PREFERENCE_TYPE_DEVICE, next.getSerializableExtra("param_type"));
	}

	@Test
	public void aLaterRunOpensTheTabs() throws Exception {
		// With the first run over, the preference set and a code already stored, the splash goes
		// straight to MainActivity.
		Preferences.setFirstRun(false);
		Preferences.setPrefRunVal(true);
		Preferences.setRecommendCode("R1");
		Robolectric.buildActivity(SplashActivity.class).setup();
		run(4);
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backOnEitherStartWhileItWaitsOpensNothingAndTheWebStartKeepsTheVersionReply() throws Exception {
		Preferences.setFirstRun(false);
		// Each pass leaves the screen with back after one second, before its startup steps finish,
		// then destroys it and waits three more seconds.
		for (Class<? extends Activity> start : Arrays.asList(WebDirectStartActivity.class, SplashActivity.class)) {
			Preferences.setRecommendCode("R1"); // the first start's visitor reply clears it
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(start).setup();
			run(1);
			screen.get().onBackPressed();
			screen.pause().stop().destroy();
			run(3);
			// Nothing is started after the back press, yet the version reply already requested is
			// still stored.
			assertNull(shadowOf(app()).getNextStartedActivity());
			assertEquals("3.0.0", app().getSharedPreferences("shareUtile", 0).getString("number", ""));
		}
	}
}
