/*
 * Holds one picture's small and big URLs, and the small picture's width and height.
 */
package com.weldevel.heiwado.vo;

/**
 * One picture of an activity: small and big URL, and the small one's size in pixels as text.
 */
public class Picture {
	private String smallUrl;
	private String bigUrl;
	/**
	 * Width and height are text. Parse them to int before sizing a view, and handle null or a
	 * non-number first.
	 */
	private String smallWidth;
	private String smallHeight;

	public String getSmallUrl() {
		return smallUrl;
	}
	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}
	public String getBigUrl() {
		return bigUrl;
	}
	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}
	public String getSmallWidth() {
		return smallWidth;
	}
	public void setSmallWidth(String smallWidth) {
		this.smallWidth = smallWidth;
	}
	public String getSmallHeight() {
		return smallHeight;
	}
	public void setSmallHeight(String smallHeight) {
		this.smallHeight = smallHeight;
	}
}
