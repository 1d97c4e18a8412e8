/*
 * Carries the single recommend code from the device update reply.
 */
package com.weldevel.heiwado.vo;

/**
 * Reply to visitor.update: the recommend code the server keeps for this device.
 */
public class DeviceInfo {
	/**
	 * Null until a reply sets it.
	 */
	private String recommendCode;

	public String getRecommendCode() {
		return recommendCode;
	}
	public void setRecommendCode(String recommendCode) {
		this.recommendCode = recommendCode;
	}
}
