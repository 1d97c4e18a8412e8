/*
 * Holds one chat entry for local display: sender name, time, avatar address, type and text, small
 * and large picture addresses, voice address and duration, and flags for own message, voice
 * already clicked and date divider, plus a send status.
 */
package com.weldevel.heiwado.vo;

/**
 * 用于本地消息存储，只在聊天过程中使用
 */
public class LocalChatMsgVo {
	private String msgCode ;
	private String clickEvent ;
	private String friendName ;
	private String time ;
	private String headUrl ;
	private String msgType ; 
	/**
	 * Plain boolean flags default to false until set.
	 */
	private boolean msgIsMine ;
	private String content ;
	private String picBigUrl ;
	private String picSmallUrl ;
	private String voiceUrl ;
	/**
	 * The duration is kept as a string, so callers must parse it before doing arithmetic.
	 */
	private String voiceDuration ;
	private boolean voiceHasClick ;
	private boolean isDateDivisionLine ;
	/**
	 * Defaults to "Y", so a new entry counts as sent until a caller stores another value.
	 */
	private String sendMsgStatue = "Y" ; //发送状态,如果为Y，则表示发送成功，否则为失败
	public String getMsgCode() {
		return msgCode;
	}
	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}
	public String getClickEvent() {
		return clickEvent;
	}
	public void setClickEvent(String clickEvent) {
		this.clickEvent = clickEvent;
	}
	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public boolean isMsgIsMine() {
		return msgIsMine;
	}
	public void setMsgIsMine(boolean msgIsMine) {
		this.msgIsMine = msgIsMine;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPicBigUrl() {
		return picBigUrl;
	}
	public void setPicBigUrl(String picBigUrl) {
		this.picBigUrl = picBigUrl;
	}
	public String getPicSmallUrl() {
		return picSmallUrl;
	}
	public void setPicSmallUrl(String picSmallUrl) {
		this.picSmallUrl = picSmallUrl;
	}
	public String getVoiceUrl() {
		return voiceUrl;
	}
	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}
	public String getVoiceDuration() {
		return voiceDuration;
	}
	public void setVoiceDuration(String voiceDuration) {
		this.voiceDuration = voiceDuration;
	}
	public boolean isVoiceHasClick() {
		return voiceHasClick;
	}
	public void setVoiceHasClick(boolean voiceHasClick) {
		this.voiceHasClick = voiceHasClick;
	}
	public boolean isDateDivisionLine() {
		return isDateDivisionLine;
	}
	/**
	 * The setter drops the "is" prefix of its field, following the bean convention for boolean
	 * properties, so mapping tools see the property as "dateDivisionLine".
	 */
	public void setDateDivisionLine(boolean isDateDivisionLine) {
		this.isDateDivisionLine = isDateDivisionLine;
	}
	public String getSendMsgStatue() {
		return sendMsgStatue;
	}
	public void setSendMsgStatue(String sendMsgStatue) {
		this.sendMsgStatue = sendMsgStatue;
	}
}
