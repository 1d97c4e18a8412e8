/*
 * Collects a shop's id, name, distance, logo URL, activity and product counts, and latitude, all
 * as text and written through setters only.
 */
package com.weldevel.heiwado.vo;

/**
 * A shop of a brand (TM).
 */
public class Shoppe {
	private String id;
	private String name;
	/**
	 * Distance is kept as the text given, so no unit or rounding is applied here.
	 */
	private String distance;
	private String picLogUrl;
	private String countOfActivity;
	private String countOfProduct;
	private String latitude;

	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setPicLogUrl(String picLogUrl) {
		this.picLogUrl = picLogUrl;
	}
	public void setCountOfActivity(String countOfActivity) {
		this.countOfActivity = countOfActivity;
	}
	public void setCountOfProduct(String countOfProduct) {
		this.countOfProduct = countOfProduct;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
}
