/*
 * Checks the dialogs that UpdateManager raises when SplashActivity starts with version data
 * already stored in the shareUtile shared preferences. startWithStoredReply writes that data
 * before building the activity, so its flags decide which dialog appears. The tests then click the
 * dialog's buttons. They check that the process is killed, that the APK is downloaded into the
 * app's own files and handed to the installer, or that the download dialog closes after a failure.
 */
package com.weldevel.heiwado.home;

import static com.weldevel.heiwado.TestApp.SERVER;
import static com.weldevel.heiwado.TestApp.app;
import static com.weldevel.heiwado.TestApp.clickOk;
import static com.weldevel.heiwado.TestApp.idle;
import static com.weldevel.heiwado.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.TestServers;
import com.weldevel.heiwado.activities.SplashActivity;
import com.weldevel.heiwado.utils.UpdateManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The update dialog (UpdateManager) as the start screen shows it from the stored version reply. The
 * replacement server's version equals the app's, so its reply never asks for an update: the flags of
 * a newer version are stored as an earlier reply would have left them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() {
		TestServers.startMall();
	}

	/**
	 * mustUpdate and canUpdate are always opposite here: true gives the forced dialog and false
	 * the optional one. commit writes the values synchronously, before the activity is built.
	 */
	private static SplashActivity startWithStoredReply(boolean must) {
		app().getSharedPreferences("shareUtile", 0).edit().putString("number", "3.1.0")
				.putString("apkurl", SERVER + "apk/heiwado-3.1.0.apk").putString("note", "新版本")
				.putBoolean("mustUpdate", must).putBoolean("canUpdate", !must).commit();
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void cancellingAForcedUpdateEndsTheApp() throws Exception {
		SplashActivity splash = startWithStoredReply(true);
		AlertDialog must = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有可用新版本3.1.0", shadowOf(must).getTitle().toString());
		// Cancelling the forced dialog must finish the splash screen and kill this process;
		// ShadowProcess records the kill instead of ending the test JVM.
		must.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(splash.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void anUpdateDownloadsTheApkAndOpensItsInstaller() throws Exception {
		SplashActivity splash = startWithStoredReply(false);
		AlertDialog can = ShadowAlertDialog.getLatestAlertDialog();
		// The negative label identifies the optional dialog.
		assertEquals("以后再说", can.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		clickOk(can);
		// Confirming replaces it with a progress dialog that holds updateProgress; run(2) lets the
		// download finish and that dialog close.
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(download.findViewById(R.id.updateProgress));
		run(2);
		assertFalse(download.isShowing());
		Intent install = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().startsWith(app().getFilesDir().getPath())); // no other app can replace it
		byte[] apk = Files.readAllBytes(new File(install.getData().getPath()).toPath());
		// An APK is a zip archive, and zip files begin with the bytes "PK", so this shows that
		// real content was saved rather than an error page.
		assertEquals("PK", new String(apk, 0, 2, "ISO-8859-1"));
		assertFalse(splash.isFinishing());
	}

	@Test
	public void aForcedUpdateIsNotReplacedByTheOptionalOneAndAFailedDownloadClosesItsDialog() throws Exception {
		// Built directly so both flags can be set at once, which the stored reply never does.
		UpdateManager update = new UpdateManager(Robolectric.buildActivity(SplashActivity.class).setup().get());
		update.setCanUpdate(true); // left from an earlier optional offer
		update.setNeedFocusUpdate(true);
		update.checkUpdate();
		AlertDialog must = ShadowAlertDialog.getLatestAlertDialog();
		// The negative label differs from the optional dialog's, which shows that the forced
		// dialog won over the canUpdate flag.
		assertEquals("取消", must.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertTrue(must.isShowing());
		update.setApkUrl(""); // a version reply without a link
		clickOk(must);
		// With the empty link the download fails; run(1) lets it fail, and its dialog must then be
		// closed, not left open.
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		run(1);
		assertFalse(download.isShowing());
	}
}
