/*
 * Parses followed products into a list of Product by writing their public fields directly. The
 * list exists only after a Response element opens, each Product element starts a new Product, and
 * closing leaf elements set its fields. The count goes to the static Product.myFollowCount, which
 * is shared beyond this handler.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Product;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FollowProductHandler extends XmlHandler {
	
	private Product product;
	private ArrayList<Product> products = null;
	
	/**
	 * Null if no Response element was seen.
	 */
	public ArrayList<Product> getProductList() {
		return products;
	}


	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Response")) {
			products = new ArrayList<Product>();
		}else if(localName.equalsIgnoreCase("Product")){
			product = new Product();
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String name)throws SAXException{
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("count")) {
			// The text is parsed without trimming, so the element must hold bare digits or
			// Integer.valueOf throws NumberFormatException.
			Product.myFollowCount = Integer.valueOf(builder.toString());
		}else if (localName.equalsIgnoreCase("Id")) {
			product.Id = builder.toString();
		}else if(localName.equalsIgnoreCase("Name")){
			product.Name =  builder.toString();
		}else if(localName.equalsIgnoreCase("Type")){
			product.Type =  builder.toString();
		}else if (localName.equalsIgnoreCase("Pic_Main")) {
			product.Pic_Main = builder.toString();
		}else if(localName.equalsIgnoreCase("Status")){
			product.status = builder.toString();
		}else if (localName.equalsIgnoreCase("Product")) {
			// Without an earlier Response there is no list, so the product is dropped instead of
			// added.
			if (this.products == null) {
				return;
			}
			this.products.add(product);
		}		
	}
}
