/*
 * Holds one browse-history row as text fields: category, product id, type, brand, name, browse
 * time and image URL, each with a getter and a setter.
 */
package com.weldevel.heiwado.vo;

/**
 * A row of tblBrowseHistory.
 */
public class History {
	private String category;
	/**
	 * Underscored names stand as they are in the accessors. Code that finds properties by name
	 * must use getPro_id, getBrowse_time and getImg_url as spelled.
	 */
	private String pro_id;
	private String type;
	private String brand;
	private String name;
	private String browse_time;
	private String img_url;

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getPro_id() {
		return pro_id;
	}
	public void setPro_id(String pro_id) {
		this.pro_id = pro_id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getBrand() {
		return brand;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getBrowse_time() {
		return browse_time;
	}
	public void setBrowse_time(String browse_time) {
		this.browse_time = browse_time;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
}
