/*
 * Parses a TM detail response into a TM with an attached list of Shoppe entries. A TM start tag
 * creates the TM, and once BrandShops starts, each Shop start tag creates a Shoppe. The tags Name,
 * Pic_Logo and id go to either the shop or the TM, depending on isShoppe. Category and
 * CountOfFollow always go to the TM, while Distince_KM, latitude, CountOfActivity and
 * CountOfProduct always go to the current shop. Shop end tags append shops, and the BrandShops end
 * tag attaches the list.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Shoppe;
import com.weldevel.heiwado.vo.TM;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TMDetailHandler extends XmlHandler {
	
	private TM tm;
	/**
	 * Set once BrandShops starts and never cleared. From then on, Name, id and Pic_Logo go to the
	 * current shop instead of the TM.
	 */
	private boolean isShoppe;
	private ArrayList<Shoppe> shoppeList;
	private Shoppe tempShoppe;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("TM")) {
			tm = new TM();
		} else if (localName.equalsIgnoreCase("BrandShops")) {
			isShoppe = true;  
			// Each BrandShops start tag makes a new list, so a second BrandShops element starts
			// over.
			shoppeList = new ArrayList<Shoppe>();
		} else if (localName.equalsIgnoreCase("Shop")) {
			tempShoppe = new Shoppe();
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// Order matters: a Name after BrandShops has started goes to the shop, so TM-level Name,
		// Pic_Logo and id must come before BrandShops to reach the TM.
		if (localName.equalsIgnoreCase("Name")) {
			if (isShoppe) {
				tempShoppe.setName(builder.toString());
			} else {
				tm.setName(builder.toString());
			}
		} else if (localName.equalsIgnoreCase("Category")) {
			tm.setCategory(builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfFollow")) {
			tm.setCountOfFollow(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic_Logo")) {
			if (isShoppe) {
				tempShoppe.setPicLogUrl(builder.toString());
			} else {
				tm.setPic_logo(builder.toString());
			}
		} else if (localName.equalsIgnoreCase("id")) {
			if (isShoppe) {
				tempShoppe.setId(builder.toString());
			} else {
				tm.setId(builder.toString());
			}
		} else if (localName.equalsIgnoreCase("Distince_KM")) {
			// These shop-only fields write to the Shoppe created by the most recent Shop start
			// tag.
			tempShoppe.setDistance(builder.toString());
		} else if (localName.equalsIgnoreCase("latitude")) {
			tempShoppe.setLatitude(builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfActivity")) {
			tempShoppe.setCountOfActivity(builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfProduct")) {
			tempShoppe.setCountOfProduct(builder.toString());
		} else if (localName.equalsIgnoreCase("Shop")) {
			shoppeList.add(tempShoppe);
		} else if (localName.equalsIgnoreCase("BrandShops")) {
			// Attached at the BrandShops end tag, so the TM carries no shop list if that tag never
			// closes.
			tm.setShoppeList(shoppeList);
		}
	}

	/**
	 * Null until a TM start tag has been parsed.
	 */
	public TM getTm() {
		return tm;
	}
}
