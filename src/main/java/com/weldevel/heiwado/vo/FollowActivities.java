/*
 * Adds one class-wide count to Activities.
 */
package com.weldevel.heiwado.vo;

/**
 * An activity in the followed-activities list. count is the total the last reply gave.
 */
public class FollowActivities extends Activities {
	/**
	 * Static, so every instance and caller sees one shared value.
	 */
	public static int count;
}
