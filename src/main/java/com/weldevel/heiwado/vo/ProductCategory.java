package com.weldevel.heiwado.vo;

/**
 * A product category from the dictionary (id and name).
 */
public class ProductCategory {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
