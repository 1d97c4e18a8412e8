/*
 * Holds a dictionary entry's code and name. ProductCategory and TMCategory extend it without
 * adding anything.
 */
package com.weldevel.heiwado.vo;

/**
 * A brand (TM) category from the dictionary: its code as id, and its name.
 */
public class Kind {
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
