/*
 * Reads a single AppLaunchScreen text into a NewContent made fresh at each startDocument. Every
 * other element is ignored, so without that element setAppLaunchScreen is never called.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.NewContent;

import org.xml.sax.SAXException;

/**
 * Reads the launch screen of the app.newContect.get reply (see ContectHandler).
 */
public class NewContentHandler extends XmlHandler {

	private NewContent newContent;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		newContent = new NewContent();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("AppLaunchScreen")) {
			newContent.setAppLaunchScreen(builder.toString());
		}
	}

	public NewContent getNewContent() {
		return newContent;
	}
}
