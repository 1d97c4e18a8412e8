/*
 * Feeds NV21 frames to CaptureActivity's camera preview callback and checks that the scan finishes
 * only once a frame holds a QR code, returning the code's text as result_code. qr draws a
 * ZXing-encoded code into the luma plane of a frame. frame makes the AsyncTask executor
 * synchronous and hands the bytes to the callback. A blank frame goes first, to show that a frame
 * with no code leaves the activity open.
 */
package com.weldevel.heiwado.share;

import static com.weldevel.heiwado.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.qrcode.CaptureActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The QR scan: preview frames from the host's camera stand-in decoded for real. */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * Frame size shared by the blank frame and the encoded code.
	 */
	private static final int WIDTH = 640, HEIGHT = 480;

	@Test
	public void framesAreDecodedUntilOneShowsACode() throws Exception {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The surface callback is invoked by hand with the preview view's holder before any frame
		// is sent.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		// An NV21 frame is width×height luma bytes plus half as many chroma bytes: 640×480×3/2 =
		// 460800. A uniform gray of 200 has no pattern, so decoding finds nothing.
		byte[] blank = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(blank, (byte) 200);
		frame(capture, blank);
		assertFalse(capture.isFinishing());
		frame(capture, qr("猪里脊"));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("猪里脊", shadowOf(capture).getResultIntent().getStringExtra("result_code"));
	}

	/** Hands a frame to the camera's preview callback; its decoding runs at once (direct executor). */
	private static void frame(CaptureActivity capture, byte[] nv21) {
		// Each call swaps the AsyncTask executor for Runnable::run, so decoding runs on the
		// calling thread before idle returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The camera is read from the activity's private camera field by reflection.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(nv21);
		idle();
	}

	/** An NV21 preview frame showing the QR code of text. */
	private static byte[] qr(String text) throws Exception {
		// The UTF-8 hint keeps the Chinese text intact, and the matrix is scaled to fill the whole
		// frame.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, WIDTH, HEIGHT,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		// 128 fills the chroma bytes with neutral values; the loop then overwrites only the first
		// WIDTH*HEIGHT bytes, the luma plane, with 0 for dark modules and 255 for light ones.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				frame[y * WIDTH + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return frame;
	}
}
