/*
 * Carries one shared DIY scene as plain fields with getters and setters: text and URL fields,
 * author details, sizes and version numbers, counts and two timestamps. No method checks or
 * converts anything; each setter stores its argument as given and each getter returns it
 * unchanged.
 */
package com.telmerex.diyshare.api.dtd.share;

public class DiySceneData{
	

	/**
	 * A primitive long, so an instance whose setter was never called reports 0, not null;
	 * updateTime behaves the same.
	 */
	private long createTime;
	private String intro;
	private String diyCode;
	private String authorName;
	private String shareHtml;
	private String sceneName;
	private String shareCode;
	/**
	 * privilege through minKernel are boxed and start as null; unboxing one to a primitive before
	 * it is set throws NullPointerException.
	 */
	private Byte privilege;
	private Integer rv;
	private Integer rh;
	private Integer resSize;
	private String resUrl;
	private Integer minKernel;
	/**
	 * tags is a single String; no method here splits it into separate tags.
	 */
	private String tags;
	private String configUrl;
	private String imgUrl;
	private long updateTime;
	private String avatarUrl;
	/**
	 * comments, likes and downloads have getters but no setters, so on an instance built through
	 * this class's methods they stay null; callers must null-check before unboxing.
	 */
	private Long comments;
	private Long likes;
	private Long downloads;
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public Long getComments() {
		return comments;
	}
	public Long getDownloads() {
		return downloads;
	}
	public Long getLikes() {
		return likes;
	}
	public String getAuthorName() {
		return authorName;
	}
	public String getConfigUrl() {
		return configUrl;
	}
	public long getCreateTime() {
		return createTime;
	}
	public String getDiyCode() {
		return diyCode;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public String getIntro() {
		return intro;
	}
	public Integer getMinKernel() {
		return minKernel;
	}
	public Byte getPrivilege() {
		return privilege;
	}
	public Integer getResSize() {
		return resSize;
	}
	public String getResUrl() {
		return resUrl;
	}
	public Integer getRh() {
		return rh;
	}
	public Integer getRv() {
		return rv;
	}
	public String getSceneName() {
		return sceneName;
	}
	public String getShareCode() {
		return shareCode;
	}
	public String getShareHtml() {
		return shareHtml;
	}
	public String getTags() {
		return tags;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
	public void setConfigUrl(String configUrl) {
		this.configUrl = configUrl;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setDiyCode(String diyCode) {
		this.diyCode = diyCode;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public void setMinKernel(Integer minKernel) {
		this.minKernel = minKernel;
	}
	public void setPrivilege(Byte privilege) {
		this.privilege = privilege;
	}
	public void setResSize(Integer resSize) {
		this.resSize = resSize;
	}
	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}
	public void setRh(Integer rh) {
		this.rh = rh;
	}
	public void setRv(Integer rv) {
		this.rv = rv;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public void setShareCode(String shareCode) {
		this.shareCode = shareCode;
	}
	public void setShareHtml(String shareHtml) {
		this.shareHtml = shareHtml;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
