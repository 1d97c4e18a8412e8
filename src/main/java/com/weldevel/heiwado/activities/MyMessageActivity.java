package com.weldevel.heiwado.activities;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.product.GoodsConsultActivity;
import com.weldevel.heiwado.common.AsyncImageLoader;
import com.weldevel.heiwado.common.BaseActivity;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.UserTrace;
import com.weldevel.heiwado.common.XMPPParamersSetting;
import com.weldevel.heiwado.enums.ConsultType;
import com.weldevel.heiwado.utils.MsgFlagUtil;
import com.weldevel.heiwado.vo.ConsultFirstSendVo;
import com.weldevel.heiwado.vo.ContractInfo;
import com.weldevel.heiwado.vo.ConversationVo;
import com.weldevel.heiwado.vo.MyFriendsVo;
import com.weldevel.heiwado.vo.MyMessageVo;
import com.weldevel.heiwado.vo.ZSMsgVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyMessageActivity extends BaseActivity {
	private LinearLayout layout_left;
	private LinearLayout layout_sysMsg;
	private ListView myMessageListView;
	private LinearLayout layout_msg;
	private TextView sys_unreadView,sys_content,sys_date,sys_name;
	private ImageView sys_icon;
	private RelativeLayout layout_sysItem;
	private ArrayList<MyMessageVo> data;
	private MyMessageAdapter adapter;
	private AsyncImageLoader imageLoader;
	private NetTools netTool;
	private NetTools.OnRequestResult onRequestResult;
	private final int REQUEST_FOR_CMD_GET_MSG_LIST = 60;
	private long lastSoundTime;
	private XMPPParamersSetting m_paramersSetting = null;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();
			if (strAction.equals("bbg_msg_broad_cast")) {
				getData();
			}
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		m_paramersSetting = new XMPPParamersSetting(getApplicationContext());
		registerBoradcastReceiver();
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {

		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lay_left:
			close();
			break;
		case R.id.layout_sys_item:
		
			// Reports all unread system messages as received and clicked, then zeroes the unread
			// count of the "@" conversation.
			SetMsgFlag(app.getMember() == null ? null: app.getMember().getMobile() , null , true);
			
			ContentValues values1 = new ContentValues();
			values1.put("C_UnReadMsgCount", 0);
			
			app.getDb().updateConversationData(values1, "@", "@");
			
			Intent intent = new Intent(this, GoodsConsultActivity.class);
			intent.putExtra("consult_type", ConsultType.CONSULT_TYPE_PHT);
			intent.putExtra("consult_title", "系统消息");
			
            // ClearAllNotification
            NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.cancelAll();
            
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Only the first back-key event closes the screen; repeats from a held key go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			close();
			flag=true;
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Looks up unread message codes for the owner and friend and reports them as received, then as
	 * clicked. Without a member, an empty string is sent as the identity.
	 */
	private void SetMsgFlag(String owner , String friend ,  boolean isSystemMsg){
		ArrayList<String> msgCodes = app.getDb().getUnreadMsgCode(owner , friend , isSystemMsg);
		if(app.getMember() != null){
			MsgFlagUtil.sendReceived(msgCodes	, app,netTool, app.getMember().getId());
			MsgFlagUtil.sendClicked(msgCodes	, app,netTool, app.getMember().getId());

		}else{
			MsgFlagUtil.sendReceived(msgCodes	, app,netTool, "");
			MsgFlagUtil.sendClicked(msgCodes	, app,netTool, "");
			
		}
		
	}
	/**
	 * When MainActivity is not running, it is started first so leaving this screen does not exit
	 * the app.
	 */
	private void close(){
		
		if(isMainRunning()){
			finish();
		}else{
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	
	
	@Override
	protected void onResume() {
		// Shows locally stored conversations first, then polls the server; a successful poll calls
		// getData again.
		getData();
		getMsg();
		super.onResume();
		UserTrace.Record(this, UserTrace.EventType.PageLoad, "App:More:MyMsg", app.getVID());
	}
	private void getData() {
		ConversationVo conVo = app.getDb().getSystemMsg();
		if (conVo != null) {
			int count = conVo.getUnreadMsgCount();
			if (count == 0) {
				sys_unreadView.setVisibility(View.GONE);
			} else {
				sys_unreadView.setText(new StringBuilder().append(count)
						.toString());
				sys_unreadView.setVisibility(View.VISIBLE);
			}
			sys_date.setText(getSimpleTime(conVo.getLastUpdateTime()));
			sys_content.setText(getMsgContent(conVo.getLastMsgId()));
		}
		if (app.getMember() != null) {
			data = new ArrayList<MyMessageVo>();
			List<ConversationVo> conversions = app.getDb()
					.getConversationData(app.getMember().getMobile());
            // Drops the member's own conversation from the list. Only the first match is removed,
            // and the break also avoids indexing past the shifted list.
            for (int i = 0; i< conversions.size(); i++) {
                if (conversions.get(i).getFriendName() != null
                        && conversions.get(i).getFriendName()
                                .equals(app.getMember().getMobile())) {
                    conversions.remove(i);
                    break;
                }
            }
			for (ConversationVo vo : conversions) {
				MyMessageVo msgVo = new MyMessageVo();
				msgVo.setFriendName(vo.getFriendName());
				msgVo.setNickName(app.getDb().getFriendNickName(
						app.getMember().getMobile(), vo.getFriendName()));
				String content = getMsgContent(vo.getLastMsgId());
				msgVo.setMsgContent(content);
				msgVo.setUnreadMsgCount(vo.getUnreadMsgCount());
				msgVo.setHead(app.getDb().getHeadUrl(app.getMember().getMobile(),
						vo.getFriendName()));
				msgVo.setMsgSendTime(vo.getLastUpdateTime());
				data.add(msgVo);
			}
			adapter.notifyDataSetChanged();
		} else {
			// Without a member only the system item stays; the chat list is hidden and emptied.
			layout_msg.setVisibility(View.GONE);
			if (data != null) {
				data.clear();
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void getMsg() {
		// Fetches pending messages from the server. Vid is the XMPP login prefix plus the visitor
		// id, and Aliases is added only when a member is logged in.
		String requestUrl = "http://" + app.getAppConfig().getXMPPServer() + ":"
				+ app.getAppConfig().getXMPPort1() + "/Msg.get/?Vid="
				+ app.getAppConfig().getXMPPLoginPrefix() + app.getVID();
		if(app.getMember() != null){
			requestUrl = requestUrl + "&Aliases="+app.getMember().getId();
		}
		netTool.getFromUrl(REQUEST_FOR_CMD_GET_MSG_LIST, requestUrl, 1,this);
	}

	/**
	 * Replaces image, voice and emoticon markers with a short label for the preview. Expects the
	 * stored content to be non-null.
	 */
	private String getMsgContent(String lastMsgId) {
		String content = app.getDb().getMsgContentById(lastMsgId);
		if (content.startsWith("[img]")) {
			content = "[图片]";
		} else if (content.startsWith("[voice]")) {
			content = "[音频]";
		} else if (content.startsWith("[em]")) {
			content = "[表情]";
		}
		return content;
	}

	public class MyMessageAdapter extends BaseAdapter {
		private ViewHolder viewHolder; //声明一个item view holder容器
		private ListView parentView;

		@Override
		public int getCount() {
			// Works before data is assigned or after it is cleared.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int index) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder { //创建item view holder 类
			private ImageView head;
			private TextView msgName;
			private TextView msgDate;
			private TextView msgContent;
			private TextView unreadMsgCount;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.activity_my_message_item, null);
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.my_message_head);
				viewHolder.msgName = (TextView) convertView
						.findViewById(R.id.my_message_name);
				viewHolder.msgDate = (TextView) convertView
						.findViewById(R.id.my_message_time);
				viewHolder.msgContent = (TextView) convertView
						.findViewById(R.id.my_message_content);
				viewHolder.unreadMsgCount = (TextView) convertView
						.findViewById(R.id.my_message_unread_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			MyMessageVo mymsg = data.get(index);
			if (mymsg != null) {
				asynLoadImage(imageLoader, myMessageListView, viewHolder.head,
						mymsg.getHead(), R.drawable.default_avatar_big);
				String friendName = "";
				// Falls back to the friend name when the nickname is null or empty.
				if (mymsg.getNickName() != null && !mymsg.getNickName().equals("")) {
					friendName = mymsg.getNickName();
				}else{
					friendName = mymsg.getFriendName();
				}
				
				viewHolder.msgName.setText(friendName);
				viewHolder.msgDate.setText(getSimpleTime(mymsg.getMsgSendTime()));
				viewHolder.msgContent.setText(mymsg.getMsgContent());
				// A count of 0 hides the badge, so a recycled row never keeps an old number.
				if (mymsg.getUnreadMsgCount() != 0) {
					viewHolder.unreadMsgCount.setText(String.valueOf(mymsg
							.getUnreadMsgCount()));
					viewHolder.unreadMsgCount.setVisibility(View.VISIBLE);
				} else {
					viewHolder.unreadMsgCount.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

	}

	@Override
	protected void initViews() {
		layout_left = (LinearLayout) findViewById(R.id.lay_left);
		layout_sysMsg = (LinearLayout) findViewById(R.id.layout_msg1);
		layout_msg = (LinearLayout) findViewById(R.id.layout_msg2);
		layout_left.setOnClickListener(this);
		sys_unreadView = (TextView) findViewById(R.id.sys_message_unread_count);
		sys_content = (TextView) findViewById(R.id.sys_message_content);
		sys_date = (TextView) findViewById(R.id.sys_message_time);
		sys_name = (TextView) findViewById(R.id.sys_message_name);
		layout_sysItem = (RelativeLayout) findViewById(R.id.layout_sys_item);
		layout_sysItem.setOnClickListener(this);
		myMessageListView = (ListView) findViewById(R.id.my_message_list);
		myMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
		
				// The list only holds rows while a member is logged in (see getData), so
				// getMember() is non-null here.
				SetMsgFlag(app.getMember().getMobile() , data.get(index).getFriendName() , false );
				
				
				ContentValues values = new ContentValues();
				values.put("C_UnReadMsgCount", 0);
				
				// Zeroes the unread count before opening the chat so the list shows the
				// conversation as read on return.
				app.getDb().updateConversationData(values, app.getMember().getMobile(), data.get(index).getFriendName());
				
				ConsultFirstSendVo consultVo = new ConsultFirstSendVo();
				consultVo.setFriendName(data.get(index).getFriendName());
				String title = "";
				if (data.get(index).getNickName() != null && !data.get(index).getNickName().equals("")) {
					title = data.get(index).getNickName();
				}else{
					title = data.get(index).getFriendName();
				}
				Intent intent = new Intent(mContext,
						GoodsConsultActivity.class);
				intent.putExtra("consult_title", title);
				intent.putExtra("consult_type", ConsultType.CONSULT_TYPE_BRAND);
				intent.putExtra("consult_vo", consultVo);
				
                NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notiManager.cancelAll();
				startActivity(intent);
			}
		});
		myMessageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int index, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyMessageActivity.this);
				builder.setTitle("提示");
				builder.setItems(new String[] { "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								deleteMessage(index);
							}
						});
				builder.create().show();
				// The long press is consumed, so the row's click does not open the chat as well.
				return true;
			}
		});
	}
	
	/**
	 * Removes the conversation row and every history row between the member and this friend in
	 * either direction, then removes the item from the list. The index must still match data.
	 */
	public void deleteMessage(int index) {
		MyMessageVo myMessageVo = data.get(index);
		app.getDb().deleteConversationData(app.getMember().getMobile(), myMessageVo.getFriendName());
		app.getDb().deleteData("tblMsgHistory", "M_Owner=? and ( M_From=? or M_To =?)", new String[]{app.getMember().getMobile(),myMessageVo.getFriendName(),myMessageVo.getFriendName()});
		data.remove(index);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void initData() {
		netTool = new NetTools();
		iniNetRequestEvent();
		adapter = new MyMessageAdapter();
		myMessageListView.setAdapter(adapter);
		
		imageLoader = new AsyncImageLoader(this);
		data = new ArrayList<MyMessageVo>();

	}

	private void iniNetRequestEvent() { // 注册事件
		onRequestResult = new NetTools.OnRequestResult() {

			@Override
			public void onSuccess(int code, String respondStr) {
				HWDSAXParser parser = new HWDSAXParser();
				Log.v("info", "Success code:" + code + "  respondStr:"
						+ respondStr);
				switch (code) {
				case REQUEST_FOR_CMD_GET_MSG_LIST:
					List<ZSMsgVo> zsmsgs = parser.parseMsgs(respondStr);
					if (zsmsgs != null && zsmsgs.size() > 0) {
						
						ArrayList<String> msgCodes = new ArrayList<String>();
						for (ZSMsgVo vo : zsmsgs) {
							if ("Chat".equalsIgnoreCase(vo.getMsgType())) {
								// A chat is stored under the member's mobile: without a member it
								// is left unacknowledged, so a poll after login fetches it.
								if (app.getMember() == null) continue;
								ChatMessageManager(vo);
							} else if ("Notify".equalsIgnoreCase(vo
									.getMsgType())) {
								NotifyMessageManager(vo);
							}
							msgCodes.add(vo.getMsgCode());
						}
						if(msgCodes.size() > 0){
							// Every message code handled above is reported as received, whatever
							// its type.
							MsgFlagUtil.sendReceived(	msgCodes , app, netTool , app.getMember() != null ? app.getMember().getId() : "" );
						}
						// Reloads the list so newly stored messages and counts appear.
						getData();
					}
					break;
				case 200:
					ContractInfo info = parser.parseContract(respondStr);
					MyFriendsVo friend = new MyFriendsVo();
					friend.setOwner(app.getMember().getMobile());
					friend.setUserName(info.getId());
					friend.setNikeName(info.getName());
					friend.setAvatar(info.getAvatar());
					app.getDb().insertFriendMsg(friend);
					getData();
					break;

				default:
					break;
				}
			}

			@Override
			public void onTimeOut(int code) {
				Log.v("info", "time out " + code);
			}

			@Override
			public void onError(int code, int compCode, String respondStr) {
				Log.v("info", "onError code:" + code + "  respondStr:"
						+ respondStr);
			}
		};
		netTool.setOnRequestResult(onRequestResult);
	}

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Stores an incoming chat message, requests contact info when the sender is not a known
	 * friend, and updates the conversation row. Requires a logged-in member, because the owner is
	 * the member's mobile.
	 */
	protected void ChatMessageManager(ZSMsgVo vo) {

		//broadcast
		Intent mIntent = new Intent("bbg_msg_broad_cast");
		mIntent.putExtra("bbg_msg_chat_content", vo);
		sendBroadcast(mIntent);
		
		String owner = app.getMember().getMobile();
		String friendsName = vo.getFrom();
		// 讲消息记录插入数据库
		ContentValues values = new ContentValues();
		values.put("M_MsgCode", vo.getMsgCode());
		values.put("M_MsgState", "unread"); //接收消息 未读
		values.put("M_Owner", app.getMember().getMobile());
		values.put("M_From", vo.getFrom());
		values.put("M_To", app.getMember().getMobile());
		values.put("M_Msg", vo.getBody());
		values.put("M_Status", "Sended");
		values.put("M_LastUpdateTime", vo.getTime());
		values.put("M_ReveivedEvent", vo.getReceivedEvent());
		values.put("M_ReadedEvent", vo
				.getReadEvent());
		values.put("M_ClickEvent", vo.getClickEvent());
		
		app.getDb().insertData("tblMsgHistory", null,
				values);

		// 更新好友表
		boolean knownFriend = false;
		String friendsNickName = "";
		// Values are quoted into the SQL through escapeSql so a quote in a name cannot end the
		// literal.
		String sql = "select F_Nikename from tblFriend where F_Owner = '" + escapeSql(owner)
				+ "' and F_UserName = '" + escapeSql(friendsName) + "'";
		Cursor cs = app.getDb().queryData(sql, null);
		if (cs.getCount() > 0) {
			if (cs.moveToFirst()) {
				friendsNickName = cs.getString(cs
						.getColumnIndex("F_Nikename"));
			}
			knownFriend = true;
		}
		cs.close();
		// An unknown sender triggers a contact lookup under request code 200.
		if (!knownFriend) {
			String requestFriendUrl = app.getAppConfig()
					.getInterFaceAddress()
					+ "&format=xml"
					+ "&method=chat.Contract.get"
					+ "&vid="
					+ app.getVID()
					+ "&ContractId="
					+ friendsName + "&mobile=";
			if(app.getMember() != null){
				requestFriendUrl = requestFriendUrl + app.getMember().getMobile();
			}						
			netTool.getFromUrl(200, requestFriendUrl, 1,this);
		}

		// Takes the id of the last row the query returns as the id of the message just inserted.
		// This must run after the insert above, or the conversation would point at an older
		// message.
		String msgId = "";
		sql = "select * from tblMsgHistory";
		cs = app.getDb().queryData(sql, null);
		if (cs.getCount() > 0) {
			if (cs.moveToLast()) {
				msgId = cs.getString(cs
						.getColumnIndex("M_Id"));
			}
		}
		cs.close();
		
		//统计出 USERNAME 未读数 并更新
		
		sql = "select * from tblConversation where C_UserName = '" + escapeSql(owner) + "'" + 
				" and C_To=" + "'" + escapeSql(friendsName) + "'";
		cs = app.getDb().queryData(sql, null);
		int unreadCount = 0;
		String r_id = "";
		if (cs.getCount() > 0) {
			if (cs.moveToFirst()) {
					unreadCount = cs.getInt(cs
							.getColumnIndex("C_UnReadMsgCount"));
				r_id = cs.getString(cs
					.getColumnIndex("C_Id"));
			}
		}
		cs.close();
		// The stored unread count is bumped by one for this message. When no conversation row
		// exists, counting starts at 0, so the new row gets 1.
		unreadCount += 1;

		// An empty r_id means no conversation row exists for this owner and friend, so a new row
		// is inserted; otherwise only the count, last id and time are updated.
		if (r_id.equalsIgnoreCase("")) {
			ContentValues values1 = new ContentValues();
			values1.put("C_UserName", owner );
			values1.put("C_To", friendsName);
			values1.put("C_UnReadMsgCount", unreadCount);
			values1.put("C_LastMsgId", msgId);
			values1.put("C_LastUpdateTime", vo.getTime());
			
			app.getDb().insertData("tblConversation", null,
					values1);
		} else {
			ContentValues values1 = new ContentValues();
			values1.put("C_UnReadMsgCount", unreadCount);
			values1.put("C_LastMsgId", msgId);
			values1.put("C_LastUpdateTime", vo.getTime());
			app.getDb().updateData("tblConversation", values1,
					"C_UserName=? and C_To=?", new String[]{owner, friendsName});
		}
		
		if (knownFriend) {
			String msg = friendsNickName + "给你发消息了";
		}		
	}

	protected void NotifyMessageManager(ZSMsgVo vo) {
		// 讲消息记录插入数据库
		ContentValues values = new ContentValues();
		values.put("M_MsgCode", vo.getMsgCode());
		values.put("M_MsgState", "unread"); //接收消息 未读
		// "@" marks a system message owner; the system conversation row and the read flags in
		// onClick use the same marker.
		values.put("M_Owner", "@"); //系统消息时 用的是一个空{即：@字段}
		values.put("M_From", vo.getFrom());
		values.put("M_To", vo.getTo());
		values.put("M_Msg", vo.getBody());
		values.put("M_Status", "Sended");
		values.put("M_LastUpdateTime", vo.getTime());
		values.put("M_ReveivedEvent", "");
		values.put("M_ReadedEvent","");
		values.put("M_ClickEvent", vo.getClickEvent());
		
		app.getDb().insertData("tblMsgHistory", null,
				values);
		

		// Same rule as for chat messages: reading the last row must follow the insert so
		// C_LastMsgId names this notification.
		String msgId = "";
		String sql = "select * from tblMsgHistory";
		Cursor cs = app.getDb().queryData(sql, null);
		if (cs.getCount() > 0) {
			if (cs.moveToLast()) {
				msgId = cs.getString(cs
						.getColumnIndex("M_Id"));
			}
		}
		cs.close();
		
		//统计出 USERNAME 未读数 并更新
		sql = "select * from tblConversation where C_UserName = '@' and C_To='@'" ;  
	
		cs = app.getDb().queryData(sql, null);
		int unreadCount = 0;
		String r_id = "";
		if (cs.getCount() > 0) {
			if (cs.moveToFirst()) {
				unreadCount = cs.getInt(cs
							.getColumnIndex("C_UnReadMsgCount"));
				r_id = cs.getString(cs
					.getColumnIndex("C_Id"));
			}
		}
		cs.close();
		unreadCount += 1;

		if (r_id.equalsIgnoreCase("")) {
			ContentValues values1 = new ContentValues();
			values1.put("C_UserName", "@");
			values1.put("C_To", "@");
			values1.put("C_UnReadMsgCount", unreadCount);
			values1.put("C_LastMsgId", msgId);
			values1.put("C_LastUpdateTime", vo.getTime());

			app.getDb().insertData("tblConversation", null,
					values1);
		} else {
			ContentValues values1 = new ContentValues();
			values1.put("C_UnReadMsgCount", unreadCount);
			values1.put("C_LastMsgId", msgId);
			values1.put("C_LastUpdateTime", vo.getTime());
			app.getDb().updateData("tblConversation", values1,
					"C_UserName=? and C_To=?", new String[]{"@", "@"});
		}
		
		// For notifications that contain both [url] and [/url], each [url] becomes a line break
		// and each [/url] is removed.
		String body = "";
		if (vo.getBody() != null && vo.getBody().contains("[url]")
				&& vo.getBody().contains("[/url]")) {
			body = vo.getBody().replace("[url]", "\n").replace("[/url]", "");
		} else {
			body = vo.getBody();
		}
	}
	
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("bbg_msg_broad_cast");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	/**
	 * Shortens a timestamp when it falls in the current year by cutting the year and the seconds,
	 * so "yyyy-MM-dd HH:mm:ss" becomes "MM-dd HH:mm". Other years come back unchanged. A
	 * current-year string shorter than 16 characters throws, and a null time throws.
	 */
	public String getSimpleTime(String time) {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		String rstime = time;
		if (time.startsWith(String.valueOf(y))) {
			rstime = time.substring(5, 16);
		}
		return rstime;
	}
}
