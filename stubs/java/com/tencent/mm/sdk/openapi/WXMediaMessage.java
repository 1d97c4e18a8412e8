package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat Open SDK's WXMediaMessage: what a shared message shows. */
public class WXMediaMessage {

	/** Stand-in for the SDK's media object: the page, picture, ... the message carries. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
