/*
 * Keeps the text of the reply's CountofComment element, unparsed, as the comment count. It reads
 * the text the base handler has collected in builder at that end tag.
 */
package com.weldevel.heiwado.xmlHandlers;

import org.xml.sax.SAXException;

/**
 * Reads a comment-add reply: the new CountofComment.
 */
public class AddCommentHandler extends XmlHandler {

	private String commentCount;

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("CountofComment")) {
			commentCount = builder.toString();
		}
	}

	public String getCommentCount() {
		return commentCount;
	}
}
