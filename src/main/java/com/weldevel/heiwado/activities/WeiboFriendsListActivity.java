/*
 * Shows the user's Sina Weibo mutual follows or QQ fans in a list and returns the tapped nickname
 * to the caller as an activity result. The intent's type extra picks the network: 0 takes the Sina
 * path (authorize if the shared token is invalid, look up the uid, then load mutual follows), any
 * other value takes the QQ path (log in if the saved session is invalid, then load the fans list).
 * SDK callbacks never touch views; they post numbered messages to the handler, which runs the next
 * step, shows or cancels progress dialog 0 and finishes on failure or cancel. Message 100 carries
 * the raw JSON, which ParserUserInfo turns into UserInfo rows shown by FriendAdapter.
 */
package com.weldevel.heiwado.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.global.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.FriendshipsAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeiboFriendsListActivity extends BaseActivity {
	/**
	 * Extra key under which the tapped friend's nickname is returned in the result intent.
	 */
	public final static String INTENT_CLICK_NICK_NAME = "_nickName";

	/**
	 * Extra key the caller sets to choose the network; 0 or a missing extra selects Sina, any
	 * other value selects QQ.
	 */
	public final static String INTENT_PARAM_WEIBO_TYPE = "_type";

	private Weibo SinaWeibo;

	ProgressDialog progressDialog;

	private ArrayList<UserInfo> dataFriends;

	private ListView weiboFriends_lvView;

	private Context mContext;

	private FriendAdapter adapter;

	private Tencent mTencent;

	private AsyncImageLoader imageLoader;

	private String QQToken;// qqtoken

	private String QQTokenExpiresIn;// qqouttime

	private String uid;// sinaid

	private int type;// 0新浪 1腾讯

	/**
	 * Created on the thread that builds the activity, so every step posted from SDK callbacks,
	 * whatever thread they run on, is handled here in order: 100 is the list result,
	 * 200/201/208/209 are the Sina uid lookup, friends request, cancel and failure, and
	 * 300/308/309 are the QQ friends request, cancel and failure.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				canelDialog();
				// Each result replaces the whole list; QQ data is filtered to idols, Sina data is
				// kept whole.
				dataFriends.clear();

				if (type == 0) {// 新浪
					dataFriends.addAll(ParserUserInfo((String) msg.obj, false));
				} else {// QQ
					dataFriends.addAll(ParserUserInfo((String) msg.obj, true));
				}
				adapter.notifyDataSetChanged();

				break;
			case 208:// sina取消认证
				canelDialog();
				finish();
				break;
			case 209:// sina认证失败
				canelDialog();
				showToast("新浪认证失败");
				finish();
				break;
			case 200:// 新浪认证成功后获取uid
				// Dialog 0 stays up through the uid lookup and the friends request until case 100,
				// 208 or 209 dismisses it.
				showDialog(0);

				AccountAPI account = new AccountAPI(
						Constants.sinaAccessToken);

				account.getUid(new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						handler.obtainMessage(209).sendToTarget();
					}

					@Override
					public void onError(WeiboException e) {
						handler.obtainMessage(209).sendToTarget();
					}

					@Override
					public void onComplete(String response) {
						handler.obtainMessage(201, response).sendToTarget();
					}
				});
				break;
			case 201:// 获取好友列表
				try {
					// A parse failure or a missing uid key leaves uid as it was and still goes on
					// to getSinaFriends.
					JSONObject acountObj = new JSONObject((String) msg.obj);
					if (acountObj.has("uid")) {
						uid = acountObj.getString("uid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				getSinaFriends();
				break;

			case 300:// 获取好友列表
				// Dialog 0 stays up until case 100, 308 or 309 dismisses it.
				showDialog(0);
				getTencentFriends();
				break;
			case 308:// 腾讯取消登陆
				canelDialog();
				finish();
				break;
			case 309:// 腾讯登陆失败
				canelDialog();
				showToast("腾讯微博认证失败");
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_friend_list);
		mContext = this;
		initViews();
		initData();

	}

	@Override
	protected void initData() {
		// Relies on initViews having already set weiboFriends_lvView and mTencent; onCreate calls
		// the two in that order.
		dataFriends = new ArrayList<WeiboFriendsListActivity.UserInfo>();
		adapter = new FriendAdapter();
		weiboFriends_lvView.setAdapter(adapter);

		weiboFriends_lvView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The id equals the position because getItemId returns the position, so
						// this indexes the tapped row in dataFriends.
						UserInfo user = dataFriends.get((int) id);
						Intent intent = new Intent();
						 intent.putExtra(WeiboFriendsListActivity.INTENT_CLICK_NICK_NAME,
						 user.getNickName());
						// The caller receives the clicked nickname under INTENT_CLICK_NICK_NAME.
						setResult(RESULT_OK, intent);
						finish();
					}
				});
		imageLoader = new AsyncImageLoader(this);

		type = getIntent().getIntExtra(WeiboFriendsListActivity.INTENT_PARAM_WEIBO_TYPE,
				0);

		if (type == 0) {
			SinaWeibo = Weibo.getInstance("YOUR_SINA_APP_KEY",
					"http://sns.whalecloud.com/sina2/callback");

			// Constants.sinaAccessToken is static and outlives this activity, so a still-valid
			// token from an earlier visit skips authorization.
			if (Constants.sinaAccessToken != null
					&& Constants.sinaAccessToken.isSessionValid()) {

				handler.obtainMessage(200).sendToTarget();
			} else {
				doSinaAuth();
			}

		} else {
			// Needs both a valid session and an openid, which initViews restores from preferences;
			// otherwise the user logs in again.
			if (mTencent.isSessionValid() && mTencent.getOpenId() != null) {
				handler.obtainMessage(300).sendToTarget();
				return;
			}
			loginQQ();
		}

	}

	@Override
	protected void initViews() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				WeiboFriendsListActivity.this);

		// 保存格式: openid,expires_in,access_token
		String loginJson = Preferences.getQqLoginJson();
		String[] parts = loginJson.split(",");
		// Only a value with at least three comma-separated parts restores the session; for example
		// "o,e,t" sets openid o, expiry e and token t, while a shorter value leaves the Tencent
		// instance without a token so initData falls through to loginQQ.
		if (parts.length > 2) {
			String openid = parts[0];
			QQTokenExpiresIn = parts[1];
			QQToken = parts[2];
			mTencent.setAccessToken(QQToken, QQTokenExpiresIn);
			mTencent.setOpenId(openid);
		}
		getIntent().getExtras();

		findViewById(R.id.btn_left).setOnClickListener(this);

		weiboFriends_lvView = (ListView) findViewById(R.id.lv_friend_list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the Tencent SDK so a login started from this activity can reach
		// its IUiListener.
		mTencent.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void doSinaAuth() {
		// On success the new token goes into the shared Constants field before message 200 starts
		// the uid lookup; errors post 209 and cancel posts 208.
		SinaWeibo.authorize(WeiboFriendsListActivity.this,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException error) {

						Log.e("sina", "授权" + error.toString());

						handler.obtainMessage(209).sendToTarget();

					}

					@Override
					public void onError(WeiboDialogError error) {

						Log.e("sina", "授权" + error.toString());

						handler.obtainMessage(209).sendToTarget();
					}

					@Override
					public void onComplete(Bundle values) {
						String token = values.getString("access_token");
						String expires_in = values.getString("expires_in");
						Constants.sinaAccessToken = new Oauth2AccessToken(token,
								expires_in);

						handler.obtainMessage(200).sendToTarget();
					}

					@Override
					public void onCancel() {
						handler.obtainMessage(208).sendToTarget();
					}
				});
	}

	private void getSinaFriends() {
		FriendshipsAPI friendsApi = new FriendshipsAPI(
				Constants.sinaAccessToken);

		// Requires uid to hold a decimal id set in case 201 before this runs; both failure
		// callbacks map to the same 209 toast-and-finish path.
		friendsApi.bilateral(Long.parseLong(uid), 100, 1,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						handler.obtainMessage(209).sendToTarget();
					}

					@Override
					public void onError(WeiboException e) {
						handler.obtainMessage(209).sendToTarget();
					}

					@Override
					public void onComplete(String response) {
						handler.obtainMessage(100, response).sendToTarget();
					}
				});
	}

	/**
	 * 获取腾讯粉丝列表
	 * 
	 */
	private void getTencentFriends() {
		// The token object carries the QQ token and expiry only to satisfy the FriendshipsAPI
		// constructor; the token itself is also sent as a query parameter below.
		Oauth2AccessToken qqToken = new Oauth2AccessToken();
		qqToken.setToken(QQToken);
		qqToken.setExpiresIn(QQTokenExpiresIn);

		MyFirendshipsAPI friendsApi = new MyFirendshipsAPI(qqToken);

		// Asks for 30 fans; the openid and app id come from the Tencent instance, so a session
		// restored in initViews or set by login is required.
		friendsApi.getTencentWeiboFriends(mTencent.getOpenId(),
				mTencent.getAppId(), qqToken.getToken(), 30, 1,
				new RequestListener() {

					@Override
					public void onIOException(IOException e) {
						handler.obtainMessage(309).sendToTarget();
					}

					@Override
					public void onError(WeiboException e) {
						handler.obtainMessage(309).sendToTarget();
					}

					@Override
					public void onComplete(String response) {
						handler.obtainMessage(100, response).sendToTarget();
					}
				});
	}

	private void loginQQ() {
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				Message msg = new Message();
				msg.what = 309;
				msg.obj = "QQ登录出错：" + uiError.errorMessage;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(JSONObject qqJson) {
				Message msg = new Message();

				try {

					String openid = qqJson.getString("openid");
					String expires_in = qqJson.getString("expires_in");
					String access_token = qqJson.getString("access_token");
					// Saved in the same openid,expires_in,access_token format that initViews
					// splits, so the next visit can skip login while the session is valid.
					String loginJson = openid + "," + expires_in + "," + access_token;
					QQToken = qqJson.getString("access_token");
					QQTokenExpiresIn = qqJson.getString("expires_in");
					Preferences.setQqLoginJson(loginJson);

					msg.what = 300;

				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 309;
					msg.obj = "QQ认证失败";

				}
				handler.sendMessage(msg);

			}

			@Override
			public void onCancel() {
				Message msg = new Message();
				msg.what = 308;

				handler.sendMessage(msg);

			}
		};
		// Requests the "all" scope; the result arrives through onActivityResult, which hands it to
		// the SDK.
		mTencent.login(WeiboFriendsListActivity.this, "all", listener);
	}

	@Override
	public Dialog onCreateDialog(int id) {
		// Builds the spinner for any id; the activity keeps it for id 0 so later showDialog(0)
		// calls reuse it, and the field lets canelDialog check its state.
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

	public void canelDialog() {
		// The field is null until showDialog(0) first builds the dialog, and dismissDialog(0) is
		// called only while it is showing, so cancel paths that never showed it pass through.
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissDialog(0);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			this.finish();
			break;
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param jsonText
	 * @param idolsOnly
	 *            true 是互听
	 * 
	 * @return 解析出的用户列表，出错时为已解析部分
	 */
	private ArrayList<UserInfo> ParserUserInfo(String jsonText, boolean idolsOnly) {
		// Sina JSON is an object with a users array; QQ JSON nests the array under data.info. Any
		// exception, including a missing data or info key that leaves nameList null, ends parsing
		// and returns the rows gathered so far.
		ArrayList<UserInfo> tempData = new ArrayList<UserInfo>();
		JSONTokener jsonParser = new JSONTokener(jsonText);
		try {
			JSONObject result;
			JSONArray nameList = null;
			if (type == 0) {
				result = (JSONObject) jsonParser.nextValue();
				nameList = result.getJSONArray("users");
			} else {
				result = new JSONObject(jsonText);
				if (result.has("data")) {
					JSONObject result1 = (JSONObject) result.get("data");
					if (result1.has("info")) {
						nameList = result1.getJSONArray("info");
					}

				}

			}

			int length = nameList.length();

			for (int i = 0; i < length; ++i) {
				UserInfo data = new UserInfo();
				JSONObject oj = nameList.getJSONObject(i);

				if (type == 0) {
					data.setUserId(oj.getString("id"));
					data.setNickName(oj.getString("screen_name"));
					data.setLocation(oj.getString("location"));
					data.setHeadImg(oj.getString("profile_image_url"));
					data.setGender(oj.getString("gender"));
					data.setDescription(oj.getString("description"));

				} else {
					data.setUserId(oj.getString("openid"));
					data.setNickName(oj.getString("nick"));
					data.setLocation(oj.getString("location"));
					// QQ head URLs are stored with "/50" appended, and that stored string is what
					// the adapter loads.
					data.setHeadImg(oj.getString("head") + "/50");
					data.setGender(oj.getString("sex"));
					data.setName(oj.getString("name"));

				}
				// Only QQ parsing passes true; for three entries flagged true, false, true, the
				// first and third are kept, while an entry missing isidol throws and stops the
				// loop.
				if (idolsOnly) {
					if (oj.getBoolean("isidol")) {
						tempData.add(data);
					}
				} else {
					tempData.add(data);
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return tempData;
	}

	/**
	 * One list row; Sina parsing fills description and QQ parsing fills name, while id, nickname,
	 * location, head image and gender come from both.
	 */
	private class UserInfo {
		private String NickName;
		private String description;
		private String gender;
		private String headImg;
		private String location;
		private String name;
		private String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getNickName() {
			return NickName;
		}

		public void setNickName(String nickName) {
			NickName = nickName;
		}

		public String getHeadImg() {
			return headImg;
		}

		public void setHeadImg(String headImg) {
			this.headImg = headImg;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	protected static class ViewHolder {
		ImageView iv;
		TextView id;
		TextView nick;
	}

	class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataFriends.size();
		}

		@Override
		public Object getItem(int position) {
			// Always null; the click listener reads dataFriends directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its holder stored only when no recycled view is offered;
			// otherwise the stored holder is reused.
			if (convertView == null){
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.ly_weibo_frient_list_item, null);
				
				holder.iv = (ImageView)convertView.findViewById(R.id.iv_head);
				holder.id = (TextView)convertView.findViewById(R.id.tv_id);
				holder.nick = (TextView)convertView.findViewById(R.id.tv_nick);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			UserInfo data = dataFriends.get(position);
			// Text and image are set only when the row has a user id, and the image load is
			// skipped when there is no head URL.
			if (data.getUserId() != null) {
				holder.id.setText(data.getUserId());
				holder.nick.setText(data.getNickName());
				if (data.getHeadImg() != null) {
					asynLoadImage(imageLoader, weiboFriends_lvView, holder.iv,
							data.getHeadImg(), 0);
				}

			}
			return convertView;
		}

	}

	/**
	 * Reuses FriendshipsAPI's request method to send a GET to the QQ fans-list endpoint with the
	 * token, app id and openid as query parameters.
	 */
	private class MyFirendshipsAPI extends FriendshipsAPI {
		private static final String SERVER_URL_FANS = "https://graph.qq.com/relation/get_fanslist";

		public MyFirendshipsAPI(Oauth2AccessToken accessToken) {
			super(accessToken);
		}

		public void getTencentWeiboFriends(String openId, String appId,
				String access_token, int pageSize, int pageindex,
				RequestListener listener) {
			WeiboParameters params = new WeiboParameters();
			params.add("access_token", access_token);
			params.add("oauth_consumer_key", appId);
			params.add("openid", openId);
			// reqnum takes the page size, and startindex is fixed at 0, so each request begins
			// with the first fan.
			params.add("reqnum", pageSize);
			params.add("startindex", 0);

			request(SERVER_URL_FANS, params, "GET", listener);
		}
	}
}
