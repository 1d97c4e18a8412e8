package com.weibo.sdk.android;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Sina Weibo Android SDK 2.x class Weibo (the vendor jar is not available, and
 * no Weibo server is called). authorize() signs in this machine's Weibo account, made on first
 * use and kept in the app's preferences, and issues it a new token. The api.* stand-ins accept
 * only tokens issued here and answer for the account they were issued to.
 */
public class Weibo {

	/** Seconds a token issued here stays valid. */
	static final String EXPIRES_IN = "2592000";

	private static Weibo mWeiboInstance;
	/** Tokens issued by authorize, each with the account (users/show reply) it was issued to. */
	private static final Map<String, JSONObject> TOKENS = new HashMap<String, JSONObject>();

	/**
	 * appKey and redirectUrl are ignored in this stub, unlike the SDK, which keeps them for the
	 * OAuth authorize request.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	/** Answers on the main thread, as the SDK's authorize page does. */
	public void authorize(Context context, final WeiboAuthListener listener) {
		SharedPreferences sp = context.getSharedPreferences("weibo_sdk_account", Context.MODE_PRIVATE);
		long uid = sp.getLong("uid", 0);
		if (uid == 0) {
			uid = 1000000000L + new Random().nextInt(1000000000);
			sp.edit().putLong("uid", uid).commit();
		}
		final Bundle values = new Bundle();
		try {
			JSONObject user = new JSONObject();
			user.put("id", uid);
			user.put("idstr", String.valueOf(uid));
			user.put("screen_name", "weibo_" + uid);
			user.put("name", "weibo_" + uid);
			user.put("gender", "m");
			user.put("location", "");
			user.put("description", "");
			user.put("profile_image_url", "");
			user.put("avatar_large", "");
			String token = UUID.randomUUID().toString().replace("-", "");
			synchronized (TOKENS) {
				TOKENS.put(token, user);
			}
			values.putString("access_token", token);
			values.putString("expires_in", EXPIRES_IN);
			values.putString("uid", String.valueOf(uid));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The account a token was issued to, or null for a token not issued here or revoked. */
	public static JSONObject accountOf(String token) {
		synchronized (TOKENS) {
			return TOKENS.get(token);
		}
	}

	/** Revokes a token (account/end_session). */
	public static void revoke(String token) {
		synchronized (TOKENS) {
			TOKENS.remove(token);
		}
	}
}
