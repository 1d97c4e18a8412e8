/*
 * Reads one chat message into a ZSMsgVo. An opening ZSMsg element creates the object, and each
 * named closing element stores the builder text in the matching field, with ReveivedEvent,
 * ReadEvent and ClickEvent kept as plain strings. The result is read with getZSMsgVo.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.ZSMsgVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ChatMsgHandler extends XmlHandler {
	
	/**
	 * Null until a ZSMsg element opens. A later ZSMsg element replaces the earlier message.
	 */
	private ZSMsgVo zsMsgVo;
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equalsIgnoreCase("ZSMsg")){
			zsMsgVo = new ZSMsgVo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
			if (localName.equalsIgnoreCase("MsgCode")){
				zsMsgVo.setMsgCode(this.builder.toString());
				
			}else if (localName.equalsIgnoreCase("MsgType")) {
				zsMsgVo.setMsgType(this.builder.toString());
				
			} else if (localName.equalsIgnoreCase("From")) {
				zsMsgVo.setFrom(this.builder.toString());

				
			} else if (localName.equalsIgnoreCase("To")) {
				zsMsgVo.setTo(this.builder.toString());

			}  else if (localName.equalsIgnoreCase("Body")) {
				zsMsgVo.setBody(this.builder.toString());

			} else if (localName.equalsIgnoreCase("Time")) {
				zsMsgVo.setTime(this.builder.toString());

			} else if (localName.equalsIgnoreCase("ReveivedEvent")) {
				zsMsgVo.setReceivedEvent(this.builder.toString());
			} else if (localName.equalsIgnoreCase("ReadEvent")) {
				zsMsgVo.setReadEvent(this.builder.toString());
			} else if (localName.equalsIgnoreCase("ClickEvent")) {
				zsMsgVo.setClickEvent(this.builder.toString());
			}
		
		
	}
	/**
	 * Returns the message most recently started, or null if no ZSMsg element was seen.
	 */
	public ZSMsgVo getZSMsgVo(){
		return this.zsMsgVo;
	}
	

}
