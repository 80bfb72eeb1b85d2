package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class ElementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private int curUseCount;
	private String fileName;
	private String iconFileName;
	private int replacementCode;
	private List<Integer> saveId;
	private int type;
	private boolean replacement;

	public int getCount() {
		return count;
	}

	public int getCurUseCount() {
		return curUseCount;
	}

	public void setCurUseCount(int curUseCount) {
		this.curUseCount = curUseCount;
	}

	public String getFileName() {
		return fileName;
	}

	/** The element's thumbnail in the scene's images (DiyRootDown's panel). */
	public String getIconFileName() {
		return iconFileName;
	}

	public int getReplacementCode() {
		return replacementCode;
	}

	public List<Integer> getSaveId() {
		return saveId;
	}

	public void setSaveId(List<Integer> saveId) {
		this.saveId = saveId;
	}

	public int getType() {
		return type;
	}

	public boolean isReplacement() {
		return replacement;
	}
}
