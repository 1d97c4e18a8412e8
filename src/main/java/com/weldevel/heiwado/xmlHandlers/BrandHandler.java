/*
 * Parses a brand list response into a BrandsList that holds a count and the brands. startDocument
 * creates both the list of Brand objects and the BrandsList container, so getBrandList does not
 * return null once parsing has begun. Each Brand element starts a new Brand, its closing adds that
 * Brand to the list, and the closing Brands element attaches the collected list to the container.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Brand;
import com.weldevel.heiwado.vo.BrandsList;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BrandHandler extends XmlHandler{

	private ArrayList<Brand> brandList;
	private Brand brand;
	
	private BrandsList list;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		brandList = new ArrayList<Brand>();
		list = new BrandsList();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("Brand")){
			brand = new Brand();		
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		
		if (localName.equalsIgnoreCase("Count")) {
			// The count text is stored as read, without trimming.
			list.setCount(builder.toString());
		} else if (localName.equalsIgnoreCase("ID")) {
			brand.setId(this.builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			brand.setName(this.builder.toString());
		}else if (localName.equalsIgnoreCase("IsMyfollowed")) {
			brand.setFollow(this.builder.toString());
		}  else if (localName.equalsIgnoreCase("Pic_Logo")) {
			brand.setPicLogUrl(builder.toString());
		}  else if (localName.equalsIgnoreCase("Status")) {
			brand.setStatus(this.builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfFollow")) {
			brand.setCountOfFollow(this.builder.toString());
		}	 else if (localName.equalsIgnoreCase("Category")) { 
			brand.setCategory(this.builder.toString());
		} else if (localName.equalsIgnoreCase("StoreName")) {
			brand.setStoreName(builder.toString());
		}else if(localName.equalsIgnoreCase("Brand")){
			brandList.add(brand);
		}else if(localName.equalsIgnoreCase("Brands")){
			list.setBrandsList(brandList);
		}
	}
	
	public BrandsList getBrandList() {
		return list;
	}
}
