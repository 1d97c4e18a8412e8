package com.tencent.tauth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

/**
 * Stand-in for the QQ Connect Android SDK class Tencent (the vendor jar is not available, and no
 * QQ server is called). login() signs in this machine's QQ account, made on first use and kept in
 * the app's preferences, and issues it a new token; graph() answers the open API calls the app
 * makes for a token issued here, from that account, the request's own parameters and a small list
 * of fans held below. Every answer comes on the main thread.
 */
public class Tencent {

	/** Seconds a token issued here stays valid. */
	static final String EXPIRES_IN = "7776000";
	/** Tokens issued by login, each with the account (openid, nickname, ...) it was issued to. */
	private static final Map<String, JSONObject> TOKENS = new HashMap<String, JSONObject>();
	/** The fans of every account: openid, nick, name, location, sex (1 male, 2 female), isidol. */
	private static final String[][] FANS = {
		{ "8E4C1A2B3D4F5A6B7C8D9E0F1A2B3C4D", "小林", "lin_xiao", "上海", "2", "true" },
		{ "1F2E3D4C5B6A79880A1B2C3D4E5F6071", "大王", "wang_da", "北京", "1", "false" },
		{ "0A9B8C7D6E5F40312A3B4C5D6E7F8091", "雨", "chen_yu", "广州", "2", "true" } };
	/** The last URL each account shared: the server refuses the same URL twice in a row. */
	private static final Map<String, String> LAST_SHARED = new HashMap<String, String>();

	private final String mAppId;
	private final Context mContext;
	private String mAccessToken;
	private String mOpenId;
	private long mExpiresTime;

	private Tencent(String appId, Context context) {
		mAppId = appId;
		mContext = context.getApplicationContext();
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** Signs in and answers listener with openid, access_token and expires_in. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		// Unlike the SDK, which opens QQ or a web login page and reports through onActivityResult,
		// this signs in at once with no UI, and the activity and scope are ignored.
		SharedPreferences sp = mContext.getSharedPreferences("tencent_sdk_account", Context.MODE_PRIVATE);
		String openId = sp.getString("openid_" + mAppId, null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sp.edit().putString("openid_" + mAppId, openId).commit();
		}
		final JSONObject reply = new JSONObject();
		try {
			JSONObject account = new JSONObject().put("openid", openId)
					.put("nickname", "qq_" + openId.substring(0, 6)).put("gender", "男")
					.put("figureurl_qq_1", "").put("figureurl_qq_2", "");
			String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			synchronized (TOKENS) {
				TOKENS.put(token, account);
			}
			setAccessToken(token, EXPIRES_IN);
			setOpenId(openId);
			reply.put("ret", 0).put("openid", openId).put("access_token", token).put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(reply);
			}
		});
		return 0;
	}

	/** Ends the session; its token is no longer accepted. */
	public void logout(Context context) {
		synchronized (TOKENS) {
			TOKENS.remove(mAccessToken);
		}
		mAccessToken = null;
		mOpenId = null;
		mExpiresTime = 0;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && System.currentTimeMillis() < mExpiresTime;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresTime = 0;
		if (expiresIn != null && expiresIn.trim().length() > 0) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		}
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getAppId() {
		return mAppId;
	}

	/** login() answers at once, so no result is pending here. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Always false here, unlike the SDK, whose login result comes back through this call.
		return false;
	}

	/** Calls an open API (graphPath such as "user/get_simple_userinfo") with this session. */
	public void requestAsync(String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		// No HTTP request is made, unlike the SDK: graph answers locally, so the IO, timeout and
		// network-unavailable callbacks never fire, and httpMethod is ignored.
		Bundle p = params == null ? new Bundle() : params;
		p.putString("openid", mOpenId);
		JSONObject reply = null;
		Exception error = null;
		try {
			reply = graph(graphPath, p, mAccessToken);
		} catch (Exception e) {
			error = e;
		}
		final JSONObject response = reply;
		final Exception failure = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (failure instanceof HttpStatusException) {
					listener.onHttpStatusException((HttpStatusException) failure, state);
				} else if (failure instanceof JSONException) {
					listener.onJSONException((JSONException) failure, state);
				} else if (failure != null) {
					listener.onUnknowException(failure, state);
				} else {
					listener.onComplete(response, state);
				}
			}
		});
	}

	/**
	 * The open API's answer to graphPath for the token. Also reached through the Weibo stand-in's
	 * request() for a graph.qq.com address (the fans list).
	 */
	public static JSONObject graph(String graphPath, Bundle params, String accessToken)
			throws HttpStatusException, JSONException {
		JSONObject account;
		synchronized (TOKENS) {
			account = TOKENS.get(accessToken);
		}
		// Only tokens issued by this stub's login are accepted; any other token gets ret 100016.
		if (account == null) {
			return new JSONObject().put("ret", 100016).put("msg", "access token check failed");
		}
		if (graphPath.equals("user/get_simple_userinfo") || graphPath.equals("user/get_user_info")) {
			return new JSONObject(account.toString()).put("ret", 0).put("msg", "");
		}
		if (graphPath.equals("share/add_share")) {
			String url = params.getString("url");
			if (params.getString("title") == null || url == null) {
				return new JSONObject().put("ret", 100000).put("msg", "title and url are required");
			}
			synchronized (LAST_SHARED) {
				if (url.equals(LAST_SHARED.put(account.getString("openid"), url))) {
					return new JSONObject().put("ret", 3021).put("msg", "repeat url");
				}
			}
			return new JSONObject().put("ret", 0).put("msg", "").put("share_id", System.currentTimeMillis())
					.put("title", params.getString("title")).put("url", url);
		}
		if (graphPath.equals("t/add_pic_t")) {
			byte[] pic = params.getByteArray("pic");
			if (params.getString("content") == null || pic == null || pic.length == 0) {
				return new JSONObject().put("ret", 1).put("errcode", 0).put("msg", "content and pic are required");
			}
			return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok").put("data",
					new JSONObject().put("id", String.valueOf(System.currentTimeMillis()))
							.put("text", params.getString("content")).put("pic_size", pic.length));
		}
		if (graphPath.equals("relation/get_fanslist")) {
			int reqnum = Integer.parseInt(params.getString("reqnum"));
			int start = Integer.parseInt(params.getString("startindex"));
			JSONArray info = new JSONArray();
			for (int i = start; i < FANS.length && i < start + reqnum; i++) {
				info.put(new JSONObject().put("openid", FANS[i][0]).put("nick", FANS[i][1])
						.put("name", FANS[i][2]).put("location", FANS[i][3]).put("sex", FANS[i][4])
						.put("head", "").put("isidol", Boolean.parseBoolean(FANS[i][5])));
			}
			return new JSONObject().put("ret", 0).put("errcode", 0).put("msg", "ok").put("data",
					new JSONObject().put("info", info));
		}
		// Every graph path not listed above gets a 404 here, while the real open API serves many
		// more.
		throw new HttpStatusException("http status code error:404");
	}
}
