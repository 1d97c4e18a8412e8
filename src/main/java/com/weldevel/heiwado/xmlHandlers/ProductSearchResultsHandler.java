/*
 * Collects product search results into a ProductListBean made of a result count and a list of
 * Products. The Products start tag creates the list, and each Product start tag creates a Product.
 * Field end tags fill that Product, and the Product end tag appends it. Count is parsed as an int.
 * getProductListBean builds a new bean on every call from whatever the last parse left.
 */
package com.weldevel.heiwado.xmlHandlers;

import android.util.Log;

import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.ProductListBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductSearchResultsHandler extends XmlHandler {
	
	private Product product;
	private ArrayList<Product> products = null;
	/**
	 * Stays 0 when the document has no Count element.
	 */
	private int resultCount = 0;

	/**
	 * The list is null if no Products start tag was seen.
	 */
	public ProductListBean getProductListBean() {
		return new ProductListBean(resultCount, products);
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Products")) {
			products = new ArrayList<Product>();
		} else if (localName.equalsIgnoreCase("Product")) {
			product = new Product();
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Count")) {
			// Integer.parseInt throws NumberFormatException for text that is not a plain integer,
			// such as an empty element or a number with surrounding spaces, and the exception ends
			// the parse.
			resultCount = Integer.parseInt(builder.toString());
			Log.i("resultCount", resultCount+"");
		}
		// Field tags are skipped until the first Product start tag. product is never cleared
		// afterward, so matching tags later in the document still land on the most recent product.
		if (product != null) {
			if (localName.equalsIgnoreCase("ID")) {
				product.Id = builder.toString();
			} else if (localName.equalsIgnoreCase("Name")) {
				product.Name = builder.toString();
			} else if (localName.equalsIgnoreCase("BrandID")) {
				product.BrandId = builder.toString();
			} else if (localName.equalsIgnoreCase("BrandName")) {
				// Here BrandName is stored in Brand, not in brandName.
				product.Brand = builder.toString();
			} else if (localName.equalsIgnoreCase("Price_Org")) {
				product.Price_Org = builder.toString();
			} else if (localName.equalsIgnoreCase("Price_Discount")) {
				product.Price_Discount = builder.toString();
			} else if (localName.equalsIgnoreCase("Pic_Main")) {
				product.Pic_Main = builder.toString();
			} else if (localName.equalsIgnoreCase("Product")) {
				if (products != null) {
					products.add(product);
				}
			}
		} 
	}
}
