/*
 * Makes a new empty LocationInfo at each startDocument and returns it from getLocationInfo, which
 * gives null before any parse.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.LocationInfo;

import org.xml.sax.SAXException;

/**
 * Gives the LocationInfo of a reply. No field of it is read yet.
 */
public class LocationInfoHandler extends XmlHandler {

	private LocationInfo locationInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		locationInfo = new LocationInfo();
	}

	public LocationInfo getLocationInfo() {
		return locationInfo;
	}
}
