/*
 * Holds one comment as text fields: its content, creation time, commentator and the reply's
 * comment count.
 */
package com.weldevel.heiwado.vo;

/**
 * One comment; count is the total number of comments the reply gave.
 */
public class CommentAct {
	private String content;
	private String createTime;
	private String commentator;
	/**
	 * Belongs to the reply rather than to this one comment, and it is kept as text.
	 */
	private String count;

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getCommentator() {
		return commentator;
	}
	public void setCommentator(String commentator) {
		this.commentator = commentator;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
}
