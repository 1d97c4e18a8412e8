/*
 * Parses the reply's CountOfFollow element into an int at its end tag, using the text the base
 * handler has collected in builder.
 */
package com.weldevel.heiwado.xmlHandlers;

import org.xml.sax.SAXException;

/**
 * Reads a follow-add reply: the new CountOfFollow.
 */
public class AddTmFocusHandler extends XmlHandler {

	/**
	 * Stays -1 when the reply has no CountOfFollow.
	 */
	private int count = -1;

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("CountOfFollow")) {
			// Whitespace is trimmed before parsing; text that is still not a number makes parseInt
			// throw NumberFormatException.
			count = Integer.parseInt(builder.toString().trim());
		}
	}

	public int getCount() {
		return count;
	}
}
