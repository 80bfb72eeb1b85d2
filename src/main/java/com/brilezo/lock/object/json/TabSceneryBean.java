package com.brilezo.lock.object.json;

import android.content.ContentValues;
import java.io.Serializable;

/**
 * One wallpaper of a DIY plan: its file key, its element JSON and whether it is the selected one.
 * Stored as a row of the scenery table.
 */
public class TabSceneryBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mSdurlkey;
	private String mJson;
	private boolean mSelect;

	public String getSdurlkey() {
		return mSdurlkey;
	}

	public void setSdurlkey(String sdurlkey) {
		this.mSdurlkey = sdurlkey;
	}

	public String getJson() {
		return mJson;
	}

	public void setJson(String json) {
		this.mJson = json;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		this.mSelect = select;
	}

	public void onDestroy() {
		mSdurlkey = null;
		mJson = null;
	}

	/** The row of the scenery table for this wallpaper (columns sdurlkey, json, isselect). */
	public ContentValues populateContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("sdurlkey", mSdurlkey);
		cv.put("json", mJson);
		cv.put("isselect", mSelect ? 1 : 0);
		return cv;
	}

}
