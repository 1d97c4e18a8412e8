/*
 * Collects an error reply's code, message, sub-code and sub-message. Only resultCode can be read
 * back from it.
 */
package com.weldevel.heiwado.vo;

/**
 * An error reply. resultCode is "0" unless an error_response was read or the reply could not be
 * parsed ("1").
 */
public class ErrorMsgClass {
	/**
	 * Starts at "0", so an instance that no setter has touched reads as no error.
	 */
	private String resultCode = "0";
	private String code;
	private String msg;
	private String subCode;
	private String subMsg;

	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}
	public void setSubMsg(String subMsg) {
		this.subMsg = subMsg;
	}
}
