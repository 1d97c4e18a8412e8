/*
 * Serializable value object for one product, with every scalar value, prices and counts included,
 * held as a String. Most fields are public and also have plain getter/setter pairs, so callers may
 * use either route. The four URL and size lists have no accessors and are reached only through
 * their public fields. The one static member, myFollowCount, is a single counter shared by every
 * Product rather than a per-product value.
 */
package com.weldevel.heiwado.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable{
	
	public String Id;
	public String Brand;
	public String BrandId;
	public String Name;
	public String Category;
	public String Type;
	public String Description;
	public String Position;
	public String Price_Org;
	public String Price_Discount;
	public String Pic_Main;
	public String Tag;
	/**
	 * Four slots, each null until filled; setSmall_pic stores whatever array it receives, so the
	 * length of four holds only for the default array.
	 */
	public String[] small_pic = new String[4];//列表图
	/**
	 * Same as small_pic: four null slots by default, and setBig_pic can replace the array with one
	 * of any length.
	 */
	public String[] big_pic = new String[4];//大图
	public String Logo;
	public String Popularity;//人气值
	public String getLogo() {
		return Logo;
	}
	public void setLogo(String logo) {
		Logo = logo;
	}
	public String getIsMyPraise() {
		return IsMyPraise;
	}
	public void setIsMyPraise(String isMyPraise) {
		IsMyPraise = isMyPraise;
	}
	public String getPopularity() {
		return Popularity;
	}
	public void setPopularity(String popularity) {
		Popularity = popularity;
	}
	public String getPicWidth() {
		return PicWidth;
	}
	public void setPicWidth(String picWidth) {
		PicWidth = picWidth;
	}
	public String getCountOfPraise() {
		return countOfPraise;
	}
	public void setCountOfPraise(String countOfPraise) {
		this.countOfPraise = countOfPraise;
	}
	public String getPicHeight() {
		return PicHeight;
	}
	public void setPicHeight(String picHeight) {
		PicHeight = picHeight;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getCountOfShare() {
		return countOfShare;
	}
	public void setCountOfShare(String countOfShare) {
		this.countOfShare = countOfShare;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getStatus() {
		return status;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	/**
	 * Java lets a field be declared below the methods that use it; these fields sit among the
	 * accessors but belong to the same instance state as those above.
	 */
	public String IsMyPraise;
	public String PicWidth;
	public String PicHeight;
	public String pic;
	public String getCountOfFollow() {
		return countOfFollow;
	}
	public void setCountOfFollow(String countOfFollow) {
		this.countOfFollow = countOfFollow;
	}
	public String countOfShare;
	public String brandName;
	public String countOfComment;
	public String status;
	public String code;
	public String countOfFollow;
	public String count;
	public String countOfPraise;
	/**
	 * These four lists start empty and have no getter or setter, so callers fill and read them
	 * directly. Nothing in this class keeps their sizes equal to each other or to the arrays.
	 */
	public ArrayList<String> smallUrlList=new ArrayList<String>();//列表图
	public ArrayList<String> bigUrlList=new ArrayList<String>();//大图
	public ArrayList<String> picWidthList=new ArrayList<String>();
	public ArrayList<String> picHeightList=new ArrayList<String>();
	public String IsRecommend;
	public String pic_Cover;
	
	
	public String getPic_Cover() {
		return pic_Cover;
	}
	public void setPic_Cover(String pic_Cover) {
		this.pic_Cover = pic_Cover;
	}
	public String getPic_Main() {
		return Pic_Main;
	}
	public void setPic_Main(String pic_Main) {
		Pic_Main = pic_Main;
	}

	public String getCountOfComment() {
		return countOfComment;
	}
	public void setCountOfComment(String countOfComment) {
		this.countOfComment = countOfComment;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getBrand() {
		return Brand;
	}
	public void setBrand(String brand) {
		Brand = brand;
	}
	public String getBrandId() {
		return BrandId;
	}
	public void setBrandId(String brandId) {
		BrandId = brandId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getCategory() {
		return Category;
	}
	public void setCategory(String category) {
		Category = category;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	public String getPosition() {
		return Position;
	}
	public void setPosition(String position) {
		Position = position;
	}
	public String getPrice_Org() {
		return Price_Org;
	}
	public void setPrice_Org(String price_Org) {
		Price_Org = price_Org;
	}
	public String getPrice_Discount() {
		return Price_Discount;
	}
	public void setPrice_Discount(String price_Discount) {
		Price_Discount = price_Discount;
	}
	public String getTag() {
		return Tag;
	}
	public void setTag(String tag) {
		Tag = tag;
	}
	/**
	 * Returns the stored array itself, not a copy, so writing into the returned array changes this
	 * product.
	 */
	public String[] getSmall_pic() {
		return small_pic;
	}
	public void setSmall_pic(String[] small_pic) {
		this.small_pic = small_pic;
	}
	/**
	 * Like getSmall_pic, this hands out the live array.
	 */
	public String[] getBig_pic() {
		return big_pic;
	}
	public void setBig_pic(String[] big_pic) {
		this.big_pic = big_pic;
	}
	
	public String getIsRecommend() {
		return IsRecommend;
	}
	public void setIsRecommend(String isRecommend) {
		IsRecommend = isRecommend;
	}
	/**
	 * Static, so the value is the same whichever Product it is read through.
	 */
	public static int getMyFollowCount() {
		return myFollowCount;
	}
	public static void setMyFollowCount(int myFollowCount) {
		Product.myFollowCount = myFollowCount;
	}
	/**
	 * Being static, this counter is not written or restored by Java serialization along with a
	 * Product.
	 */
	public static int myFollowCount;
	

}
