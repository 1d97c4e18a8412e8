/*
 * Holds a Weibo user's fields, whose names keep the underscores of the users/show JSON keys. Most
 * fields have setters only; screen_name, gender and avatar_large are the only ones other code can
 * read back. Primitive fields default to 0 or false until set, and String fields default to null.
 */
package com.weldevel.heiwado.vo;

/**
 * A Sina Weibo user as its users/show JSON gives it.
 */
public class User {
	/**
	 * The numeric id as a long; idstr carries the same id as text.
	 */
	private long id;
	private String idstr;
	private String screen_name;
	private String name;
	private String province;
	private String city;
	private String location;
	private String description;
	private String url;
	private String profile_image_url;
	private String profile_url;
	private String domain;
	private String weihao;
	private String gender;
	/**
	 * The counts are held as long, which reaches up to 2^63-1. bi_followers_count further down is
	 * only an int.
	 */
	private long followers_count;
	private long friends_count;
	private long statuses_count;
	private long favourites_count;
	private String created_at;
	/**
	 * Booleans default to false, so a value that is never set reads as not following, not verified
	 * and so on.
	 */
	private boolean following;
	private boolean allow_all_act_msg;
	private boolean geo_enabled;
	private boolean verified;
	/**
	 * Kept as the int the reply gives, and its values are not interpreted here.
	 */
	private int verified_type;
	private boolean allow_all_comment;
	private String avatar_large;
	private String verified_reason;
	private boolean follow_me;
	/**
	 * Kept as an int, and its values are not interpreted here.
	 */
	private int online_status;
	private int bi_followers_count;
	private String lang;

	public void setId(long id) {
		this.id = id;
	}
	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}
	/**
	 * One of only three getters. screen_name, gender and avatar_large are the fields other code
	 * can read.
	 */
	public String getScreen_name() {
		return screen_name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
	public void setProfile_url(String profile_url) {
		this.profile_url = profile_url;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public void setWeihao(String weihao) {
		this.weihao = weihao;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setFollowers_count(long followers_count) {
		this.followers_count = followers_count;
	}
	public void setFriends_count(long friends_count) {
		this.friends_count = friends_count;
	}
	public void setStatuses_count(long statuses_count) {
		this.statuses_count = statuses_count;
	}
	public void setFavourites_count(long favourites_count) {
		this.favourites_count = favourites_count;
	}
	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}
	public void setFollowing(boolean following) {
		this.following = following;
	}
	public void setAllow_all_act_msg(boolean allow_all_act_msg) {
		this.allow_all_act_msg = allow_all_act_msg;
	}
	public void setGeo_enabled(boolean geo_enabled) {
		this.geo_enabled = geo_enabled;
	}
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	public void setVerified_type(int verified_type) {
		this.verified_type = verified_type;
	}
	public void setAllow_all_comment(boolean allow_all_comment) {
		this.allow_all_comment = allow_all_comment;
	}
	public String getAvatar_large() {
		return avatar_large;
	}
	public void setAvatar_large(String avatar_large) {
		this.avatar_large = avatar_large;
	}
	public void setVerified_reason(String verified_reason) {
		this.verified_reason = verified_reason;
	}
	public void setFollow_me(boolean follow_me) {
		this.follow_me = follow_me;
	}
	public void setOnline_status(int online_status) {
		this.online_status = online_status;
	}
	public void setBi_followers_count(int bi_followers_count) {
		this.bi_followers_count = bi_followers_count;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
}
