/*
 * Holds an ExtMsg push message's code, sender, title, type, content and time, all written through
 * setters only.
 */
package com.weldevel.heiwado.vo;

/**
 * An ExtMsg push message; code is "OK" once the message was read whole.
 */
public class XMPPMessage {
	/**
	 * "OK" marks a message that was read whole. Any other value, or null, means it was not.
	 */
	private String code;
	private String from;
	private String title;
	private String type;
	private String content;
	private String time;

	public void setCode(String code) {
		this.code = code;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
