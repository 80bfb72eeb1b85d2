package com.telmerex.locker.api.dtd.subject;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The subjects of the scene store. Read with Gson.
 */
public class SubjectResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<SubjectData> subjects;

	public List<SubjectData> getSubjects() {
		return subjects;
	}
}
