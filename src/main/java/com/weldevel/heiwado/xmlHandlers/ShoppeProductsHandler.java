/*
 * Parses a product listing into a Products object. Response creates it, Products creates the list,
 * and each Product start tag creates a Product that closing field tags fill through setters. Each
 * Product end tag appends the current Product, and the Products end tag attaches the list. Count
 * is trimmed before it is stored.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.Products;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShoppeProductsHandler extends XmlHandler {
	
	private Products products;
	private ArrayList<Product> productList;
	private Product tempProduct;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Response")) {
			products = new Products();
		} else if (localName.equalsIgnoreCase("Products")) {
			productList = new ArrayList<Product>();
		} else if (localName.equalsIgnoreCase("Product")) {
			tempProduct = new Product();
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Count")) {
			products.setCount(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("ID")) {
			tempProduct.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			tempProduct.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Type")) {
			tempProduct.setType(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic_Main")) {
			tempProduct.setPic_Main(builder.toString());
		} else if (localName.equalsIgnoreCase("price")) {
			tempProduct.setPrice_Org(builder.toString());
		} else if (localName.equalsIgnoreCase("Dis_Price")) {
			tempProduct.setPrice_Discount(builder.toString());
		} else if (localName.equalsIgnoreCase("Product")) {
			// Adds to productList, which exists only once a Products start tag has been seen.
			productList.add(tempProduct);
		} else if (localName.equalsIgnoreCase("Products")) {
			products.setList(productList);
		}
	}

	/**
	 * Null until a Response start tag; its list is set only once Products has ended.
	 */
	public Products getProducts() {
		return products;
	}
}
