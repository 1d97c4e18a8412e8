package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat Open SDK's IWXAPI (see WXAPIFactory). */
public interface IWXAPI {

	public boolean registerApp(String appId);

	/** 0 when WeChat is not installed. */
	public int getWXAppSupportAPI();

	public boolean sendReq(BaseReq req);
}
