/*
 * Holds what one row of the message list shows: the friend's name and nickName, head, the last
 * message content and its send time, and the unread count.
 */
package com.weldevel.heiwado.vo;

/**
 * One row of the my-messages list.
 */
public class MyMessageVo {
	private String friendName;
	private String nickName;
	private String head;
	private String msgContent;
	private String msgSendTime;
	/**
	 * A primitive int, so a row built without a count shows 0 unread.
	 */
	private int unreadMsgCount;

	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getMsgSendTime() {
		return msgSendTime;
	}
	public void setMsgSendTime(String msgSendTime) {
		this.msgSendTime = msgSendTime;
	}
	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
