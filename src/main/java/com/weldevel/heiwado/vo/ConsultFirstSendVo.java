/*
 * Bundles what a consult chat opens with: the contact's name, a first message, the kind of item
 * and its id. It is Serializable so the whole object can go into an Intent extra.
 */
package com.weldevel.heiwado.vo;

import java.io.Serializable;

/**
 * What a consult chat opens with: the contact, a first message, and the item it is about. It is
 * sent in Intents.
 */
public class ConsultFirstSendVo implements Serializable {
	/**
	 * Fixed so that the side that writes the Intent and the side that reads it agree on the class
	 * version.
	 */
	private static final long serialVersionUID = 1L;

	private String friendName;
	private String sendContent;
	private String type;
	private String infoId;

	public String getFriendName() {
		return friendName;
	}
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}
	public String getSendContent() {
		return sendContent;
	}
	public void setSendContent(String sendContent) {
		this.sendContent = sendContent;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getInfoId() {
		return infoId;
	}
	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}
}
