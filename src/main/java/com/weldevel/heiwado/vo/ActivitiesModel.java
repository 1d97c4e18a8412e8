/*
 * Holds one page of activities together with the server's total count, both filled through setters
 * and read back through getters.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * One page of activities and the total count the server gives.
 */
public class ActivitiesModel {
	/**
	 * The total is kept as text, so callers must parse it before any arithmetic.
	 */
	private String count;
	private ArrayList<Activities> list;

	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<Activities> getList() {
		return list;
	}
	public void setList(ArrayList<Activities> list) {
		this.list = list;
	}
}
