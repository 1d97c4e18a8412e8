/*
 * Holds state that every screen shares: the environment's configuration, the visitor id, the
 * signed-in member, and a lazily opened database. onCreate initialises Preferences first, because
 * the configuration, the visitor id and the member are all read from it. A one-time location fix
 * is also started there; its results are saved to Preferences and the tool stops itself after
 * either a success or a failure. exitPro closes every registered activity and then kills the
 * process.
 */
package com.weldevel.heiwado.common;

import java.util.UUID;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import com.weldevel.heiwado.data.DataHelper;
import com.weldevel.heiwado.data.Preferences;
import com.weldevel.heiwado.vo.AppConfigInfo;
import com.weldevel.heiwado.vo.Member;

/**
 * The application: configuration of the chosen environment, visitor id, signed-in member and the
 * local database, shared by every screen.
 */
public class GlobalApplication extends Application {
	/** The environment this build is made for; the one in use is Preferences.getEnv(). */
	public static String Current_EnV = "PROD";
	/** Where the last touch went down (MainActivity's scroll gesture). */
	public static float OnTouchDownX;
	public static float OnTouchDownY;

	/** Called by each activity when set; this build installs no crash handler. */
	public interface ErrorHandler {
		void init(Activity activity);
	}

	public ErrorHandler handlerError;
	/** Saves the device position for the preference screen's nearest store. */
	public LocationTool locationTool;
	public Handler handler;
	public boolean refreshTm;

	private AppConfigInfo appConfig;
	private String vid;
	private Member member;
	private DataHelper db;

	@Override
	public void onCreate() {
		super.onCreate();
		Preferences.init(this);
		handler = new Handler();
		// The configuration follows the saved environment, not Current_EnV.
		appConfig = AppConfigManager.getAppConfigByEnviorment(this, Preferences.getEnv());
		vid = Preferences.getVid();
		// An empty saved id means a first run: a random UUID without dashes (32 hex characters) is
		// generated once and stored.
		if (vid.length() == 0) {
			vid = UUID.randomUUID().toString().replace("-", "");
			Preferences.setVid(vid);
		}
		locationTool = new LocationTool(this);
		locationTool.setOnLocation(new LocationTool.OnLocation() {
			public void onLocationSuccess(LocationTool.LocationInfo locationInfo) {
				Preferences.setLocationCity(locationInfo.getCity());
				Preferences.setLocationLat(locationInfo.getLatitude());
				Preferences.setLocationLong(locationInfo.getLongitude());
				Preferences.setLocationProvince(locationInfo.getProvince());
				// Stops after the first fix, so the location is saved once per process start.
				locationTool.stopLocation();
			}

			public void onLocationFaild(String error) {
				locationTool.stopLocation();
			}
		});
		locationTool.startLocation();
	}

	public AppConfigInfo getAppConfig() {
		return appConfig;
	}

	/** Saves the chosen environment and loads its configuration. */
	public void changeEnviorment(String enviorment) {
		Preferences.setEnv(enviorment);
		// Later getAppConfig calls return the new environment's settings.
		appConfig = AppConfigManager.getAppConfigByEnviorment(this, enviorment);
	}

	/** Visitor id, made once per install. */
	public String getVID() {
		return vid;
	}

	/** The signed-in member, reloaded from Preferences after setMember(null); null = logged out. */
	public Member getMember() {
		if (member == null) {
			// Reads Preferences only while the cached member is null, so after setMember(null) the
			// next call reloads the saved member, and null is returned when none is saved.
			member = Preferences.getMemberinfo();
		}
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public synchronized DataHelper getDb() {
		// Created on first use; synchronized, so concurrent callers share one DataHelper.
		if (db == null) {
			db = new DataHelper(this);
		}
		return db;
	}

	/** Closes every screen and ends the process. */
	public void exitPro() {
		ExitApplication.getInstance().exit();
		// Ends the process right after asking the activities to finish.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
