/*
 * Mutable holder for a scene's detail fields: author, names, picture URLs, version, code, type,
 * size, votes and an embedded SceneEmbedAppData, each exposed by a getter and a setter. Boxed Long
 * fields default to null, while primitive long and int fields default to 0. Callers that unbox
 * getAuthorId, getChannel, getTotalSize, getUpdateTime, getnCount or getuCount must therefore
 * handle null.
 */
package com.telmerex.locker.api.dtd.scene;

public class SceneDetailData {
	private Long authorId;
	private String authorName;
	private Long channel;
	private String detailPictUrl;

	private String enName;

	private String zhName;
	/**
	 * A boolean field, so its getter is named isHasFairy rather than getHasFairy, following the
	 * JavaBeans naming for boolean properties.
	 */
	private boolean hasFairy;
	
	private int funcType;
	
	private String intro;
	
	/**
	 * Nested object held by reference; the getter returns the same instance, so changes made
	 * through it show in this object.
	 */
	private SceneEmbedAppData embedAppData;

	private String previewPicUrl;

	/**
	 * Primitive long, so an unset value reads as 0 rather than null.
	 */
	private long resVersion;

	private long sceneCode;

	private int sceneType;
	
	private Long totalSize;
	// 更新时间
	private Long updateTime;
	
	/**
	 * Plain int with no bounds check; it defaults to 0.
	 */
	private int votes;

	/**
	 * The accessors keep the lower-case first letter after get and set, as getnCount/setnCount and
	 * getuCount/setuCount.
	 */
	private Long nCount;
	private Long uCount;
	
	public Long getAuthorId() {
		return authorId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public Long getChannel() {
		return channel;
	}

	public String getDetailPictUrl() {
		return detailPictUrl;
	}

	public SceneEmbedAppData getEmbedAppData() {
		return embedAppData;
	}

	public String getEnName() {
		return enName;
	}

	public int getFuncType() {
		return funcType;
	}

	public String getIntro() {
		return intro;
	}

	public String getPreviewPicUrl() {
		return previewPicUrl;
	}

	public long getResVersion() {
		return resVersion;
	}

	public long getSceneCode() {
		return sceneCode;
	}

	public int getSceneType() {
		return sceneType;
	}

	public Long getTotalSize() {
		return totalSize;
	}

	public Long getUpdateTime() {
		return updateTime;
	}


	public int getVotes() {
		return votes;
	}

	public String getZhName() {
		return zhName;
	}

	public Long getnCount() {
		return nCount;
	}

	public Long getuCount() {
		return uCount;
	}

	public boolean isHasFairy() {
		return hasFairy;
	}

	public void setAuthorId(Long authorId) {
		this.authorId = authorId;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public void setChannel(Long channel) {
		this.channel = channel;
	}

	public void setDetailPictUrl(String detailPictUrl) {
		this.detailPictUrl = detailPictUrl;
	}
	
	public void setEmbedAppData(SceneEmbedAppData embedAppData) {
		this.embedAppData = embedAppData;
	}
	
	public void setEnName(String enName) {
		this.enName = enName;
	}

	public void setFuncType(int funcType) {
		this.funcType = funcType;
	}
	
	public void setHasFairy(boolean hasFairy) {
		this.hasFairy = hasFairy;
	}
	
	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setPreviewPicUrl(String previewPicUrl) {
		this.previewPicUrl = previewPicUrl;
	}

	public void setResVersion(long resVersion) {
		this.resVersion = resVersion;
	}

	public void setSceneCode(long sceneCode) {
		this.sceneCode = sceneCode;
	}

	public void setSceneType(int sceneType) {
		this.sceneType = sceneType;
	}

	public void setTotalSize(Long totalSize) {
		this.totalSize = totalSize;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}
	

	public void setVotes(int votes) {
		this.votes = votes;
	}
	
	public void setZhName(String zhName) {
		this.zhName = zhName;
	}
	
	
	public void setnCount(Long nCount) {
		this.nCount = nCount;
	}
	
	public void setuCount(Long uCount) {
		this.uCount = uCount;
	}

}
