package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat Open SDK's WXImageObject: a shared picture. */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public String imageUrl;
}
