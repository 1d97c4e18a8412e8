/*
 * Reads a contract's id, name and avatar into one ContractInfo, which is created afresh at each
 * document start and filled as the ContractId, ContractName and Avatar elements close.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.ContractInfo;

import org.xml.sax.SAXException;

public class ContractHandler extends XmlHandler {
	private ContractInfo data ;
	
	/**
	 * Null before the first document starts.
	 */
	public ContractInfo getInfo() {
		return data;
	}

	public void startDocument() throws SAXException {
		super.startDocument();
		data = new ContractInfo();
	}
	public void endElement(String namespaceURI, String localName,
			 String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		if(localName.equalsIgnoreCase("ContractId")) {
			data.setId(this.builder.toString());
		}else if (localName.equalsIgnoreCase("ContractName")) {
			data.setName(this.builder.toString());
			 
		}	 else if (localName.equalsIgnoreCase("Avatar")) {
			data.setAvatar(this.builder.toString());
			 
		}
	}
}
