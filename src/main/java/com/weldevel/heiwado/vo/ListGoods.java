/*
 * Writes list-side names straight into the Product fields IsRecommend, pic_Cover and Pic_Main.
 * Those fields must stay visible to this subclass for it to compile.
 */
package com.weldevel.heiwado.vo;

/**
 * A product row of a goods list: a Product under the list's own names.
 */
public class ListGoods extends Product {
	public void setRecommend(String recommend) {
		IsRecommend = recommend;
	}
	public void setPicCoverUrl(String picCoverUrl) {
		pic_Cover = picCoverUrl;
	}
	public void setPicMainUrl(String picMainUrl) {
		Pic_Main = picMainUrl;
	}
}
