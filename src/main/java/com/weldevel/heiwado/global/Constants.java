/*
 * Mutable static fields shared by all screens; their values last only as long as the process.
 */
package com.weldevel.heiwado.global;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Values shared between screens while the app runs.
 */
public class Constants {
	/** Sina Weibo token, null while not authorised. */
	public static Oauth2AccessToken sinaAccessToken;
	/** Tencent Weibo authorisation, null while not authorised. */
	public static Object oTencentWeibo_Auth;

	/** Last praised activity and its new count, read back by the followed activities list. */
	public static String like_act_id = "";
	public static String like_act_count = "";

	/**
	 * Matching text slots for the like_tm_ item (id, count, state), each "" until set.
	 */
	public static String like_tm_id = "";
	public static String like_tm_Count = "";
	public static String like_tm_state = "";
}
