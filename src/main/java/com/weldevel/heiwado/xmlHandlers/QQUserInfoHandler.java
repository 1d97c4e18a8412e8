/*
 * Makes a new empty QQUserInfo at each startDocument and returns it from getQQUserInfo, which
 * gives null before any parse.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.QQUserInfo;

import org.xml.sax.SAXException;

/**
 * Gives the QQUserInfo of a reply. No field of it is read yet.
 */
public class QQUserInfoHandler extends XmlHandler {

	private QQUserInfo qqUserInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		qqUserInfo = new QQUserInfo();
	}

	public QQUserInfo getQQUserInfo() {
		return qqUserInfo;
	}
}
