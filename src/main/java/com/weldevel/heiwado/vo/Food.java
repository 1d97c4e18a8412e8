/*
 * Holds a recipe's id, title and picture URL, written through setters only.
 */
package com.weldevel.heiwado.vo;

/**
 * A cooking recipe of the food list.
 */
public class Food {
	private String id;
	private String title;
	private String picUrl;

	public void setId(String id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
