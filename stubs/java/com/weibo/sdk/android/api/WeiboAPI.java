package com.weibo.sdk.android.api;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

/**
 * Stand-in for the Sina Weibo Android SDK 2.x base of the api classes (the vendor jar is not
 * available). request() reaches no server: it answers here, on the main thread, for the calls the
 * app makes, from the token's account (see Weibo), the request's own parameters and a small list
 * of mutual friends held below. A graph.qq.com address is answered by the QQ stand-in (Tencent).
 */
public abstract class WeiboAPI {

	public static final String API_SERVER = "https://api.weibo.com/2";

	/** The mutual friends of every account: id, screen_name, location, gender, description. */
	private static final String[][] FRIENDS = {
		{ "1900000001", "lin_xiao", "上海", "f", "喜欢逛街" },
		{ "1900000002", "wang_da", "北京", "m", "" },
		{ "1900000003", "chen_yu", "广州", "f", "周末购物" } };
	/** Texts already posted, as uid + "\n" + text: the server refuses a repeat. */
	private static final Set<String> POSTED = new HashSet<String>();

	protected Oauth2AccessToken mAccessToken;

	public WeiboAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * httpMethod is never read here: GET and POST calls are answered alike, unlike the SDK, which
	 * sends the parameters as a query string or a POST body according to it.
	 */
	protected void request(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		Map<String, String> p = new HashMap<String, String>();
		for (int i = 0; params != null && i < params.size(); i++) {
			p.put(params.getKey(i), params.getValue(i));
		}
		if (!p.containsKey("access_token") && mAccessToken != null) {
			p.put("access_token", mAccessToken.getToken());
		}
		String reply = null;
		Exception error = null;
		try {
			reply = answer(url, p);
		} catch (Exception e) {
			error = e;
		}
		if (listener == null) {
			return;
		}
		final String response = reply;
		final Exception failure = error;
		// The listener is called on the main thread in this stub, unlike the SDK, whose
		// asynchronous runner calls it from its own worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (failure instanceof IOException) {
					listener.onIOException((IOException) failure);
				} else if (failure instanceof WeiboException) {
					listener.onError((WeiboException) failure);
				} else if (failure != null) {
					listener.onError(new WeiboException(failure.toString()));
				} else {
					listener.onComplete(response);
				}
			}
		});
	}

	private String answer(String url, Map<String, String> p) throws Exception {
		if (url.startsWith("https://graph.qq.com/")) {
			Bundle bundle = new Bundle();
			for (Map.Entry<String, String> e : p.entrySet()) {
				bundle.putString(e.getKey(), e.getValue());
			}
			return Tencent.graph(url.substring("https://graph.qq.com/".length()), bundle, p.get("access_token")).toString();
		}
		String path = url.startsWith(API_SERVER) ? url.substring(API_SERVER.length()) : url;
		JSONObject me = Weibo.accountOf(p.get("access_token"));
		if (me == null) {
			throw error(21332, "invalid_access_token", path);
		}
		if (path.equals("/account/get_uid.json")) {
			return new JSONObject().put("uid", me.getLong("id")).toString();
		}
		if (path.equals("/account/end_session.json")) {
			Weibo.revoke(p.get("access_token"));
			return me.toString();
		}
		if (path.equals("/users/show.json")) {
			if (me.getString("idstr").equals(p.get("uid"))) {
				return me.toString();
			}
			for (String[] f : FRIENDS) {
				if (f[0].equals(p.get("uid"))) {
					return friend(f).toString();
				}
			}
			throw error(20003, "User does not exists!", path);
		}
		if (path.equals("/friendships/create.json")) {
			return new JSONObject().put("id", Long.parseLong(p.get("uid")))
					.put("screen_name", p.get("screen_name")).put("following", true).toString();
		}
		if (path.equals("/friendships/friends/bilateral.json")) {
			int count = Integer.parseInt(p.get("count"));
			int from = (Integer.parseInt(p.get("page")) - 1) * count;
			JSONArray users = new JSONArray();
			for (int i = Math.max(from, 0); i < FRIENDS.length && i < from + count; i++) {
				users.put(friend(FRIENDS[i]));
			}
			return new JSONObject().put("users", users).put("total_number", FRIENDS.length).toString();
		}
		if (path.equals("/statuses/update.json") || path.equals("/statuses/upload.json")) {
			String text = p.get("status");
			if (text == null || text.length() == 0) {
				throw error(10016, "miss required parameter (status)", path);
			}
			JSONObject status = new JSONObject().put("id", System.currentTimeMillis())
					.put("text", text).put("lat", p.get("lat")).put("long", p.get("long")).put("user", me);
			if (p.containsKey("pic")) {
				// The picture is read as the upload would read it: a missing file fails here.
				new FileInputStream(p.get("pic")).close();
				status.put("original_pic", "file://" + p.get("pic"));
			}
			synchronized (POSTED) {
				if (!POSTED.add(me.getString("idstr") + "\n" + text)) {
					throw error(20019, "repeat content!", path);
				}
			}
			return status.toString();
		}
		throw error(10020, "request api not found!", path);
	}

	private static JSONObject friend(String[] f) throws JSONException {
		return new JSONObject().put("id", Long.parseLong(f[0])).put("idstr", f[0]).put("screen_name", f[1])
				.put("location", f[2]).put("gender", f[3]).put("description", f[4]).put("profile_image_url", "");
	}

	private static WeiboException error(int code, String text, String path) {
		return new WeiboException("{\"error\":\"" + text + "\",\"error_code\":" + code
				+ ",\"request\":\"/2" + path + "\"}");
	}
}
