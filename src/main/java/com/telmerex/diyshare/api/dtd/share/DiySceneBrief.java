/*
 * Summary of one DIY scene for listing: diy and share codes, scene and author names, creation and
 * update times, counts of comments, likes and downloads, and image and avatar URLs. Fields are
 * stored as given with no checks.
 */
package com.telmerex.diyshare.api.dtd.share;

public class DiySceneBrief {

	private String diyCode;
	
	private String sceneName;
	
	private String authorName;
	
	private long cTime;
	
	private long uTime;
	
	/**
	 * The three counts are boxed Long, so an unset count is null rather than 0, and unboxing
	 * getComments(), getLikes() or getDownloads() into a long then throws NullPointerException.
	 */
	private Long comments;
	
	private Long likes;
	
	private Long downloads;
	
	private String imgUrl;
	
	private String shareCode;
	
	private String avatarUrl;

	public String getAuthorName() {
		return authorName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public Long getComments() {
		return comments;
	}

	public String getDiyCode() {
		return diyCode;
	}

	public Long getDownloads() {
		return downloads;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public Long getLikes() {
		return likes;
	}

	public String getSceneName() {
		return sceneName;
	}

	public String getShareCode() {
		return shareCode;
	}

	/**
	 * The time accessors keep the field's lowercase first letter (getcTime, setcTime, getuTime,
	 * setuTime), unlike the other accessors in this class.
	 */
	public long getcTime() {
		return cTime;
	}

	public long getuTime() {
		return uTime;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setComments(Long comments) {
		this.comments = comments;
	}

	public void setDiyCode(String diyCode) {
		this.diyCode = diyCode;
	}

	public void setDownloads(Long downloads) {
		this.downloads = downloads;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLikes(Long likes) {
		this.likes = likes;
	}

	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}

	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}

	public void setcTime(long cTime) {
		this.cTime = cTime;
	}

	public void setuTime(long uTime) {
		this.uTime = uTime;
	}
}
