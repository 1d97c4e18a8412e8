package com.weibo.sdk.android;

import android.os.Bundle;

/** Stand-in for the Sina Weibo Android SDK 2.x WeiboAuthListener: how authorize answers. */
public interface WeiboAuthListener {

	/** values holds access_token, expires_in and uid. */
	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onWeiboException(WeiboException e);

	public void onCancel();
}
