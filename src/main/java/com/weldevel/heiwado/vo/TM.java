/*
 * Serializable record holding an id, name, category, logo picture, a follow value, counts of
 * follows, products and activities, and a list of Shoppe objects. Each member is a plain
 * getter/setter pair over a private field, with no checks or conversion. Every field stays null
 * until its setter is called.
 */
package com.weldevel.heiwado.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable value object. Every field but the shop list, counts included, is held as a String,
 * so parse them before using them as numbers.
 */
public class TM implements Serializable{
	/**
	 * Null until setShoppeList runs. The getter returns this same list object, so edits made
	 * through it show up here. Serializing a TM also serializes this list, so each element must be
	 * Serializable too.
	 */
	private ArrayList<Shoppe> shoppeList;
	private String id;
	private String name;
	private String category;
	private String pic_logo;
	/**
	 * Holds the follow value as text, apart from countOfFollow, which holds the count.
	 */
	private String follow;
	private String countOfFollow;
	private String countOfProduct;
	private String countOfActivity;

	public String getCountOfActivity() {
		return countOfActivity;
	}
	public void setCountOfActivity(String countOfActivity) {
		this.countOfActivity = countOfActivity;
	}
	public String getCountOfProduct() {
		return countOfProduct;
	}
	public void setCountOfProduct(String countOfProduct) {
		this.countOfProduct = countOfProduct;
	}
	public String getFollow() {
		return follow;
	}
	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getCountOfFollow() {
		return countOfFollow;
	}
	public void setCountOfFollow(String countOfFollow) {
		this.countOfFollow = countOfFollow;
	}
	public ArrayList<Shoppe> getShoppeList() {
		return shoppeList;
	}
	public void setShoppeList(ArrayList<Shoppe> shoppeList) {
		this.shoppeList = shoppeList;
	}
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
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getPic_logo() {
		return pic_logo;
	}
	public void setPic_logo(String pic_logo) {
		this.pic_logo = pic_logo;
	}
	
}
