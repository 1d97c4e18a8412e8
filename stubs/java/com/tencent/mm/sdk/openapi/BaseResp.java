package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat Open SDK's BaseResp: WeChat's reply to a request. */
public abstract class BaseResp {
}
