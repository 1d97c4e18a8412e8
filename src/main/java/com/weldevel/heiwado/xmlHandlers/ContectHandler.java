/*
 * Fills a fresh Contect at the start of each document. At each matching end tag it copies the text
 * the base handler has collected in builder. UpdateTime, ActivityCount and AppLaunchScreen map to
 * the update time, the activity count and the launch screen URL.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Contect;

import org.xml.sax.SAXException;

/**
 * Reads the app.newContect.get reply: UpdateTime, ActivityCount and AppLaunchScreen.
 */
public class ContectHandler extends XmlHandler {

	private Contect contect;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		contect = new Contect();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("UpdateTime")) {
			contect.setUpdateTime(builder.toString());
		} else if (localName.equalsIgnoreCase("ActivityCount")) {
			contect.setActivityCount(builder.toString());
		} else if (localName.equalsIgnoreCase("AppLaunchScreen")) {
			contect.setLaunchScreenUrl(builder.toString());
		}
	}

	public Contect getContect() {
		return contect;
	}
}
