/*
 * Holds one activity as parsed from the server, with every scalar kept as text and its pictures in
 * an ordered list. Setters store values unchecked; times, sizes and counts are parsed by callers.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * One activity (promotion) as the server sends it; sizes and counts are kept as text.
 */
public class Activities {
	private String id;
	private String title;
	private String status;
	private String type;
	private String logo;
	private String brandName;
	/**
	 * The begin and end times are kept exactly as the server sent them; no format is checked here.
	 */
	private String beginTime;
	private String endTime;
	private String endDays;
	private String description;
	private String countOfComment;
	private String countOfFollow;
	private String countOfShare;
	/**
	 * Picture size as text; callers parse it to lay out the image.
	 */
	private String picHeight;
	private String picWidth;
	private String popularity;
	private String contentType;
	private String picUrl;
	/**
	 * Starts empty and is never null. getPicList returns this same list, so changes made by a
	 * caller show up here.
	 */
	private ArrayList<Picture> picList = new ArrayList<Picture>();

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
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
	public void setEndDays(String endDays) {
		this.endDays = endDays;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCountOfComment() {
		return countOfComment;
	}
	public void setCountOfComment(String countOfComment) {
		this.countOfComment = countOfComment;
	}
	public void setCountOfFollow(String countOfFollow) {
		this.countOfFollow = countOfFollow;
	}
	public String getCountOfShare() {
		return countOfShare;
	}
	public void setCountOfShare(String countOfShare) {
		this.countOfShare = countOfShare;
	}
	public String getPicHeight() {
		return picHeight;
	}
	public void setPicHeight(String picHeight) {
		this.picHeight = picHeight;
	}
	public String getPicWidth() {
		return picWidth;
	}
	public void setPicWidth(String picWidth) {
		this.picWidth = picWidth;
	}
	public String getPopularity() {
		return popularity;
	}
	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public ArrayList<Picture> getPicList() {
		return picList;
	}
	/**
	 * Appends in call order; duplicates and null are accepted.
	 */
	public void addPic(Picture pic) {
		picList.add(pic);
	}
}
