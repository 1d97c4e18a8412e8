/*
 * Three targets; declaration order fixes ordinal() and values() order.
 */
package com.weldevel.heiwado.enums;

/** What a comment is written on (extra "type"). */
public enum CommentType {
	COMMENT_TYPE_MOVEMENT, COMMENT_TYPE_PRODUCT, COMMENT_TYPE_MK_PRODUCT
}
