/*
 * Parses exactly as KindHandler does, and each getTMCategorys call copies every Kind's id and name
 * into a new TMCategory list in the same order. Call it only after a parse, because the Kind list
 * is null before one.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Kind;
import com.weldevel.heiwado.vo.TMCategory;

import java.util.ArrayList;

/**
 * Reads the same TM category reply as KindHandler and gives its items as TMCategory.
 */
public class TMCategoryHandler extends KindHandler {

	public ArrayList<TMCategory> getTMCategorys() {
		ArrayList<TMCategory> list = new ArrayList<TMCategory>();
		for (Kind kind : getKindList()) {
			TMCategory category = new TMCategory();
			category.setId(kind.getId());
			category.setName(kind.getName());
			list.add(category);
		}
		return list;
	}
}
