/*
 * Opens the camera in onResume and starts the preview once the surface exists, either at once or
 * from surfaceCreated. Each preview frame is handed to a DecodeTask on the thread pool. The
 * one-shot callback is re-armed only after a failed decode, so at most one frame is decoding at a
 * time, and the shared reader is never used by two tasks at once. onPause releases the camera and
 * nulls the field; onPostExecute checks that field, so a result arriving after the pause is
 * dropped.
 */
package com.weldevel.heiwado.activities.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.qrcode.camera.open.DefaultOpenCameraInterface;
import com.weldevel.heiwado.activities.qrcode.camera.open.OpenCameraInterface;
import com.weldevel.heiwado.activities.qrcode.decoding.AsyncTaskExecInterface;

import java.io.IOException;

/**
 * Scans a code with the camera. Preview frames are decoded one at a time off the main thread
 * until one holds a code; its text goes back with RESULT_OK in the extra "result_code", after a
 * beep. Back cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private final OpenCameraInterface cameraOpener = new DefaultOpenCameraInterface();
	/**
	 * Runs the decode on the shared thread pool executor rather than the default serial one.
	 */
	private final AsyncTaskExecInterface taskExec = new AsyncTaskExecInterface() {
		public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
		}
	};
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;
	private boolean hasSurface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With no camera to open, the scanner closes at once.
		camera = cameraOpener.open();
		if (camera == null) {
			finish();
			return;
		}
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// hasSurface stays true across a pause while the surface lives, so the preview can restart
		// immediately; otherwise it waits for surfaceCreated.
		if (hasSurface) {
			startPreview(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The preview callback is cleared before stopPreview and release, and camera is set to
		// null, which pending DecodeTasks check.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			// A failure to attach the display is only logged; the preview still starts.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Camera.Parameters parameters = camera.getParameters();
		// Continuous focus is set only when the device lists it, and the parameters are written
		// back only in that case.
		if (parameters.getSupportedFocusModes() != null
				&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		camera.startPreview();
		// Asks for just the next frame; further frames are requested from onPostExecute after a
		// failed decode.
		camera.setOneShotPreviewCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against starting the preview twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview(holder);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/** A frame in the preview's default format (NV21: its first width*height bytes are the luminance). */
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The frame size is read from the camera at delivery time, so the task decodes with the
		// dimensions of this frame.
		Camera.Size size = cam.getParameters().getPreviewSize();
		taskExec.execute(new DecodeTask(size.width, size.height), data);
	}

	private class DecodeTask extends AsyncTask<byte[], Void, Result> {
		private final int width;
		private final int height;

		DecodeTask(int width, int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... data) {
			// Uses the whole frame as the crop region, with no horizontal flip.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data[0], width, height, 0, 0, width, height, false);
			try {
				// A ReaderException means the frame holds no readable code; it becomes null, which
				// asks for another frame.
				return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				return null;
			} finally {
				// Clears the reader's state after every attempt, whether it succeeded or not,
				// before the next frame is decoded.
				reader.reset();
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			if (camera == null) {
				return;
			}
			if (result == null) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
				return;
			}
			// The player releases itself when the beep ends. If the sound cannot be created, the
			// result is still returned without the beep.
			MediaPlayer beep = MediaPlayer.create(CaptureActivity.this, R.raw.beep);
			if (beep != null) {
				beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				beep.start();
			}
			setResult(RESULT_OK, new Intent().putExtra("result_code", result.getText()));
			finish();
		}
	}
}
