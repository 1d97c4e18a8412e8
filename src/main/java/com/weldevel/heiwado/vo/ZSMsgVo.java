/*
 * Holds a pushed message's code, type, sender, recipient, body and time, plus its received, read
 * and click events, each with a getter and a setter. ImMsgVo extends it and exposes body, time and
 * the events under its row's names.
 */
package com.weldevel.heiwado.vo;

import java.io.Serializable;

/**
 * A pushed message (MsgType "Chat" or "Notify"). It travels in Intents, so it is Serializable.
 */
public class ZSMsgVo implements Serializable {
	/**
	 * A fixed version id, and every field is a String, so an instance can go into an Intent extra
	 * and be read back.
	 */
	private static final long serialVersionUID = 1L;

	private String msgCode;
	/**
	 * "Chat" or "Notify". Compare it with equals, not ==.
	 */
	private String msgType;
	private String from;
	private String to;
	/**
	 * ImMsgVo's getMsg and setMsg read and write this same field.
	 */
	private String body;
	private String time;
	private String receivedEvent;
	private String readEvent;
	private String clickEvent;

	public String getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getReceivedEvent() {
		return receivedEvent;
	}
	public void setReceivedEvent(String receivedEvent) {
		this.receivedEvent = receivedEvent;
	}
	public String getReadEvent() {
		return readEvent;
	}
	public void setReadEvent(String readEvent) {
		this.readEvent = readEvent;
	}
	public String getClickEvent() {
		return clickEvent;
	}
	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
	}
}
