/*
 * Collects category items during a SAX parse: startDocument makes a new list, each Category start
 * tag makes a fresh Kind, the Code and Name end tags fill it from the text XmlHandler buffered,
 * and the Category end tag appends it. getKindList returns null before the first parse.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.Kind;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the brand (TM) category list: every Category with its Code as id and its Name.
 */
public class KindHandler extends XmlHandler {

	/**
	 * Replaced, not cleared, at each startDocument, so a list returned earlier keeps its items
	 * when the handler parses again.
	 */
	private ArrayList<Kind> kindList;
	private Kind kind;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		kindList = new ArrayList<Kind>();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("Category")) {
			kind = new Kind();
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase("Code")) {
			kind.setId(builder.toString());
		} else if (localName.equalsIgnoreCase("Name")) {
			kind.setName(builder.toString());
		} else if (localName.equalsIgnoreCase("Category")) {
			kindList.add(kind);
		}
	}

	public ArrayList<Kind> getKindList() {
		return kindList;
	}
}
