/*
 * Holds one feedback message with its reply, both times and a reply status, and converts it to
 * ContentValues for the provider.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class FeedbackRecord {

	private long msgId;
	private String feedbackContent;
	private String replyContent;
	/**
	 * Both times are longs supplied by the caller. Nothing here sets them to the current time.
	 */
	private long feedbackTime;
	private long replyTime;
	/**
	 * replyStatus has a setter but no getter, so it is read only through toContentValues.
	 */
	private int replyStatus;

	public final long getMsgId() {
		return msgId;
	}

	public final void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public final void setFeedbackContent(String feedbackContent) {
		this.feedbackContent = feedbackContent;
	}

	public final String getFeedbackContent() {
		return feedbackContent;
	}

	public final void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public final String getReplyContent() {
		return replyContent;
	}

	public final void setFeedbackTime(long feedbackTime) {
		this.feedbackTime = feedbackTime;
	}

	public final long getFeedbackTime() {
		return feedbackTime;
	}

	public final void setReplyTime(long replyTime) {
		this.replyTime = replyTime;
	}

	public final long getReplyTime() {
		return replyTime;
	}

	public final void setReplyStatus(int replyStatus) {
		this.replyStatus = replyStatus;
	}

	/**
	 * Puts all six fields, so unset times and status go in as 0 and unset texts go in as null.
	 */
	public final ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("msg_id", msgId);
		cvs.put("feedback_content", feedbackContent);
		cvs.put("reply_content", replyContent);
		cvs.put("feedback_time", feedbackTime);
		cvs.put("reply_time", replyTime);
		cvs.put("reply_status", replyStatus);
		return cvs;
	}
}
