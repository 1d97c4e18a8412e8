/*
 * Holds the recipe list and its count.
 */
package com.weldevel.heiwado.vo;

import java.util.ArrayList;

/**
 * The food list and its count.
 */
public class Foods {
	/**
	 * A boxed Integer, so unlike an int it stays null until set.
	 */
	private Integer foodCount;
	private ArrayList<Food> foodList;

	public void setFoodCount(Integer foodCount) {
		this.foodCount = foodCount;
	}
	public void setFoodList(ArrayList<Food> foodList) {
		this.foodList = foodList;
	}
}
