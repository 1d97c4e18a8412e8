/*
 * Shows the member card as a web page. initView builds a URL from the configured server address
 * and card path, adding vid, access token, member mobile and an encoded timestamp, then loads it
 * in a WebView with JavaScript on. A cancelable progress dialog stays up until MyWebViewClient
 * reports that the page finished; a load error shows a toast and hides the WebView. onResume
 * records a page-load trace event.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.UserTrace;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyMembershipCardActivity extends BaseActivity {

    private TextView tv_title;
    private ProgressDialog dialog;
    WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs after setContentView because it looks up views in this layout; the base
        // class's initViews and initData hooks are left empty.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_showinmap);
        initView();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    private void initView() {
        // 透明顶端标题栏标题
        ((TextView)findViewById(R.id.top_center_title)).setText("我的会员卡");

        // 顶部返回按钮
        TextView reBack = ((TextView)findViewById(R.id.top_left_btn));
        reBack.setOnClickListener(this);

        String datetime = "";
        try {
            // HH is the 24-hour clock and '%' is a literal character. URL encoding turns '%' into
            // "%25" and ':' into "%3A". If formatting or encoding throws, t is sent with no value.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd%HH:mm:ss");
            datetime = URLEncoder.encode(df.format(new Date()), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        String cardUrl = app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getMemberCard() + "?Vid="
                + app.getVID() + "&Access_Token=" + app.getMember().getSecret_token() + "&UserName="
                + app.getMember().getMobile() + "&t=" + datetime;
        // The log line holds only the server address and the card path.
        Log.i("mapUrl", app.getAppConfig().getRestfulServerIP() + app.getAppConfig().getMemberCard());
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setCancelable(true);
        dialog.setMessage("数据加载中，请稍侯...");
        dialog.show();

        webview = (WebView)findViewById(R.id.webview);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new MyWebViewClient());
        webview.loadUrl(cardUrl);
        webview.requestFocus();
    }

    /**
     * Converts a decimal degree string to an integer in millionths of a degree, truncating toward
     * zero: "1.5" gives 1500000. Text that is not a number makes Double.parseDouble throw
     * NumberFormatException.
     */
    public static int convertLatOrLon(String v) {
        double degree = Double.parseDouble(v);
        return (int)(degree * 1E6);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The trace uses a fixed page name together with the member's vid.
        UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:MemberCenter", app.getVID());
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The dialog opened in initView is closed here.
            dialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(MyMembershipCardActivity.this, "网页加载失败。", 2).show();
            // Nothing in this class makes the view visible again, so it stays hidden for the rest
            // of this activity.
            webview.setVisibility(View.INVISIBLE);
        }
    }
}
