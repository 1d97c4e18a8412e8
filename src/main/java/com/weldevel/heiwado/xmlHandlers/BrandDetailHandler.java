/*
 * Fills a single Brand from a brand-detail response. The Brand is created when a Response element
 * opens, and each closing leaf element afterwards writes the builder text into one Brand field.
 * StoreID and Floor values are also written to the verbose log under the tag info. getBrand hands
 * back the result.
 */
package com.weldevel.heiwado.xmlHandlers;

import android.util.Log;

import com.weldevel.heiwado.vo.Brand;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BrandDetailHandler extends XmlHandler{

	/**
	 * Null until Response opens. A further Response element would replace it with a new, empty
	 * Brand.
	 */
	private Brand brand;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("Response")){
			brand = new Brand();		
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		
		if (localName.equalsIgnoreCase("ID")) {
			brand.setId(this.builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			brand.setName(this.builder.toString());
		}else if (localName.equalsIgnoreCase("StoreID")) {
			brand.setStoreId(this.builder.toString());
			Log.v("info", "BeginTime" + this.builder.toString());
		}else if (localName.equalsIgnoreCase("Floor")) {
			brand.setFloor(this.builder.toString());
			Log.v("info", this.builder.toString());
		}else if (localName.equalsIgnoreCase("Location")) {
			brand.setLocation(this.builder.toString());
		} else if (localName.equalsIgnoreCase("IsMyfollowed")) {
			// The IsMyfollowed text is stored unparsed as the follow value.
			brand.setFollow(this.builder.toString());
		}else if (localName.equalsIgnoreCase("CountOfProduct")) {
			brand.setCountOfProduct(builder.toString());
		}else if (localName.equalsIgnoreCase("CountOfFollow")) { 
			brand.setCountOfFollow(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic_Logo")) {
			brand.setPicLogUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("Description")) {
			brand.setDescription(builder.toString());
		}else if (localName.equalsIgnoreCase("Category")) {
			brand.setCategory(builder.toString());
		}
		

			
	}
	
	/**
	 * Returns null if the document had no Response element.
	 */
	public Brand getBrand() {
		return brand;
	}
}
