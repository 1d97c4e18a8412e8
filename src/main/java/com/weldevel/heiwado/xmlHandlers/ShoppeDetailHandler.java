/*
 * Fills one Shoppe, made new at each startDocument, from the end tags of six leaf elements. Each
 * setter gets the element's text as a string with no number parsing, and an element seen twice
 * keeps its last text.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Shoppe;

import org.xml.sax.SAXException;

/**
 * Reads one shop: id, Name, Distince_KM, Pic_Logo, CountOfActivity and CountOfProduct.
 */
public class ShoppeDetailHandler extends XmlHandler {

	private Shoppe shoppe;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		shoppe = new Shoppe();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("id")) {
			shoppe.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			shoppe.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Distince_KM")) {
			// The element is matched by the Distince_KM name as written, ignoring case, and its
			// text goes to setDistance.
			shoppe.setDistance(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic_Logo")) {
			shoppe.setPicLogUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfActivity")) {
			shoppe.setCountOfActivity(builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfProduct")) {
			shoppe.setCountOfProduct(builder.toString());
		}
	}

	public Shoppe getShoppe() {
		return shoppe;
	}
}
