package com.telmerex.locker.api.dtd.subject;

import com.telmerex.locker.api.dtd.BaseResult;
import com.telmerex.locker.api.dtd.SceneV2Data;

import java.util.List;

/**
 * The scenes of one subject. Read with Gson.
 */
public class SubjectListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<SceneV2Data> scenes;

	public List<SceneV2Data> getScenes() {
		return scenes;
	}
}
