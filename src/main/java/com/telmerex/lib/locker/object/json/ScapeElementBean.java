package com.telmerex.lib.locker.object.json;

import java.util.List;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class ScapeElementBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int[] changeSkinId;
	private CssBean[] cssButton;
	private List<CssBean[]> cssMessage;
	private String[] fileName;
	private String[] iconFileName;
	private boolean[] isOnReflection;
	private int[][] lineSpacing;
	private int[] lockSkinId;
	private int[] paintSkinId;
	private int[][] partSpacing;
	private String sayIds;
	private String[][] scapeMessage;
	private String[] scapeUrl;
	private String[] urlMessage;
	private int[] waveMode;

	public int[] getChangeSkinId() {
		return changeSkinId;
	}

	public CssBean[] getCssButton() {
		return cssButton;
	}

	public List getCssMessage() {
		return cssMessage;
	}

	public String[] getFileName() {
		return fileName;
	}

	public String[] getIconFileName() {
		return iconFileName;
	}

	public boolean[] getIsOnReflection() {
		return isOnReflection;
	}

	public int[][] getLineSpacing() {
		return lineSpacing;
	}

	public int[] getLockSkinId() {
		return lockSkinId;
	}

	public int[] getPaintSkinId() {
		return paintSkinId;
	}

	public int[][] getPartSpacing() {
		return partSpacing;
	}

	public String getSayIds() {
		return sayIds;
	}

	public String[][] getScapeMessage() {
		return scapeMessage;
	}

	public String[] getScapeUrl() {
		return scapeUrl;
	}

	public String[] getUrlMessage() {
		return urlMessage;
	}

	public int[] getWaveMode() {
		return waveMode;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		changeSkinId = null;
		cssButton = null;
		cssMessage = null;
		fileName = null;
		iconFileName = null;
		isOnReflection = null;
		lineSpacing = null;
		lockSkinId = null;
		paintSkinId = null;
		partSpacing = null;
		sayIds = null;
		scapeMessage = null;
		scapeUrl = null;
		urlMessage = null;
		waveMode = null;
	}
}
