/*
 * Five consult subjects; values() and ordinal() follow declaration order.
 */
package com.weldevel.heiwado.enums;

/** What a consult chat is about (extra "consult_type"). */
public enum ConsultType {
	CONSULT_TYPE_PHT, CONSULT_TYPE_BRAND, CONSULT_TYPE_ACTIVITY, CONSULT_TYPE_PRODUCT, CONSULT_TYPE_MARKET
}
