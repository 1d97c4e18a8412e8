package com.tencent.tauth;

import org.json.JSONObject;

/** Stand-in for the QQ Connect SDK's IUiListener: how login answers. */
public interface IUiListener {

	/** response holds openid, access_token and expires_in. */
	public void onComplete(JSONObject response);

	public void onError(UiError e);

	public void onCancel();
}
