/*
 * Hosts an H5 page in a WebView with JavaScript enabled and one bridge object exposed to the page.
 * Each bridge call from the page is posted to the main thread and forwarded to the matching
 * OnWebViewEvent method. Page-finish and load-error callbacks from the WebViewClient are forwarded
 * directly. Calls made while no listener is set are dropped, so set one with setOnWebViewEvent
 * before the page starts calling. In the other direction, onPageInited pushes a JSON string into
 * the page, and showLoading and closeLoading manage one reused progress dialog.
 */
package com.weldevel.heiwado.widgets;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * 承载H5页面的WebView。页面通过 window.AppBridge 调用本地功能，
 * 每个方法转到主线程上对应的 OnWebViewEvent 回调。
 */
public class BaseWebView extends WebView {

	/**
	 * The page reaches the bridge as window.AppBridge, so renaming this breaks every page that
	 * calls it.
	 */
	public static final String JS_BRIDGE_NAME = "AppBridge";

	/**
	 * Null means bridge calls and page events are ignored. Posted runnables read this field when
	 * they run, not when they are posted.
	 */
	private OnWebViewEvent onWebViewEvent;
	private ProgressDialog loadingDialog;
	/**
	 * Methods annotated with JavascriptInterface run on a WebView background thread, so work is
	 * posted through this main-looper handler before it reaches the listener.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	public BaseWebView(Context context) {
		super(context);
		init();
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		// JavaScript must be on, or the page can neither call the bridge nor run the javascript:
		// URL that onPageInited loads.
		getSettings().setJavaScriptEnabled(true);
		// Exposes a new JsBridge as a page global. Only its public methods annotated with
		// JavascriptInterface are callable from the page.
		addJavascriptInterface(new JsBridge(), JS_BRIDGE_NAME);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The null check covers the time between construction and setOnWebViewEvent.
				if (onWebViewEvent != null)
					onWebViewEvent.onPageLoadComplete();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// No error code or URL is passed on; the listener only learns that a load failed.
				if (onWebViewEvent != null)
					onWebViewEvent.onPageLoadError();
			}
		});
	}

	/**
	 * Because queued runnables read the field when they run, swapping listeners redirects calls
	 * that are already queued.
	 */
	public void setOnWebViewEvent(OnWebViewEvent event) {
		onWebViewEvent = event;
	}

	/** 把JSON字符串交给页面的 onPageInited(json) */
	public void onPageInited(String json) {
		// JSONObject.quote wraps the text in quotes and escapes quotes, backslashes and control
		// characters, so the whole JSON arrives as one string argument; for example {"a":1}
		// becomes onPageInited("{\"a\":1}"). The page receives a string, not an object, and must
		// parse it. Null is sent as the empty string. The window.onPageInited guard skips the call
		// when the page does not define that function.
		loadUrl("javascript:if(window.onPageInited)onPageInited("
				+ JSONObject.quote(json == null ? "" : json) + ")");
	}

	public void showLoading() {
		// Created on first use and reused after that. It is built from getContext, so the view
		// should have an Activity context for the dialog to show.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(getContext());
			loadingDialog.setMessage("正在加载...");
		}
		// The isShowing check keeps repeated calls to a single visible dialog.
		if (!loadingDialog.isShowing())
			loadingDialog.show();
	}

	public void closeLoading() {
		// Does nothing if the dialog was never created or is already hidden.
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * The listener is checked on the calling bridge thread, and the call is posted only if one is
	 * set; with no listener it is dropped, never queued.
	 */
	private void runOnUi(Runnable r) {
		if (onWebViewEvent != null)
			uiHandler.post(r);
	}

	/** 页面调用的对象 window.AppBridge，方法名同回调去掉 on 前缀 */
	public class JsBridge {

		/**
		 * Every bridge method only posts and returns void, so page code gets undefined back, and
		 * string arguments are forwarded exactly as the page gave them.
		 */
		@JavascriptInterface
		public void setTitle(final String title) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetTitle(title); } });
		}

		@JavascriptInterface
		public void setRightBtnHide(final String flag) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetRightBtnHide(flag); } });
		}

		@JavascriptInterface
		public void setRightBtnCaption(final String caption) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetRightBtnCaption(caption); } });
		}

		@JavascriptInterface
		public void setRightBtnCallback(final String callback) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetRightBtnCallback(callback); } });
		}

		@JavascriptInterface
		public void setLeftBtnHide(final String flag) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetLeftBtnHide(flag); } });
		}

		@JavascriptInterface
		public void setLeftBtnCaption(final String caption) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetLeftBtnCaption(caption); } });
		}

		@JavascriptInterface
		public void setLeftBtnCallback(final String callback) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetLeftBtnCallback(callback); } });
		}

		@JavascriptInterface
		public void rightBtnTipShow(final String flag, final String tip) {
			// flag and tip are passed on unchanged and not interpreted here.
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onRightBtnTipShow(flag, tip); } });
		}

		@JavascriptInterface
		public void reload() {
			// Does not reload this WebView itself; the listener decides what a reload means.
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onReload(); } });
		}

		@JavascriptInterface
		public void openNewPage(final String url) {
			// The URL goes to the listener, and this view does not load it.
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onOpenNewPage(url); } });
		}

		@JavascriptInterface
		public void loadProgressShow() {
			// Not tied to showLoading; the listener chooses whether to call showLoading and
			// closeLoading.
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onLoadProgressShow(); } });
		}

		@JavascriptInterface
		public void loadProgressClose() {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onLoadProgressClose(); } });
		}

		@JavascriptInterface
		public void closeWeb(final String value) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onCloseWeb(value); } });
		}

		@JavascriptInterface
		public void setReturnValue(final String value) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSetReturnValue(value); } });
		}

		@JavascriptInterface
		public void sendMsgToNp(final String msg) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onSendMsgToNp(msg); } });
		}

		@JavascriptInterface
		public void cameraCall(final String flag, final String postUrl) {
			// flag and postUrl go to the listener unchanged. This view starts no camera and makes
			// no upload itself.
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onCameraCall(flag, postUrl); } });
		}

		@JavascriptInterface
		public void shareContentSet(final String json, final String platform) {
			// json is passed on as text and not parsed here.
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onShareContentSet(json, platform); } });
		}

		@JavascriptInterface
		public void share(final String callback) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onShare(callback); } });
		}

		@JavascriptInterface
		public void npOpen(final String code, final String params) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onNpOpen(code, params); } });
		}

		@JavascriptInterface
		public void addTrace(final String traceName) {
			runOnUi(new Runnable() { public void run() { onWebViewEvent.onAddTrace(traceName); } });
		}
	}

	/**
	 * Has one method for each bridge call, plus onPageLoadError and onPageLoadComplete from the
	 * WebViewClient. Both kinds arrive on the main thread: bridge calls through uiHandler, and
	 * page events as WebViewClient callbacks.
	 */
	public interface OnWebViewEvent {
		void onSetTitle(String title);

		void onSetRightBtnHide(String flag);

		void onSetRightBtnCaption(String caption);

		void onSetRightBtnCallback(String callback);

		void onSetLeftBtnHide(String flag);

		void onSetLeftBtnCaption(String caption);

		void onSetLeftBtnCallback(String callback);

		void onRightBtnTipShow(String flag, String tip);

		void onReload();

		/**
		 * Called from onReceivedError, with no details of the failure.
		 */
		void onPageLoadError();

		void onPageLoadComplete();

		void onOpenNewPage(String url);

		void onLoadProgressShow();

		void onLoadProgressClose();

		void onCloseWeb(String value);

		void onSetReturnValue(String value);

		void onSendMsgToNp(String msg);

		void onCameraCall(String flag, String postUrl);

		void onShareContentSet(String json, String platform);

		void onShare(String callback);

		void onNpOpen(String code, String params);

		void onAddTrace(String traceName);
	}
}
