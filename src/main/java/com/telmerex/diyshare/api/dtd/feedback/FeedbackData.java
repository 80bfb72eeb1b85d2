/*
 * Serializable holder for one feedback entry: the sender's user id, a title and body with the time
 * it was sent, and the reply text with its own time. The setters store values as given with no
 * checks, so unset times stay 0 and unset strings stay null.
 */
package com.telmerex.diyshare.api.dtd.feedback;

import java.io.Serializable;

public class FeedbackData implements Serializable{
	
	private static final long serialVersionUID = 3212082371571764787L;

	private long id;
	
	private String userId;
	
	private String title;
	
	private String content;
	
	private long feedbackTime;
	
	private long replyTime;
	
	private String replyContent;

	public String getContent() {
		return content;
	}

	public long getFeedbackTime() {
		return feedbackTime;
	}

	public long getId() {
		return id;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public long getReplyTime() {
		return replyTime;
	}

	public String getTitle() {
		return title;
	}

	public String getUserId() {
		return userId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setFeedbackTime(long feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public void setReplyTime(long replyTime) {
		this.replyTime = replyTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	@Override
	public String toString() {
		// Writes every field in declaration order on one line; e.g. id 7 with no reply gives
		// FeedbackData [id = 7, ..., replyTime = 0, replyContent = null], since StringBuilder
		// appends a null String as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append("FeedbackData [id = ")
		  .append(this.id)
		  .append(", userId = ")
		  .append(this.userId)
		  .append(", title = ")
		  .append(this.title)
		  .append(", content = ")
		  .append(this.content)
		  .append(", feedbackTime = ")
		  .append(this.feedbackTime)
		  .append(", replyTime = ")
		  .append(this.replyTime)
		  .append(", replyContent = ")
		  .append(this.replyContent)
		  .append("]");
		return sb.toString();
	}
}
