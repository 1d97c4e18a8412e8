package com.weldevel.heiwado.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.weldevel.heiwado.R;
import com.weldevel.heiwado.activities.MainActivity;
import com.weldevel.heiwado.activities.MyMessageActivity;
import com.weldevel.heiwado.activities.brand.BrandDetailActivity;
import com.weldevel.heiwado.activities.comm.BaseWebViewActivity;
import com.weldevel.heiwado.vo.AppConfigInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 设置相关的参数
 * 
 */
public class XMPPParamersSetting {
	/**
	 * Null until getSettingParamers runs.
	 */
	private SharedPreferences settings;
	private Context context;
	// 开始提供后台服务时间
	public static int xmpp_startTime = 0;
	// 后台持续时间
	public static int xmpp_duration = 0;

	public XMPPParamersSetting(Context _context) {
		context = _context;

	}

	// 初始化设置参数
	public IniParamers iniParamers = new IniParamers();

	/**
	 * These field defaults apply until getSettingParamers loads the stored values.
	 */
	public class IniParamers {
		// 是否后台接收信息
		public boolean IsAcceptXMPP = true;
		// 开机自动运行
		boolean IsAutoRun = true;

	}

	// 获取设置的参数值
	public void getSettingParamers() {
		settings = context.getSharedPreferences("bbg_pref",
				Context.MODE_PRIVATE);

		// Missing keys read as true, the same as the field defaults, so a fresh install accepts
		// messages and auto-runs.
		iniParamers.IsAcceptXMPP = settings.getBoolean("IsAcceptXMPP", true);
		iniParamers.IsAutoRun = settings.getBoolean("IsAutoRun", true);

	}

	/**
	 * Always posts under id 2, so each call replaces the previous notification from this method.
	 * The "from" extra here is "notifycation", while the other overloads that send one use
	 * "notification". A receiver comparing the value sees them as different.
	 */
	public void AddNotifyIcon(String strTitle, Class<?> activity,
			boolean needSound, String url) {
		// 在Nofification中用到的Notification
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		// 点击时自动消失
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 系统服务
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 在Notification的detail中设置信息
		// 创建Intent，作为PendingIntent的参数
		Intent mIntent = new Intent(context, activity);
		mIntent.putExtra("title", strTitle);
		mIntent.putExtra("url", url);
		mIntent.putExtra("from", "notifycation");
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Android matches PendingIntents by target and request code, not by extras, and
		// FLAG_UPDATE_CURRENT rewrites the extras of a match. This one always replaces
		// notification 2 and uses request code 0; every overload with an id except the title-only one
		// uses it as the request code, so each notification keeps its own extras.
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle("掌尚平和堂")
				.setContentText(strTitle).setContentIntent(mContentIntent).build();
		// The default sound is assigned, not or-ed in, so default vibration and lights stay off.
		if (needSound)
			mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotificationManager.notify(2, mNotification);
	}

	/**
	 * <p>
	 * 添加消息通知：只有标题
	 * </p>
	 * 
	 * @param strTitle
	 *            通知标题
	 * @param activity
	 *            通知Activity
	 * @param needSound
	 *            是否有声音提醒
	 * @param id
	 *            通知ID
	 */
	public void AddNotifyIcon(String strTitle, Class<?> activity,
			boolean needSound, int id) {
		// 在Nofification中用到的Notification
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		// 点击时自动消失
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 系统服务
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 在Notification的detail中设置信息
		// 创建Intent，作为PendingIntent的参数
		Intent mIntent = new Intent(context, activity);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, 0,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle("掌尚平和堂")
				.setContentText(strTitle).setContentIntent(mContentIntent).build();
		if (needSound)
			mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotificationManager.notify(id, mNotification);
	}

	/**
	 * <p>
	 * 添加聊天消息通知
	 * </p>
	 * 
	 * @param strTitle
	 *            通知显示的内容
	 * @param activity
	 *            通知Activity
	 * @param needSound
	 *            是否有声音提醒
	 * @param chatContent
	 *            传给Activity的title
	 * @param friendUserName
	 *            聊天人的ID
	 * @param id
	 *            通知ID
	 */
	public void AddMsgNotifyIcon(String strTitle, Class<?> activity,
			boolean needSound, String chatContent, String friendUserName,
			int id) {
		// Uses FLAG_ACTIVITY_NEW_TASK as the launch flag.
		AddMsgNotifyIcon(strTitle, activity, needSound, chatContent,
				friendUserName, id, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * <p>
	 * 添加聊天消息通知
	 * </p>
	 * 
	 * @param strTitle
	 *            通知显示的内容
	 * @param activity
	 *            通知Activity
	 * @param needSound
	 *            是否有声音提醒
	 * @param chatContent
	 *            传给Activity的title
	 * @param friendUserName
	 *            聊天人的ID
	 * @param id
	 *            通知ID
	 * @param flag
	 *            Intent的FLAG标记
	 */
	public void AddMsgNotifyIcon(String strTitle, Class<?> activity,
			boolean needSound, String chatContent, String friendUserName,
			int id, int flag) {
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		// 点击时自动消失
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 系统服务
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 在Notification的detail中设置信息
		// 创建Intent，作为PendingIntent的参数
		Intent mIntent = new Intent(context, activity);
		mIntent.putExtra("title", chatContent);
		mIntent.putExtra("userName", friendUserName);
		// setFlags replaces every flag, so a custom flag drops FLAG_ACTIVITY_NEW_TASK unless the
		// caller includes it.
		mIntent.setFlags(flag);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, id,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle("掌尚平和堂")
				.setContentText(strTitle).setContentIntent(mContentIntent).build();
		if (needSound)
			mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotificationManager.notify(id, mNotification);
	}

	/**
	 * <p>
	 * 添加消息通知
	 * </p>
	 * 
	 * @param strTitle
	 *            通知标题
	 * @param activity
	 *            通知Activity
	 * @param id
	 *            通知ID
	 * @param isSystem
	 *            传给Activity的isSystem标记
	 * @param needSound
	 *            是否有声音提醒
	 */
	public void AddNotifyIcon(String strTitle, Class<?> activity, int id,
			boolean isSystem, boolean needSound) {
		// 在Nofification中用到的Notification
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		// 点击时自动消失
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 系统服务
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 在Notification的detail中设置信息
		// 创建Intent，作为PendingIntent的参数
		Intent mIntent = new Intent(context, activity);
		mIntent.putExtra("from", "notification");
		mIntent.putExtra("isSystem", isSystem);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, id,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle("掌尚平和堂")
				.setContentText(strTitle).setContentIntent(mContentIntent).build();
		// 如果需要则播放提示音
		if (needSound)
			mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotificationManager.notify(id, mNotification);
	}
	
	/**
	 * <p>添加消息通知，根据extendValue中的op、targettype、targetid决定跳转页面</p>
	 * @param strTitle 通知内容
	 * @param id 通知ID
	 * @param isSystem 传给Activity的isSystem标记
	 * @param needSound 是否有声音提醒
	 * @param extendValue 形如key=value&key=value的扩展参数
	 * @param appInfo 应用配置，用于拼接详情页地址
	 */
	public void AddNotifyIcon(String strTitle, int id, boolean isSystem,
			boolean needSound, String extendValue, AppConfigInfo appInfo) {
		Intent mIntent = null;
		Map<String, String> parms = new HashMap<String, String>();
		// Splits key=value pairs on '&'. Items without exactly one '=' are dropped, e.g. "a" or
		// "a=b=c". Keys are lowercased; values keep their case, so target ids reach the pages as
		// sent. A repeated key keeps its last value. extendValue must not be null; an empty
		// string yields no pairs.
		String[] ls = extendValue.split("&");
		for(String s : ls) {
			String[] tmp = s.split("=");
			if(tmp.length == 2) {
				parms.put(tmp[0].toLowerCase(), tmp[1]);
			}
		}
		// Example: "op=OpenPage&targettype=Product&targetid=42" opens restfulServerIP +
		// productDetail + "?id=42" in the web view. Another op, a missing targettype or targetid,
		// or an unknown type falls through to MyMessageActivity.
		if(parms.containsKey("op") && parms.get("op").equalsIgnoreCase("OpenPage")) {
			if(parms.containsKey("targettype") && parms.containsKey("targetid")) {
				String target_type = parms.get("targettype");
				String target_id = parms.get("targetid");
				if(target_type.equalsIgnoreCase("Activities")) {
					String url = appInfo.getRestfulServerIP()
							+ appInfo.getMovementDetail()
							+ "?id=" + target_id;
					mIntent = new Intent(context, BaseWebViewActivity.class);
					mIntent.putExtra("url", url);
				}
				else if(target_type.equalsIgnoreCase("Product")) {
					String url = appInfo.getRestfulServerIP()
							+ appInfo.getProductDetail()
							+ "?id=" + target_id;
					mIntent = new Intent(context, BaseWebViewActivity.class);
					mIntent.putExtra("url", url);
				}
				else if(target_type.equalsIgnoreCase("MKProduct")) {
					String url = appInfo.getRestfulServerIP()
							+ appInfo.getMkProductDetail()
							+ "?id=" + target_id;
					mIntent = new Intent(context, BaseWebViewActivity.class);
					mIntent.putExtra("url", url);
				}
				else if(target_type.equalsIgnoreCase("Brand")) {
					mIntent = new Intent(context, BrandDetailActivity.class);
					mIntent.putExtra("brandid", target_id);
				}
				else if(target_type.equalsIgnoreCase("ActivityList")) {
					mIntent = new Intent(context, MainActivity.class);
					mIntent.putExtra("tab_index", 0);
				}
				else if(target_type.equalsIgnoreCase("ProductList")) {
					mIntent = new Intent(context, MainActivity.class);
					mIntent.putExtra("tab_index", 1);
				}
			}
		}
		if(null == mIntent) {
			mIntent = new Intent(context, MyMessageActivity.class);
		}
		// These extras and flags go on whichever intent was chosen, including the fallback.
		mIntent.putExtra("from", "notification");
		mIntent.putExtra("isSystem", isSystem);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// 在Nofification中用到的Notification
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		// 点击时自动消失
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 系统服务
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 在Notification的detail中设置信息
		PendingIntent mContentIntent = PendingIntent.getActivity(context, id,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle("掌尚平和堂")
				.setContentText(strTitle).setContentIntent(mContentIntent).build();
		// 如果需要则播放提示音
		if (needSound)
			mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotificationManager.notify(id, mNotification);
	}
	/**
	 * <p>
	 * 添加通知
	 * </p>
	 * 
	 * @param content
	 *            通知内容
	 * @param cls
	 *            跳转Activity
	 * @param needSound
	 *            是否有声音提示
	 * @param bundle
	 *            传递数据
	 * @param id
	 *            通知ID
	 */
	public void AddNotifyIcon(String content, Class<?> cls, boolean needSound,
			Bundle bundle, int id) {
		// 在Nofification中用到的Notification
		Notification mNotification = new Notification(R.drawable.ic_launcher,
				null, System.currentTimeMillis());
		// 点击时自动消失
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 系统服务
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 在Notification的detail中设置信息
		// 创建Intent，作为PendingIntent的参数
		Intent mIntent = new Intent(context, cls);
		mIntent.putExtra("from", "notification");
		mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Bundle extras are added last, so a "from" key in the bundle replaces "notification".
		mIntent.putExtras(bundle);
		PendingIntent mContentIntent = PendingIntent.getActivity(context, id,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle("掌尚平和堂")
				.setContentText(content).setContentIntent(mContentIntent).build();
		// 如果需要则播放提示音
		if (needSound)
			mNotification.defaults = Notification.DEFAULT_SOUND;
		mNotificationManager.notify(id, // 通知ID
				mNotification);
	}

	/**
	 * Returns true when the current hour is in [xmpp_startTime, start + duration), wrapping past
	 * midnight. Example: start 22 and duration 8 give end 30 - 24 = 6. Hours 22–23 and 0–5 are
	 * then true, and 6–21 are false. A duration of 0 gives an empty window and always false.
	 */
	public boolean InNoHintPeriod() {
		boolean result = false;
		Calendar mCalendar = Calendar.getInstance();
		int mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int end_time = xmpp_startTime + xmpp_duration;
		if (end_time > 24) {
			end_time = end_time - 24;
		}
		// With a duration of 24, only start 0 gives true all day. Any other start wraps to end ==
		// start, and the range below is then empty, so it returns false.
		if (end_time < xmpp_startTime) {
			if (mHour >= end_time && mHour < xmpp_startTime)
				result = false;
			else
				result = true;
		} else {
			if (mHour >= xmpp_startTime && mHour < end_time) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
}
