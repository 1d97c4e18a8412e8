/*
 * Parses an activities response into an ActivitiesModel. Response creates the model, Activities
 * creates the list, and each activity start tag creates an Activities object that closing field
 * tags fill. Each activity end tag appends the object, and the list is attached to the model only
 * when Response ends. Count is trimmed before it is stored, while the other fields keep their
 * whitespace.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.ActivitiesModel;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShoppeActivitysHandler extends XmlHandler {
	
	private ActivitiesModel actsModel;
	private ArrayList<Activities> actList;
	/**
	 * Replaced on each activity start tag; field end tags write to whichever object was created
	 * last.
	 */
	private Activities tempAct;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Response")) {
			actsModel = new ActivitiesModel();
		} else if (localName.equalsIgnoreCase("Activities")) {
			actList = new ArrayList<Activities>();
		} else if (localName.equalsIgnoreCase("activity")) {
			tempAct = new Activities();
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Count")) {
			actsModel.setCount(builder.toString().trim());
		} else if (localName.equalsIgnoreCase("ID")) {
			tempAct.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Title")) {
			tempAct.setTitle(builder.toString());
		} else if (localName.equalsIgnoreCase("Type")) {
			tempAct.setType(builder.toString());
		} else if (localName.equalsIgnoreCase("Status")) {
			tempAct.setStatus(builder.toString());
		} else if (localName.equalsIgnoreCase("BeginTime")) {
			tempAct.setBeginTime(builder.toString());
		} else if (localName.equalsIgnoreCase("EndTime")) {
			tempAct.setEndTime(builder.toString());
		} else if (localName.equalsIgnoreCase("DaysToEnd")) {
			tempAct.setEndDays(builder.toString());
		} else if (localName.equalsIgnoreCase("Pic")) {
			tempAct.setPicUrl(builder.toString());
		} else if (localName.equalsIgnoreCase("activity")) {
			// Adds to actList, which exists only if an Activities start tag came earlier in the
			// document.
			actList.add(tempAct);
		} else if (localName.equalsIgnoreCase("Response")) {
			// Attached at the Response end tag, so the model has no list until the whole response
			// has been parsed.
			actsModel.setList(actList);
		} 
	}

	/**
	 * Null before a Response start tag has been parsed.
	 */
	public ActivitiesModel getActs() {
		return actsModel;
	}
}
