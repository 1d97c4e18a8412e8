/*
 * Builds a list of ProductCategory items during a SAX parse: the Category start tag makes a new
 * item, the ID and Name end tags set it from the text XmlHandler gathered, and the Category end
 * tag appends it. The list is new at each startDocument and null before the first parse.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.ProductCategory;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads a product category list: every Category with its ID and Name, in document order.
 */
public class ProductCategoriesHandler extends XmlHandler {

	private ArrayList<ProductCategory> categoryList;
	private ProductCategory category;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		categoryList = new ArrayList<ProductCategory>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Category")) {
			category = new ProductCategory();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Matching ignores case, so id or NAME are read too, and the value always goes to the item
		// made by the most recent Category start tag.
		if (localName.equalsIgnoreCase("ID")) {
			category.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			category.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Category")) {
			categoryList.add(category);
		}
	}

	public ArrayList<ProductCategory> getCategoryList() {
		return categoryList;
	}
}
