/*
 * Holds a page of products and the total count as text. ProductListBean and Products build on it.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * One page of products and the total count as text.
 */
public class ProductsList {
	/**
	 * Text, which ProductListBean parses in getRecordCount.
	 */
	private String count;
	private ArrayList<Product> productList;

	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<Product> getProductList() {
		return productList;
	}
	public void setProductList(ArrayList<Product> productList) {
		this.productList = productList;
	}
}
