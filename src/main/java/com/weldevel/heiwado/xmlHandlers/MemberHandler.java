/*
 * Fills one Member from a SAX parse of a member response. startDocument creates the Member, so
 * each parse yields a new object. Each closing tag whose local name matches one of the listed
 * names, ignoring case, copies builder's text into the matching field. The checks are separate ifs
 * rather than an else-if chain, and a field whose element is absent keeps whatever value a new
 * Member has.
 */
package com.weldevel.heiwado.xmlHandlers;

import android.util.Log;

import com.weldevel.heiwado.vo.Member;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MemberHandler extends XmlHandler {
	
	private Member member;
	
	/**
	 * Null until startDocument has run; it holds only the fields the last document carried.
	 */
	public Member getMember() {
		return member;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		member = new Member();
	}
	
	/**
	 * Adds nothing to the base handler; every field is read in endElement.
	 */
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}
		
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The base handler's endElement runs before any field is read from builder.
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("id")) {
			member.setId(builder.toString());
		} 
		if (localName.equalsIgnoreCase("Mobile")) {
			member.setMobile(builder.toString());
		}
		if (localName.equalsIgnoreCase("vid")) {
			member.setVid(builder.toString());
		}
		if (localName.equalsIgnoreCase("sex")) {
			member.setSex(builder.toString());
		}
		if (localName.equalsIgnoreCase("DayOfBirth")) {
			member.setDayOfBirth(builder.toString());
		}
		if (localName.equalsIgnoreCase("secret_token")) {
			member.setSecret_token(builder.toString());
		}
		if (localName.equalsIgnoreCase("client_secret")) {
			member.setClient_secret(builder.toString());
		}
		if (localName.equalsIgnoreCase("MyBrandFollow")) {
			member.setMyBrandFollow(builder.toString());
		}
		if (localName.equalsIgnoreCase("MyComment")) {
			member.setMyComment(builder.toString());
		}
		if (localName.equalsIgnoreCase("Categories")) {
			member.setCategories(builder.toString());
		}
		if (localName.equalsIgnoreCase("Regway")) {
			member.setRegWay(builder.toString());
		}
		if (localName.equalsIgnoreCase("RecommendCode")) {
			member.setCommandCode(builder.toString());
		}
		if (localName.equalsIgnoreCase("OpenId")) {
			member.setOpenId(builder.toString());
		}
		if (localName.equalsIgnoreCase("IsNew")) {
			member.setIsNew(builder.toString());
		}
		if (localName.equalsIgnoreCase("CategoryIds")) {
			// Logs the raw CategoryIds text at verbose level under the tag info before storing it.
			Log.v("info", "CategoryIds:" + builder.toString());
			member.setCategoryIds(builder.toString());
		}
		if (localName.equalsIgnoreCase("FavoriteStoreId")) {
			member.setFavoriteStoreId(builder.toString());
		}
		if (localName.equalsIgnoreCase("FavoriteStoreName")) {
			member.setFavoriteStore(builder.toString());
		}
		if (localName.equalsIgnoreCase("UserAvatar")) {
			member.setUserAvatar(builder.toString());
		}
		// sub_msg and msg both write the msg field, so the one whose end tag comes later wins; for
		// example, sub_msg followed by msg keeps msg's text.
		if (localName.equalsIgnoreCase("sub_msg")) {
			member.setMsg(builder.toString());
		}
		if (localName.equalsIgnoreCase("msg")) {
			member.setMsg(builder.toString());
		}
		// Matches an element called name at any depth and in any case, so every such element
		// overwrites the nickname and the last one wins.
		if (localName.equalsIgnoreCase("name")) {
			member.setNickName(builder.toString());
		}
	}
}
