/*
 * Builds one Activities object, with its pictures, from a SAX parse of a single-activity response.
 * Opening activity and pic elements create fresh objects. Each closing leaf element copies the
 * text held in the inherited builder into the matching setter of the current activity or picture,
 * and a closing pic appends that picture to the activity. The result is read through getActivity
 * after parsing ends.
 */
package com.weldevel.heiwado.xmlHandlers;

import android.util.Log;

import com.weldevel.heiwado.vo.Activities;
import com.weldevel.heiwado.vo.Picture;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActivitiesFindForIdHandler extends XmlHandler{

	/**
	 * The activity being filled. Each opening activity element replaces it, so after a document
	 * with several activities only the last one is returned.
	 */
	private Activities activity;
	/**
	 * The picture under construction. It is created when a pic element opens and appended to the
	 * current activity when that element closes.
	 */
	private Picture pic;

	/**
	 * Only delegates and resets nothing here, so a reused handler keeps the previous activity
	 * until a new activity element opens.
	 */
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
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
		// Each closing tag matches at most one branch. The whole local name is compared
		// case-insensitively, so smallWidth never falls into the small branch and "id" matches ID.
		if (localName.equalsIgnoreCase("ID")) {
			activity.setId(this.builder.toString());
		} else if (localName.equalsIgnoreCase("Title")) {
			activity.setTitle(this.builder.toString());
		}else if (localName.equalsIgnoreCase("BrandName")) {
			activity.setBrandName(this.builder.toString());
		}  else if (localName.equalsIgnoreCase("Status")) {
			activity.setStatus(this.builder.toString());
		} else if (localName.equalsIgnoreCase("BeginTime")) {
			activity.setBeginTime(this.builder.toString());
			Log.v("info", this.builder.toString());
		}else if (localName.equalsIgnoreCase("EndTime")) {
			activity.setEndTime(this.builder.toString());
		}else if (localName.equalsIgnoreCase("DaysToEnd")) {
			activity.setEndDays(builder.toString());
		}else if (localName.equalsIgnoreCase("small")) { 
			pic.setSmallUrl(builder.toString());
		}else if (localName.equalsIgnoreCase("smallWidth")) {
			pic.setSmallWidth(builder.toString());
		}else if (localName.equalsIgnoreCase("smallHeight")) {
			pic.setSmallHeight(builder.toString());
		} else if (localName.equalsIgnoreCase("type")) {
			activity.setType(this.builder.toString());
		}else if (localName.equalsIgnoreCase("big")) {
			pic.setBigUrl(builder.toString());
		}else if (localName.equalsIgnoreCase("pic")) {
			activity.addPic(pic);
		} else if (localName.equalsIgnoreCase("Description")) {
			activity.setDescription(this.builder.toString());
		}  else if(localName.equalsIgnoreCase("CountofComment")) {
			activity.setCountOfComment(builder.toString());
		} else if (localName.equalsIgnoreCase("CountofFollow")) {
			activity.setCountOfFollow(builder.toString());
		}else if (localName.equalsIgnoreCase("PicHeight")) {
			activity.setPicHeight(builder.toString());
		}else if (localName.equalsIgnoreCase("PicWidth")) {
			activity.setPicWidth(builder.toString());
		}else if (localName.equalsIgnoreCase("Popularity")) {
			activity.setPopularity(builder.toString());
		}else if (localName.equalsIgnoreCase("ContentType")) {
			activity.setContentType(builder.toString());
		}
		
			
	}
	
	/**
	 * Returns null when the parsed document contained no activity element.
	 */
	public Activities getActivity() {
		return activity;
	}
}
