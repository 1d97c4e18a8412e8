/*
 * Builds one XMPPMessage from a SAX parse. startDocument creates a fresh message, and the end tags
 * of From, Title, Type, Content and Time copy the builder text into the matching fields. The code
 * is set to "OK" when an ExtMsg element closes, so a caller can tell that element was present.
 * Results are read with getMessage after parsing.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.XMPPMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XMPPHandler extends XmlHandler
{
    private XMPPMessage msg = null;

    @Override
    public void startDocument() throws SAXException
    {
        super.startDocument();
        msg = new XMPPMessage();
    }

    @Override
    public void startElement(String uri, String localName, String name,
            Attributes attributes) throws SAXException
    {
        super.startElement(uri, localName, name, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException
    {
        super.endElement(uri, localName, name);
        // A document with no ExtMsg element leaves the code as the new XMPPMessage has it.
        if (localName.equalsIgnoreCase("ExtMsg"))
        {
            msg.setCode("OK");
        } else if (localName.equalsIgnoreCase("From"))
        {
            msg.setFrom(builder.toString());
        } else if (localName.equalsIgnoreCase("Title"))
        {
            msg.setTitle(builder.toString());
        } else if (localName.equalsIgnoreCase("Type"))
        {
            msg.setType(builder.toString());
        } else if (localName.equalsIgnoreCase("Content"))
        {
            msg.setContent(builder.toString());
        } else if (localName.equalsIgnoreCase("Time"))
        {
            msg.setTime(builder.toString());
        }
    }

    /**
     * Returns null before any parse has started, because msg is created only in startDocument.
     */
    public XMPPMessage getMessage()
    {
        return msg;
    }
}
