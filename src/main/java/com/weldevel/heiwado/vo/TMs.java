/*
 * Holds one page of TMs and the total count.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * One page of TMs (brands) and the total count.
 */
public class TMs {
	private int count;
	private ArrayList<TM> tmList;

	public int getCount() {
		return count;
	}
	/**
	 * Takes an Integer but stores an int, so passing null throws a NullPointerException on
	 * unboxing.
	 */
	public void setCount(Integer count) {
		this.count = count;
	}
	public ArrayList<TM> getTmList() {
		return tmList;
	}
	public void setTmList(ArrayList<TM> tmList) {
		this.tmList = tmList;
	}
}
