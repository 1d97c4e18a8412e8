/*
 * Fills a fresh Follow at the start of each document. It copies the Result and CountOfFollow
 * element texts as strings, with no parsing, from the text the base handler has collected in
 * builder.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Follow;

import org.xml.sax.SAXException;

/**
 * Reads a follow (or praise) check: Result Y or N, and CountOfFollow.
 */
public class CheckTmFocusHandler extends XmlHandler {

	/**
	 * Null until a parse has started.
	 */
	private Follow follow;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		follow = new Follow();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Result")) {
			follow.setResult(builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfFollow")) {
			follow.setCountOfFollow(builder.toString());
		}
	}

	public Follow getCheckResult() {
		return follow;
	}
}
