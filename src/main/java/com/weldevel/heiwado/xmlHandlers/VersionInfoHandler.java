/*
 * Fills one VersionInfo from the end tags of the Version fields, storing each as its raw text.
 * startDocument builds the object fresh with both flag fields preset. getVersionInfo hides it
 * unless a Number element was read, so callers treat null as no usable version reply.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.VersionInfo;

import org.xml.sax.SAXException;

/**
 * Reads the app.version.get reply: Response/Version with Number, OS, ReleaseDate, Note,
 * MustUpdate, HasNewVersion, URL and VersionNeedUpgrade.
 */
public class VersionInfoHandler extends XmlHandler {

	private VersionInfo versionInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		versionInfo = new VersionInfo();
		// Callers compare both flags with equalsIgnoreCase, so they are never left null.
		versionInfo.setMustUpdate("false");
		versionInfo.setHasNewVersion("false");
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		// Matching ignores case and nesting, so a Number element anywhere in the reply counts.
		if (localName.equalsIgnoreCase("Number")) {
			versionInfo.setNumber(builder.toString());
		} else if (localName.equalsIgnoreCase("OS")) {
			versionInfo.setOS(builder.toString());
		} else if (localName.equalsIgnoreCase("ReleaseDate")) {
			versionInfo.setReleaseDate(builder.toString());
		} else if (localName.equalsIgnoreCase("Note")) {
			versionInfo.setNote(builder.toString());
		} else if (localName.equalsIgnoreCase("MustUpdate")) {
			// An element that is present but empty replaces the preset "false" with an empty
			// string, because builder was emptied at its start tag.
			versionInfo.setMustUpdate(builder.toString());
		} else if (localName.equalsIgnoreCase("HasNewVersion")) {
			versionInfo.setHasNewVersion(builder.toString());
		} else if (localName.equalsIgnoreCase("URL")) {
			versionInfo.setURL(builder.toString());
		} else if (localName.equalsIgnoreCase("VersionNeedUpgrade")) {
			versionInfo.setVersionNeedUpgrade(builder.toString());
		}
	}

	/**
	 * Null when the reply held no version Number (an error reply, for example).
	 */
	public VersionInfo getVersionInfo() {
		return versionInfo.getNumber() == null ? null : versionInfo;
	}
}
