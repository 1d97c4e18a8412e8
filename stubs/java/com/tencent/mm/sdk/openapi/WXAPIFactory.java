package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * Stand-in for the WeChat Open SDK (old package com.tencent.mm.sdk.openapi; the vendor jar is not
 * available, and WeChat is not installed here). The WeChat it reports is installed with the
 * support level in wxAppSupportAPI (0 = not installed; a test may set it), and every request sent
 * to it is kept in sentReqs, in order.
 */
public class WXAPIFactory {

	/** Support level of the installed WeChat; 0x21020001 is the first that shares to Moments. */
	public static int wxAppSupportAPI = 0x21020001;

	/** The requests WeChat received. */
	public static final List<BaseReq> sentReqs = new ArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		// Unlike the SDK, the context and checkSignature are ignored here, and sendReq only
		// records the request in sentReqs rather than opening WeChat.
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				if (wxAppSupportAPI == 0) {
					return false;
				}
				registered = id;
				return true;
			}

			public int getWXAppSupportAPI() {
				return wxAppSupportAPI;
			}

			/** Sent only when WeChat is installed, the app registered and the request holds a message. */
			public boolean sendReq(BaseReq req) {
				if (wxAppSupportAPI == 0 || registered == null || !req.checkArgs()) {
					return false;
				}
				synchronized (sentReqs) {
					sentReqs.add(req);
				}
				return true;
			}
		};
	}
}
