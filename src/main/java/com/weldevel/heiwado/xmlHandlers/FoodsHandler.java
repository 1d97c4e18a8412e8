/*
 * Parses a cooking response into a Foods object that holds a count and a list of Food.
 * startDocument creates Foods, and an opening Cookings creates the list. Each CookingObj starts a
 * Food, which is filled from ID, Title and List_Pic and added when it closes. The list is handed
 * to Foods only when Cookings closes.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Food;
import com.weldevel.heiwado.vo.Foods;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FoodsHandler extends XmlHandler {

	private Foods foods;
	private ArrayList<Food> foodList;
	private Food tempFood;
	
	public Foods getFoods() {
		return foods;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		foods = new Foods();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Cookings")) {
			foodList = new ArrayList<Food>();
		} else if (localName.equalsIgnoreCase("CookingObj")) {
			tempFood = new Food();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("count")) {
				// The untrimmed text goes to Integer.valueOf, which throws NumberFormatException
				// on anything but an integer; for example, "8" gives 8.
				foods.setFoodCount(Integer.valueOf(builder.toString()));
		} else if (localName.equalsIgnoreCase("ID")) {
			tempFood.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Title")) {
			tempFood.setTitle(builder.toString());
		} else if (localName.equalsIgnoreCase("List_Pic")) {
			tempFood.setPicUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("CookingObj")) {
			foodList.add(tempFood);
		}  else if (localName.equalsIgnoreCase("Cookings")) {
			foods.setFoodList(foodList);
		}
	}
}
