/*
 * Wraps one private SharedPreferences file in static getters and setters, each tied to a fixed key
 * name and value type. init must run before any other call, because every method dereferences sp.
 * Setters write synchronously with commit before returning. Renaming a key or changing its type
 * loses the value stored under the old one.
 */
package com.weldevel.heiwado.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.weldevel.heiwado.common.GlobalApplication;
import com.weldevel.heiwado.vo.Member;

/**
 * The app's saved settings. GlobalApplication hands over its context with init() at start.
 */
public class Preferences {
	private static final String PREF_NAME = "heiwado_preferences";
	/**
	 * Null until init runs; any call before that throws NullPointerException.
	 */
	private static SharedPreferences sp;

	public static void init(Context context) {
		sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * def is returned only when the key is absent. Reading a key with a getter of another type
	 * throws ClassCastException, so each key keeps one type.
	 */
	private static String getString(String key, String def) {
		return sp.getString(key, def);
	}

	private static void putString(String key, String value) {
		// commit blocks the caller until the write reaches disk; its boolean result is ignored.
		sp.edit().putString(key, value).commit();
	}

	private static long getLong(String key, long def) {
		return sp.getLong(key, def);
	}

	private static void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	// 当前门店
	public static String getCurrentStore() {
		// "" means no store has been chosen yet.
		return getString("CurrentStore", "");
	}

	public static void setCurrentStore(String value) {
		putString("CurrentStore", value);
	}

	public static String getCurrentStoreName() {
		return getString("CurrentStoreName", "");
	}

	public static void setCurrentStoreName(String value) {
		putString("CurrentStoreName", value);
	}

	// 偏好门店及品类
	public static String getPrefStore() {
		return getString("PrefStore", "");
	}

	public static void setPrefStore(String value) {
		putString("PrefStore", value);
	}

	public static void setPrefStoreName(String value) {
		putString("PrefStoreName", value);
	}

	public static String getPrefCategories() {
		return getString("PrefCategories", "");
	}

	public static void setPrefCategories(String value) {
		putString("PrefCategories", value);
	}

	/** True once the preference screen has been passed. */
	public static boolean isPrefRun() {
		// A fresh install or cleared data reads false.
		return sp.getBoolean("PrefRun", false);
	}

	public static void setPrefRunVal(boolean value) {
		sp.edit().putBoolean("PrefRun", value).commit();
	}

	/** True until the guide pages have been shown once. */
	public static boolean getFirstRun() {
		// The default of true makes a fresh install show the guide pages.
		return sp.getBoolean("FirstRun", true);
	}

	public static void setFirstRun(boolean value) {
		sp.edit().putBoolean("FirstRun", value).commit();
	}

	public static String getRecommendCode() {
		return getString("RecommendCode", "");
	}

	public static void setRecommendCode(String value) {
		putString("RecommendCode", value);
	}

	public static long getLastVersionDialog() {
		// 0 when never set; callers choose what the stored number means.
		return getLong("LastVersionDialog", 0);
	}

	public static void setLastVersionDialog(long value) {
		putLong("LastVersionDialog", value);
	}

	// 提示遮罩是否已显示
	public static long getMaskPageStatus() {
		// Each mask key holds a long that starts at 0; the values stored are up to the callers.
		return getLong("MaskPageStatus", 0);
	}

	public static void setMaskPageStatus(long value) {
		putLong("MaskPageStatus", value);
	}

	public static long getMaskPageMore() {
		return getLong("MaskPageMore", 0);
	}

	public static void setMaskPageMore(long value) {
		putLong("MaskPageMore", value);
	}

	public static long getMaskPageBrandDetail() {
		return getLong("MaskPageBrandDetail", 0);
	}

	public static void setMaskPageBrandDetail(long value) {
		putLong("MaskPageBrandDetail", value);
	}

	public static long getMaskPageChat() {
		return getLong("MaskPageChat", 0);
	}

	public static void setMaskPageChat(long value) {
		putLong("MaskPageChat", value);
	}

	// 最近一次定位
	public static void setLocationCity(String value) {
		// Written along with LocationProvince, LocationLat and LocationLong after a fix.
		putString("LocationCity", value);
	}

	public static void setLocationProvince(String value) {
		putString("LocationProvince", value);
	}

	public static String getLocationLat() {
		return getString("LocationLat", "");
	}

	public static void setLocationLat(String value) {
		putString("LocationLat", value);
	}

	public static String getLocationLong() {
		return getString("LocationLong", "");
	}

	public static void setLocationLong(String value) {
		putString("LocationLong", value);
	}

	/** UpdateTime of the last new-content reply, "0" before the first one. */
	public static String getNewContentUpdatedAt() {
		return getString("NewContentUpdatedAt", "0");
	}

	public static void setNewContentUpdatedAt(String value) {
		putString("NewContentUpdatedAt", value);
	}

	public static long getLastUpdateTime() {
		return getLong("LastUpdateTime", 0);
	}

	public static void setLastUpdateTime(long value) {
		putLong("LastUpdateTime", value);
	}

	/** The signed-in member, or null. Kept as the serialized object in Base64. */
	public static Member getMemberinfo() {
		// A null default separates "never stored or cleared" from a stored value.
		String value = getString("Memberinfo", null);
		if (value == null) {
			return null;
		}
		try {
			// Decodes with the same Base64 flags used by setMemberinfo. Corrupt data or a Member
			// class whose serialized form no longer matches gives null.
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					Base64.decode(value, Base64.DEFAULT)));
			Member member = (Member) in.readObject();
			in.close();
			return member;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setMemberinfo(Member member) {
		// value stays null both for a null member and when serialization fails. Putting null
		// removes the key, so getMemberinfo then returns null.
		String value = null;
		if (member != null) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(member);
				out.close();
				value = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		putString("Memberinfo", value);
	}

	/** The environment chosen in the settings, the build's environment until one is chosen. */
	public static String getEnv() {
		return getString("Env", GlobalApplication.Current_EnV);
	}

	public static void setEnv(String value) {
		putString("Env", value);
	}

	/** Visitor id of this install, "" until made. */
	public static String getVid() {
		return getString("Vid", "");
	}

	public static void setVid(String value) {
		putString("Vid", value);
	}

	/** QQ login as "openid,expires_in,access_token", "" when not logged in. */
	public static String getQqLoginJson() {
		return getString("QqLoginJson", "");
	}

	public static void setQqLoginJson(String value) {
		putString("QqLoginJson", value);
	}

	public static String getRememberPhone() {
		return getString("RememberPhone", "");
	}

	public static void setRememberPhone(String value) {
		putString("RememberPhone", value);
	}

	/** True: notify of messages at any time; false: only between start and end. */
	public static boolean getXmppHint() {
		return sp.getBoolean("XmppHint", true);
	}

	public static void setXmppHint(boolean value) {
		sp.edit().putBoolean("XmppHint", value).commit();
	}

	/** Minutes since midnight, 8:00 unless set. */
	public static int getXmppHintStart() {
		// The default of 480 is 8 × 60.
		return sp.getInt("XmppHintStart", 8 * 60);
	}

	public static void setXmppHintStart(int value) {
		sp.edit().putInt("XmppHintStart", value).commit();
	}

	/** Minutes since midnight, 22:00 unless set. */
	public static int getXmppHintEnd() {
		// The default of 1320 is 22 × 60.
		return sp.getInt("XmppHintEnd", 22 * 60);
	}

	public static void setXmppHintEnd(int value) {
		sp.edit().putInt("XmppHintEnd", value).commit();
	}
}
