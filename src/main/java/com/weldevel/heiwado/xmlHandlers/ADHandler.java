/*
 * Collects the small and big picture URLs from the reply into a fresh AD for each parse. At each
 * matching end tag it stores the text the base XmlHandler has collected in builder.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.AD;

import org.xml.sax.SAXException;

/**
 * Reads the ad.appLaunch.get reply: the ad picture's small and big URLs.
 */
public class ADHandler extends XmlHandler {

	private AD ad;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		ad = new AD();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Tag names match regardless of case.
		if (localName.equalsIgnoreCase("small")) {
			ad.setSmallUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("big")) {
			ad.setBigUrl(builder.toString());
		}
	}

	public AD getAd() {
		return ad;
	}
}
