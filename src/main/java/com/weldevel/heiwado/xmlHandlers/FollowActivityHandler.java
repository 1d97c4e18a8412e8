/*
 * Reuses CheckTmFocusHandler's parsing; getFollow returns the same Follow object as
 * getCheckResult.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Follow;

/**
 * Reads an activity follow reply, which has the shape CheckTmFocusHandler reads.
 */
public class FollowActivityHandler extends CheckTmFocusHandler {

	public Follow getFollow() {
		return getCheckResult();
	}
}
