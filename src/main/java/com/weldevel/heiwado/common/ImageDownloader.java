/*
 * Opens an HTTP connection to the escaped url with NetTools' connect and read timeouts, then
 * decodes the body into a Bitmap. It returns null on any status but 200, on any exception, or when
 * the data cannot be decoded, and it always disconnects.
 */
package com.weldevel.heiwado.common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageDownloader {
	/** Downloads and decodes the picture at url. Blocking: call it off the main thread. */
	public Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(NetTools.escapeUrl(url)).openConnection();
			conn.setConnectTimeout(NetTools.CONNECT_TIMEOUT);
			conn.setReadTimeout(NetTools.READ_TIMEOUT);
			// Only 200 is accepted, so even another 2xx status gives null without the body being
			// read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
