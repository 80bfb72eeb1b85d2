/*
 * Holds one ad entry in memory and flattens it into ContentValues for a content provider insert or
 * update. Fields are filled one by one through setters and read back by toContentValues. There is
 * no validation, so unset numbers stay 0 and unset strings stay null.
 */
package com.telmerex.flocker.common.data;

import android.content.ContentValues;

public final class AdInfo {

	private long adId;
	private int position;
	private String adName;

	private String imageSdUrl;
	private String imageNetUrl;
	private int action;
	private String actionParams;

	private long createTime;

	public final void setAdId(long adId) {
		this.adId = adId;
	}

	public final long getAdId() {
		return adId;
	}

	public final void setAdName(String adName) {
		this.adName = adName;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public final void setImageSdUrl(String sdUrl) {
		this.imageSdUrl = sdUrl;
	}

	public final String getImageSdUrl() {
		return imageSdUrl;
	}

	public final void setImageNetUrl(String url) {
		this.imageNetUrl = url;
	}

	public final String getImageNetUrl() {
		return imageNetUrl;
	}

	public final void setAction(int action) {
		this.action = action;
	}

	public final int getAction() {
		return action;
	}

	public final void setActionParams(String actionParams) {
		this.actionParams = actionParams;
	}

	public final String getActionParams() {
		return actionParams;
	}

	/**
	 * Builds a new ContentValues on each call, keyed by the provider's column names. Null strings
	 * are stored as null entries. position and createTime go in as they stand, so they are 0 if
	 * never set.
	 */
	public final ContentValues toContentValues() {
		ContentValues cvs = new ContentValues();
		cvs.put("ad_id", adId);
		cvs.put("ad_name", adName);
		cvs.put("action", action);
		cvs.put("action_params", actionParams);
		cvs.put("image_sdurl", imageSdUrl);
		cvs.put("image_neturl", imageNetUrl);
		cvs.put("create_time", createTime);
		cvs.put("position", position);
		return cvs;
	}

}
