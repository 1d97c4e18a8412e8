/*
 * Ordinal equals the spinner position: movement 0, good 1, market 2, brand 3.
 */
package com.weldevel.heiwado.enums;

/** Search tab, in the order of the search spinner (extra "search_type"). */
public enum SearchType {
	SEARCH_TYPE_MOVEMENT, SEARCH_TYPE_GOOD, SEARCH_TYPE_MARKET, SEARCH_TYPE_BRAND
}
