package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The codes of one designer's scenes. Read with Gson.
 */
public class SceneCodeListByDesignerCodeResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<Long> codeList;

	public List<Long> getCodeList() {
		return codeList;
	}
}
