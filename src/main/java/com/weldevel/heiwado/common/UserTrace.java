/*
 * Builds tracking URLs for app and web events and sends each one as an HTTP GET on its own
 * background thread. Record and webRecord first fill the shared static state once per process
 * (vid, screen size, user agent and a pooled client), then build the URL from that state and the
 * app config, and hand it to a new thread. The two URL builders differ only in the event prefix. A
 * request that throws or returns a status other than 200 shuts its client down, so the next call
 * builds a new one.
 */
package com.weldevel.heiwado.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class UserTrace {
	private static final String TAG = "UserTrace";
	/**
	 * Built once by initUserAgent and sent as the User-Agent header on every request; it is null
	 * until then.
	 */
	public static String userAgent = null;
	/**
	 * Screen size as widthxheight, for example 1080x1920, set on the first initDisplayMetrics
	 * call.
	 */
	private static String displayMetrics = null;
	private static String requestUrl;
	/**
	 * Shared pooled client; it is created lazily under the class lock and set back to null by
	 * dropHttpClient after a failure.
	 */
	private static HttpClient httpClient;
	/**
	 * Holds the first non-null value passed to initVid.
	 */
	private static String vid = null;

	private UserTrace() {

	}

	private static String getWebRequestUrl(Context context,
			EventType eventType, String event) {
		// The cast requires the application object to be a GlobalApplication; otherwise the
		// ClassCastException is caught and printed in webRecord and no request is sent.
		GlobalApplication appContext = (GlobalApplication) context
				.getApplicationContext();
		String encodedCurrentTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd%HH:mm:ss");
			Date currentTime = new Date();
			String dateString = formatter.format(currentTime);
			// The formatted time is URL-encoded so it can sit in the query; if formatting or
			// encoding fails, t is sent empty.
			encodedCurrentTime = URLEncoder.encode(dateString, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// web events are sent without a type prefix
		String finalEvent = "";
		if (eventType == EventType.PageLoad) {
			finalEvent = "";
		} else if (eventType == EventType.ButtonClick) {
			finalEvent = "";
		} else if (eventType == EventType.AppLaunch) {
			finalEvent = "";
		} else if (eventType == EventType.Other) {
			finalEvent = "";
		}

		// Address and account come from the app config, while s, ct and the timestamp are filled
		// on each call; the event code is appended as given after the prefix.
		String url = appContext.getAppConfig().getUserTraceAddress()
				+ appContext.getAppConfig().getTraceAccount() + "/" + "?vid="
				+ vid + "&" + "ce=UTF-8" + "&" + "s=" + displayMetrics + "&"
				+ "ct=" + getNetworkType(context) + "&" + "events=" + finalEvent
				+ event + "&" + "t=" + encodedCurrentTime;

		Log.i(TAG, "url->" + url);
		return url;
	}

	private static String getRequestUrl(Context context, EventType eventType,
			String event) {
		GlobalApplication appContext = (GlobalApplication) context
				.getApplicationContext();
		String encodedCurrentTime = "";
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd%HH:mm:ss");
			Date currentTime = new Date();
			String dateString = formatter.format(currentTime);
			encodedCurrentTime = URLEncoder.encode(dateString, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String finalEvent = "";
		// Only PageLoad and ButtonClick get a prefix: ButtonClick with event home gives
		// events=appScreenTap;home, while AppLaunch and Other send the event code alone.
		if (eventType == EventType.PageLoad) {
			finalEvent = "appScreenView;";
		} else if (eventType == EventType.ButtonClick) {
			finalEvent = "appScreenTap;";
		} else if (eventType == EventType.AppLaunch) {
			finalEvent = "";
		} else if (eventType == EventType.Other) {
			finalEvent = "";
		}

		String url = appContext.getAppConfig().getUserTraceAddress()
				+ appContext.getAppConfig().getTraceAccount() + "/" + "?vid="
				+ vid + "&" + "ce=UTF-8" + "&" + "s=" + displayMetrics + "&"
				+ "ct=" + getNetworkType(context) + "&" + "events=" + finalEvent
				+ event + "&" + "t=" + encodedCurrentTime;

		Log.i(TAG, "url->" + url);
		return url;
	}

	private static void initVid(String vid) {
		// Only the first non-null vid is kept, so a later call with another value does not change
		// it.
		if (UserTrace.vid == null) {
			UserTrace.vid = vid;
		}
	}

	public static void initDisplayMetrics(Context context) {
		// The cast needs an Activity on the first call; once the value is set, later calls with
		// any Context skip this block.
		if (displayMetrics == null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			displayMetrics = dm.widthPixels + "x" + dm.heightPixels;
		}
	}

	public static void initUserAgent(Context context) {
		if (userAgent == null) {
			// A WebView is made only to read the platform's default user agent, to which app name,
			// version, release date and channel are added, giving default/Name/V1.2 Build
			// date|channel.
			WebView probeWebView = new WebView(context);
			GlobalApplication appContext = (GlobalApplication) context
					.getApplicationContext();
			userAgent = probeWebView.getSettings().getUserAgentString() + "/"
					+ appContext.getAppConfig().getAppName() + "/" + "V"
					+ appContext.getAppConfig().getAppVersion() + " Build "
					+ appContext.getAppConfig().getReleaseDate() + "|"
					+ appContext.getAppConfig().getChannel();

		}
	}

	public static String getNetworkType(Context context) {
		// This default is used when no network reports CONNECTED or a lookup throws, and it is
		// returned lowercased as 3g.
		String netWorkType = "3G";

		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
				if (networkInfo != null) {
					// When several networks are connected, the last one in the array wins; a WIFI
					// type name is returned as wifi.
					for (int i = 0; i < networkInfo.length; i++) {
						if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
							netWorkType = networkInfo[i].getTypeName();
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return netWorkType.toLowerCase();
	}

	public static void webRecord(Context context, EventType eventType,
			String eventCode, String vid) {
		try {
			// Initialization and URL building run on the caller's thread; any exception there is
			// printed and no request is sent.
			initVid(vid);
			initDisplayMetrics(context);
			initUserAgent(context);
			initHttpClient();
			// The client is captured here so a failure drops only this instance, not one that
			// another thread has created since.
			final HttpClient client = httpClient;
			final String url = getWebRequestUrl(context, eventType, eventCode);
			requestUrl = url;
			// The request runs off the caller's thread; nothing waits for it, and the result shows
			// up only in the log.
			new Thread() {

				@Override
				public void run() {
					setName("AppMobileTrace");
					try {
						HttpGet getRequest = new HttpGet(url);
						getRequest.addHeader("User-Agent", userAgent);
						HttpResponse response = client.execute(getRequest);
						// Reading the body to its end gives the connection back to the pool.
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}

						if (response.getStatusLine().getStatusCode() == 200) {
							Log.i(TAG, "HttpStatus->用户行为请求成功");
						} else {
							Log.i(TAG, "HttpStatus->用户行为请求失败");
							// A non-200 status is handled like an exception: the client's
							// connections are shut down and the shared field is cleared if it
							// still holds this client.
							dropHttpClient(client);
						}
					} catch (Exception e) {
						Log.i(TAG, "HttpStatus->用户行为请求失败");
						dropHttpClient(client);
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void Record(Context context, EventType eventType,
			String eventCode, String vid) {
		try {
			// Same flow as webRecord; only the URL builder differs, adding a screen-view or tap
			// prefix.
			initVid(vid);
			initDisplayMetrics(context);
			initUserAgent(context);
			initHttpClient();
			final HttpClient client = httpClient;
			final String url = getRequestUrl(context, eventType, eventCode);
			requestUrl = url;
			new Thread() {

				@Override
				public void run() {
					setName("AppMobileTrace");
					try {
						HttpGet getRequest = new HttpGet(url);
						getRequest.addHeader("User-Agent", userAgent);
						HttpResponse response = client.execute(getRequest);
						// Reading the body to its end gives the connection back to the pool.
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}

						if (response.getStatusLine().getStatusCode() == 200) {
							Log.i(TAG, "HttpStatus->用户行为请求成功");
						} else {
							Log.i(TAG, "HttpStatus->用户行为请求失败");
							dropHttpClient(client);
						}
					} catch (Exception e) {
						Log.i(TAG, "HttpStatus->用户行为请求失败");
						dropHttpClient(client);
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static synchronized void initHttpClient() {
		// Synchronized with dropHttpClient, so concurrent callers never build two clients at once.
		if (httpClient == null) {
			HttpParams httpParams = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");
			HttpProtocolParams
					.setUseExpectContinue(httpParams, true);
			// Waits up to 3000 ms for a pooled connection, with at most 800 connections in total
			// and 400 per route.
			ConnManagerParams.setTimeout(httpParams, 3000);
			ConnManagerParams.setMaxTotalConnections(httpParams, 800);
			ConnPerRouteBean connPerRoute = new ConnPerRouteBean(400);
			ConnManagerParams.setMaxConnectionsPerRoute(httpParams,
					connPerRoute);
			// Allows 4000 ms to connect and 4000 ms without data before a read fails; either
			// failure reaches the request thread's catch and drops the client.
			HttpConnectionParams.setConnectionTimeout(httpParams, 4000);
			HttpConnectionParams.setSoTimeout(httpParams, 4000);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			// The thread-safe manager lets the many request threads share one client.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
					httpParams, schReg);
			httpClient = new DefaultHttpClient(conMgr, httpParams);
		}
	}

	/**
	 * Shuts the failed client's connections down, and forgets it unless a fresh one has already
	 * replaced it.
	 */
	private static synchronized void dropHttpClient(HttpClient client) {
		if (client != null) {
			client.getConnectionManager().shutdown();
		}
		if (httpClient == client) {
			httpClient = null;
		}
	}

	/**
	 * Chooses the event prefix in getRequestUrl; getWebRequestUrl ignores it.
	 */
	public static enum EventType {
		PageLoad, ButtonClick, AppLaunch, Other
	};
}
