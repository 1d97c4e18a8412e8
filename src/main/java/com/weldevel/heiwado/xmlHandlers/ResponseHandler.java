/*
 * Keeps the text of the last Result, msg and sub_msg elements seen, at any nesting depth, and
 * getResponse picks one of them by a fixed priority.
 */
package com.weldevel.heiwado.xmlHandlers;

import org.xml.sax.SAXException;

/**
 * Reads a reply that answers with one Result text ("ok" on success), or an error_response.
 */
public class ResponseHandler extends XmlHandler {

	/**
	 * These are set only at their own end tags and are never cleared, not even in startDocument.
	 */
	private String result;
	private String msg;
	private String subMsg;

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Result")) {
			result = builder.toString();
		} else if (localName.equalsIgnoreCase("msg")) {
			msg = builder.toString();
		} else if (localName.equalsIgnoreCase("sub_msg")) {
			subMsg = builder.toString();
		}
	}

	/**
	 * The Result text; for an error reply its sub_msg, else its msg; "" when there is none of
	 * them. Never null.
	 */
	public String getResponse() {
		if (result != null) {
			return result;
		}
		if (subMsg != null) {
			return subMsg;
		}
		return msg != null ? msg : "";
	}
}
