package com.telmerex.locker.api.dtd.message;

/**
 * A system message and the action it starts. Read with Gson.
 */
public class MessageData {

	private int action;

	private String actionParams;

	private String content;

	private long createTime;

	private long id;

	private String title;

	public int getAction() {
		return action;
	}

	public String getActionParams() {
		return actionParams;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
