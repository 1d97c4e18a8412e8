/*
 * Holds a single launch screen string, read and written through a plain getter and setter.
 */
package com.weldevel.heiwado.vo;

/**
 * App最新动态信息
 */
public class NewContent {

	private String appLaunchScreen;
	public String getAppLaunchScreen() {
		return appLaunchScreen;
	}
	public void setAppLaunchScreen(String appLaunchScreen) {
		this.appLaunchScreen = appLaunchScreen;
	}
}
