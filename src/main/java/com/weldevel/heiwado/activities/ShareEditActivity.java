/*
 * Lets the user edit a text, optionally with a cached picture, and post it to one of three targets
 * chosen by the "target" extra: "sina", "tencent" or "qqkj". initView reads the intent extras and
 * a stored QQ login, and the share button sends control to doShareSina, doShareQQTencent or
 * doShareQQKj. Each share path first checks its session; if the session is not usable, it runs an
 * authorization flow whose callback re-enters the same share method through a Handler message. SDK
 * callbacks and the background image-reading thread report only by posting numbered messages to
 * handler or msgHanlder, which show toasts, dismiss the progress dialog and finish the activity.
 */
package com.weldevel.heiwado.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareEditActivity extends BaseActivity {
    /**
     * Request code passed by showFriends to startActivityForResult; onActivityResult checks for it
     * before appending the picked nickname.
     */
    public static final int ACTIVITY_BACK_WEIBO_FRIEND = 10;
    /**
     * Sent by loginQQ after the login JSON is stored, so msgHanlder retries the share that needed
     * the login.
     */
    private static final int MSG_INFO_OK = 100; //消息：正常返回
    private static final int MSG_LOGIN_ERROR = 101; //消息：账号异常

    private Context mContext;
    private AsyncImageLoader imageLoader;
    private EditText shareEdit;
    private TextView tvCommentLength;
    private Button btn_share;
    private String picUrl;
    private String weburl;
    private String target;
    private String content;
    private Tencent mTencent;

    private Weibo SinaWeibo;
    ProgressDialog progressDialog;
    /**
     * Filled by the background thread in doShareQQTencent and read as the "pic" bytes when handler
     * gets message 500; the message is sent only after the writes, so the read sees the full
     * image.
     */
    final ByteArrayOutputStream baos = new ByteArrayOutputStream(); //储存图片的缓存

    /**
     * Clicking the picture offers two items; only item 0 acts, and cancel just closes the dialog.
     */
    private View.OnClickListener imgOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CharSequence[] items = {"删除图片", "取消"};

            Dialog dialog = new AlertDialog.Builder(ShareEditActivity.this).setTitle("操作图片").setItems(
                    items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // 删除图片
                            if (item == 0)
                            {
                                // Clearing picUrl means later shares use the empty string as the
                                // image: doShareQQKj sends it as "images", and the Sina and
                                // Tencent paths build their cache file names from it.
                                picUrl = "";
                                v.setVisibility(View.INVISIBLE);
                                findViewById(R.id.img_delete).setVisibility(View.INVISIBLE);
                            }

                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();

        }
    };

    /**
     * Result of the QQ login started by loginQQ, delivered on the thread that created the
     * activity. MSG_INFO_OK re-runs the pending share: Tencent Weibo when target is exactly
     * "tencent", otherwise QQ Zone.
     */
    private Handler msgHanlder = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INFO_OK:
                    if (target.equals("tencent")) {
                        doShareQQTencent();
                    } else {
                        doShareQQKj();
                    }
                    break;
                case MSG_LOGIN_ERROR:
                    ShareEditActivity.this.showToast(msg.obj.toString());
                    break;
            }
        }

    };

    /**
     * Main dispatcher for share results. Codes: 100 Sina success, 200 Sina token ready, 300
     * Tencent Weibo result, 301 QQ Zone result, 400 duplicate Sina content, 500 picture bytes
     * ready, 600 request failure with its message in obj.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 100:
                    ShareEditActivity.this.showToast("新浪微博分享成功！");
                    finish();
                    break;
                case 200:
                    // Sent from the Sina auth callback once Constants.sinaAccessToken is set, so
                    // doShareSina now passes its session check and posts.
                    doShareSina();

                    break;
                case 300:
                    // Hides the spinner shown by showDialog(0) in doShareQQTencent; the null and
                    // isShowing checks in canelDialog let the QQ Zone path, which shows no
                    // spinner, take the same route.
                    canelDialog();
                    try {
                        JSONObject result = new JSONObject((String) msg.obj);
                        // The activity finishes only when the reply has a "ret" field; any other
                        // ret value finishes without a toast. For example, ret 4 with errcode 10
                        // shows the duplicate-content toast and then finishes.
                        if (result.has("ret")) {
                            if (result.getInt("ret") == 0)
                                ShareEditActivity.this.showToast("腾讯微博分享成功！");
                            if (result.getInt("ret") == 6)
                                ShareEditActivity.this.showToast("该账号未开通微博！");
                            // Both conditions must hold: ret 4 alone with another errcode gives no
                            // toast.
                            if (result.getInt("ret") == 4 && result.getInt("errcode") == 10)
                                ShareEditActivity.this.showToast("亲，分享的内容不能重复，请编辑后再分享!");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                    break;
                case 301:
                    canelDialog();
                    try {
                        JSONObject result = new JSONObject((String) msg.obj);
                        if (result.has("ret")) {
                            if (result.getInt("ret") == 0)
                                ShareEditActivity.this.showToast("QQ空间分享成功！");
                            if (result.getInt("ret") == 3034)
                                ShareEditActivity.this.showToast("空间被封，不能进行分享。");
                            if (result.getInt("ret") == 3046)
                                ShareEditActivity.this.showToast("1秒钟内，分享次数超过2次。");
                            if (result.getInt("ret") == 3021)
                                ShareEditActivity.this.showToast("同一帐号连续分享了同一个URL。 ");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                    break;

                case 400:
                    // Unlike the other outcomes, the activity stays open here so the user can edit
                    // the text and press share again.
                    ShareEditActivity.this.showToast("亲，分享的内容不能重复，请编辑后再分享");
                    break;

                // Posted by the background thread in doShareQQTencent once the cached image is in
                // baos. If no cached file exists, baos has no bytes from that run, so the request
                // goes out with whatever it already holds.
                case 500:

                    Bundle params = new Bundle();
                    params.putString("format", "json");
                    params.putString("content", content);
                    Log.e("MainActivity", baos.toByteArray().length + "");
                    params.putByteArray("pic", baos.toByteArray());
                    params.putString("clientip", "127.0.0.1");
                    // The answer comes back through BaseApiListener, which turns it into message
                    // 300 because target is "tencent" on this path.
                    mTencent.requestAsync("t/add_pic_t", params, "POST", new BaseApiListener("add_pic_t", false), null);


                    break;

                // Every BaseApiListener failure ends here: the exception message is shown and the
                // activity closes.
                case 600:
                    ShareEditActivity.this.showToast((String)msg.obj);
                    finish();
                    break;
            }
        }
    };

    @Override protected void onActivityResult(int requestCode, int resultCode,
                                              Intent data) {
        // Passed to the Tencent instance first, so its login flow started by loginQQ receives its
        // result before this activity's own handling.
        mTencent.onActivityResult(requestCode, resultCode, data);

        // Appends the picked name to the current text; for example, "Nice shop" with nickname
        // "abc" becomes "Nice shop @abc", and the text watcher then recounts the length.
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_BACK_WEIBO_FRIEND)
        {
            //获取昵称
            String name = data.getStringExtra("_nickName");
            //当前编辑框内容
            String content = shareEdit.getText().toString();
            content += " @";
            content += name;
            shareEdit.setText(content);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_edit);
        mContext = this;
        imageLoader=new AsyncImageLoader(mContext);
        initView();
    }

    /**
     * Must run before any share: it creates the Tencent instance, fills target, picUrl, content
     * and weburl from the intent, and wires the share button.
     */
    public void initView() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        String loginJson = Preferences.getQqLoginJson();
        // The stored login uses the format written by loginQQ: openid, expires_in and access_token
        // joined by commas, in that order.
        String[] parts = loginJson.split(",");
        if (parts.length > 1) {
            String openid = parts[0];
            String expire = parts[1];
            String token = parts[2];
            mTencent.setAccessToken(token, expire);
            mTencent.setOpenId(openid);
        }

        shareEdit = (EditText) findViewById(R.id.shareedit_edit);
        tvCommentLength = (TextView) findViewById(R.id.shareedit_length);
        shareEdit.addTextChangedListener(textWatcher);
        Bundle bundle = getIntent().getExtras();
        target = bundle.getString("target");

        // Only the two Weibo targets have a friend list to pick from; for "qqkj" the button is
        // hidden.
        if (target.equalsIgnoreCase("sina") || target.equalsIgnoreCase("tencent"))
            findViewById(R.id.btn_select_friend).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.btn_select_friend).setVisibility(View.INVISIBLE);

        String title = bundle.getString("title");
        picUrl = bundle.getString("picUrl");
        content = bundle.getString("content");
        weburl = bundle.getString("weburl");
        if (weburl == null) weburl = "http://www.shop.example/mobile/mobile.html";

        // Shows at most 196 characters of the incoming text, keeping it under the 200-character
        // limit enforced by textWatcher.
        shareEdit.setText(clipStr(content, 195));
        ImageView imageView = (ImageView) findViewById(R.id.shareedit_iv);
        ImageView delete_imgView = (ImageView) findViewById(R.id.img_delete);
        imageView.setOnClickListener(imgOnClickListener);
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout);

        // With a picture URL the image loads asynchronously; without one, both the picture and its
        // delete icon are hidden so the user cannot open the delete dialog.
        if (picUrl.trim().length() > 0)
            asynLoadImage(imageLoader, layout, imageView, picUrl, R.drawable.default_image);
        else {
            imageView.setVisibility(View.INVISIBLE);
            delete_imgView.setVisibility(View.INVISIBLE);
        }

        setTopBarTitle(title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_select_friend).setOnClickListener(this);

        btn_share = (Button) findViewById(R.id.top_rightbutton);
        btn_share.setVisibility(View.VISIBLE);
        btn_share.setText(" 分享 ");
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Reads the edited text into the content field, which all three share paths post,
                // so edits made after onCreate are the ones sent.
                content = shareEdit.getText().toString().trim();
                if (content.length() <= 0)
                    showToast("分享内容不能为空！");
                else if (target.equalsIgnoreCase("sina"))
                    doShareSina();
                else if (target.equalsIgnoreCase("tencent"))
                    doShareQQTencent();
                else if (target.equalsIgnoreCase("qqkj"))
                    doShareQQKj();
            }
        });
    }
    /**
     * Authorizes with the Weibo SDK; only a successful completion continues the share, by storing
     * the token globally and posting message 200. Errors are only logged and cancel does nothing,
     * so the user stays on the edit screen.
     */
    private void doSinaAuth(){
        SinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY", "http://sns.whalecloud.com/sina2/callback");
        SinaWeibo.authorize(this, new WeiboAuthListener()
        {
            public void onWeiboException(WeiboException e)
            {
                Log.e("sina", "授权" + e.toString());
            }

            public void onError(WeiboDialogError e)
            {
                Log.e("sina", "授权" + e.toString());
            }

            public void onComplete(Bundle bundle)
            {
                String token = bundle.getString("access_token");
                String expires_in = bundle.getString("expires_in");
                Constants.sinaAccessToken = new Oauth2AccessToken(token, expires_in);
                handler.obtainMessage(200).sendToTarget();

            }

            public void onCancel()
            {

            }
        });
    }
    /**
     * Returns silently for any other target, since message 200 can arrive here whatever screen
     * state started it.
     */
    private void doShareSina(){
        if (!target.equalsIgnoreCase("sina"))
            return;

        // No stored token or an expired one starts authorization instead; the share resumes from
        // handler message 200 after doSinaAuth completes.
        if (Constants.sinaAccessToken == null || !Constants.sinaAccessToken.isSessionValid()) {
            doSinaAuth();
            return;
        }

        String picPath = getFilesDir().getAbsolutePath() + CacheMgr.cacheFolder
                + CacheMgr.shortUrl(this.picUrl) + ".body";
        String toPath = getFilesDir().getAbsolutePath() + CacheMgr.cacheFolder
                + CacheMgr.shortUrl(this.picUrl) + ".jpg";
        File fromFile = new File(picPath);
        File toFile = new File(toPath);
        // The cached download is stored as ".body"; this copy produces the ".jpg" path, and
        // whether that file exists decides below between posting with a picture and posting text
        // only.
        copyfile(fromFile, toFile, true);

        StatusesAPI statuse = new StatusesAPI(Constants.sinaAccessToken);

        if ((new File(toPath)).exists()) {
            statuse.upload(this.content, toPath, "0.0", "0.0", new RequestListener()
            {
                public void onIOException(IOException e)
                {
                    Log.e("sina", "分享 " + e.toString());
                }
                public void onError(WeiboException e)
                {
                    Log.e("sina", "分享 " + e.toString());
                    // Only an error whose message contains "20019" reaches the user, as the
                    // duplicate-content toast of message 400; other errors are just logged.
                    if (e.getLocalizedMessage().contains("20019"))
                    {
                        handler.obtainMessage(400).sendToTarget();
                    }

                }
                public void onComplete(String response)
                {
                    Log.e("sina", "sian 微博 分享成功" + response);
                    handler.obtainMessage(100).sendToTarget();
                }
            });
        } else {
            statuse.update(this.content, "0.0", "0.0", new RequestListener()
            {
                public void onIOException(IOException e)
                {
                    Log.e("sina", "分享 " + e.toString());
                }
                public void onError(WeiboException e)
                {
                    Log.e("sina", "分享 " + e.toString());
                    if (e.getLocalizedMessage().contains("20019"))
                    {
                        handler.obtainMessage(400).sendToTarget();
                    }

                }
                public void onComplete(String response)
                {
                    Log.e("sina", "sian 微博 分享成功" + response);
                    handler.obtainMessage(100).sendToTarget();
                }
            });
        }
    }

    /**
     * With a valid session and open id, posts title, link, summary and image URL to
     * share/add_share; BaseApiListener reports the result as message 301 because target is not
     * "tencent". Without a session it logs in first, and msgHanlder calls this method again on
     * success.
     */
    protected void doShareQQKj() {
        if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
            Bundle params = new Bundle();
            params.putString("title", "示例商城");
            params.putString("url", weburl);
            params.putString("summary", content);
            params.putString("images", this.picUrl);
            params.putString("site", "示例商城");
            params.putString("fromurl", "http://www.shop.example/mobile/mobile.html");

            mTencent.requestAsync("share/add_share", params, "POST", new BaseApiListener("add_share", false), null);

        } else {
            loginQQ();
        }
    }

    protected void doShareQQTencent() {
        if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
            // The spinner stays up until handler message 300 or 600 arrives.
            this.showDialog(0);

            // File copying and reading run off the UI thread; the result reaches the UI only
            // through handler message 500.
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        //先进行分享文件的处理，如果图片存在则转为byte数组，不存在则略过
                        String picPath = ShareEditActivity.this.getFilesDir().getAbsolutePath() + CacheMgr.cacheFolder + CacheMgr.shortUrl(picUrl) + ".body";
                        String toPath = ShareEditActivity.this.getFilesDir().getAbsolutePath() + CacheMgr.cacheFolder + CacheMgr.shortUrl(picUrl) + ".jpg";
                        File fromFile = new File(picPath);
                        if (fromFile.exists())
                        {
                            File toFile = new File(toPath);
                            copyfile(fromFile, toFile, true);

                            FileInputStream is = new FileInputStream(toFile);
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1)
                            {
                                baos.write(buffer, 0, len);
                            }
                            is.close();
                        }
                        handler.sendEmptyMessage(500);
                    } catch (MalformedURLException e)
                    {
                        e.printStackTrace();
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            loginQQ();
        }
    }

    /**
     * Starts the QQ login with scope "all". On success the credentials are saved as
     * "openid,expires_in,access_token" for initView to read next time, and MSG_INFO_OK retries the
     * share; a missing key in the reply is reported as a login error instead.
     */
    private void loginQQ() {
        IUiListener listener = new IUiListener(){
            @Override
            public void onError(UiError error) {
                Message msg = new Message();
                msg.what = MSG_LOGIN_ERROR;
                msg.obj = "QQ登录出错：" + error.errorMessage;
                msgHanlder.sendMessage(msg);
            }

            @Override
            public void onComplete(JSONObject qqJson) {
                Message msg = new Message();
                try {
                    String loginJson = qqJson.getString("openid") + ","
                            + qqJson.getString("expires_in") + ","
                            + qqJson.getString("access_token");
                    Preferences.setQqLoginJson(loginJson);
                    msg.what = MSG_INFO_OK;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.what = MSG_LOGIN_ERROR;
                    msg.obj = "QQ认证失败";
                }
                msgHanlder.sendMessage(msg);
            }

            @Override
            public void onCancel() {}
        };
        mTencent.login(ShareEditActivity.this, "all", listener);
    }


    /**
     * Builds the same cancelable spinner for every id; progressDialog keeps a reference so
     * canelDialog can check whether it is showing.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("提示");
        progressDialog.setMessage("数据加载中，请稍候...");
        progressDialog.setCancelable(true);
        return progressDialog;
    }

    @Override
    public void onDestroy() {


        super.onDestroy();
    }
    public void canelDialog()
    {
    	if (progressDialog != null && progressDialog.isShowing())
    	{
    		this.dismissDialog(0);
    	}
    }
    @Override 
    public void onResume(){
    	super.onResume();
    }
    /**
     * Copies fromFile byte by byte into toFile in 1024-byte chunks. It returns without copying if
     * the source is missing, not a regular file or unreadable, creates missing parent folders, and
     * deletes an existing target first when rewrite is true. Any I/O exception is swallowed, so
     * callers learn of failure only by checking the target file.
     */
    public static void copyfile(File fromFile, File toFile, Boolean rewrite)
    {

        if (!fromFile.exists())
        {
            return;
        }

        if (!fromFile.isFile())
        {
            return;
        }
        if (!fromFile.canRead())
        {
            return;
        }
        if (!toFile.getParentFile().exists())
        {
            toFile.getParentFile().mkdirs();
        }
        if (toFile.exists() && rewrite)
        {
            toFile.delete();
        }

        try
        {
            java.io.FileInputStream fosfrom = new java.io.FileInputStream(fromFile);
            java.io.FileOutputStream fosto = new FileOutputStream(toFile);

            byte bt[] = new byte[1024];
            int c;
            while ((c = fosfrom.read(bt)) > 0)
            {
                fosto.write(bt, 0, c);
            }
            fosfrom.close();
            fosto.close();

        } catch (Exception ex)
        {
        }
    }
    /**
     * Receives every Tencent API reply: a completed request is sent as message 300 for "tencent"
     * or 301 otherwise, with the JSON as text, and each failure becomes message 600 carrying the
     * exception message. Going through handler moves the toasts and finish onto the handler's
     * thread.
     */
    private class BaseApiListener implements IRequestListener {
        private String mScope = "all";
        private Boolean mNeedReAuth = false;
        public BaseApiListener(String scope, boolean needReAuth) {
            mScope = scope;
            mNeedReAuth = needReAuth;
        }

        @Override
        public void onComplete(JSONObject response, Object state) {
            Log.e("ShareEditActivity", "IRequestListener.onComplete:" + response.toString());
            if (target.equals("tencent")) {
                handler.obtainMessage(300, response.toString()).sendToTarget();
            } else {
                handler.obtainMessage(301, response.toString()).sendToTarget();
            }

        }

        @Override
        public void onIOException(final IOException e, Object state) {
            Log.e("ShareEditActivity", "IRequestListener.onIOException:" + e.getMessage());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }

        @Override
        public void onMalformedURLException(final MalformedURLException e,
                                            Object state) {
            Log.e("ShareEditActivity", "IRequestListener.onMalformedURLException" + e.toString());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }

        @Override
        public void onJSONException(JSONException e, Object state) {
            Log.e("ShareEditActivity", "IRequestListener.onJSONException:" + e.getMessage());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException e, Object state) {
            Log.e("ShareEditActivity", "IRequestListener.onConnectTimeoutException:" + e.getMessage());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException e,
                                             Object state) {
            Log.e("ShareEditActivity", "IRequestListener.SocketTimeoutException:" + e.getMessage());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }

        @Override
        public void onUnknowException(Exception e, Object state) {
            Log.e("ShareEditActivity", "IRequestListener.onUnknowException:" + e.getMessage());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }

        @Override
        public void onHttpStatusException(HttpStatusException e, Object state) {
            Log.e("ShareEditActivity", "IRequestListener.HttpStatusException:" + e.getMessage());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }

        @Override
        public void onNetworkUnavailableException(
                final NetworkUnavailableException e, Object state) {
            Log.e("ShareEditActivity", "IRequestListener.onNetworkUnavailableException:" + e.getMessage());
            handler.obtainMessage(600, e.getMessage()).sendToTarget();
        }
    }
    /**
     * Caps the edit text at 200 characters and keeps the "n/200" counter under it up to date.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence temp;//监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            /** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
            int editStart = shareEdit.getSelectionStart();
            int editEnd = shareEdit.getSelectionEnd();
            // The listener is detached while it edits the text, so its own deletions and cursor
            // move do not call afterTextChanged again; it is attached again at the end.
            shareEdit.removeTextChangedListener(textWatcher);
            // Each pass deletes the character just before the cursor and moves both cursor indexes
            // back by one, so the text typed last is removed first.
            while (temp.length() > 200) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            shareEdit.setSelection(s.length());
            tvCommentLength.setText(s.toString().length()+"/200");
            shareEdit.addTextChangedListener(textWatcher);
        }

    };

    public void setTopBarTitle(String title){
        TextView titleText=(TextView)findViewById(R.id.tv_title);
        TextPaint tp = titleText.getPaint();
        tp.setFakeBoldText(true);
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Strings of clipSize characters or more are cut to clipSize - 2 characters plus "..."; with
     * clipSize 195, a 300-character text becomes 193 characters plus "...", 196 in all, while a
     * 194-character text is returned unchanged.
     */
    public String clipStr(String str, int clipSize) {
        if (str.length() >= clipSize) {
            str = str.substring(0, clipSize - 2) + "...";
        }
        return str;
    }
    @Override
    protected void initData() {

    }


    @Override
    protected void initViews() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_select_friend:
                showFriends();
                break;
        }
    }

    /**
     * Opens the friend picker with _type 0 for "sina" and 1 for "tencent"; the result comes back
     * to onActivityResult under ACTIVITY_BACK_WEIBO_FRIEND.
     */
    private void showFriends()
    {
        Intent intent = new Intent(this, WeiboFriendsListActivity.class);
        if (target.equalsIgnoreCase("sina"))
            intent.putExtra("_type", 0);
        else if (target.equalsIgnoreCase("tencent"))
            intent.putExtra("_type", 1);

        startActivityForResult(intent, ACTIVITY_BACK_WEIBO_FRIEND);
    }

}
