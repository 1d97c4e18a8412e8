package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

/** Stand-in for the Sina Weibo Android SDK 2.x FriendshipsAPI (answered by WeiboAPI). */
public class FriendshipsAPI extends WeiboAPI {

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Follows the user; replies the followed user's JSON. */
	public void create(long uid, String screen_name, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("uid", String.valueOf(uid));
		params.add("screen_name", screen_name);
		request(API_SERVER + "/friendships/create.json", params, "POST", listener);
	}

	/** One page of the mutual friends; replies {"users":[...],"total_number":n}. */
	public void bilateral(long uid, int count, int page, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("uid", String.valueOf(uid));
		params.add("count", count);
		params.add("page", page);
		request(API_SERVER + "/friendships/friends/bilateral.json", params, "GET", listener);
	}
}
