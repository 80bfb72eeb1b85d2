package com.telmerex.locker.api.dtd.subject;

/**
 * A subject (topic) of the scene store. Read with Gson.
 */
public class SubjectData {

	private String iconUrl;

	private long id;

	private String name;

	private String subjectDesc;

	private int subjectPosition;

	private int subjectType;

	private String timeSensitive;

	public String getIconUrl() {
		return iconUrl;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubjectDesc() {
		return subjectDesc;
	}

	public int getSubjectPosition() {
		return subjectPosition;
	}

	public int getSubjectType() {
		return subjectType;
	}

	public String getTimeSensitive() {
		return timeSensitive;
	}
}
