/*
 * Collects the comments in a response into a list of CommentAct. Each opening Comment starts a new
 * object and closing leaf elements fill it. When the Comment closes, it is stamped with the
 * document's count if one was already read, then added to the list.
 */
package com.weldevel.heiwado.xmlHandlers;

import com.weldevel.heiwado.vo.CommentAct;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentActHandler extends XmlHandler{

	private ArrayList<CommentAct> commentList;
	private CommentAct comment;
	/**
	 * Kept across documents because startDocument does not reset it. Comments that close before
	 * any count element get no count.
	 */
	private String  count;
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		commentList = new ArrayList<CommentAct>();
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		super.startElement(namespaceURI, localName, qName, atts);
		if (localName.equalsIgnoreCase("Comment")){
			comment = new CommentAct();	
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		super.endElement(namespaceURI, localName, qName);
		
		if (localName.equalsIgnoreCase("count")) {
			count =  builder.toString();
		} else if (localName.equalsIgnoreCase("CreateTime")) {
			comment.setCreateTime(this.builder.toString());
		} else if (localName.equalsIgnoreCase("CreatedBy")) {
			comment.setCommentator(this.builder.toString());
		} else if (localName.equalsIgnoreCase("CreateBy")) {
			comment.setCommentator(this.builder.toString());
		}  else if (localName.equalsIgnoreCase("Content")) {
			comment.setContent(this.builder.toString());
		}else if(localName.equalsIgnoreCase("Comment")){
			if (count != null) {
				comment.setCount(count);
			}
			commentList.add(comment);
		}
		
			
	}
	
	public ArrayList<CommentAct> getCommentActList() {
		return this.commentList;
	}
}
