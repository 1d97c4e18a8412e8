/*
 * Makes a fresh DeviceInfo at the start of each document and stores the RecommendCode element's
 * text in it. That text comes from builder at the end tag.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.DeviceInfo;

import org.xml.sax.SAXException;

/**
 * Reads the visitor.update reply: the RecommendCode kept for this device.
 */
public class DeviceInfoHandler extends XmlHandler {

	private DeviceInfo deviceInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		deviceInfo = new DeviceInfo();
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("RecommendCode")) {
			deviceInfo.setRecommendCode(builder.toString());
		}
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}
}
