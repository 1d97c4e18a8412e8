/*
 * Runs each request on its own worker thread and returns the outcome to one OnRequestResult on the
 * main thread through a main-looper handler, tagged with the caller's code. getFromUrl may answer
 * from a cache file. postToUrl and postFile build a complete request body first, and all three
 * funnel into request, which sends, checks the status, decodes the text and spots error_response
 * replies. The post helpers read the listener only at delivery time, so the listener set then is
 * the one called.
 */
package com.weldevel.heiwado.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * HTTP requests run on a worker thread; the result is handed to OnRequestResult on the main
 * thread. A reply that is an error_response goes to onError with its message and is not cached.
 */
public class NetTools {
	/**
	 * Milliseconds, so 10 s to connect and 20 s between reads; ImageDownloader uses them too.
	 */
	static final int CONNECT_TIMEOUT = 10000;
	static final int READ_TIMEOUT = 20000;
	/**
	 * Matches a reply that opens, after optional whitespace and an optional XML declaration, with
	 * an error_response element followed by whitespace or '>'. So "<error_response>" matches,
	 * while "<response>" and "<error_responses>" do not.
	 */
	private static final Pattern ERROR_RESPONSE = Pattern
			.compile("^\\s*(<\\?xml[^>]*\\?>)?\\s*<error_response[\\s>]");

	/**
	 * Each callback echoes the caller's code, so one listener can tell concurrent requests apart.
	 */
	public interface OnRequestResult {
		void onSuccess(int code, String result);

		void onTimeOut(int code);

		/** status: the HTTP status, the error_response code, or -1 when no reply came. */
		void onError(int code, int status, String msg);
	}

	/**
	 * A null listener at delivery time silently drops the result.
	 */
	private OnRequestResult onRequestResult;
	private Handler handler = new Handler(Looper.getMainLooper());

	public void setOnRequestResult(OnRequestResult onRequestResult) {
		this.onRequestResult = onRequestResult;
	}

	/** GET; a reply cached for this exact url less than cacheSeconds ago is used instead. */
	public void getFromUrl(final int code, final String url, final int cacheSeconds,
			Context context) {
		// The cache file is resolved on the calling thread, and the worker never captures the
		// caller's context.
		final File cache = CacheMgr.getCacheFile(context.getApplicationContext(), url);
		new Thread() {
			public void run() {
				// With cacheSeconds at 0 or below the cache is never read, but request still
				// overwrites the file after a good reply.
				if (cacheSeconds > 0 && CacheMgr.isFresh(cache, cacheSeconds)) {
					try {
						InputStream in = new FileInputStream(cache);
						postSuccess(code, new String(readAll(in), "UTF-8"));
						return;
					} catch (IOException e) {
						// An unreadable cache falls through to a network request.
						e.printStackTrace();
					}
				}
				request(code, url, null, null, cache);
			}
		}.start();
	}

	/** Form POST of params (UTF-8). */
	public void postToUrl(final int code, final String url, final List<NameValuePair> params) {
		new Thread() {
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					for (NameValuePair pair : params) {
						// Pairs are joined with '&', and a null value becomes empty: (a,"x y"),
						// (b,null) gives "a=x+y&b=".
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
								.append(URLEncoder.encode(pair.getValue() == null ? ""
										: pair.getValue(), "UTF-8"));
					}
					// A null cache means POST replies are never cached.
					request(code, url, "application/x-www-form-urlencoded; charset=UTF-8",
							body.toString().getBytes("UTF-8"), null);
				} catch (IOException e) {
					postError(code, -1, e.getMessage());
				}
			}
		}.start();
	}

	/** multipart/form-data POST of params and files (files may be null or empty). */
	public void postFile(final int code, final String url, final Map<String, String> params,
			final Map<String, File> files) {
		new Thread() {
			public void run() {
				// The boundary comes from the current time; every part line and the closing line
				// must use this same string.
				String boundary = "----HeiwadoBoundary" + System.currentTimeMillis();
				// The whole body, files included, is held in memory because request must know its
				// exact length up front.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try {
					if (params != null) {
						for (Map.Entry<String, String> entry : params.entrySet()) {
							body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
									+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
									.getBytes("UTF-8"));
						}
					}
					if (files != null) {
						for (Map.Entry<String, File> entry : files.entrySet()) {
							body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
									+ entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
									+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
									.getBytes("UTF-8"));
							// readAll reads the whole file and closes its stream.
							body.write(readAll(new FileInputStream(entry.getValue())));
							body.write("\r\n".getBytes("UTF-8"));
						}
					}
					// The closing delimiter is the boundary followed by "--".
					body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				} catch (IOException e) {
					postError(code, -1, e.getMessage());
					return;
				}
				request(code, url, "multipart/form-data; boundary=" + boundary,
						body.toByteArray(), null);
			}
		}.start();
	}

	/** Runs on the worker thread; a GET when body is null. A good reply is stored in cache. */
	private void request(int code, String url, String contentType, byte[] body, File cache) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// A null body means GET, and no Content-Type is sent.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				// The length is declared before writing, so the bytes written must match
				// body.length exactly.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// Any 2xx passes, for example 204; a 301 or 404 goes to onError with the HTTP status
			// and reason phrase.
			if (status / 100 != 2) {
				postError(code, status, conn.getResponseMessage());
				return;
			}
			String charset = "UTF-8";
			String type = conn.getContentType();
			// "text/xml; charset=GBK; x" yields "GBK". Without a charset parameter the text is
			// decoded as UTF-8.
			if (type != null && type.toLowerCase().contains("charset=")) {
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0]
						.trim();
			}
			String result = new String(readAll(conn.getInputStream()), charset);
			if (ERROR_RESPONSE.matcher(result).find()) {
				String msg = tagText(result, "sub_msg");
				if (msg == null || msg.length() == 0) {
					msg = tagText(result, "msg");
				}
				try {
					// When no numeric code is found, status stays the HTTP 2xx status. A missing
					// tag makes tagText return null, and the exception from trim is swallowed
					// here.
					status = Integer.parseInt(tagText(result, "code").trim());
				} catch (Exception e) {
				}
				postError(code, status, msg);
				return;
			}
			// The cache is always written as UTF-8, whatever the reply charset, because getFromUrl
			// reads it back as UTF-8.
			if (cache != null) {
				OutputStream out = new FileOutputStream(cache);
				out.write(result.getBytes("UTF-8"));
				out.close();
			}
			postSuccess(code, result);
		} catch (SocketTimeoutException e) {
			postTimeOut(code);
		} catch (IOException e) {
			// Any other I/O failure, including a failed cache write after a good reply, is
			// reported with status -1.
			postError(code, -1, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Percent-encodes (UTF-8) the spaces, controls and non-ASCII characters left in url. */
	static String escapeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII from '!' to '~', including '%', passes through unchanged, so
			// sequences that are already escaped stay as they are.
			if (c > ' ' && c < 0x7f) {
				sb.append(c);
				continue;
			}
			// A surrogate pair is encoded as one code point, so U+1F600 becomes "%F0%9F%98%80" and
			// 'é' becomes "%C3%A9".
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes("UTF-8")) {
				sb.append(String.format("%%%02X", b & 0xff));
			}
			// Skips the low surrogate that was consumed together with its high surrogate.
			i = end - 1;
		}
		return sb.toString();
	}

	private static String tagText(String xml, String tag) {
		// Takes the first element only, non-greedy and across line breaks; tag is inserted into
		// the regex unescaped.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL)
				.matcher(xml);
		if (!m.find()) {
			return null;
		}
		// &amp; is replaced last so that "&amp;lt;" turns into "&lt;" and not into "<".
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Stops at the end of the stream, when read returns -1, and closes the stream it was
		// given.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private void postSuccess(final int code, final String result) {
		handler.post(new Runnable() {
			public void run() {
				if (onRequestResult != null) {
					onRequestResult.onSuccess(code, result);
				}
			}
		});
	}

	private void postTimeOut(final int code) {
		handler.post(new Runnable() {
			public void run() {
				if (onRequestResult != null) {
					onRequestResult.onTimeOut(code);
				}
			}
		});
	}

	private void postError(final int code, final int status, final String msg) {
		handler.post(new Runnable() {
			public void run() {
				if (onRequestResult != null) {
					onRequestResult.onError(code, status, msg);
				}
			}
		});
	}
}
