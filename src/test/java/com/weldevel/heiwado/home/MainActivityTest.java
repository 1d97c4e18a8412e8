/*
 * Drives MainActivity under Robolectric and checks it through its own views and its
 * mLocalActivityManager. It checks which embedded activity id is current, whether that activity's
 * decor view fills the content frame, and which of the five nav icons shows its lit drawable.
 * setUp starts the mall server and calls hostTabs before every test, so each activity built
 * afterwards can host its tabs. The tests cover tab switching and tab_index intents, the unread
 * badge refreshed by a broadcast, and the confirm dialog on the back key.
 */
package com.weldevel.heiwado.home;

import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.hostTabs;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.vo.ConversationVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity, the tab host: its five tabs, the lit tab icon, the unread badge and leaving. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The four arrays are parallel and indexed by tab position 0 to 4: BUTTONS[i] is the nav
	 * button, LIT[i] and DIM[i] are its two icons, and TABS[i] is the id under which the local
	 * activity manager runs that tab. assertTab relies on them keeping the same length and order.
	 */
	private static final int[] BUTTONS = { R.id.index_nav_btn_01, R.id.index_nav_btn_02, R.id.index_nav_btn_03,
			R.id.index_nav_btn_04, R.id.index_nav_btn_05 };
	private static final int[] LIT = { R.drawable.btn_index_01, R.drawable.btn_index_02, R.drawable.btn_index_03,
			R.drawable.btn_index_04, R.drawable.btn_index_05 };
	private static final int[] DIM = { R.drawable.btn_index_01_d, R.drawable.btn_index_02_d, R.drawable.btn_index_03_d,
			R.drawable.btn_index_04_d, R.drawable.btn_index_05_d };
	private static final String[] TABS = { "movements", "goods", "markets", "brands", "myprofile" };

	@Before
	public void setUp() {
		TestServers.startMall();
		hostTabs();
	}

	/**
	 * Passes only if exactly one icon is lit. For index 2, buttons 0, 1, 3 and 4 must come from
	 * their _d drawables and button 2 from btn_index_03.
	 */
	private static void assertTab(MainActivity main, int index) {
		assertEquals(TABS[index], main.mLocalActivityManager.getCurrentId());
		FrameLayout content = (FrameLayout) main.findViewById(R.id.sv_content_view);
		// assertSame, not equals: the running tab's own decor view must be the frame's first
		// child, so a tab whose id changed but whose view was not swapped in fails here.
		assertSame(main.mLocalActivityManager.getCurrentActivity().getWindow().getDecorView(), content.getChildAt(0));
		for (int i = 0; i < BUTTONS.length; i++) {
			ImageView icon = (ImageView) main.findViewById(BUTTONS[i]);
			assertEquals("tab " + i, i == index ? LIT[i] : DIM[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void theTabsOpenInTheContentAndTheChosenOneIsLit() throws Exception {
		// The start intent asks for index 2, so the host must open on the third tab, "markets",
		// rather than its default.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(MainActivity.INTENT_PARAMS_TAB_INDEX, 2)).setup();
		MainActivity main = controller.get();
		assertTab(main, 2);
		// The tip overlay shows when the host opens, and one click hides it.
		View tip = main.findViewById(R.id.tip_imgView);
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		// Walks the buttons from last to first, so every click changes the tab and the walk ends
		// on tab 0.
		for (int i = BUTTONS.length - 1; i >= 0; i--) {
			main.findViewById(BUTTONS[i]).performClick();
			assertTab(main, i);
		}
		// A tab_index arriving while the host runs is applied once, not again on each return.
		controller.pause().newIntent(new Intent().putExtra(MainActivity.INTENT_PARAMS_TAB_INDEX, 3)).resume();
		assertTab(main, 3);
		main.findViewById(BUTTONS[1]).performClick();
		// A plain pause and resume after the tab-3 intent must keep the tab chosen afterwards (1);
		// applying the stored extra again would jump back to 3.
		controller.pause().resume();
		assertTab(main, 1);
	}

	@Test
	public void theBadgeRefreshesOnTheMessageBroadcast() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Read first because the database may already hold unread conversations; the badge must
		// show that base plus the 2 added here, e.g. 0 before gives "2".
		int before = app().getDb().getTotalUnreadMsgCount();
		ConversationVo unread = new ConversationVo();
		unread.setUserName("m1");
		unread.setFriendName("101");
		unread.setUnreadMsgCount(2);
		app().getDb().insertConversationData(unread);
		// idle runs the main looper so the host's receiver refreshes the badge before the asserts.
		main.sendBroadcast(new Intent("bbg_msg_broad_cast"));
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_msg_have).getVisibility());
		assertEquals(String.valueOf(before + 2), text(main, R.id.tv_msg_have));
	}

	@Test
	public void backAsksBeforeLeavingTheApp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Captured before leaving so the last assert can check that confirming exit also finishes
		// the embedded tab, not only the host.
		Activity tab = main.mLocalActivityManager.getCurrentActivity();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出程序吗？", shadowOf(confirm).getMessage().toString());
		// The negative button only dismisses the dialog; the host keeps running.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back opens a new dialog, and confirming that one finishes the host.
		clickOk(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(main.isFinishing());
		assertTrue(tab.isFinishing());
	}
}
