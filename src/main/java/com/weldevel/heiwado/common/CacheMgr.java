/*
 * Caches downloaded bodies as files named after the MD5 of their URL. GetResource serves a file
 * while it is younger than the caller's maximum age and otherwise downloads a new copy;
 * getDrawableFromURL builds on it with a 30-day age. Writes go to a .tmp file that is renamed into
 * place, so the cached path only ever holds a finished download. The remaining methods drop one
 * entry, sum the folder's size, or empty the folder.
 */
package com.weldevel.heiwado.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

/**
 * Files cached per URL under getFilesDir() + cacheFolder, each body kept as shortUrl(url) + ".body".
 * Used for pictures (GetResource) and for the replies of NetTools.getFromUrl.
 */
public class CacheMgr {
	/**
	 * Public and static, so a change here moves every later read and write of the cache.
	 */
	public static String cacheFolder = "/urlcache/";

	/** File name key of a URL: the MD5 of the exact URL in hex. */
	public static String shortUrl(String url) {
		// Produces 32 lowercase hex characters, e.g. 16 digest bytes times "%02x". If MD5 or UTF-8
		// is unavailable, the hex of String.hashCode is used instead, which is shorter and can
		// collide.
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(url.hashCode());
		}
	}

	static File getCacheDir(Context context) {
		File dir = new File(context.getFilesDir().getAbsolutePath() + cacheFolder);
		// Created on every call, so callers never find the folder missing.
		dir.mkdirs();
		return dir;
	}

	static File getCacheFile(Context context, String url) {
		return new File(getCacheDir(context), shortUrl(url) + ".body");
	}

	/** True when the file exists and was written less than maxAgeSec seconds ago. */
	static boolean isFresh(File file, long maxAgeSec) {
		// maxAgeSec is converted to milliseconds, e.g. 600 gives 600000 ms. A value of 0 is never
		// fresh, so the body is downloaded every time.
		return file.exists()
				&& System.currentTimeMillis() - file.lastModified() < maxAgeSec * 1000;
	}

	/**
	 * The body of url, from the cache when younger than maxAgeSec, else downloaded and cached.
	 * Blocking; null when it cannot be had.
	 */
	public static InputStream GetResource(String url, long maxAgeSec, Context context) {
		File file = getCacheFile(context, url);
		try {
			if (!isFresh(file, maxAgeSec)) {
				HttpURLConnection conn = (HttpURLConnection) new URL(NetTools.escapeUrl(url))
						.openConnection();
				conn.setConnectTimeout(NetTools.CONNECT_TIMEOUT);
				conn.setReadTimeout(NetTools.READ_TIMEOUT);
				// A non-200 reply returns null and leaves any older cached copy in place.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				File tmp = new File(file.getPath() + ".tmp");
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
				// The download is complete before the rename, so a failure partway through never
				// replaces the cached body; at worst a .tmp file is left behind.
				tmp.renameTo(file);
			}
			return new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The picture at url (cached for 30 days), or null. */
	public static Drawable getDrawableFromURL(String url, Context context) {
		// 60 * 60 * 24 * 30 = 2,592,000 seconds, i.e. 30 days. The L suffix makes the
		// multiplication use long.
		InputStream in = GetResource(url, 60 * 60 * 24 * 30L, context);
		if (in == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (Exception e) {
		}
		// Returns null when the bytes are not a picture the decoder can read.
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** Drops the cached copy of url, so the next request fetches it again. */
	public static void DoExpireCache(Context context, String url) {
		getCacheFile(context, url).delete();
	}

	public static String getCacheSize(Context context) {
		long size = 0;
		// Counts every file in the folder, including leftover .tmp files.
		for (File file : getCacheDir(context).listFiles()) {
			size += file.length();
		}
		return Formatter.formatFileSize(context, size);
	}

	public static void ClearAllCache(Context context) {
		for (File file : getCacheDir(context).listFiles()) {
			file.delete();
		}
	}
}
