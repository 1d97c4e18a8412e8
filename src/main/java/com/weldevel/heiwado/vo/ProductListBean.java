/*
 * Reuses the ProductsList storage. It turns an int count into text on the way in and back into an
 * int on the way out.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * Search results: the same holder as ProductsList, with the count as a number.
 */
public class ProductListBean extends ProductsList {
	public ProductListBean() {
	}
	public ProductListBean(int recordCount, ArrayList<Product> productList) {
		setCount(String.valueOf(recordCount));
		setProductList(productList);
	}
	public int getRecordCount() {
		// Integer.parseInt throws NumberFormatException if the count is null or not a number.
		return Integer.parseInt(getCount());
	}
}
