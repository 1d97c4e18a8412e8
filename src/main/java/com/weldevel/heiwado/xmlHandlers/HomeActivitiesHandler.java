/*
 * Builds a list of HomeActivities from a SAX parse. startDocument makes a fresh list, and each
 * activity start tag opens a new object. Closing tags for ID, Type, position, Title, BeginTime and
 * EndTime then copy builder's text into that object. The object joins the list only when
 * PicOnHomePage closes, so an activity without that element is never added.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.HomeActivities;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class HomeActivitiesHandler extends XmlHandler {
	
	/**
	 * The activity being filled; it is replaced on each activity start tag, and field end tags
	 * write to whichever one was created last.
	 */
	private HomeActivities homeAct;
	private ArrayList<HomeActivities> homeActList;
	
	/**
	 * Null before any parse has started; after a parse, holds the activities collected from that
	 * document.
	 */
	public ArrayList<HomeActivities> getHomeActivitiesList() {
		return homeActList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		homeActList = new ArrayList<HomeActivities>();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Matching ignores case, so Activity and ACTIVITY also open a new object.
		if (localName.equalsIgnoreCase("activity")) {
			homeAct = new HomeActivities();
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("ID")) {
			homeAct.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Type")) {
			homeAct.setType(builder.toString());
		} else if (localName.equalsIgnoreCase("position")) {
			homeAct.setPosition(builder.toString());
		} else if (localName.equalsIgnoreCase("Title")) {
			homeAct.setTitle(builder.toString());
		} else if (localName.equalsIgnoreCase("BeginTime")) {
			homeAct.setBeginTime(builder.toString());
		} else if (localName.equalsIgnoreCase("EndTime")) {
			homeAct.setEndTime(builder.toString());
		} else if (localName.equalsIgnoreCase("PicOnHomePage")) {
			// PicOnHomePage acts as the closing field of an activity: the add happens here, so two
			// PicOnHomePage elements in one activity add the same object twice.
			homeAct.setPicUrl(builder.toString());
			homeActList.add(homeAct);
		}
	}
}
