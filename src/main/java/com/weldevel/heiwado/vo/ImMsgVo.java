/*
 * Extends ZSMsgVo with a stored row's id, state, owner and status. It maps the row's names onto
 * inherited fields: msg, lastUpdateTime, readedEvent and reveivedEvent read and write body, time,
 * readEvent and receivedEvent.
 */
package com.weldevel.heiwado.vo;

/**
 * A row of tblMsgHistory: a ZSMsgVo kept for an owner. M_Msg is the body, M_LastUpdateTime the
 * time, and the M_ReadedEvent/M_ReveivedEvent columns the read/received events.
 */
public class ImMsgVo extends ZSMsgVo {
	/**
	 * Declared again because the subclass has its own serialized form.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String msgState;
	private String owner;
	private String status;

	public void setId(String id) {
		this.id = id;
	}
	public String getMsgState() {
		return msgState;
	}
	public void setMsgState(String msgState) {
		this.msgState = msgState;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * These accessors are pure aliases with no field of their own. Setting msg and then reading
	 * getBody gives the same value.
	 */
	public String getMsg() {
		return getBody();
	}
	public void setMsg(String msg) {
		setBody(msg);
	}
	public String getLastUpdateTime() {
		return getTime();
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		setTime(lastUpdateTime);
	}
	public String getReadedEvent() {
		return getReadEvent();
	}
	public void setReadedEvent(String readedEvent) {
		setReadEvent(readedEvent);
	}
	public String getReveivedEvent() {
		return getReceivedEvent();
	}
	public void setReveivedEvent(String reveivedEvent) {
		setReceivedEvent(reveivedEvent);
	}
}
