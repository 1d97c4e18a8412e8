/*
 * Carries the user data from the login response: profile fields, secret and token strings, the
 * password, chosen categories, favorite store, avatar address and third-party registration data.
 * It is Serializable, so a Member can be passed whole between components. Its fields are public as
 * well as having getters and setters, so callers can read or write them either way.
 */
package com.weldevel.heiwado.vo;

import java.io.Serializable;

/**
 * 登录接口返回的用户信息
 */
public class Member implements Serializable{
	/**
	 * Keeps the serialized form compatible while the class's fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	
	public String MyComment;       //我的评论 
	public String MyBrandFollow;   //我的品牌关注 
	
	
	public String Client_secret;
	public String Secret_token;
	
	public String Id;
	public String Mobile;
	public String DayOfBirth;
	public String Sex;
	public String Password;
	public String Timestamp;
	public String CommandCode;
	public String Vid;
	public String msg;
	
	public String categories; //品类名
	public String categoryIds; //品类id
	public String nickName   ;//用户昵称
	public String favoriteStore; //收藏的门店
	public String favoriteStoreId; //收藏的门店id
	public String userAvatar;  //头像地址
	
	/**
	 * The code stored here is an unparsed string, so callers compare it as text, for example "2".
	 */
	public String RegWay; //注册方式：1:手机号注册/2:QQ/3:微信/4:微博
	public String OpenId; //第三方返回的唯一标识
	/**
	 * Exposed as getIsNew/setIsNew rather than a boolean accessor, because the flag stays a
	 * string, "1" or "0".
	 */
	public String isNew;  //是否是新用户 1:是 0:不是
	
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public String getRegWay() {
		return RegWay;
	}
	public void setRegWay(String regWay) {
		RegWay = regWay;
	}
	public String getOpenId() {
		return OpenId;
	}
	public void setOpenId(String openId) {
		OpenId = openId;
	}
	public String getCommandCode() {
		return CommandCode;
	}
	public void setCommandCode(String commandCode) {
		CommandCode = commandCode;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getCategories() {
		return categories;
	}
	public void setCategories(String categories) {
		this.categories = categories;
	}
	public String getCategoryIds() {
		return categoryIds;
	}
	public void setCategoryIds(String categoryIds) {
		this.categoryIds = categoryIds;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getDayOfBirth() {
		return DayOfBirth;
	}
	public void setDayOfBirth(String dayOfBirth) {
		DayOfBirth = dayOfBirth;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getPassword() {
		return Password;
	}
	public void setPassword(String password) {
		Password = password;
	}
	public String getTimestamp() {
		return Timestamp;
	}
	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}
	public String getVid() {
		return Vid;
	}
	public void setVid(String vid) {
		Vid = vid;
	}
	
	public String getClient_secret() {
		return Client_secret;
	}
	public void setClient_secret(String client_secret) {
		Client_secret = client_secret;
	}
	public String getSecret_token() {
		return Secret_token;
	}
	public void setSecret_token(String secret_token) {
		Secret_token = secret_token;
	}
	
	public String getMyComment() {
		return MyComment;
	}
	public void setMyComment(String myComment) {
		MyComment = myComment;
	}
	public String getMyBrandFollow() {
		return MyBrandFollow;
	}
	public void setMyBrandFollow(String myBrandFollow) {
		MyBrandFollow = myBrandFollow;
	}	
	
	
	public String getFavoriteStore() {
		return favoriteStore;
	}
	public void setFavoriteStore(String favoriteStore) {
		this.favoriteStore = favoriteStore;
	}	
	public String getFavoriteStoreId() {
		return favoriteStoreId;
	}
	public void setFavoriteStoreId(String favoriteStoreId) {
		this.favoriteStoreId = favoriteStoreId;
	}

	
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	@Override
	public String toString() {
		return "Member [MyComment=" + MyComment + ", MyBrandFollow="
				+ MyBrandFollow + ", Id=" + Id + ", Mobile="
				+ Mobile + ", DayOfBirth=" + DayOfBirth + ", Sex=" + Sex
				+ ", Timestamp=" + Timestamp
				+ ", CommandCode=" + CommandCode + ", Vid=" + Vid + ", msg="
				+ msg + ", categories=" + categories + ", categoryIds="
				+ categoryIds + ", nickName=" + nickName + ", RegWay=" + RegWay
				+ ", OpenId=" + OpenId + ", isNew=" + isNew + "]";
	}
	
}
