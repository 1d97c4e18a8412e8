/*
 * Shows the logged-in member's account details and lets the user change them. onCreate binds the
 * views, fills them from the member cached on `app`, then asks the server for basic member info.
 * Server replies come back through `onRequestResult`; the basic-info reply is passed to
 * `myHandler`, which shows the preference counts and the command code. Tapping a row opens an
 * editor screen, the photo screen or the preference screen. The preference screen's result is
 * posted with `member.info.update`, and on success the chosen categories and store are copied into
 * the member and `Preferences`. `initDialog` must run before `initData`, because `queryMemberInfo`
 * shows the dialog, and the listener must be set before that request starts.
 */
package com.weldevel.heiwado.activities.myprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.PreferenceSettingActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.CacheMgr;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.enums.PreferenceType;
import com.weldevel.heiwado.vo.Member;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class MyAccount extends BaseActivity {
    private ImageView iv_icon;
    public static final String INTENT_OPEN_TYPE = "open_type";
    public static final int DIALOG_CANCEL = 1;
    private TextView nickName;
    private EditText birth;
    private EditText phone;
    private TextView sexValue;
    private AsyncImageLoader imageLoader;
    private Button commit;
    private ProgressDialog progressDialog;
    /**
     * Request code given to `postToUrl` and matched in `onSuccess`, so the update reply is told
     * apart from the basic-info reply.
     */
    protected static final int REQUEST_FOR_CMD_MEMBER_UPDATE = 100;
    private NetTools.OnRequestResult onRequestResult;
    private NetTools netTool;
    private ImageView nicknameFlag;
    private ImageView phonenumFlag;
    public static final int SERVER_ERROR = 8;
    private RelativeLayout avatar_layout;
    private RelativeLayout nickName_layout;
    private RelativeLayout sex_layout;
    private RelativeLayout birth_layout;

    private RelativeLayout phone_layout;
    private Context mContext;

    private TextView comCode;
    private TextView comCodeValue;
    private TextView countTv;
    private TextView storeTv;

    private RelativeLayout categoryLayout;


    /**
     * Request code for the basic-info query, matched in `onSuccess` to parse the member and notify
     * `myHandler`.
     */
    protected static final int REQUEST_FOR_CMD_MEMBER_BASICGET = 200;
    /**
     * These selections stay empty until the preference screen returns. `onActivityResult` fills
     * them, `updateInfo` sends the ids, and the update success callback copies all three into the
     * member and `Preferences`.
     */
    private String hobbyCategory = "";
    private String hobbyCategoryId = "";
    private String favoriteStore = "";
    private String favoriteStoreId = "";
    /**
     * Member parsed from the basic-info reply. Only its command code is read, and it is copied
     * onto the cached member.
     */
    private Member member;

    /**
     * Message codes handled by `myHandler`; the success code triggers a redraw of the preference
     * and command-code rows.
     */
    public static final int MSG_SUCCESS_TIP = 27;
    public static final int MSG_FAILED_TIP = 28;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * `handleMessage` updates views on that thread.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SUCCESS_TIP:
                    closeProgressDlg();
                    // The category ids "-1" or an empty string mean none chosen. For example,
                    // "3,7,12" splits into 3 parts and shows "你选择了3个偏好商品".
                    if (app.getMember() != null && app.getMember().getCategoryIds() != null &&
                            !app.getMember().getCategoryIds().equalsIgnoreCase("-1") && app.getMember().getCategoryIds().length() > 0) {
                        String[] mCategoryArray = app.getMember().getCategoryIds().split(",");
                        int length = mCategoryArray.length;
                        countTv.setText("你选择了" + length + "个偏好商品");
                    } else
                        countTv.setText("你选择了" + 0 + "个偏好商品");
                    // When the member has a non-empty store name, that name is quoted; otherwise
                    // the text reports zero stores.
                    if (app.getMember() != null && app.getMember().getFavoriteStore() != null &&
                            !app.getMember().getFavoriteStore().equals(""))
                        storeTv.setText("你选择了'" + app.getMember().getFavoriteStore() + "'为常逛门店");
                    else
                        storeTv.setText("你选择了" + 0 + "个常逛门店");
                    // Fresh server data wins: the parsed command code replaces the cached one
                    // before it is displayed.
                    if (member != null && member.getCommandCode() != null)
                        app.getMember().setCommandCode(member.getCommandCode());
                    if (app.getMember() != null && app.getMember().getCommandCode() != null)
                        comCodeValue.setText(app.getMember().getCommandCode());
                    break;

                case MSG_FAILED_TIP:
                    closeProgressDlg();
                    // For a failure, the toast text is carried in `msg.obj`; a null `obj` only
                    // closes the dialog.
                    if (msg.obj != null)
                        showToast(msg.obj.toString());
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_updateinfo);
        TextView center_title = (TextView) findViewById(R.id.top_center_title);
        center_title.setText("我的帐号");
        TextView reBack = (TextView) findViewById(R.id.top_left_btn);
        reBack.setOnClickListener(this);
        mContext = this;
        avatar_layout = (RelativeLayout) findViewById(R.id.member_headportrait_layout);
        nickName_layout = (RelativeLayout) findViewById(R.id.member_nickname_layout);

        phone_layout = (RelativeLayout) findViewById(R.id.phone);
        sex_layout = (RelativeLayout) findViewById(R.id.gender);
        birth_layout = (RelativeLayout) findViewById(R.id.birth);
        nicknameFlag = (ImageView) findViewById(R.id.iv_nick_name_navigation);
        phonenumFlag = (ImageView) findViewById(R.id.iv_phone_num_navigation);
        iv_icon = (ImageView) findViewById(R.id.update_portrait);
        phone = (EditText) findViewById(R.id.update_phone_number);
        // The tag is true while the phone field is editable; every branch that locks the field
        // sets it to false.
        phone.setTag(true);
        nickName = (TextView) findViewById(R.id.update_nick_name);
        comCode = (TextView) findViewById(R.id.textView4);
        comCodeValue = (TextView) findViewById(R.id.com_code_value);
        sexValue = (TextView) findViewById(R.id.update_sex_value);
        birth = (EditText) findViewById(R.id.data_of_birth);
        commit = (Button) findViewById(R.id.update_commit);

        categoryLayout = (RelativeLayout) findViewById(R.id.regist_category_layout);
        countTv = (TextView) findViewById(R.id.regist_category_choose_count);
        storeTv = (TextView) findViewById(R.id.regist_store_choose);

        // The nickname and phone rows get listeners later, in `initViews`, and only in the cases
        // where they may be edited.
        categoryLayout.setOnClickListener(this);
        sex_layout.setOnClickListener(this);
        birth_layout.setOnClickListener(this);
        iv_icon.setOnClickListener(this);
        // Order matters: the dialog must exist before `initData` starts the first request, which
        // calls `showProgressDlg`.
        initDialog();
        initViews();
        initData();
    }


    @Override
    protected void initViews() {
        // TYPE_NULL keeps the keyboard from opening on this field; the birth date is edited
        // through the row's click instead.
        birth.setInputType(InputType.TYPE_NULL);
        if (app.getMember() != null) {
            birth.setText(app.getMember().getDayOfBirth());
            String sex = app.getMember().getSex();
            if (sex != null) {
                // Any sex value other than "male" is shown as 女.
                if (sex.equals("male"))
                    sexValue.setText("男");
                else
                    sexValue.setText("女");
            }
            // Both arrows start visible and are hidden below wherever the matching field is
            // locked.
            nicknameFlag.setVisibility(View.VISIBLE);
            phonenumFlag.setVisibility(View.VISIBLE);
            // When the registration way is "0", the phone field shows the mobile number and the
            // nickname row opens an editor. Otherwise it shows the open id, and the nickname arrow
            // is hidden with no listener attached.
            if (app.getMember().getRegWay().equalsIgnoreCase("0")) {
                if (app.getMember().getMobile() != null) {
                    phone.setText(app.getMember().getMobile());
                    phonenumFlag.setVisibility(View.INVISIBLE);
                    phone.setEnabled(false);
                    phone.setTag(false);
                }
                nickName.setText(app.getMember().getNickName());
                nickName_layout.setOnClickListener(this);
            } else {
                phone.setText(app.getMember().getOpenId());
                // An empty open id leaves the phone row tappable, with keyboard input off, so the
                // number is entered through the item editor.
                if (!phone.getText().toString().trim().equals("")) {
                    phonenumFlag.setVisibility(View.INVISIBLE);
                    phone.setEnabled(false);
                    phone.setTag(false);
                } else {
                    phone.setInputType(InputType.TYPE_NULL);
                    phone_layout.setOnClickListener(this);
                }

                nicknameFlag.setVisibility(View.INVISIBLE);
                nickName.setText(app.getMember().getNickName());
            }

            // On first creation `member` is still null here, because `initViews` runs before
            // `initData` starts the query; so only the cached code is shown.
            if (member != null && member.getCommandCode() != null)
                app.getMember().setCommandCode(member.getCommandCode());
            if (app.getMember().getCommandCode() != null)
                comCodeValue.setText(app.getMember().getCommandCode());
        }
    }

    @Override
    protected void initData() {
        // The loader is created here and later used by `refreshUser` in `onResume`, which runs
        // after `onCreate`.
        imageLoader = new AsyncImageLoader(mContext);
        netTool = new NetTools();
        iniNetRequestEvent();
        queryMemberInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling the preference screen sends
        // nothing to the server.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 9 is the request code used when `onClick` opens `PreferenceSettingActivity`.
                case 9:
                    hobbyCategoryId = data.getStringExtra("param_categories");
                    favoriteStoreId = data.getStringExtra("param_store");
                    favoriteStore = data.getStringExtra("param_store_name");
                    // A blank or whitespace-only id string counts as zero, for example " " gives
                    // 0. "5,8" gives 2.
                    String[] mCategoryArray = hobbyCategoryId.trim().length() <= 0 ? null : hobbyCategoryId.split(",");
                    int count = mCategoryArray == null ? 0 : mCategoryArray.length;
                    countTv.setText("你选择了" + count + "个偏好商品");
                    if (favoriteStore != null && !favoriteStore.equals(""))
                        storeTv.setText("你选择了'" + favoriteStore + "'为常逛门店");
                    else
                        storeTv.setText("你选择了" + 0 + "个常逛门店");
                    // The new selection is posted at once; the fields above hold it until the
                    // success callback stores it.
                    updateInfo();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void iniNetRequestEvent() {
        this.onRequestResult = new NetTools.OnRequestResult() {
            @Override
            public void onSuccess(int requestcode, String respondStr) {
                // The parser is only used for the basic-info reply.
                HWDSAXParser parser = new HWDSAXParser();
                // The dialog is closed before dispatching, for both request codes.
                closeProgressDlg();
                switch (requestcode) {
                    case REQUEST_FOR_CMD_MEMBER_UPDATE:
                        // The member and `Preferences` change only after the server accepts the
                        // update, so a failed update leaves the stored preferences as they were.
                        app.getMember().setCategoryIds(hobbyCategoryId);
                        app.getMember().setFavoriteStore(favoriteStore);
                        app.getMember().setFavoriteStoreId(favoriteStoreId);

                        Preferences.setMemberinfo(app.getMember());
                        Preferences.setPrefStoreName(favoriteStore);
                        Preferences.setPrefCategories(hobbyCategoryId);
                        Preferences.setPrefStore(favoriteStoreId);

                        // An empty store id keeps the current store; only a chosen store becomes
                        // the current one.
                        if (favoriteStoreId.length() > 0) {
                            Preferences.setCurrentStoreName(favoriteStore);
                            Preferences.setCurrentStore(favoriteStoreId);

                        }

                        showToast("偏好设置修改成功");
                        break;

                    // Parsing happens in the callback, while the view updates are left to
                    // `myHandler`'s MSG_SUCCESS_TIP branch.
                    case REQUEST_FOR_CMD_MEMBER_BASICGET:
                        member = parser.parseMemberResult(respondStr);
                        myHandler.sendEmptyMessage(MSG_SUCCESS_TIP);
                        break;

                }
            }

            @Override
            public void onTimeOut(int requestcode) {
                closeProgressDlg();
                showToast("时间超时");
            }

            @Override
            public void onError(int requestcode, int code, String errStr) {
                closeProgressDlg();
                String s;
                // With no error text, the code is shown instead; for example, code 500 gives
                // "未知错误：代码500".
                if (errStr == null)
                    s = "未知错误：代码" + code;
                else
                    s = errStr;
                showToast(s);
            }
        };
        netTool.setOnRequestResult(onRequestResult);
    }

    public void updateInfo() {
        showProgressDlg();
        // All parameters go into the query string appended to the interface address.
        // `String.valueOf` turns a null address into "null".
        StringBuilder sb = new StringBuilder(String.valueOf(app.getAppConfig().getInterFaceAddress()));
        sb.append("&format=xml");
        sb.append("&method=member.info.update");
        sb.append("&mobile=" + app.getMember().getMobile());
        sb.append("&categoryids=" + hobbyCategoryId);
        sb.append("&FavoriteStoreId=" + favoriteStoreId);
        sb.append("&vid=" + app.getVID());
        sb.append("&Access_Token=" + app.getMember().getSecret_token());
        String url = sb.toString();
        // keep the access token out of the log
        Log.v("info", "update info url" + url.replaceAll("Access_Token=[^&]*", "Access_Token=***"));
        List<NameValuePair> params = new ArrayList<>();
        // The body parameter list is empty; the server reads everything from the URL built above.
        netTool.postToUrl(REQUEST_FOR_CMD_MEMBER_UPDATE, url, params);
    }

    public void queryMemberInfo() {
        showProgressDlg();
        StringBuilder sb = new StringBuilder(String.valueOf(app.getAppConfig().getInterFaceAddress()));
        sb.append("&format=xml");
        sb.append("&method=member.info.basic.get");
        sb.append("&mobile=" + this.app.getMember().getMobile());
        sb.append("&Access_Token=" + this.app.getMember().getSecret_token());
        sb.append("&vid=" + this.app.getVID());
        String url = sb.toString();
        // keep the access token out of the log
        Log.v("info", "memberinfo url:" + url.replaceAll("Access_Token=[^&]*", "Access_Token=***"));
        // The reply arrives in `onSuccess` with code 200. `CacheMgr.DoExpireCache` is then called
        // for the same URL right after the request is started.
        netTool.getFromUrl(REQUEST_FOR_CMD_MEMBER_BASICGET, url, 1, this);
        CacheMgr.DoExpireCache(mContext, url);
    }

    @Override
    public void onResume() {
        // This runs before `super.onResume` and again each time the user comes back from an editor
        // screen, so changes made there show here.
        refreshUser();
        super.onResume();
    }

    private void refreshUser() {
        if (this.app.getMember() != null) {
            // The avatar is only loaded when a URL exists; the default big avatar is passed as the
            // placeholder.
            if (this.app.getMember().getUserAvatar() != null) {
                this.asynLoadImage(this.imageLoader, this.avatar_layout, this.iv_icon,
                        this.app.getMember().getUserAvatar(), R.drawable.default_avatar_big);
            }
            this.birth.setText(this.app.getMember().getDayOfBirth());
            String sex = this.app.getMember().getSex();
            if (sex != null) {
                if (sex.equals("male"))
                    this.sexValue.setText("男");
                else
                    this.sexValue.setText("女");
            }
            if (this.app.getMember().getRegWay().equalsIgnoreCase("0")) {
                this.phone.setText(this.app.getMember().getMobile());
            } else {
                this.phone.setText(this.app.getMember().getOpenId());
            }
            // Unlike `initViews`, the lock here applies to both registration ways and also removes
            // the phone row's listener once a value is present.
            if (!this.phone.getText().toString().trim().equals("")) {
                phonenumFlag.setVisibility(View.INVISIBLE);
                this.phone.setEnabled(false);
                this.phone.setTag(false);
                phone_layout.setOnClickListener(null);
            }
            this.nickName.setText(this.app.getMember().getNickName());
            // The command code is set without a null check, so a null code is passed straight to
            // the TextView.
            comCodeValue.setText(this.app.getMember().getCommandCode());
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing the dialog here stops its window from outliving the activity.
        closeProgressDlg();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left_btn:
                finish();
                break;
            case R.id.update_portrait:
                // The "From" extra tells `UpdateUserPhoto` the request came from the profile.
                Intent intent = new Intent(this, UpdateUserPhoto.class);
                intent.putExtra("From", "UserProfile");
                startActivity(intent);
                break;
            case R.id.member_nickname_layout:
                gotoItemIntent("名称", app.getMember().getNickName());
                break;
            // The phone editor opens with empty content, because this row is only clickable when
            // no number or open id exists.
            case R.id.phone:
                gotoItemIntent("手机号码", "");
                break;
            case R.id.gender:
                gotoItemIntent("性别", app.getMember().getSex());
                break;
            case R.id.birth:
                gotoItemIntent("出生日期", app.getMember().getDayOfBirth());
                break;
            case R.id.regist_category_layout:
                Intent pIntent = new Intent(this, PreferenceSettingActivity.class);
                pIntent.putExtra("param_type", PreferenceType.PREFERENCE_TYPE_MEMBER);
                pIntent.putExtra("param_title", "偏好设置");
                // The result comes back in `onActivityResult` under request code 9.
                startActivityForResult(pIntent, 9);
                break;
        }

    }

    /**
     * Sends the row title under UPDATEITEM and the current value under UPDATECONTENT to the single
     * shared item editor.
     */
    private void gotoItemIntent(String title, String param) {
        Intent intent = new Intent(this, MyAccountItemActivity.class);
        intent.putExtra(MyAccountItemActivity.UPDATEITEM, title);
        intent.putExtra(MyAccountItemActivity.UPDATECONTENT, param);
        startActivity(intent);
    }

    public void initDialog() {
        // The dialog is built once, with `mContext` already set to this activity in `onCreate`.
        progressDialog = new ProgressDialog(mContext);
        // 设置风格，可取值：STYLE_SPINNER,STYLE_HORIZONTAL
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("请稍候");
        progressDialog.setMessage("正在处理中...");
        // 是否显示进度
        progressDialog.setIndeterminate(false);
        // 设置是否可以点击其它区域取消
        progressDialog.setCancelable(false);
    }

    /**
     * The `isShowing` check keeps repeated calls from showing the dialog again. This method needs
     * `initDialog` to have run first.
     */
    private synchronized void showProgressDlg() {
        if (!progressDialog.isShowing())
            progressDialog.show();

    }

    /**
     * The null check allows this to be called before `initDialog`, for example from `onDestroy`.
     */
    private synchronized void closeProgressDlg() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


}
