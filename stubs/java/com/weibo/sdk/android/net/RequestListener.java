package com.weibo.sdk.android.net;

import java.io.IOException;

import com.weibo.sdk.android.WeiboException;

/** Stand-in for the Sina Weibo Android SDK 2.x RequestListener: how an API call answers. */
public interface RequestListener {

	/** response is the JSON reply. */
	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
