/*
 * Makes a new empty UserInfo at each startDocument and returns it from getUserInfo, which gives
 * null before any parse.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.UserInfo;

import org.xml.sax.SAXException;

/**
 * Gives the UserInfo of a reply. No field of it is read yet.
 */
public class UserInfoHandler extends XmlHandler {

	private UserInfo userInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		userInfo = new UserInfo();
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
