package com.weibo.sdk.android;

/**
 * Stand-in for the Sina Weibo Android SDK 2.x class of the same name (the vendor jar is not
 * available): an access token and the time it runs out. Only the members the app calls.
 */
public class Oauth2AccessToken {

	private String mAccessToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** expiresIn: seconds from now, as the authorize reply gives it. */
	public Oauth2AccessToken(String accessToken, String expiresIn) {
		setToken(accessToken);
		setExpiresIn(expiresIn);
	}

	public String getToken() {
		return mAccessToken;
	}

	public void setToken(String token) {
		mAccessToken = token;
	}

	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && expiresIn.trim().length() > 0 && !expiresIn.trim().equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000;
		}
	}

	/** A token is usable while it is not empty and has not run out. */
	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0
				&& System.currentTimeMillis() < mExpiresTime;
	}
}
