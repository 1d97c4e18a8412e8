package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo Android SDK 2.x WeiboException: the message is the error reply
 * ({"error":...,"error_code":...}), as the SDK gives it.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
