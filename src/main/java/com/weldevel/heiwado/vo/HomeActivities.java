/*
 * Adds an activity's home-page position to Activities. Here it can only be set.
 */
package com.weldevel.heiwado.vo;

/**
 * An activity shown on the home page, with its position there.
 */
public class HomeActivities extends Activities {
	private String position;

	public void setPosition(String position) {
		this.position = position;
	}
}
