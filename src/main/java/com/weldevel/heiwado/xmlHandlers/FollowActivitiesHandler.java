/*
 * Parses followed activities into a list of FollowActivities. startDocument makes a fresh list, an
 * opening activity creates a new entry, closing leaf elements fill it, and its closing appends it.
 * The total count is not kept per handler but written to the static FollowActivities.count, so
 * every reader of that field shares it and the last parsed document sets it.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.FollowActivities;
import com.weldevel.heiwado.vo.Picture;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FollowActivitiesHandler extends XmlHandler{

	private ArrayList<FollowActivities> actList;
	private FollowActivities activity;
	private Picture pic;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		actList = new ArrayList<FollowActivities>();
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("activity")){
			activity = new FollowActivities();		
		}
		if (localName.equalsIgnoreCase("pic")){
			pic = new Picture();	
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		if (localName.equalsIgnoreCase("count")) {
			// The text is trimmed before Integer.valueOf, which throws NumberFormatException for
			// empty or non-numeric text and so aborts the parse; for example, " 12 " gives 12.
			FollowActivities.count  = Integer.valueOf(this.builder.toString().trim());
		}else if (localName.equalsIgnoreCase("ID")) {
			activity.setId(this.builder.toString());
		} else if (localName.equalsIgnoreCase("Title")) {
			activity.setTitle(this.builder.toString());
		}  else if (localName.equalsIgnoreCase("Status")) {
			activity.setStatus(this.builder.toString());
		} else if (localName.equalsIgnoreCase("BeginTime")) {
			activity.setBeginTime(this.builder.toString());
		} else if (localName.equalsIgnoreCase("EndTime")) {
			activity.setEndTime(this.builder.toString());
		} else if (localName.equalsIgnoreCase("type")) {
			activity.setType(this.builder.toString());
		}else if (localName.equalsIgnoreCase("pic")) {
			// The text of the pic element itself becomes the activity's picture URL.
			activity.setPicUrl(builder.toString());
		} else if(localName.equalsIgnoreCase("activity")){
			actList.add(activity);
		}
		
			
	}
	
	public ArrayList<FollowActivities> getActList() {
		return actList;
	}
}
