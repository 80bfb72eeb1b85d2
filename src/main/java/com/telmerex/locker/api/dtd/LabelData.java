package com.telmerex.locker.api.dtd;

/**
 * A scene label of the store. Read with Gson.
 */
public class LabelData {

	private Long labelCode;

	private String labelImage;

	private String labelName;

	private int labelSort;

	public Long getLabelCode() {
		return labelCode;
	}

	public String getLabelImage() {
		return labelImage;
	}

	public String getLabelName() {
		return labelName;
	}

	public int getLabelSort() {
		return labelSort;
	}
}
