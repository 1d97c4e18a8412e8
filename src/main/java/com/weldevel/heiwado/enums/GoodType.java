/*
 * Two kinds: GOOD_TYPE_NORMAL has ordinal 0, GOOD_TYPE_MARKET has 1.
 */
package com.weldevel.heiwado.enums;

/** Normal goods or supermarket goods. */
public enum GoodType {
	GOOD_TYPE_NORMAL, GOOD_TYPE_MARKET
}
