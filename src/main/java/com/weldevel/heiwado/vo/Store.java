/*
 * Holds one store's details as text: id, name, floor count and floor list, address, phone,
 * coordinates, status and poscode, each with a getter and a setter.
 */
package com.weldevel.heiwado.vo;

/**
 * A mall store. Floors is comma-separated text.
 */
public class Store {
	private String id;
	private String name;
	private String countOfFloor;
	/**
	 * Split on "," to get each floor. countOfFloor is a separate text field, and nothing here
	 * keeps the two in step.
	 */
	private String floors;
	private String address;
	private String phone;
	/**
	 * Coordinates are text. Double.parseDouble throws NullPointerException on null and
	 * NumberFormatException on text that is not a number.
	 */
	private String longitude;
	private String latitude;
	private String status;
	private String poscode;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCountOfFloor() {
		return countOfFloor;
	}
	public void setCountOfFloor(String countOfFloor) {
		this.countOfFloor = countOfFloor;
	}
	public String getFloors() {
		return floors;
	}
	public void setFloors(String floors) {
		this.floors = floors;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getPoscode() {
		return poscode;
	}
	public void setPoscode(String poscode) {
		this.poscode = poscode;
	}
}
