/*
 * Holds three string values (update time, activity count and launch screen address) with defaults
 * of "", "0" and "", so a getter returns null only after a setter has been given null.
 */
package com.weldevel.heiwado.vo;

public class Contect {
	
	private String updateTime = "";  //更新时间
	private String activityCount = "0";    //消息数量
	private String launchScreenUrl = ""; //APP的开屏页
	
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getActivityCount() {
		return activityCount;
	}
	public void setActivityCount(String activityCount) {
		this.activityCount = activityCount;
	}
	public String getLaunchScreenUrl() {
		return launchScreenUrl;
	}
	public void setLaunchScreenUrl(String launchScreenUrl) {
		this.launchScreenUrl = launchScreenUrl;
	}
}
