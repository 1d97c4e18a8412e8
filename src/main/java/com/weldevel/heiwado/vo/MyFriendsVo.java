/*
 * Adds an owner to ContractInfo. userName and nikeName are aliases that read and write the
 * inherited id and name.
 */
package com.weldevel.heiwado.vo;

/**
 * A chat friend stored for a member (owner): the contact's user name is its id and its nickname
 * its name.
 */
public class MyFriendsVo extends ContractInfo {
	private String owner;

	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	/**
	 * No field of its own, so userName and id always agree.
	 */
	public String getUserName() {
		return getId();
	}
	public void setUserName(String userName) {
		setId(userName);
	}
	public String getNikeName() {
		return getName();
	}
	public void setNikeName(String nikeName) {
		setName(nikeName);
	}
}
