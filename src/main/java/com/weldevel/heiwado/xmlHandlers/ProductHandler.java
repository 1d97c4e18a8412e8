/*
 * Parses a product list response into a ProductsList. A Response start tag creates the
 * ProductsList and a fresh product list, and each Product start tag creates a Product. Closing
 * field tags copy builder's text into the current Product, the Product end tag appends it, and the
 * Products end tag hands the collected list to the ProductsList. Count is set on the ProductsList
 * directly. A Response with no Products element never calls setProductList.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Product;
import com.weldevel.heiwado.vo.ProductsList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ProductHandler extends XmlHandler {
	
	private Product product;
	/**
	 * Stays null until a Response start tag, so Product end tags seen before one add nothing.
	 */
	private ArrayList<Product> products = null;
	private ProductsList productsList;

	/**
	 * Null until a Response start tag has been parsed.
	 */
	public ProductsList getProductList() {
		return productsList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Response resets both containers, so a second Response in one document discards the
		// products gathered under the first.
		if (localName.equalsIgnoreCase("Response")) {
			productsList = new ProductsList();
			products = new ArrayList<Product>();
		} else if (localName.equalsIgnoreCase("Product")) {
			product = new Product();
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Count")) {
			productsList.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("Id")) {
			product.Id = builder.toString();
		} else if (localName.equalsIgnoreCase("Name")) {
			product.Name = builder.toString();
		} else if (localName.equalsIgnoreCase("Logo")) {
			product.Logo = builder.toString();
		} else if (localName.equalsIgnoreCase("Type")) {
			product.Type = builder.toString();
		} else if (localName.equalsIgnoreCase("IsRecommend")) {
			product.IsRecommend = builder.toString();
		} else if (localName.equalsIgnoreCase("pic_Cover")) {
			product.pic_Cover = builder.toString();
		} else if (localName.equalsIgnoreCase("Pic_Main")) {
			product.Pic_Main = builder.toString();
		} else if (localName.equalsIgnoreCase("Position")) {
			product.Position = builder.toString();
		} else if (localName.equalsIgnoreCase("status")) {
			product.status = builder.toString();
		} else if (localName.equalsIgnoreCase("pic")) {
			product.pic = builder.toString();
		} else if (localName.equalsIgnoreCase("BrandName")) {
			product.brandName = builder.toString();
		} else if (localName.equalsIgnoreCase("CountOfShared")) {
			product.countOfShare = builder.toString();
		} else if (localName.equalsIgnoreCase("CountOfComment")) {
			product.countOfComment = builder.toString();
		} else if (localName.equalsIgnoreCase("CountOfFollow")) {
			product.countOfFollow = builder.toString();
		} else if (localName.equalsIgnoreCase("PicWidth")) {
			product.PicWidth = builder.toString();
		} else if (localName.equalsIgnoreCase("PicHeight")) {
			product.PicHeight = builder.toString();
		} else if (localName.equalsIgnoreCase("MainWidth")) {
			product.PicWidth = builder.toString();
		} else if (localName.equalsIgnoreCase("MainHeight")) {
			product.PicHeight = builder.toString();
		} else if (localName.equalsIgnoreCase("Popularity")) {
			product.Popularity = builder.toString();
		} else if (localName.equalsIgnoreCase("IsMyPraise")) {
			product.IsMyPraise = builder.toString();
		} else if (localName.equalsIgnoreCase("Price_Org")) {
			product.Price_Org = builder.toString();
		} else if (localName.equalsIgnoreCase("Price_Discount")) {
			product.Price_Discount = builder.toString();
		} else if (localName.equalsIgnoreCase("Product")) {
			if (products != null) {
				products.add(product);
			}
		} else if (localName.equalsIgnoreCase("Products")) {
			// The list is attached only here, so getProductList shows no products until the
			// Products end tag has been parsed.
			productsList.setProductList(products);
		}
	}
}
