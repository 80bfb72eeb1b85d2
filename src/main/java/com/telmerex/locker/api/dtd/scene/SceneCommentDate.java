/*
 * Serializable record of one comment: a numeric comment time, the commenter's name, an int
 * commenterProp and the comment text, with a toString that prints all four fields.
 */
package com.telmerex.locker.api.dtd.scene;

import java.io.Serializable;

public class SceneCommentDate implements Serializable {

	private static final long serialVersionUID = -3171814715214999936L;
	/**
	 * Stored as a raw long; no unit or time-zone conversion happens in this class.
	 */
	private long commentTime;
	private String commenter;
	private int commenterProp;
	private String detail;
	
	public long getCommentTime() {
		return commentTime;
	}
	public String getCommenter() {
		return commenter;
	}
	public int getCommenterProp() {
		return commenterProp;
	}
	public String getDetail() {
		return detail;
	}
	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}
	public void setCommenter(String commenter) {
		this.commenter = commenter;
	}
	public void setCommenterProp(int commenterProp) {
		this.commenterProp = commenterProp;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	
	/**
	 * Prints commenter and detail first, then commentTime and commenterProp; a null string field
	 * appears as the text null, e.g. SceneCommentDate [commenter = null, detail = null,
	 * commentTime = 0, commenterProp = 0].
	 */
	public String toString() {
		return new StringBuilder("SceneCommentDate [commenter = ")
		.append(commenter).append(", detail = ")
		.append(detail).append(", commentTime = ")
		.append(commentTime).append(", commenterProp = ")
		.append(commenterProp).append("]").toString();
	}
	
}
