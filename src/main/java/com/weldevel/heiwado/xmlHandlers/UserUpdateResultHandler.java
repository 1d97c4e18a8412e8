/*
 * Returns a new UserUpdateResult on each call, holding getResponse's text: the Result when
 * present, else sub_msg, else msg, else an empty string.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.UserUpdateResult;

/**
 * Reads a member update reply, a Result text as ResponseHandler reads it.
 */
public class UserUpdateResultHandler extends ResponseHandler {

	public UserUpdateResult getUserUpdateResult() {
		UserUpdateResult userUpdateResult = new UserUpdateResult();
		userUpdateResult.setResult(getResponse());
		return userUpdateResult;
	}
}
