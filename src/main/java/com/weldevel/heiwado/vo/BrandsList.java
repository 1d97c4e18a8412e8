/*
 * Holds one page of brands together with the total count the server reported, kept as text.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * One page of brands and the total count as text.
 */
public class BrandsList {
	/**
	 * A String, so parse it before comparing it with the size of brandsList.
	 */
	private String count;
	private ArrayList<Brand> brandsList;

	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<Brand> getBrandsList() {
		return brandsList;
	}
	public void setBrandsList(ArrayList<Brand> brandsList) {
		this.brandsList = brandsList;
	}
}
