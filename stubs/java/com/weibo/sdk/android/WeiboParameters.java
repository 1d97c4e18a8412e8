package com.weibo.sdk.android;

import java.util.ArrayList;

/** Stand-in for the Sina Weibo Android SDK 2.x WeiboParameters: the ordered key/value pairs of a request. */
public class WeiboParameters {

	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}
}
