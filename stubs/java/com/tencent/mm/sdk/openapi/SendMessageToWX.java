package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat Open SDK's SendMessageToWX: a message shared to a chat or to Moments. */
public class SendMessageToWX {

	public static class Req extends BaseReq {

		/** scene 0 (the default) is a chat. */
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		boolean checkArgs() {
			return message != null && message.mediaObject != null;
		}
	}
}
