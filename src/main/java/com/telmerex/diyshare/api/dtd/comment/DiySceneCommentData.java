package com.telmerex.diyshare.api.dtd.comment;

/**
 * A comment on a shared DIY scene. Read with Gson.
 */
public class DiySceneCommentData {

	private long commentTime;

	private String commenter;

	private String detail;

	private String userId;

	public long getCommentTime() {
		return commentTime;
	}

	public String getCommenter() {
		return commenter;
	}

	public String getDetail() {
		return detail;
	}

	public String getUserId() {
		return userId;
	}
}
