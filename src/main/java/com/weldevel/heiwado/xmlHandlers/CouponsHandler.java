/*
 * Builds coupons while the SAX events stream in. Each Coupon start tag makes a new current coupon.
 * Field end tags fill it from the text in builder, and the Coupon end tag appends it, so the list
 * keeps document order. Count is parsed separately and is not checked against the list's size.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Coupon;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses a coupons reply (member.info.coupons.get, brand.Coupons.get): the Count, then each
 * Coupon in document order.
 */
public class CouponsHandler extends XmlHandler {

	/**
	 * Replaced at each startDocument, so a handler used again gives a new list.
	 */
	private ArrayList<Coupon> couponList;
	/**
	 * The coupon being filled; field tags change only this object.
	 */
	private Coupon coupon;
	private int count;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		couponList = new ArrayList<Coupon>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("Coupon")) {
			coupon = new Coupon();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		if (localName.equalsIgnoreCase("Count")) {
			// A Count whose trimmed text is not a number makes parseInt throw
			// NumberFormatException out of the parse.
			count = Integer.parseInt(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("ID")) {
			coupon.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("BrandName")) {
			coupon.setBrandName(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			coupon.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic")) {
			coupon.setPicUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("BeginTime")) {
			coupon.setBeginTime(builder.toString());
		} else if (localName.equalsIgnoreCase("EndTime")) {
			coupon.setEndTime(builder.toString());
		} else if (localName.equalsIgnoreCase("Description")) {
			coupon.setDescription(builder.toString());
		} else if (localName.equalsIgnoreCase("Coupon")) {
			// A coupon is appended only at its end tag, after all its fields are filled.
			couponList.add(coupon);
		}
	}

	public ArrayList<Coupon> getCouponList() {
		return couponList;
	}

	public int getCount() {
		return count;
	}
}
