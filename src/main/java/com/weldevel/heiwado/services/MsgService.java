/*
 * Turns pushed payloads into stored chat history, conversation rows and notifications. The base
 * service calls setLoginAccount and setServer for credentials and endpoint and hands each payload
 * to doMSG. doMSG decodes and parses the payload, acknowledges receipt, and then branches on the
 * message type. A chat from a sender with no friend row triggers a contact lookup (request code
 * 200), and onRequestResult stores the reply in tblFriend. lastSoundTime persists across doMSG
 * calls and is shared by both branches to space out notifications.
 */
package com.weldevel.heiwado.services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.common.HWDSAXParser;
import com.weldevel.heiwado.common.NetTools;
import com.weldevel.heiwado.common.XMPPParamersSetting;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.utils.MsgFlagUtil;
import com.weldevel.heiwado.vo.ContractInfo;
import com.weldevel.heiwado.vo.ZSMsgVo;
import com.zs.zspns.ZSPNSBaseService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MsgService extends ZSPNSBaseService {

	
	/**
	 * Application object, the source of the logged-in member, app config, VID and database for
	 * every method here.
	 */
	private GlobalApplication globalClass;
	/**
	 * Starts at 0, so the first notification always gets true as its fourth AddNotifyIcon
	 * argument.
	 */
	private long lastSoundTime;

	private XMPPParamersSetting paramersSetting = null;

	@Override
	public void onCreate() {
 
		globalClass = (GlobalApplication) getApplication();

		paramersSetting = new XMPPParamersSetting(getApplicationContext());

		// netTool and onRequestResult are field initializers, so both already exist here even
		// though they are declared further down the class.
		netTool.setOnRequestResult(onRequestResult);

		super.onCreate();
	}

	private boolean isRunningForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		// The app counts as foreground when the top activity of the first running task belongs to
		// this package. With no task (started at boot) it is in the background.
		if (am.getRunningTasks(1).isEmpty()) return false;
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName(); 
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * The login name is config prefix + VID, with "|" + member id appended when a member is logged
	 * in; for example prefix "p", VID "v1" and member id 7 give "pv1|7". The password is always
	 * the VID.
	 */
	@Override
	public void setLoginAccount() {
		String userName = "";
		if(globalClass.getMember()!=null)
		{
			userName = globalClass.getAppConfig().getXMPPLoginPrefix()+globalClass.getVID()+"|"+globalClass.getMember().getId();
		}
		else
		{
			userName = globalClass.getAppConfig().getXMPPLoginPrefix()+globalClass.getVID();
		}
		this.userName = userName;
		this.pwd = globalClass.getVID();
	}

	@Override
	public void setServer() {
		server = globalClass.getAppConfig().getXMPPServer();
		// The port is stored as a string in the config; a non-numeric value makes parseInt throw
		// NumberFormatException.
		port = Integer.parseInt(globalClass.getAppConfig().getXMPPort());

	}

	@Override
	public void doMSG(String xml) {
		// This one timestamp string is used for the history row's update time and, via vo.setTime,
		// for the conversation row.
		SimpleDateFormat   formatter = new   SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss"); 
		String date = formatter.format(System.currentTimeMillis());
		// When this preference is true, a background message is notified at any hour; when it is
		// false, the quiet-time window below decides.
		boolean isNotificationAlway = Preferences.getXmppHint();
		boolean isInTime = false;
		// While the app is in front, both flags are false, so neither branch raises a
		// notification; storage and the chat broadcast still happen.
		if (isRunningForeground()) { // 前台
			isNotificationAlway =false;
			isInTime = false;
		} else { 
			if(!isNotificationAlway)
			{
				// Start and end are minutes after midnight, compared inclusively with the current
				// minute of the day: 08:30 gives 510, which falls inside 480..1320. If start is
				// greater than end, no time matches.
				int iTimeStart = Preferences.getXmppHintStart();
				int iTimeEnd = Preferences.getXmppHintEnd();
 
				
				
				Calendar c = Calendar.getInstance();
			    int iTimeCurrent = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
			    if(iTimeCurrent>= iTimeStart && iTimeCurrent <= iTimeEnd)
			    {
			    	isInTime = true;
			    }
			    else
			    {
			    	isInTime = false;
			    }
			}
		}

		/*
		 * Chat消息 其他相关消息
		 */
		if (xml == null || "".equals(xml)) {
			return;
		}

		Log.v("xmpp read", xml);
		HWDSAXParser parser = new HWDSAXParser();
		try {
		
			// The payload arrives URL-encoded and is decoded as UTF-8 before SAX parsing; UTF-8
			// support is required of every Java platform.
			ZSMsgVo vo = parser.parseZSMsg(URLDecoder.decode(xml, "UTF-8"));
			// A body that is no message (plain text) is skipped. A chat is stored under the
			// member's mobile: without a member it is left unacknowledged, so Msg.get hands it
			// out after login.
			if (vo == null || "Chat".equalsIgnoreCase(vo.getMsgType()) && globalClass.getMember() == null) return;
			ArrayList<String> arr = new ArrayList<String>();
			// Receipt is acknowledged for every other parsed message, before the type is
			// checked. Without a member, an empty id is sent.
			arr.add(vo.getMsgCode());
			if(globalClass.getMember()!=null)
			{
				MsgFlagUtil.sendReceived(arr, globalClass,netTool, globalClass.getMember().getId());
			}
			else
			{
				MsgFlagUtil.sendReceived(arr, globalClass,netTool, "");
			}
			
			vo.setTime(date);
			if ("Chat".equalsIgnoreCase(vo.getMsgType())) {
				
					// Listeners inside the app get the parsed message as an extra before it is
					// stored, so ZSMsgVo must be Serializable or Parcelable.
					Intent mIntent = new Intent("bbg_msg_broad_cast");
					mIntent.putExtra("bbg_msg_chat_content", vo);
					this.sendBroadcast(mIntent);

					// The member is non-null here because of the early return above; the member's
					// mobile is the owner key for the friend, history and conversation tables.
					String owner = globalClass.getMember().getMobile();
					String friendsName = vo.getFrom();
					
					ContentValues values = new ContentValues();
					values.put("M_MsgCode", vo.getMsgCode());
					values.put("M_MsgState", "unread");
					values.put("M_Owner", globalClass.getMember().getMobile());
					values.put("M_From", vo.getFrom());
					values.put("M_To", globalClass.getMember().getMobile());
					values.put("M_Msg", vo.getBody());
					values.put("M_Status", "Sended");
					values.put("M_LastUpdateTime", date);
					values.put("M_ReveivedEvent", vo.getReceivedEvent());
					values.put("M_ReadedEvent", vo.getReadEvent());
					values.put("M_ClickEvent", vo.getClickEvent());
					globalClass.getDb().insertData("tblMsgHistory", null, values);

					boolean knownFriend = false;

					String friendsNickName = "";

					String sql = "select F_Nikename from tblFriend where F_Owner = ? and F_UserName = ?";
					Cursor cs = globalClass.getDb().queryData(sql,
							new String[] { owner, friendsName });
					// Any matching row marks the sender as known, even if the nickname column is
					// empty.
					if (cs.getCount() > 0) {
						if (cs.moveToFirst()) {
							friendsNickName = cs.getString(cs
									.getColumnIndex("F_Nikename"));
						}
						knownFriend = true;
					}
					cs.close();

					// For an unknown sender, the contact lookup runs with code 200 and its reply
					// is handled in onRequestResult. This message still gets the generic title,
					// because knownFriend stays false.
					if (!knownFriend) {
						String url = globalClass.getAppConfig()
								.getInterFaceAddress()
								+ "&format=xml&method=chat.Contract.get&vid="
								+ globalClass.getVID() + "&ContractId="
								+ friendsName + "&mobile=";
						if(globalClass.getMember()!=null)
							url += globalClass.getMember().getMobile();
						netTool.getFromUrl(200, url, 1, this);
					}

					// The M_Id of the last row of the full history query is recorded as the
					// conversation's last message id.
					String msgId = "";
					sql = "select * from tblMsgHistory";
					cs = globalClass.getDb().queryData(sql, null);
					if (cs.getCount() > 0) {
						if (cs.moveToLast()) {
							msgId = cs.getString(cs.getColumnIndex("M_Id"));
						}
					}
					cs.close();

					// Each conversation is keyed by owner and sender. The stored unread count is
					// read and then incremented, so 2 becomes 3, and a missing row starts at 1.
					sql = "select * from tblConversation where C_UserName = ? and C_To = ?";
					cs = globalClass.getDb().queryData(sql,
							new String[] { owner, friendsName });
					int unReadCount = 0;
					String r_id = "";
					if (cs.getCount() > 0) {
						if (cs.moveToFirst()) {
							unReadCount = cs.getInt(cs
									.getColumnIndex("C_UnReadMsgCount"));
							r_id = cs.getString(cs.getColumnIndex("C_Id"));
						}
					}
					cs.close();
					unReadCount++;
					// An empty r_id means no conversation row was found, so a new one is inserted;
					// otherwise the existing row is updated.
					if (r_id.equalsIgnoreCase("")) {
						ContentValues values1 = new ContentValues();
						values1.put("C_UserName", owner);
						values1.put("C_To", friendsName);
						values1.put("C_UnReadMsgCount", unReadCount);
						values1.put("C_LastMsgId", msgId);
						values1.put("C_LastUpdateTime", vo.getTime());
						globalClass.getDb().insertData("tblConversation", null,
								values1);
					} else {
						ContentValues values1 = new ContentValues();
						values1.put("C_UnReadMsgCount", unReadCount);
						values1.put("C_LastMsgId", msgId);
						values1.put("C_LastUpdateTime", vo.getTime());
						globalClass.getDb().updateData("tblConversation",
								values1, "C_UserName=? and C_To=?",
								new String[] { owner, friendsName });
					}

					// The title reads "<nickname> sent you a message" for known friends and "You
					// have a new message" otherwise.
					String title = "";
					if (knownFriend) {
						title = friendsNickName + "给你发消息了";
					} else {
						title = "你有一条新消息";
					}

					 
					if (isNotificationAlway || isInTime) {
						// The two calls differ only in the fourth argument. It is true when more
						// than 3000 ms have passed since it was last true: a message 2000 ms later
						// passes false, and one 3500 ms later passes true and resets the timer.
						if (System.currentTimeMillis() - lastSoundTime > 3000) {
							lastSoundTime = System.currentTimeMillis();
							paramersSetting.AddNotifyIcon(title, 3, false, true,vo.getReceivedEvent(),globalClass.getAppConfig());
						} else {
							paramersSetting.AddNotifyIcon(title, 3, false, false,vo.getReceivedEvent(),globalClass.getAppConfig());
						}
					}
			} else if ("Notify".equalsIgnoreCase(vo.getMsgType())) {
					ContentValues values = new ContentValues();
					values.put("M_MsgCode", vo.getMsgCode());
					values.put("M_MsgState", "unread");
					// Notify messages have no member owner; "@" marks them, and M_To keeps the
					// message's own recipient.
					values.put("M_Owner", "@");
					values.put("M_From", vo.getFrom());
					values.put("M_To", vo.getTo());
					values.put("M_Msg", vo.getBody());
					values.put("M_Status", "Sended");
					values.put("M_LastUpdateTime", date);
					values.put("M_ReveivedEvent", vo.getReceivedEvent());
					values.put("M_ReadedEvent", vo.getReadEvent());
					values.put("M_ClickEvent", vo.getClickEvent());
					globalClass.getDb().insertData("tblMsgHistory", null, values);

					String msgId = "";
					String sql = "select * from tblMsgHistory";
					Cursor cs = globalClass.getDb().queryData(sql, null);
					if (cs.getCount() > 0) {
						if (cs.moveToLast()) {
							msgId = cs.getString(cs.getColumnIndex("M_Id"));
						}
					}
					cs.close();

					// All notify messages share a single conversation row keyed "@"/"@", so its
					// unread count grows with each one.
					sql = "select * from tblConversation where C_UserName = '@' and C_To='@'";
					cs = globalClass.getDb().queryData(sql, null);
					int unReadCount = 0;
					String r_id = "";
					if (cs.getCount() > 0) {
						if (cs.moveToFirst()) {
							unReadCount = cs.getInt(cs
									.getColumnIndex("C_UnReadMsgCount"));
							r_id = cs.getString(cs.getColumnIndex("C_Id"));
						}
					}
					cs.close();
					unReadCount++;

					if (r_id.equalsIgnoreCase("")) {
						ContentValues values1 = new ContentValues();
						values1.put("C_UserName", "@");
						values1.put("C_To", "@");
						values1.put("C_UnReadMsgCount", unReadCount);
						values1.put("C_LastMsgId", msgId);
						values1.put("C_LastUpdateTime", vo.getTime());
						globalClass.getDb().insertData("tblConversation", null,
								values1);
					} else {
						ContentValues values1 = new ContentValues();
						values1.put("C_UnReadMsgCount", unReadCount);
						values1.put("C_LastMsgId", msgId);
						values1.put("C_LastUpdateTime", vo.getTime());
						globalClass.getDb().updateData("tblConversation",
								values1, "C_UserName=? and C_To=?",
								new String[] { "@", "@" });
					}

					String title = "";
					// Only when both markers are present, "[url]" becomes a line break and
					// "[/url]" is removed, so "A[url]B[/url]" becomes "A" and "B" on two lines. A
					// null body gives a null title.
					if (vo.getBody() != null && vo.getBody().contains("[url]")
							&& vo.getBody().contains("[/url]")) {
						title = vo.getBody().replace("[url]", "\n");
						title = title.replace("[/url]", "");
					} else {
						title = vo.getBody();
					}
					if (isNotificationAlway || isInTime) {
						// This uses the same 3000 ms spacing and the same lastSoundTime as the
						// chat branch, so chat and notify messages space each other out.
						if (System.currentTimeMillis() - lastSoundTime > 3000) {
							lastSoundTime = System.currentTimeMillis();
							paramersSetting.AddNotifyIcon(title, 3, true, true,vo.getReceivedEvent(),globalClass.getAppConfig());
						} else {
							paramersSetting.AddNotifyIcon(title, 3, true, false,vo.getReceivedEvent(),globalClass.getAppConfig());
						}
					}

				
			}

		} catch (UnsupportedEncodingException e) {
 
			// Only the encoding exception is caught; a runtime exception from parsing or the
			// database leaves doMSG.
			e.printStackTrace();
		}

	}

	// *******************请求处理**********************************
	// 请求工具
	private NetTools netTool = new NetTools();

	/**
	 * Receives replies to netTool requests; only code 200, the contact lookup sent from doMSG, is
	 * handled.
	 */
	private NetTools.OnRequestResult onRequestResult = new NetTools.OnRequestResult() {

		@Override
		public void onSuccess(int requestcode, String respondStr) {
			Log.v("net tool", respondStr);
			HWDSAXParser parser = new HWDSAXParser();

			switch (requestcode) {
			case 200:
				// 对返回的联系人进行处理
				ContractInfo info = parser.parseContract(respondStr);
				// The row is written only if a member is still logged in when the reply arrives.
				// Columns the lookup does not provide are stored as empty strings.
				if (globalClass.getMember() != null) {
					ContentValues values = new ContentValues();
					values.put("F_Owner", globalClass.getMember()
							.getMobile());
					values.put("F_UserName", info.getId());
					values.put("F_Nikename", info.getName());
					values.put("F_Picurl", info.getAvatar());
					values.put("F_Both", "");
					values.put("F_Constellation", "");
					values.put("F_LastUpdateTime", "");
					values.put("F_Remark", "");
					values.put("F_Sex", "");
					values.put("F_DelFlag", "");
					globalClass.getDb().insertData("tblFriend", null,
							values);
				}
				break;

			default:
				break;
			}
		}

		// Timeouts and errors are only logged. No friend row is written, so the next chat from the
		// same sender sends the lookup again.
		@Override
		public void onTimeOut(int requestcode) {
			Log.v("net tool", "net request timeout:" + requestcode);
		}

		@Override
		public void onError(int requestcode, int errorCode, String errorMsg) {
			Log.v("net tool", "net request err:" + errorMsg);
		}
	};

}
