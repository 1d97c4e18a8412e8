package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat Open SDK's IWXAPIEventHandler: requests from and replies of WeChat. */
public interface IWXAPIEventHandler {

	public void onReq(BaseReq req);

	public void onResp(BaseResp resp);
}
