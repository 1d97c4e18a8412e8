/*
 * Copies the bundled start image into app storage the first time it is needed, so the start
 * screens read it as a file.
 */
package com.weldevel.heiwado.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.Context;

import com.weldevel.heiwado.R;

public class ToolsUtility {
	/**
	 * Makes sure the splash image file read by the start screens exists, copying the bundled
	 * R.raw.start_image when it does not.
	 */
	public static void iniImg(Context context) {
		File file = new File(context.getFilesDir().getPath() + "start_image.png");
		// An existing file is kept as it is and never refreshed from the bundled resource.
		if (file.exists()) {
			return;
		}
		try {
			InputStream in = context.getResources().openRawResource(R.raw.start_image);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
