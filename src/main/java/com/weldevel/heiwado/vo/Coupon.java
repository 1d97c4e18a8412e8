/*
 * Plain holder for one coupon's fields, all kept as text, filled by setters and read back by
 * getters.
 */
package com.weldevel.heiwado.vo;

/**
 * A member's or a brand's coupon (返券): the brand, name, picture, validity dates (yyyy-MM-dd) and
 * description.
 */
public class Coupon {
	private String id;
	private String brandName;
	private String name;
	private String picUrl;
	/**
	 * Begin and end dates are yyyy-MM-dd text. In that zero-padded format, comparing two values as
	 * strings orders them the same as comparing them as dates.
	 */
	private String beginTime;
	private String endTime;
	private String description;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
