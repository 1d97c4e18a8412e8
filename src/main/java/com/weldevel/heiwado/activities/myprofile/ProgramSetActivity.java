/*
 * Runs the settings screen: clearing the cache and local history tables, checking for an app
 * update, toggling the message service, and binding or unbinding Weibo and QQ accounts. onCreate
 * calls initViews, which wires the click listeners, creates the QQ client and restores its saved
 * session, before initData, which reads that client to draw the binding icons. Background work and
 * SDK callbacks report back through the handler's message codes, so every view change they trigger
 * runs on the main thread. The network listener, the progress dialog and the serviceIsRunning flag
 * are shared state, set here and read by the click and callback paths.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.data.DataHelper;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;
import com.weldevel.heiwado.utils.UpdateManager;
import com.weldevel.heiwado.vo.VersionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProgramSetActivity extends BaseActivity {

    private ImageView serviceStatusSwitch_imgView;
    /**
     * Cached view of whether the message service runs; initData replaces it from the
     * running-services list, and stopXmppService flips it after each start or stop instead of
     * querying again.
     */
    private boolean serviceIsRunning = true;
    /**
     * One dialog slot shared by the cache clear and the network callbacks; createDialog overwrites
     * it on each call.
     */
    private ProgressDialog progressDialog;
    private TextView tv_cache_size,tv_version;
    private NetTools netTool;
    private NetTools.OnRequestResult onRequestResult;
    private UpdateManager update;
	private static final int MSG_INFO_OK = 100;
	private static final int MSG_INFO_ERROR = 101;
	/**
	 * The handler expects msg.obj to carry the text to toast for this code.
	 */
	private static final int MSG_LOGIN_ERROR = 102;
    /**
     * 0X00a is 10; it tags the version query so onSuccess can route that response.
     */
    protected static final int REQUEST_FOR_CMD_VERSION_GET = 0X00a;
    private Context mContext;
    private DataHelper dbHelper;
    private ImageView bind_sina,bind_qq;
    private Weibo SinaWeibo;
	private Tencent mTencent;
	private ImageView push_msg;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_programeset);
        // Kept so the cache-clearing Runnable can reach the activity from its worker thread.
        mContext=this;
        // initViews must run first because it creates mTencent, which initData reads through
        // setAuthorizeShow.
        initViews();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the QQ SDK first so that the login started in qqLogin reaches its
        // IUiListener.
        mTencent.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:Setting", app.getVID());
    }

    @Override
    protected void initViews() {
        ((TextView)findViewById(R.id.top_center_title)).setText("设置");
        TextView reBack=((TextView)findViewById(R.id.top_left_btn));
        reBack.setOnClickListener(this);
        findViewById(R.id.set_cache_layout).setOnClickListener(this);
        findViewById(R.id.set_version_layout).setOnClickListener(this);
        findViewById(R.id.set_clean_searhistory_layout).setOnClickListener(this);
        findViewById(R.id.set_clean_sawhistory_layout).setOnClickListener(this);
        findViewById(R.id.set_clean_msg_layout).setOnClickListener(this);
        
        // The message-service row is hidden only when both the build environment and the saved
        // environment preference are PROD; any other mix shows it.
        if(GlobalApplication.Current_EnV.equalsIgnoreCase("PROD")&&Preferences.getEnv().equalsIgnoreCase("PROD")){
        	findViewById(R.id.layout_xmpp).setVisibility(View.GONE);
        }else{
        	findViewById(R.id.layout_xmpp).setVisibility(View.VISIBLE);
        }
        
        serviceStatusSwitch_imgView = (ImageView) findViewById(R.id.iv_service_switch);
        serviceStatusSwitch_imgView.setOnClickListener(this);
        
        findViewById(R.id.set_pushmsg_layout).setOnClickListener(this);
        push_msg=(ImageView) findViewById(R.id.iv_msg_switch);
        push_msg.setOnClickListener(this);
        bind_sina=(ImageView) findViewById(R.id.iv_band_sina);
        bind_sina.setOnClickListener(this);
        bind_qq=(ImageView) findViewById(R.id.iv_band_qq);
        bind_qq.setOnClickListener(this);
        tv_cache_size=(TextView) findViewById(R.id.tv_cache_size);
        tv_version=(TextView) findViewById(R.id.tv_check_version);
        
        // The result listener must be attached before any getFromUrl call, so it is set up here,
        // once per screen.
        netTool = new NetTools();
        iniNetRequestEvent();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ProgramSetActivity.this);//open qq sdk
        
        // The saved value is openid, expires_in and access_token joined by commas, as qqLogin
        // writes it; after an unbind it is "", which splits into one empty part, so nothing is
        // restored.
        String qqLoginJson=Preferences.getQqLoginJson();
        final String [] qqLoginParts=qqLoginJson.split(",");
        if(qqLoginParts.length>1){
	        String openid = qqLoginParts[0];//openid
	        String expire = qqLoginParts[1];// expire time
	        String token = qqLoginParts[2];//accesstoken
	        // Restoring token and openid lets isSessionValid report a binding without a new login.
	        mTencent.setAccessToken(token, expire);
	        mTencent.setOpenId(openid);
        }
    }
    
    private void iniNetRequestEvent(){
    	onRequestResult = new NetTools.OnRequestResult() {
			
			@Override
			public void onSuccess(int requestcode, String respondStr) {
				
				HWDSAXParser parser = new HWDSAXParser();
				switch(requestcode)
				{
				
				
				case REQUEST_FOR_CMD_VERSION_GET:
					// A null parse result is dropped without any message to the user.
					VersionInfo version = parser.parseVersionInfo(respondStr);
					if(version!=null)
					{
						doVersionUpdate(version);
					}
					break;
				
				
				}
			}
			
			@Override
			public void onTimeOut(int requestcode) {
				// A timeout only closes the dialog; no message is shown.
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onError(int requestcode, int code, String errStr) {
				if (progressDialog!=null&&progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				// With no error text, the code is shown instead, e.g. code 500 gives "未知错误：代码500".
				String s = (errStr == null)?"未知错误：代码" + code:errStr;
				showToast(s);
				
			}
		};
		netTool.setOnRequestResult(onRequestResult);
    }

    @Override
    protected void initData() {
    	refreshContent();
    	setAuthorizeShow();
        // Reads the real state by class name, so the switch matches a service started elsewhere.
        serviceIsRunning=isServiceRunning(getApplicationContext(),  
                "com.weldevel.heiwado.services.MsgService"); 
        if(serviceIsRunning){
            serviceStatusSwitch_imgView.setImageResource(R.drawable.switch_yes);
        }else{
            serviceStatusSwitch_imgView.setImageResource(R.drawable.switch_no);
        }
    }
    
    private void refreshContent(){
    	// Also called after a cache clear, so the label shows the new size.
    	tv_cache_size.setText(CacheMgr.getCacheSize(this));
    	tv_version.setText("v"+app.getAppConfig().getAppVersion());
    }
    
    /**
     * show auth status for website
     */
    private void setAuthorizeShow(){
        // The Sina binding lives only in the static Constants.sinaAccessToken, so it is app-wide
        // and not saved here; a QQ binding needs both a valid session and an openid.
        if(Constants.sinaAccessToken!=null){
        	bind_sina.setImageResource(R.drawable.bind);
        }else{
        	bind_sina.setImageResource(R.drawable.unbind);
        }
        
        if(mTencent.isSessionValid()&&mTencent.getOpenId()!=null){
        	bind_qq.setImageResource(R.drawable.bind);
        }else{
        	bind_qq.setImageResource(R.drawable.unbind);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.set_cache_layout:
            	// The clear runs off the main thread; code 11 brings control back so the dialog is
            	// closed and the size label redrawn on the UI thread.
            	createDialog("正在清理缓存，请稍候...");
            	new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CacheMgr.ClearAllCache(mContext);
                        handler.sendEmptyMessage(11);
                    }
                }).start();
                break;
            case R.id.set_pushmsg_layout:
            	Intent intent=new Intent(this,MessageNotificationSettingActivity.class);
            	startActivity(intent);
            	break;
            case R.id.set_version_layout:
            	getVersionInfo();
                break;
            case R.id.iv_band_sina:
            	if(Constants.sinaAccessToken!=null){
            		// Unbinding drops the in-memory token and removes every WebView cookie, not
            		// only the login page's; CookieSyncManager.createInstance has to come before
            		// getInstance.
            		Constants.sinaAccessToken=null;
                    // clean cookie
                    CookieSyncManager.createInstance(getApplicationContext());  
                    CookieSyncManager.getInstance().startSync();  
                    CookieManager.getInstance().removeAllCookie(); 
                    setAuthorizeShow();
            	}else{
            		doSinaAuth();
            	}
            	break;
            case R.id.iv_band_qq:
            	// A stale session or a missing openid counts as unbound and starts a login;
            	// otherwise logout plus clearing the saved string keeps initViews from restoring
            	// the session next time.
            	if(!mTencent.isSessionValid()||mTencent.getOpenId()==null){
            		qqLogin();
            	}else{
            		mTencent.logout(this);
            		Preferences.setQqLoginJson("");
            		handler.sendEmptyMessage(22);
            	}
            	break;  
            case R.id.set_clean_msg_layout:
            	cleanInformations("tblConversation","tblMsgHistory","是否清除我的消息全部内容？");
            	break;
            case R.id.set_clean_sawhistory_layout:
            	cleanInformations("tblBrowseHistory",null,"是否清除浏览历史全部内容？");
            	break;
            case R.id.set_clean_searhistory_layout:
            	cleanInformations("tblSearchHistory",null,"是否清除搜索历史全部内容？");
            	break;
            case R.id.iv_service_switch:
                // Acts as a toggle: it starts the service when the flag says stopped.
                stopXmppService();
                break;
        }
    }
    
    /**
     * Scans at most 30 running services for an exact class-name match; an empty list returns false
     * at once.
     */
    public boolean isServiceRunning(Context context,String className) {  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager)  
                context.getSystemService
        		(Context.ACTIVITY_SERVICE);  
        List<ActivityManager.RunningServiceInfo> serviceList   
                   = activityManager.getRunningServices(30);  
        if (!(serviceList.size()>0)) {  
            return false;  
        }  
        for (int i=0; i<serviceList.size(); i++) {  
            if (serviceList.get(i).service.getClassName().equals(className) ==true) {  
                isRunning = true;  
                break;  
            }  
        }  
        return isRunning;  
    }  
    
	private void stopXmppService(){
        // The action is limited to this package, and the same intent serves for both start and
        // stop.
        Intent intent = new Intent("com.weldevel.heiwado.MSGSERVICE").setPackage(getPackageName());
        if(serviceIsRunning)
        {
            stopService(intent);
            Toast.makeText(getApplicationContext(), "XMPP服务已停止", Toast.LENGTH_SHORT ).show();
            serviceStatusSwitch_imgView.setImageResource(R.drawable.switch_no);
        }else
        {
            startService(intent);
            Toast.makeText(getApplicationContext(), "XMPP服务已启动", Toast.LENGTH_SHORT ).show();
            serviceStatusSwitch_imgView.setImageResource(R.drawable.switch_yes);
        }
        // The flag flips after either branch, so the next tap takes the other one.
        serviceIsRunning=!serviceIsRunning;
        
    }
    
    private void doVersionUpdate(VersionInfo versionInfo){
		if(versionInfo!=null){
			update = new UpdateManager(this);
			update.setApkUrl(versionInfo.getURL());
			update.setTitleMsg("有可用新版本"+ versionInfo.getNumber());
			update.setUpdateMsg(versionInfo.getNote());
			// A mustUpdate of "true" in any case forces the update; otherwise an update is offered
			// only when the server version string differs from the installed one, e.g. server 2.1
			// against installed 2.0. checkUpdate is called in every case, including when the
			// versions match.
			if (versionInfo.getMustUpdate().equalsIgnoreCase("true")) {
				update.setNeedFocusUpdate(true);
			}else{
				if (!versionInfo.getNumber().equalsIgnoreCase(app.getAppConfig().getAppVersion()))
					update.setCanUpdate(true);
				else
					showToast("您目前已是最新版本，无需更新。");
			}
			update.checkUpdate();
		}
    }
    
    public void createDialog(String content ){
		// A new dialog is built on each call and can be cancelled with the back key.
		progressDialog = new ProgressDialog(this);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 旋转的圆圈
        progressDialog.setTitle("提示");
        progressDialog.setMessage(content);
        progressDialog.setCancelable(true);
        progressDialog.show();
	}
    
    
	
	/**
	 * 获取最新版本的版本说明等信息
	 */
	private void getVersionInfo() {
		// Each parameter is appended with a leading "&", so the configured interface address must
		// already carry its own query part.
		String url = new StringBuilder(String.valueOf(app.getAppConfig().getInterFaceAddress()))
		.append("&format=xml")
		.append("&method=app.version.get")
		.append("&vid=").append(app.getVID())
		.append("&Device=").append("Android")
		.append("&OS=").append("Android")
		.append("&CurrentVersion=").append(app.getAppConfig().getAppVersion())
		.toString();
		// The response arrives through onRequestResult under REQUEST_FOR_CMD_VERSION_GET; the same
		// url string is then passed to CacheMgr.DoExpireCache.
		netTool.getFromUrl(REQUEST_FOR_CMD_VERSION_GET, url, 0, this);

		CacheMgr.DoExpireCache(this, url);
	}

    /**
     * Codes: 11 cache cleared, 22 QQ unbound, MSG_INFO_OK QQ bound, MSG_LOGIN_ERROR with its text
     * in obj, 200 Weibo bound.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if(progressDialog != null) progressDialog.dismiss();
                    showToast("服务器连接异常，请稍候重试。");
                    break;
                case 11:
                	if(progressDialog!=null&&progressDialog.isShowing()){
                		progressDialog.dismiss();
                	}
                	refreshContent();
                	showToast("已成功清除所有缓存数据");
                	break;
                case MSG_INFO_OK: 
                	setAuthorizeShow();
                	showToast("腾讯QQ授权成功！");   
                	break;
                case 22:
                	setAuthorizeShow();
                	showToast("腾讯QQ取消绑定！"); 
                	break;
				case MSG_LOGIN_ERROR:
					// Both senders of this code put a String in obj, so it is never null here.
					showToast(msg.obj.toString());
					break;
                case 200:
                	setAuthorizeShow();
                	showToast("新浪微博授权成功！");  
                	break;
            }
        }
    };

    public void cleanInformations(final String table,final String table2,String hint){  
    	  new AlertDialog.Builder(this)  
    	  .setTitle("提示")  
    	  .setMessage(hint)  
    	  .setPositiveButton("确定",
    	    new DialogInterface.OnClickListener(){  
    	     @Override  
    	     public void onClick(DialogInterface dialog, int which) {  
    	    	 // The database helper is fetched on the first confirmation and reused after that.
    	    	 if (dbHelper==null) dbHelper= app.getDb();
    	    	 // A null selection deletes every row; only the first table's count decides the
    	    	 // toast, so clearing messages when tblConversation is empty shows nothing even if
    	    	 // tblMsgHistory had rows.
    	    	 int deletedRows=dbHelper.deleteData(table, null, null);
    	    	 // A null or empty second table name skips the second delete.
    	    	 if(table2!=null&& !table2.equals("")){
    	    		 dbHelper.deleteData(table2, null, null);
    	    	 }
    	    	 if(deletedRows>0){
    	    		 showToast("清空成功");
    	    	 }
    	     }  
    	     
    	}) 
    	  .setNegativeButton("取消", 
    	    new DialogInterface.OnClickListener() {  
    	     @Override  
    	     public void onClick(DialogInterface dialog, int which) {  
    	       
    	     }  
    	     
    	}).create().show(); 
    	 } 
    
	/**
	 * login sinaweibo
	 */
	private void doSinaAuth() {
		SinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
		SinaWeibo.authorize(this, new WeiboAuthListener() {
			@Override
			public void onWeiboException(WeiboException arg0) {
			}

			@Override
			public void onError(WeiboDialogError arg0) {
			}

			@Override
			public void onComplete(Bundle value) {

				// Both values are read as strings and wrapped in the shared token; the error and
				// cancel callbacks leave the binding unchanged and show nothing.
				String token = value.getString("access_token");
				String expires_in = value.getString("expires_in");

				Constants.sinaAccessToken = new Oauth2AccessToken(token,
						expires_in);
				// Goes through handler code 200 to redraw the icons and show the toast on the main
				// thread.
				handler.obtainMessage(200).sendToTarget();
			}

			@Override
			public void onCancel() {
			}
		});
	}
	
	/**
	 * login qq and bind to the app
	 */
	private void qqLogin() {
		IUiListener listener = new IUiListener() {

			@Override
			public void onError(UiError error) {
				Message msg = new Message();
				msg.what = MSG_LOGIN_ERROR;
				msg.obj = "QQ登录出错："+error.errorMessage;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(JSONObject qqJson) {
				try {
					// The field order must match the order in which initViews splits and reads
					// them back.
					String qqLoginJson = qqJson.getString("openid")+","
							+qqJson.getString("expires_in")+","
							+qqJson.getString("access_token");
					Preferences.setQqLoginJson(qqLoginJson);//save user token in local storage
					handler.sendEmptyMessage(MSG_INFO_OK);
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = MSG_LOGIN_ERROR;
					msg.obj = "QQ认证失败";
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onCancel() {
			}
		};
		// Requests the "all" scope; the result returns through onActivityResult into this
		// listener.
		mTencent.login(this, "all", listener);
	}
}
