/*
 * Holds one reply's result text. Follow, ChatPicAddVo and UserUpdateResult inherit it.
 */
package com.weldevel.heiwado.vo;

/**
 * The text of a reply's Result: "ok" on success, else the server's message.
 */
public class ResultOkVo {
	private String result;

	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
