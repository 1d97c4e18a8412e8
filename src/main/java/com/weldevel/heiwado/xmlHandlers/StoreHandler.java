/*
 * Builds a list of Store objects from a SAX parse. startDocument makes a new list, each Store
 * start tag creates a Store, closing field tags copy builder's text into it, and the Store end tag
 * appends it. Each parse gets a new list, so a list returned earlier is not touched by later
 * parses.
 */
package com.weldevel.heiwado.xmlHandlers;

import android.util.Log;

import com.weldevel.heiwado.vo.Store;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StoreHandler extends XmlHandler {
	
	private Store store;
	private ArrayList<Store> storeList;
	
	/**
	 * Null before any parse; empty when the document holds no Store element.
	 */
	public ArrayList<Store> getStoreList() {
		return storeList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		storeList = new ArrayList<Store>();
	}
	
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Store")) {
			store = new Store();
		}
	}
		
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("ID")) {
			store.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			store.setName(builder.toString());
			// Logs each store name at verbose level under the tag info.
			Log.v("info", builder.toString());
		} else if (localName.equalsIgnoreCase("Status")) {
			store.setStatus(builder.toString());
		} else if (localName.equalsIgnoreCase("Poscode")) {
			store.setPoscode(builder.toString());
		} else if (localName.equalsIgnoreCase("CountOfFloor")) {
			store.setCountOfFloor(builder.toString());
		} else if (localName.equalsIgnoreCase("Floors")) {
			store.setFloors(builder.toString());
		} else if (localName.equalsIgnoreCase("Address")) {
			store.setAddress(builder.toString());
		} else if (localName.equalsIgnoreCase("Phone")) {
			store.setPhone(builder.toString());
		} else if (localName.equalsIgnoreCase("longitude")) {
			store.setLongitude(builder.toString());
		} else if (localName.equalsIgnoreCase("latitude")) {
			store.setLatitude(builder.toString());
		} else if (localName.equalsIgnoreCase("Store")) {
			// The Store's end tag follows its fields, so each store is complete when it is
			// appended.
			storeList.add(store);
		} 
	}
}
