/*
 * Device, member or member-modify entry, with ordinals 0, 1 and 2.
 */
package com.weldevel.heiwado.enums;

/** Why the preference screen is opened (extra "param_type"). */
public enum PreferenceType {
	PREFERENCE_TYPE_DEVICE, PREFERENCE_TYPE_MEMBER, PREFERENCE_TYPE_MEMBER_MODI
}
