package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class SenceRootBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ElementBean> allElementList;
	private ElementBeanList defElementList;
	private int defSpriteCode;
	private int diyMode;
	private String[] loadContainerFileName;
	private int[] loadContainerType;
	private String[] loadNewFile;
	private int[] loadNewType;
	private String newUnLockFileName;
	private long refreshTime;
	private int scapeMode;
	private String senceBackFileName;
	private int senceBackType;
	private String senceForeFileName;
	private int senceForeType;
	private String unlockFileName;
	private String weatherBackFileName;
	private int weatherBackType;
	private String weatherForeFileName;
	private int weatherForeType;
	private String weatherStyleFileName;
	private String mTimeDateName;
	private boolean edit;

	public List<ElementBean> getAllElementList() {
		return allElementList;
	}

	public void setAllElementList(List<ElementBean> allElementList) {
		this.allElementList = allElementList;
	}

	public ElementBeanList getDefElementList() {
		return defElementList;
	}

	public void setDefElementList(ElementBeanList defElementList) {
		this.defElementList = defElementList;
	}

	public int getDefSpriteCode() {
		return defSpriteCode;
	}

	public int getDiyMode() {
		return diyMode;
	}

	public void setDiyMode(int diyMode) {
		this.diyMode = diyMode;
	}

	public String[] getLoadContainerFileName() {
		return loadContainerFileName;
	}

	public void setLoadContainerFileName(String[] loadContainerFileName) {
		this.loadContainerFileName = loadContainerFileName;
	}

	public int[] getLoadContainerType() {
		return loadContainerType;
	}

	public void setLoadContainerType(int[] loadContainerType) {
		this.loadContainerType = loadContainerType;
	}

	public String[] getLoadNewFile() {
		return loadNewFile;
	}

	public void setLoadNewFile(String[] loadNewFile) {
		this.loadNewFile = loadNewFile;
	}

	public int[] getLoadNewType() {
		return loadNewType;
	}

	public void setLoadNewType(int[] loadNewType) {
		this.loadNewType = loadNewType;
	}

	public String getNewUnLockFileName() {
		return newUnLockFileName;
	}

	public long getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(long refreshTime) {
		this.refreshTime = refreshTime;
	}

	public int getScapeMode() {
		return scapeMode;
	}

	public void setScapeMode(int scapeMode) {
		this.scapeMode = scapeMode;
	}

	public String getSenceBackFileName() {
		return senceBackFileName;
	}

	public int getSenceBackType() {
		return senceBackType;
	}

	public String getSenceForeFileName() {
		return senceForeFileName;
	}

	public int getSenceForeType() {
		return senceForeType;
	}

	public String getUnlockFileName() {
		return unlockFileName;
	}

	public String getWeatherBackFileName() {
		return weatherBackFileName;
	}

	public int getWeatherBackType() {
		return weatherBackType;
	}

	public String getWeatherForeFileName() {
		return weatherForeFileName;
	}

	public int getWeatherForeType() {
		return weatherForeType;
	}

	public String getWeatherStyleFileName() {
		return weatherStyleFileName;
	}

	public String getmTimeDateName() {
		return mTimeDateName;
	}

	public void setmTimeDateName(String mTimeDateName) {
		this.mTimeDateName = mTimeDateName;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		allElementList = null;
		defElementList = null;
		loadContainerFileName = null;
		loadContainerType = null;
		loadNewFile = null;
		loadNewType = null;
		newUnLockFileName = null;
		senceBackFileName = null;
		senceForeFileName = null;
		unlockFileName = null;
		weatherBackFileName = null;
		weatherForeFileName = null;
		weatherStyleFileName = null;
		mTimeDateName = null;
	}
}
