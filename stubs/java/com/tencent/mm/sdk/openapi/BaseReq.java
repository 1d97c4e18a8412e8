package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat Open SDK's BaseReq: a request sent to WeChat. */
public abstract class BaseReq {

	public String transaction;

	abstract boolean checkArgs();
}
