package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

/** Stand-in for the Sina Weibo Android SDK 2.x StatusesAPI (answered by WeiboAPI). */
public class StatusesAPI extends WeiboAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/** Posts a text status; replies the status JSON. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		request(API_SERVER + "/statuses/update.json", params(content, lat, lon), "POST", listener);
	}

	/** Posts a status with the picture at file; replies the status JSON. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		WeiboParameters params = params(content, lat, lon);
		params.add("pic", file);
		request(API_SERVER + "/statuses/upload.json", params, "POST", listener);
	}

	private WeiboParameters params(String content, String lat, String lon) {
		WeiboParameters params = new WeiboParameters();
		params.add("status", content);
		params.add("lat", lat);
		params.add("long", lon);
		return params;
	}
}
