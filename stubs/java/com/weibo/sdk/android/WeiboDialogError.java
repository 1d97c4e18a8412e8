package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo Android SDK 2.x WeiboDialogError (a failure of the authorize web
 * page). The stand-in's authorize shows no page, so it never raises one.
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
