/*
 * Adds a brand's store-side details to the fields it inherits from TM. Its logo URL has no field
 * of its own. getPicLogUrl and setPicLogUrl read and write the inherited pic_logo, so code using
 * either name sees one value.
 */
package com.weldevel.heiwado.vo;

/**
 * A brand: the server's TM with the store-side details. Its logo is the TM's pic_logo.
 */
public class Brand extends TM {
	private String storeId;
	private String floor;
	private String location;
	private String description;
	private String status;
	private String storeName;

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStoreName() {
		return storeName;
	}
	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	/**
	 * Delegates to the inherited pic_logo, so there is no second copy that could disagree with it.
	 */
	public String getPicLogUrl() {
		return getPic_logo();
	}
	public void setPicLogUrl(String picLogUrl) {
		setPic_logo(picLogUrl);
	}
}
