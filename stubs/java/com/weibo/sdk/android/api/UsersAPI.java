package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

/** Stand-in for the Sina Weibo Android SDK 2.x UsersAPI (answered by WeiboAPI). */
public class UsersAPI extends WeiboAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Replies the user's JSON (id, screen_name, gender, avatar_large, ...). */
	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("uid", String.valueOf(uid));
		request(API_SERVER + "/users/show.json", params, "GET", listener);
	}
}
