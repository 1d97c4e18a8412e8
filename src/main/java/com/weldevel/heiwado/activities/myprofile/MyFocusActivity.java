/*
 * Hosts a four-tab screen of followed activities, products, supermarket items and brands by
 * loading each tab's child activity into one container. A tab click clears the container, starts
 * that tab's child through the local activity manager, restyles the four tabs and sets
 * currentIndex. The top edit button uses currentIndex to toggle a per-tab flag and broadcast a
 * per-tab action. Tab totals arrive in two ways: three network requests whose replies are parsed
 * and passed to UIHandler, and count broadcasts caught by FilterReceiver. onCreate registers the
 * receiver before initView, which shows the first tab, builds netTool and only then requests the
 * counts.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.ErrorMsgClass;

/**
 * 我的关注
 * 
 * @Description:为我的关注搭框架，其中本类承担入口管理和事件处理功能，
 *                      同时本类承担活动关注ActFollowActivity、商品关注ProductsFollowActivity、超市关注SuperFollowActivity、品牌关注BrandsFollowActivity四个功能模块的载入功能。
 */
public class MyFocusActivity extends ActivityGroup implements View.OnClickListener {

    /**
     * Holds the decor view of whichever tab child is current; it is emptied before every tab
     * switch and again in onDestroy.
     */
    private LinearLayout container;
    /**
     * Their text is rewritten with a count in brackets by UIHandler and by FilterReceiver.
     */
    private TextView brands_tv, act_tv, products_tv, super_tv; // 分别代表了品牌、活动、商品、超市的按钮组件
    /**
     * One button shared by all four tabs; its text is the edit or the cancel label, depending on
     * the flag of the tab in currentIndex.
     */
    private Button btn_edit;
    // The request code to get products followd.
    private static final int REQUEST_FOR_CMD_PRODUCTS_FOLLOW = 30;
    /**
     * The request code to get supermarket products followed
     */
    private static final int REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW = 10;
    /**
     * These codes are only used to tell the three count replies apart in onSuccess, so each must
     * stay distinct.
     */
    private static final int REQUEST_FOR_CMD_BRANDS_FOLLOW = 20;
    private NetTools netTool;
    private NetTools.OnRequestResult onRequestResult;

    /**
     * Written by onSuccess and read by UIHandler when it rebuilds the matching tab label.
     */
    private int productCount, brandCount, superCount;
    protected com.weldevel.heiwado.common.GlobalApplication globalClass;

    /**
     * Edit-mode flags for tabs 0 to 3 in currentIndex order: activities, products, supermarket,
     * brands. Each flag survives tab switches, so returning to a tab restores its button label.
     */
    private boolean edit00, edit01, edit02, edit03;
    /**
     * Index of the visible tab, set only by onClick; it starts at 0 and is set again by the first
     * simulated click in initView.
     */
    private int currentIndex = 0;

    private FilterReceiver filterReceiver;// 声明广播对象

    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the no-title feature must be requested before setContentView, and the
        // receiver is registered before initView starts the first tab's child.
        super.onCreate(savedInstanceState);
        // no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_myfocus);
        globalClass = (GlobalApplication)this.getApplication();
        // handlerError is initialised with this activity only when the application provides one.
        if(globalClass.handlerError != null){
            globalClass.handlerError.init(this);
        }
        registerReceiver();
        initView();
    }

    /**
     * @Description:广播注册
     */
    public void registerReceiver() {
        // 实例化BroadcastReceiver子类并注册
        filterReceiver = new FilterReceiver();
        IntentFilter filter_dynamic = new IntentFilter();
        // Only the count action is accepted here; the per-tab edit actions that this class sends
        // are not among the filter's actions.
        filter_dynamic.addAction("myfocus_total_count");
        registerReceiver(filterReceiver, filter_dynamic);

    }

    public void onDestroy() {
        // Clears the hosted child view, then unregisters the receiver registered in onCreate.
        this.container.removeAllViews();
        if (filterReceiver != null) {
            unregisterReceiver(filterReceiver);// 取消广播
        }
        super.onDestroy();
    }

    // 初始化组件
    public void initView() {

        container = (LinearLayout)findViewById(R.id.focus_lay_contant);

        // 顶端标题
        ((TextView)findViewById(R.id.top_center_title)).setText("我的关注");
        // 顶端返回按钮
        TextView reBack = ((TextView)findViewById(R.id.top_left_btn));
        reBack.setOnClickListener(this);

        // 顶端编辑按钮
        btn_edit = ((Button)findViewById(R.id.top_rightbutton));
        // Toggles the current tab's flag first, then broadcasts an action naming that tab, so the
        // button label and the broadcast both reflect the new state.
        btn_edit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent intent = new Intent();
                clickChangeEditState(currentIndex); //更改编辑按钮状态
                switch (currentIndex) {
                    case 0:
                        intent.setAction("Edit_status_act");
                        break;
                    case 1:
                        intent.setAction("Edit_status_pro");
                        break;
                    case 2:
                        intent.setAction("Edit_status_sup");
                        break;
                    case 3:
                        intent.setAction("Edit_status_tm");
                        break;
                    default:
                        break;
                }
                sendBroadcast(intent);
            }
        });
        // Starts on the edit label; the first tab click calls setEditState, which sets it again
        // from that tab's flag.
        btn_edit.setText("编辑");
        btn_edit.setVisibility(View.VISIBLE);

        // 顶部Tab按钮
        brands_tv = (TextView)findViewById(R.id.brand_myfocus_tv);
        act_tv = (TextView)findViewById(R.id.act_myfocus_tv);
        products_tv = (TextView)findViewById(R.id.product_myfocus_tv);
        super_tv = (TextView)findViewById(R.id.super_myfocus_tv);

        brands_tv.setOnClickListener(this);
        act_tv.setOnClickListener(this);
        products_tv.setOnClickListener(this);
        super_tv.setOnClickListener(this);

        // 缺省显示页是活动页签
        // 如果extra中FromHintXMPP为1，则显示品牌页签
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String from = bundle.getString("FromHintXMPP");
            if (from != null && from.equalsIgnoreCase("1")) {
                onClick(brands_tv);
            } else {
                onClick(act_tv);
            }
        } else {
            onClick(act_tv);
        }
        // 初始化网络访问事件对象
        netTool = new NetTools();
        iniNetRequestEvent();
        // 网络访问得到总条数
        getCountOfData();
    }

    private void iniNetRequestEvent() {
        // Replies are matched by request code. Each branch reads the error object and, only for
        // result code "0", extracts <Count> into a field and signals UIHandler: message 0 for
        // products, 1 for brands, 2 for supermarket. Other result codes and time-outs change
        // nothing.
        onRequestResult = new NetTools.OnRequestResult() {

            @Override
            public void onTimeOut(int requestcode) {
            }

            @Override
            public void onSuccess(int requestcode, String respondStr) {
                HWDSAXParser parser = new HWDSAXParser();

                switch (requestcode) {
                    case REQUEST_FOR_CMD_BRANDS_FOLLOW:
                        ErrorMsgClass errObj = parser.getErrorObject(respondStr);
                        if ("0".equals(errObj.getResultCode())) {
                            // 得到返回的总条数并发送消息
                            brandCount = getTotalCount(respondStr);
                            UIHandler.sendEmptyMessage(1);
                        }
                        break;
                    case REQUEST_FOR_CMD_PRODUCTS_FOLLOW:
                        errObj = parser.getErrorObject(respondStr);
                        if ("0".equals(errObj.getResultCode())) {
                            // 得到返回的总条数并发送消息
                            productCount = getTotalCount(respondStr);
                            UIHandler.sendEmptyMessage(0);

                        }
                        break;
                    case REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW:
                        errObj = parser.getErrorObject(respondStr);
                        if ("0".equals(errObj.getResultCode())) {
                            // 得到返回的总条数并发送消息

                            superCount = getTotalCount(respondStr);
                            UIHandler.sendEmptyMessage(2);

                        }
                        break;
                }

            }

            @Override
            public void onError(int requestcode, int code, String errStr) {
                // A null message is replaced with one that carries the numeric error code, so the
                // toast always has text.
                if (errStr == null) {
                    errStr = "未知错误：代码" + code;
                }
                Toast.makeText(MyFocusActivity.this, errStr, Toast.LENGTH_SHORT).show();
            }
        };
        netTool.setOnRequestResult(onRequestResult);
    }

    /**
     * Label updates go through this Handler, which is created with the activity and so is bound to
     * the main thread's looper; the text views are therefore changed there. Its message numbers
     * must match those sent by onSuccess.
     */
    Handler UIHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 处理结果
            switch (msg.what) {
                case 0:
                    // This label can also be set by a FilterReceiver broadcast of type 2;
                    // whichever update comes later is the one shown.
                    products_tv.setText("商品(" + productCount + ")");
                    break;
                case 1:
                    brands_tv.setText("品牌(" + brandCount + ")");
                    break;
                case 2:
                    super_tv.setText("超市(" + superCount + ")");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据当前页签的编辑状态设置显示的文字是编辑还是取消
     * @param index
     */
    public void setEditState(int index) {
        // Reads the flag for index without changing it: cancel text when set, edit text otherwise.
        // An index outside 0 to 3 leaves the button as it is. Called after each tab switch.
        if (index == 0) {
            if (this.edit00) {
                this.btn_edit.setText("取消");
            } else {
                this.btn_edit.setText("编辑");
            }
        } else if (index == 1) {
            if (this.edit01) {
                this.btn_edit.setText("取消");
            } else {
                this.btn_edit.setText("编辑");
            }
        } else if (index == 2) {
            if (this.edit02) {
                this.btn_edit.setText("取消");
            } else {
                this.btn_edit.setText("编辑");
            }
        } else if (index == 3) {
            if (this.edit03) {
                this.btn_edit.setText("取消");
            } else {
                this.btn_edit.setText("编辑");
            }
        }
    }

    /**
     * 点击编辑时和取消时的状态变化
     * @param index
     */
    public void clickChangeEditState(int index) {
        // Flips the flag for index and shows the label of the new state: false to true shows
        // cancel, true to false shows edit. Indexes outside 0 to 3 change nothing.
        if (index == 0) {
            if (edit00) {
                this.edit00 = false;
                this.btn_edit.setText("编辑");
            } else {
                this.edit00 = true;
                this.btn_edit.setText("取消");
            }
        } else if (index == 1) {
            if (edit01) {
                this.edit01 = false;
                this.btn_edit.setText("编辑");
            } else {
                this.edit01 = true;
                this.btn_edit.setText("取消");
            }
        } else if (index == 2) {
            if (edit02) {
                this.edit02 = false;
                this.btn_edit.setText("编辑");
            } else {
                this.edit02 = true;
                this.btn_edit.setText("取消");
            }
        } else if (index == 3) {
            if (edit03) {
                this.edit03 = false;
                this.btn_edit.setText("编辑");
            } else {
                this.edit03 = true;
                this.btn_edit.setText("取消");
            }
        }
    }



    public void onResume() {
        super.onResume();
    }

    // 从返回的xml中提取出<Count>节点中的总条数
    private int getTotalCount(String xml) {
        int count = 0;
        int startPoint = 0;
        int endPoint = 0;
        // Expects the reply to hold a decimal integer between <Count> and </Count>; only the first
        // occurrence of each tag is used. The +7 skips the seven characters of the opening tag, so
        // for "...<Count>12</Count>..." the substring starts at '1', ends before "</" and parses
        // to 12.
        startPoint = xml.indexOf("<Count>");
        endPoint = xml.indexOf("</Count>");
        count = Integer.parseInt(xml.substring(startPoint + 7, endPoint));
        return count;
    }

    /**
     * 获取我的产品总条数
     */
    private void getCountOfData() {

        // The three requests share the interface address, format=xml, vid, member mobile, access
        // token and current store, and differ only in method name and request code. pageIndex and
        // Pagesize are both 0, and only the <Count> of each reply is used. Each reply is routed by
        // its request code, not by the order of sending.
        String url = globalClass.getAppConfig().getInterFaceAddress() + "&format=xml"
                + "&method=member.info.productsFollow.get" + "&vid=" + globalClass.getVID() + "&StoreID="
                + Preferences.getCurrentStore() + "&mobile=" + globalClass.getMember().getMobile() + "&Access_Token="
                + globalClass.getMember().getSecret_token() + "&pageIndex=0" + "&Pagesize=0";
        netTool.getFromUrl(REQUEST_FOR_CMD_PRODUCTS_FOLLOW, url, 1, this);
        // 获取品牌总条数

        url = globalClass.getAppConfig().getInterFaceAddress() + "&format=xml"
                + "&method=Member.Info.BrandsFollow.get&vid=" + globalClass.getVID() + "&mobile="
                + globalClass.getMember().getMobile() + "&Access_Token=" + globalClass.getMember().getSecret_token()
                + "&StoreID=" + Preferences.getCurrentStore() + "&pageIndex=0" + "&Pagesize=0";
        netTool.getFromUrl(REQUEST_FOR_CMD_BRANDS_FOLLOW, url, 1, this);

        // 获取超市商品总条数
        url = globalClass.getAppConfig().getInterFaceAddress() + "&format=xml"
                + "&method=member.info.MKproductsFollow.get&vid=" + globalClass.getVID() + "&mobile="
                + globalClass.getMember().getMobile() + "&Access_Token=" + globalClass.getMember().getSecret_token()
                + "&StoreID=" + Preferences.getCurrentStore() + "&pageIndex=0" + "&Pagesize=0";
        netTool.getFromUrl(REQUEST_FOR_CMD_MKPRODUCTS_FOLLOW, url, 1, this);

    }

    @Override
    public void onClick(View v) {
        // This also runs for the back button, so the container is emptied before finish.
        container.removeAllViews(); // 每次在更换Tab页签前，都必须先删除之前的视图
        switch (v.getId()) {
            case R.id.top_left_btn:
                MyFocusActivity.this.finish();
                break;
            case R.id.act_myfocus_tv:
                // Each tab uses its own fixed id with the local activity manager, and the child
                // window's decor view is inserted into the container.
                container.addView(getLocalActivityManager()
                        .startActivity("Focus_ACT",
                                new Intent(this, ActFollowActivity.class))
                        .getDecorView());
                // The chosen tab gets the green text and focus background, and the other three get
                // white text and the normal background; each tab branch repeats this pattern.
                brands_tv.setTextColor(getResources().getColor(R.color.white));
                products_tv.setTextColor(getResources().getColor(R.color.white));
                super_tv.setTextColor(getResources().getColor(R.color.white));
                act_tv.setTextColor(getResources().getColor(R.color.heiwado_green));

                brands_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                products_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                super_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                act_tv.setBackgroundResource(R.drawable.branddetail_table_focus);
                // currentIndex must be set before setEditState so the button shows this tab's own
                // flag.
                currentIndex = 0;
                setEditState(currentIndex);
                break;
            case R.id.product_myfocus_tv:
                container.addView(getLocalActivityManager()
                        .startActivity("Focus_product",
                                new Intent(this, ProductsFollowActivity.class))
                        .getDecorView());

                brands_tv.setTextColor(getResources().getColor(R.color.white));
                products_tv.setTextColor(getResources().getColor(R.color.heiwado_green));
                super_tv.setTextColor(getResources().getColor(R.color.white));
                act_tv.setTextColor(getResources().getColor(R.color.white));

                brands_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                act_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                products_tv.setBackgroundResource(R.drawable.branddetail_table_focus);
                super_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                // Index 1 is products, matching edit01 and the Edit_status_pro action.
                currentIndex = 1;
                setEditState(currentIndex);

                break;
            case R.id.super_myfocus_tv:
                container.addView(getLocalActivityManager()
                        .startActivity("Focus_super",
                                new Intent(this, SuperFollowActivity.class))
                        .getDecorView());

                brands_tv.setTextColor(getResources().getColor(R.color.white));
                products_tv.setTextColor(getResources().getColor(R.color.white));
                super_tv.setTextColor(getResources().getColor(R.color.heiwado_green));
                act_tv.setTextColor(getResources().getColor(R.color.white));

                brands_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                products_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                act_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                super_tv.setBackgroundResource(R.drawable.branddetail_table_focus);
                // Index 2 is supermarket, matching edit02 and the Edit_status_sup action.
                currentIndex = 2;
                setEditState(currentIndex);
                break;
            case R.id.brand_myfocus_tv:
                container.addView(getLocalActivityManager()
                        .startActivity("Focus_brand",
                                new Intent(this, BrandsFollowActivity.class))
                        .getDecorView());

                brands_tv.setTextColor(getResources().getColor(R.color.heiwado_green));
                products_tv.setTextColor(getResources().getColor(R.color.white));
                super_tv.setTextColor(getResources().getColor(R.color.white));
                act_tv.setTextColor(getResources().getColor(R.color.white));

                brands_tv.setBackgroundResource(R.drawable.branddetail_table_focus);
                act_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                products_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                super_tv.setBackgroundResource(R.drawable.branddetail_table_nomal);
                // Index 3 is brands, matching edit03 and the Edit_status_tm action.
                currentIndex = 3;
                setEditState(currentIndex);
                break;
        }
    }

    /**
     * 每个Tab栏目内数据总条数动态完成后，都会发起广播，本Activity在BroadcastReceiver()接收广播
     */
    class FilterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The count extra is shown as sent, without parsing. Type 1 is the only source of the
            // activities count, and types 2 to 4 overwrite labels that network replies may also
            // set. Other type values are ignored.
            if (intent.getAction().equals("myfocus_total_count")) {
                String type = intent.getStringExtra("type");
                String count = intent.getStringExtra("count");
                if (type.equals("1")) {
                    act_tv.setText("活动(" + count + ")");
                } else if (type.equals("2")) {

                    products_tv.setText("商品(" + count + ")");

                } else if (type.equals("3")) {
                    super_tv.setText("超市(" + count + ")");
                } else if (type.equals("4")) {

                    brands_tv.setText("品牌(" + count + ")");

                }
            }
        }
    }
}
