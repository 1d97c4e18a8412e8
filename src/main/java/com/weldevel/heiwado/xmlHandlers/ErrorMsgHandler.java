/*
 * Reads an error response into an ErrorMsgClass created at document start. Closing code, msg,
 * sub_code and sub_msg elements copy their text into it. A closing error_response sets the result
 * code to 1, so that value shows an error_response element was present.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.ErrorMsgClass;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ErrorMsgHandler extends XmlHandler{

	private ErrorMsgClass errMsg;
	
	public ErrorMsgClass getErrMsg() {
		return errMsg;
	}
	
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		errMsg = new ErrorMsgClass();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);

		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		
		// Only this element sets the result code. A document without error_response leaves it at
		// whatever value ErrorMsgClass starts with.
		if (localName.equalsIgnoreCase("error_response")) {
			errMsg.setResultCode("1");
		} else if  (localName.equalsIgnoreCase("code")){
				errMsg.setCode(this.builder.toString());
			} else if (localName.equalsIgnoreCase("msg")) {
			errMsg.setMsg(this.builder.toString());
		} else if (localName.equalsIgnoreCase("sub_code")) {
			errMsg.setSubCode(this.builder.toString());
		} else if (localName.equalsIgnoreCase("sub_msg")) {
			errMsg.setSubMsg(this.builder.toString());
		} 
		
			
	}
	
	
}
