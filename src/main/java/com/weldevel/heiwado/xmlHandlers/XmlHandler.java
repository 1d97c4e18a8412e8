/*
 * Gives SAX subclasses one shared text buffer: characters appends to it, startElement empties it,
 * and subclasses read it in their endElement after calling super. Each subclass's startDocument
 * override calls super first, so the buffer exists before the subclass builds its own state.
 */
package com.weldevel.heiwado.xmlHandlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base for handlers that read element text. builder holds the character data seen since the
 * most recent start tag. Subclasses must call super in startDocument and startElement, or
 * builder is null or holds stale text.
 */
public abstract class XmlHandler extends DefaultHandler{
	/**
	 * Protected so subclasses read it directly with builder.toString() at end tags. It is null
	 * until the first startDocument.
	 */
	protected StringBuilder builder;
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node across several characters() calls, so the chunks are
		// appended, never assigned. For example, "ab" may arrive as "a" then "b".
		builder.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// A new builder per document means nothing carries over between parses of a reused
		// handler.
		builder=new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// The builder is cleared at every start tag, so at a leaf's end tag it holds exactly
		// that leaf's text. At a container's end tag it holds whatever text followed its last
		// child's start tag.
		builder.setLength(0);
	}
	
}
