/*
 * Flat summary of one DIY scene: its diy code and share code, scene and author names, publish
 * time, a main image URL, a detail image URL and a color string. It does not extend DiySceneData,
 * so it declares color and detailImgUrl itself, the same fields BestSceneData adds. Values are
 * stored as given with no checks.
 */
package com.telmerex.diyshare.api.dtd.hola;

public class DiyBriefData {

	private String diyCode;
	
	private String sceneName;
	
	private String authorName;
	
	/**
	 * Stays 0 until setPublishTime runs, because a primitive long has no null state.
	 */
	private long publishTime;
	
	private String imgUrl;
	
	private String shareCode;
	
	private String color;
	
	private String detailImgUrl;

	public String getAuthorName() {
		return authorName;
	}

	public String getColor() {
		return color;
	}

	public String getDetailImgUrl() {
		return detailImgUrl;
	}

	public String getDiyCode() {
		return diyCode;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public String getSceneName() {
		return sceneName;
	}

	public String getShareCode() {
		return shareCode;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setDetailImgUrl(String detailImgUrl) {
		this.detailImgUrl = detailImgUrl;
	}

	public void setDiyCode(String diyCode) {
		this.diyCode = diyCode;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}
	
}
