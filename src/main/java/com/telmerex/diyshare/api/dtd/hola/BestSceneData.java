/*
 * Extends DiySceneData with a publish time, a color string and a detail image URL;
 * GetLatestBestSceneResult and GetRecommendListResult both carry lists of this type.
 */
package com.telmerex.diyshare.api.dtd.hola;

import com.telmerex.diyshare.api.dtd.share.DiySceneData;

public class BestSceneData extends DiySceneData {
	
	private long publishTime;
	
	private String color;
	
	private String detailImgUrl;

	public String getColor() {
		return color;
	}

	public String getDetailImgUrl() {
		return detailImgUrl;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setDetailImgUrl(String detailImgUrl) {
		this.detailImgUrl = detailImgUrl;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}
	
}
