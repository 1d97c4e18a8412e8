/*
 * A share sheet dialog that sends a description, picture URL and web page URL to one of several
 * targets: a sharing edit screen for Sina Weibo, Tencent Weibo or QQ Zone, a WeChat chat or
 * Moments post, or an SMS draft. Either constructor supplies the data, and the optional
 * per-platform JSON templates in shareTemplates may override it. Tapping a target first runs
 * parseTemplate, then shows a progress dialog, does the slow image work on a background thread,
 * and posts a TO_* code to handler. The handler then finishes the share on the main thread. The
 * dialog dismisses itself straight after the tap, so the later steps use only fields and context,
 * not its views.
 */
package com.weldevel.heiwado.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.ShareEditActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX.Req;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.SortedMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as a WeChat event handler, but onReq and onResp do nothing.
 */
public class GoSharesDialog extends Dialog implements IWXAPIEventHandler{
	public interface ProcessGoShoaresInterface {

		public abstract void refreshShopping();

	}

	/**
	 * Holds the platform code of the last tap, 1 to 6, using the same numbering as the template
	 * keys in parseTemplate; it stays -1 until a target is tapped.
	 */
	public int shareType = -1;
	private Context context = null;
	private Bitmap bm = null;
	private String description = "";
	private String pictureUrl = "";
	private String web_pageUrl = "";
	private String mobile = "";
	private LinearLayout llGoShoares, llGoShoaresXLwb, llGoShoaresQQkj,
					     llGoShoaresTXwb, llGoShoaresRRw, llGoShoaresPhoneSms,llGoShoaresQQwx ,llGoShoaresQQfriend;
	
	private RelativeLayout rlGoShoaresTitle;
	private TextView cancelDialog;
	/**
	 * These are message codes passed from the click handler or worker threads to handler; each
	 * must be distinct, because handleMessage picks its branch by equality.
	 */
	private int TO_XLWB = 0;
	private int TO_TXWB = 1;
	private int TO_WX = 2;
	private int TO_FRIEND = 3;
	private int TO_SMS = 4;
	private int TO_QQKJ = 5;
	private IWXAPI api;	//微信接口
	/**
	 * Built by initWXdata on a worker thread and read later by shareWX or shareFriend in handler,
	 * so it must be set before TO_WX or TO_FRIEND is sent.
	 */
	private WXMediaMessage msg;//微信消息
	private ProgressDialog pDialog;
	/**
	 * Filled by initDataBind with the PNG bytes of the share picture.
	 */
	private byte[] picture;
	private int wxSdkVersion;
	public static enum ShareType {Goods,Activity,Brand};
	/**
	 * Created on the thread that builds the dialog, so handleMessage runs there, and startActivity
	 * and the Toast calls stay off the worker threads. Each message first closes the progress
	 * spinner opened by the click.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(pDialog!=null){
				pDialog.cancel();
			}
			
			// The three edit-screen branches differ only in the target key and title; QQ Zone also
			// passes weburl.
			if (msg.what == TO_XLWB) {
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "sina");
				bundle.putString("title", "分享到新浪微博");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content",description);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else if (msg.what == TO_TXWB) {
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "tencent");
				bundle.putString("title", "分享到腾讯微博");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content",description);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else if(msg.what == TO_QQKJ){
				Intent intent = new Intent(context, ShareEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("target", "qqkj");
				bundle.putString("title", "分享到QQ空间");
				bundle.putString("picUrl", pictureUrl);
				bundle.putString("content",description);
				bundle.putString("weburl", web_pageUrl);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
			// 分享到微信
			else if (msg.what == TO_WX) {
				shareWX("掌尚平和堂", description);
			} 
			else if(msg.what==TO_FRIEND)
			{
				shareFriend(description);
			}
			// 分享短信成功
			else if(msg.what==TO_SMS)
			{
				// Posted straight after the SMS app is launched, so it fires as soon as the SMS
				// intent has been started.
				Toast.makeText(context, "手机短信分享成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	/**
	 * Used when the caller already has the text, picture and link; shareTemplates stays null, so
	 * parseTemplate only refreshes mobile.
	 */
	public GoSharesDialog(Context context, String descriptionstr,
			String pictureUrlstr, String webpageurl, String phone) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		this.context = context;
		description = descriptionstr;
		pictureUrl = pictureUrlstr;
		web_pageUrl = webpageurl;
		mobile = phone;
		app=(GlobalApplication)context.getApplicationContext();
	}
	
	

	/**
	 * Used when content comes from templates keyed "1" to "6". The description and URL fields keep
	 * their empty defaults until parseTemplate fills them for the tapped platform.
	 */
	public GoSharesDialog(Context context
			, SortedMap<String, String> shareTemplates) {
		super(context); 
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		this.context = context;
		this.shareTemplates = shareTemplates;
		app=(GlobalApplication)context.getApplicationContext();
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_gosharesdialog);
		// The WeChat API must exist before any click, since the wx and friend cases call
		// getWXAppSupportAPI on it.
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		 api.registerApp("YOUR_WX_APP_ID");
		// initControl must run after setContentView, or findViewById returns null. initEventBind
		// must run after initControl, because it reads the views that initControl assigns.
		initDialog();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initControl();
		initEventBind();
	}
	
	/**
	 * 初始化dialog
	 */
	public void initDialog(){
		pDialog = new ProgressDialog(context);  
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		pDialog.setTitle("提示");  
		pDialog.setMessage("数据加载中，请稍候...");  
		pDialog.setCancelable(true);
	}
	private void initControl() {
		llGoShoares = (LinearLayout) findViewById(R.id.ll_go_shoares);
		rlGoShoaresTitle = (RelativeLayout) findViewById(R.id.rl_go_shoares_title);
		llGoShoaresXLwb = (LinearLayout) findViewById(R.id.ll_go_shoares_xlwb);
		llGoShoaresQQkj = (LinearLayout) findViewById(R.id.ll_go_shoares_qqkj);
		llGoShoaresPhoneSms = (LinearLayout) findViewById(R.id.ll_go_shoares_phonesms);
		llGoShoaresTXwb = (LinearLayout) findViewById(R.id.ll_go_shoares_txwb);
		llGoShoaresRRw = (LinearLayout) findViewById(R.id.ll_go_shoares_rrw);
		llGoShoaresQQwx = (LinearLayout) findViewById(R.id.ll_go_shoares_wx);
		llGoShoaresQQfriend = (LinearLayout) findViewById(R.id.ll_go_shoares_friend);
		llGoShoaresXLwb.setTag("新浪微博");
		llGoShoaresQQkj.setTag("QQ空间");
		llGoShoaresTXwb.setTag("腾讯微博");
		llGoShoaresRRw.setTag("人人网");
		llGoShoaresPhoneSms.setTag("手机短信");
		cancelDialog = (TextView) findViewById(R.id.tv_cancle);
		
		// An alpha of 180 out of 255 makes the title bar background partly see-through.
		rlGoShoaresTitle.getBackground().setAlpha(180);

	}

	private void initDataBind() {
		// Runs on a worker thread, so a network-backed lookup does not block the UI. If the lookup
		// returns nothing, the bundled default image is used instead.
		Drawable firstDrawable = CacheMgr.getDrawableFromURL(pictureUrl, context);
		if (firstDrawable == null) {
			firstDrawable = context.getResources().getDrawable(R.drawable.default_image);
		}
		// The cast assumes both possible sources yield a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable) firstDrawable;
		bm = bd.getBitmap();

		if (bm != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
			picture = stream.toByteArray();
		}
	}

	/**
	 * Keeps head, end and str within 120 characters. For example, with head and end of 10
	 * characters each, value is 100. A string of 97 or more characters is cut to 95 and gets
	 * "...", giving 98. A string of 96 or fewer characters is returned unchanged.
	 */
	public String cutString(String head , String end ,String str){
		int value =120-head.length()-end.length();
		if(str.length()>=value-3){
			str=str.substring(0, value-5);
			str+="...";
		}
		return str;
	}
	private void initEventBind() {
		llGoShoaresXLwb.setOnClickListener(onBtnClick);
		llGoShoaresQQkj.setOnClickListener(onBtnClick);
		llGoShoaresTXwb.setOnClickListener(onBtnClick);
		llGoShoaresRRw.setOnClickListener(onBtnClick);
		llGoShoaresQQwx.setOnClickListener(onBtnClick);
		llGoShoaresQQfriend.setOnClickListener(onBtnClick);
		llGoShoaresPhoneSms.setOnClickListener(onBtnClick);
		cancelDialog.setOnClickListener(onBtnClick);
		llGoShoaresXLwb.setOnTouchListener(onTouch);
		llGoShoaresQQkj.setOnTouchListener(onTouch);
		llGoShoaresTXwb.setOnTouchListener(onTouch);
		llGoShoaresRRw.setOnTouchListener(onTouch);
		llGoShoaresQQwx.setOnTouchListener(onTouch);
		llGoShoaresQQfriend.setOnTouchListener(onTouch);
		llGoShoaresPhoneSms.setOnTouchListener(onTouch);
		cancelDialog.setOnTouchListener(onTouch);
		
	}
	private View.OnTouchListener onTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns false so the click listener still gets the event; only the background colour
			// changes here.
			v.setBackgroundColor(context.getResources().getColor(R.color.actionitempressed));
			return false;
		}
	};
	
	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			app.handler.sendEmptyMessage(0);
			switch (v.getId()) {
			case R.id.ll_go_shoares_qqkj:
				// parseTemplate must run before the worker starts, because the thread reads
				// pictureUrl and description, which the template may replace.
				parseTemplate("3");
				shareType=3;
				if(pDialog!=null){
					pDialog.show();
				}
				
				new Thread(new Runnable() {	
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_QQKJ);
					}
				}).start();
				break;
			case R.id.ll_go_shoares_xlwb:
				parseTemplate("1");
				shareType=1;
				if(pDialog!=null){
					pDialog.show();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_XLWB);
					}
				}).start();
				break;
			case R.id.ll_go_shoares_txwb:
				parseTemplate("2");
				shareType=2;
				if(pDialog!=null){
					pDialog.show();
				}
				new Thread(new Runnable() {	
					@Override
					public void run() {
						initDataBind();
						handler.sendEmptyMessage(TO_TXWB);
					}
				}).start();
				break;
			case R.id.ll_go_shoares_wx:
				shareType=4;
				parseTemplate("4");
				//微信分享
				if(pDialog!=null){
					pDialog.show();
				}
				// A result of 0 means WeChat is not installed, so a download prompt is offered
				// instead of sharing. The spinner stays up until that prompt is answered.
				wxSdkVersion = api.getWXAppSupportAPI();
				if (wxSdkVersion == 0) {
					dialog();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							initWXdata();
							handler.sendEmptyMessage(TO_WX);
						}
					}).start();
				}
				break;
			case R.id.ll_go_shoares_friend:
				parseTemplate("5");
				shareType=5;
				//微信朋友圈分享
				if(pDialog!=null){
					pDialog.show();
				}
				wxSdkVersion = api.getWXAppSupportAPI();
				if (wxSdkVersion == 0) {
					dialog();
				} else if (wxSdkVersion < 0x21020001) {
					pDialog.cancel();
					Toast.makeText(context, "微信版本过低，请更新", 3000).show();
					return;
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							initWXdata();
							handler.sendEmptyMessage(TO_FRIEND);
						}
					}).start();
				}
				break;
			case R.id.ll_go_shoares_phonesms:
				parseTemplate("6");
				shareType=6;
				// The "smsto:" URI has no recipient, so the user picks the number in the SMS app,
				// and the text goes in sms_body.
				Uri smsToUri = Uri.parse("smsto:");
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", description);
				context.startActivity(mIntent);
				handler.sendEmptyMessage(TO_SMS);
				break;
			default:
				break;
			}
			// Dismissing right away is possible because the pending thread and handler use only
			// fields and context, not this dialog's views.
			dismiss();
		}
	};
	
	private SortedMap<String, String> shareTemplates;
	
	GlobalApplication app;
	/**
	 * @param platfromType　1:sina 2:tencent 3:qqkj 4:WX 5:WXFriend 6:sms
	 */
	private void parseTemplate(String platfromType) {
		// Each key present in the template's JSON overwrites the matching field, and absent keys
		// keep the previous value. Malformed JSON is printed and leaves all fields as they were. A
		// missing key only shows a toast, and the share goes ahead with the current data.
		if(shareTemplates != null && shareTemplates.containsKey(platfromType)){
			String jsonStr = shareTemplates.get(platfromType);
			JSONObject jsObject;
			try {
				jsObject = new JSONObject(jsonStr);
				if(jsObject.has("comment")){
					description = jsObject.getString("comment");
				}
				if(jsObject.has("imgsrc")){
					pictureUrl = jsObject.getString("imgsrc");
				}
				if(jsObject.has("linkurl")){
					web_pageUrl = jsObject.getString("linkurl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(shareTemplates != null){
			Toast.makeText(context, "未找到此分享的模板", Toast.LENGTH_SHORT).show();
		}
		// mobile is refreshed from the logged-in member on every tap, whether or not a template
		// was found.
		if(app.getMember()!=null){
			mobile = app.getMember().getMobile();
		}
	}

	/**
	 * One webpage object is reused; each initWXdata call only replaces its URL.
	 */
	WXWebpageObject webpage = new WXWebpageObject();
	/* 初始化微信分享的数据 */
	public void initWXdata() {
		// The Moments path also uses this method, so both WeChat targets share a link message with
		// the same thumbnail.
		webpage.webpageUrl = web_pageUrl;
		msg = new WXMediaMessage(webpage);
		Bitmap bmp = null;
		try {
			// This downloads the picture directly on the calling worker thread. A bad URL or an IO
			// error is printed, and the message is sent without a thumbnail.
			URL url = new URL(pictureUrl);
			if (url != null) {
				bmp = BitmapFactory.decodeStream(url.openStream());
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (bmp == null) {
			msg.thumbData = null;
		} else {
			// imageZoom shrinks the picture toward about 4 KB of JPEG, and bmpToByteArray then
			// recycles it, so thumbBmp must not be used afterwards.
			Bitmap thumbBmp = imageZoom(bmp, 4);// 图片压缩
			msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图数据
		}
	}
	
	/* 微信聊天会话分享 */
	public void shareWX(String title, String content) {
		// Runs on the main thread after initWXdata. The title is a fixed string and the
		// description is the share text.
		msg.title = title;
		msg.description = content;
		Req req = new Req();
		// A prefix plus the current milliseconds gives each request its own transaction id.
		req.transaction = buildTransaction("appdata");
		req.message = msg;
		api.sendReq(req);
	}
	
	/* 微信朋友圈分享初始化数据 */
	public void initFrienddata() {
		// Builds an image message from pictureUrl plus a thumbnail, loading it the same way as
		// initWXdata.
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageUrl = pictureUrl;
		msg = new WXMediaMessage();
		try {
			msg.mediaObject = imgObj;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bitmap bmp = null;
		try {
			URL url = new URL(pictureUrl);
			if (url != null) {
				bmp = BitmapFactory.decodeStream(url.openStream());
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		if (bmp == null) {
			msg.thumbData = null;
		} else {
			Bitmap thumbBmp = imageZoom(bmp, 4);// 图片压缩
			msg.thumbData = bmpToByteArray(thumbBmp, true); // 设置缩略图数据
		}
	}
	
	public void shareFriend(String title) {
		SendMessageToWX.Req req = new Req();
		msg.title = title;
		req.transaction = buildTransaction("img");
		req.message = msg;
		// The timeline scene sends the message to Moments rather than a chat. With no scene set,
		// as in shareWX, the request goes to the default target.
		req.scene = Req.WXSceneTimeline;
		api.sendReq(req);
	}
	
	/* 微信下载提示对话框 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("是否下载微信？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Both buttons close the spinner that the click opened, because the worker
						// thread that would normally close it was never started.
						if (pDialog.isShowing()) {
							pDialog.cancel();
						}
						Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://weixin.qq.com/"));
						context.startActivity(it);
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (pDialog.isShowing()) {
							pDialog.cancel();
						}
					}
				});
		builder.create().show();
	}
	
	private String buildTransaction(final String type) {
		// Examples: "appdata" plus the time gives "appdata" followed by the millisecond count, and
		// a null type gives only the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		
	}
	@Override
	public void onResp(BaseResp baseresp) {
		
	
	}
	/* Bitmap 转 Byte */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		// The PNG quality value is ignored because PNG is lossless, so the byte count depends only
		// on the image.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The source bitmap is recycled once it has been encoded, so callers passing true must
			// not touch it again.
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/* 图片压缩 */
	public static Bitmap imageZoom(Bitmap bmp, int maxSize) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		// Integer division happens before widening, so the size is whole kilobytes rounded down;
		// for example, 4095 bytes counts as 3.
		double mid = b.length / 1024;
		if (mid > maxSize) {
			double i = mid / maxSize;
			// Both sides are divided by the square root of the ratio, so the area, and roughly the
			// byte size, drops by that ratio. For example, at 40 KB with maxSize 4 the ratio is 10
			// and sqrt is about 3.16, so 800×600 becomes about 253×190.
			bmp = zoomImage(
					bmp,
					bmp.getWidth() / Math.sqrt(i),
					bmp.getHeight() / Math.sqrt(i));
		} 
		return bmp;
	}
	
	/* 新建一个指定宽高的图片 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,double newHeight) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// The ratio of target to current size per axis, so the matrix maps the full source onto
		// the requested width and height.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);
		// Filtering is on, so the scaled thumbnail is smoothed rather than pixel-sampled.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}
}
