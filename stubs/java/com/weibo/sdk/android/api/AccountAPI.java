package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

/** Stand-in for the Sina Weibo Android SDK 2.x AccountAPI (answered by WeiboAPI). */
public class AccountAPI extends WeiboAPI {

	public AccountAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Replies {"uid":...}. */
	public void getUid(RequestListener listener) {
		request(API_SERVER + "/account/get_uid.json", new WeiboParameters(), "GET", listener);
	}

	/** Revokes the token; listener may be null. */
	public void endSession(RequestListener listener) {
		request(API_SERVER + "/account/end_session.json", new WeiboParameters(), "POST", listener);
	}
}
