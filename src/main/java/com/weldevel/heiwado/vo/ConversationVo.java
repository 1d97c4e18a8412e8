/*
 * Mirrors one conversation row: the member's user name, the friend's name, the id and time of the
 * last message, and the unread count.
 */
package com.weldevel.heiwado.vo;

/**
 * A row of tblConversation: a member's chat with one friend, its last message and unread count.
 */
public class ConversationVo {
	private String userName;
	private String friendName;
	/**
	 * The id of the last message, not its text. Look the message up to show its body.
	 */
	private String lastMsgId;
	private String lastUpdateTime;
	/**
	 * A primitive int, so a count that was never set reads as 0 rather than null.
	 */
	private int unreadMsgCount;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getLastMsgId() {
		return lastMsgId;
	}
	public void setLastMsgId(String lastMsgId) {
		this.lastMsgId = lastMsgId;
	}
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}
	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
