/*
 * Extends ChatMsgHandler so that each ZSMsg end tag appends the message the parent built to a list
 * that is started fresh per document.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.ZSMsgVo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Reads the Msg.get reply, a ZSMsgs list of ZSMsg elements, each read as ChatMsgHandler reads one.
 */
public class MsgListHandler extends ChatMsgHandler {

	private List<ZSMsgVo> msgList;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		msgList = new ArrayList<ZSMsgVo>();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// super runs first, so whatever ChatMsgHandler does at this end tag is done before
		// getZSMsgVo is read.
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("ZSMsg")) {
			msgList.add(getZSMsgVo());
		}
	}

	public List<ZSMsgVo> getMsgList() {
		return msgList;
	}
}
