/*
 * Turns a list response into an ActivitiesModel that holds a count and the parsed activities.
 * startDocument prepares an empty list, an opening Response creates the model, and opening
 * activity and pic elements start fresh objects. Closing leaf elements copy the builder text into
 * the current activity or picture. A closing pic attaches the picture, a closing activity appends
 * the activity to the list, and a closing Response hands the list to the model, so the model
 * carries the list only once Response has closed.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.ActivitiesModel;
import com.weldevel.heiwado.vo.Picture;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivitiesHandler extends XmlHandler{

	/**
	 * A fresh list for each document. Activities are added to it as each activity element closes.
	 */
	private ArrayList<Activities> actList;
	private Activities activity;
	/**
	 * Null until a Response element opens; getActList returns it as it stands.
	 */
	private ActivitiesModel actsModel;
	private Picture pic;
	

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		actList = new ArrayList<Activities>();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("Response")) {
			actsModel = new ActivitiesModel(); 
		}
		if (localName.equalsIgnoreCase("activity")){
			activity = new Activities();		
		}
		if (localName.equalsIgnoreCase("pic")){
			pic = new Picture();	
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		
		if (localName.equalsIgnoreCase("Count")){
			// Only the count is trimmed, so whitespace around that element's text does not reach
			// the model.
			actsModel.setCount(this.builder.toString().trim());
		}else if (localName.equalsIgnoreCase("ID")) {
			activity.setId(this.builder.toString());
		} else if (localName.equalsIgnoreCase("Title")) {
			activity.setTitle(this.builder.toString());
		}  else if (localName.equalsIgnoreCase("Status")) {
			activity.setStatus(this.builder.toString());
		} else if (localName.equalsIgnoreCase("Type")) {
			activity.setType(this.builder.toString());
		}  else if (localName.equalsIgnoreCase("Logo")) {
			activity.setLogo(this.builder.toString());
		}  else if (localName.equalsIgnoreCase("BrandName")) {
			activity.setBrandName(this.builder.toString());
		} else if (localName.equalsIgnoreCase("BeginTime")) {
			activity.setBeginTime(this.builder.toString());
		} else if (localName.equalsIgnoreCase("EndTime")) {
			activity.setEndTime(this.builder.toString());
		}else if (localName.equalsIgnoreCase("DaysToEnd")) {
			activity.setEndDays(builder.toString());
		}else if (localName.equalsIgnoreCase("small")) { 
			pic.setSmallUrl(builder.toString());
		}else if (localName.equalsIgnoreCase("big")) {
			pic.setBigUrl(builder.toString());
		}else if (localName.equalsIgnoreCase("SmallWidth")) {
			pic.setSmallWidth(builder.toString());
		}else if (localName.equalsIgnoreCase("SmallHeight")) {
			pic.setSmallHeight(builder.toString());
		}else if (localName.equalsIgnoreCase("pic")) {
			// The row picture is read from index 0 on every pic close, so a second or third
			// picture leaves it unchanged.
			activity.addPic(pic);
			// The row picture is the first one's small picture, whose size PicWidth and PicHeight give.
			activity.setPicUrl(activity.getPicList().get(0).getSmallUrl());
		}  else if (localName.equalsIgnoreCase("Description")) {
			activity.setDescription(this.builder.toString());		
		} else if(localName.equalsIgnoreCase("CountofComment")) {
			activity.setCountOfComment(builder.toString());
		} else if (localName.equalsIgnoreCase("CountofFollow")) {
			activity.setCountOfFollow(builder.toString());
		}else if (localName.equalsIgnoreCase("CountOfShare")) {
			activity.setCountOfShare(builder.toString());
		}else if(localName.equalsIgnoreCase("activity")){
			// The activity field keeps pointing at the listed object until the next activity
			// element opens, so any later matching tags still change this listed entry.
			actList.add(activity);
		}else if (localName.equalsIgnoreCase("PicHeight")) {
			activity.setPicHeight(builder.toString());
		}else if (localName.equalsIgnoreCase("PicWidth")) {
			activity.setPicWidth(builder.toString());
		}else if (localName.equalsIgnoreCase("Popularity")) {
			activity.setPopularity(builder.toString());
		}else if (localName.equalsIgnoreCase("ContentType")) {
			activity.setContentType(builder.toString());
		}else if(localName.equalsIgnoreCase("Response")){
			// Without a closing Response element, the model never receives the collected list.
			actsModel.setList(actList);
		}
		
			
	}
	
	/**
	 * Returns null when the document had no Response element.
	 */
	public ActivitiesModel getActList() {
		return actsModel;
	}
}
