package com.telmerex.locker.api.dtd;

import java.util.List;

/**
 * The scene labels of the store. Read with Gson.
 */
public class LabelResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<LabelData> labelDataList;

	public List<LabelData> getLabelDataList() {
		return labelDataList;
	}
}
