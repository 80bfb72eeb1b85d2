package com.telmerex.lib.locker.bean;

import com.telmerex.lib.locker.object.json.*;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class SaveScapeElementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private CssBean cssButton;
	private CssBean[] cssMessage;
	private String fileName;
	private String iconFileName;
	private int[] lineSpacing;
	private int[] partSpacing;
	private String[] scapeMessage;
	private String scapeUrl;
	private int senceid;
	private String unlockFileName;
	private String urlMessage;
	private boolean diy;
	private int changeSkinId;
	private int paintSkinId;
	private int lockSkinId;

	public CssBean getCssButton() {
		return cssButton;
	}

	public void setCssButton(CssBean cssButton) {
		this.cssButton = cssButton;
	}

	public CssBean[] getCssMessage() {
		return cssMessage;
	}

	public void setCssMessage(CssBean[] cssMessage) {
		this.cssMessage = cssMessage;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public void setIconFileName(String iconFileName) {
		this.iconFileName = iconFileName;
	}

	public int[] getLineSpacing() {
		return lineSpacing;
	}

	public void setLineSpacing(int[] lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public int[] getPartSpacing() {
		return partSpacing;
	}

	public void setPartSpacing(int[] partSpacing) {
		this.partSpacing = partSpacing;
	}

	public String[] getScapeMessage() {
		return scapeMessage;
	}

	public void setScapeMessage(String[] scapeMessage) {
		this.scapeMessage = scapeMessage;
	}

	public String getScapeUrl() {
		return scapeUrl;
	}

	public void setScapeUrl(String scapeUrl) {
		this.scapeUrl = scapeUrl;
	}

	public int getSenceid() {
		return senceid;
	}

	public void setSenceid(int senceid) {
		this.senceid = senceid;
	}

	public String getUnlockFileName() {
		return unlockFileName;
	}

	public void setUnlockFileName(String unlockFileName) {
		this.unlockFileName = unlockFileName;
	}

	public String getUrlMessage() {
		return urlMessage;
	}

	public void setUrlMessage(String urlMessage) {
		this.urlMessage = urlMessage;
	}

	public boolean isDiy() {
		return diy;
	}

	public void setDiy(boolean diy) {
		this.diy = diy;
	}

	public void setChangeSkinId(int changeSkinId) {
		this.changeSkinId = changeSkinId;
	}

	public void setPaintSkinId(int paintSkinId) {
		this.paintSkinId = paintSkinId;
	}

	public void setLockSkinId(int lockSkinId) {
		this.lockSkinId = lockSkinId;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		cssButton = null;
		cssMessage = null;
		fileName = null;
		iconFileName = null;
		lineSpacing = null;
		partSpacing = null;
		scapeMessage = null;
		scapeUrl = null;
		unlockFileName = null;
		urlMessage = null;
	}
}
