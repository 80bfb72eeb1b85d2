package com.telmerex.locker.api.dtd;

/**
 * 用来获取场景简要信息
 */
public class SceneV2Data{
	/**
	 * funcType, sceneCode and sceneType are boxed and may be null; assigning one to an int or long
	 * unboxes it and throws NullPointerException.
	 */
	private Integer funcType; // 功能场景分类
	private String iconMicro; // 场景小图片
	/**
	 * resVersion and updateTime are primitives, so an unset value reads as 0.
	 */
	private int resVersion; // 场景资源版本
	private Long sceneCode; // 场景代号
	private Integer sceneType; // 场景主题类型
	private long updateTime; // 更新时间
	private String zhName; // 场景中文名

	/**
	 * @return the funcType
	 */
	public Integer getFuncType() {
		return funcType;
	}

	/**
	 * @return the iconMicro
	 */
	public String getIconMicro() {
		return iconMicro;
	}

	/**
	 * @return the resVersion
	 */
	public int getResVersion() {
		return resVersion;
	}

	/**
	 * @return the sceneCode
	 */
	public Long getSceneCode() {
		// This returns the boxed Long and can be null.
		return sceneCode;
	}

	/**
	 * @return the sceneType
	 */
	public Integer getSceneType() {
		return sceneType;
	}

	/**
	 * @return the updateTime
	 */
	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * @return the zhName
	 */
	public String getZhName() {
		return zhName;
	}

	/**
	 * @param funcType
	 *            the funcType to set
	 */
	public void setFuncType(Integer funcType) {
		this.funcType = funcType;
	}

	/**
	 * @param iconMicro
	 *            the iconMicro to set
	 */
	public void setIconMicro(String iconMicro) {
		this.iconMicro = iconMicro;
	}

	/**
	 * @param resVersion
	 *            the resVersion to set
	 */
	public void setResVersion(int resVersion) {
		this.resVersion = resVersion;
	}

	/**
	 * @param sceneCode
	 *            the sceneCode to set
	 */
	public void setSceneCode(Long sceneCode) {
		this.sceneCode = sceneCode;
	}

	/**
	 * @param sceneType
	 *            the sceneType to set
	 */
	public void setSceneType(Integer sceneType) {
		this.sceneType = sceneType;
	}

	/**
	 * @param updateTime
	 *            the updateTime to set
	 */
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * @param zhName
	 *            the zhName to set
	 */
	public void setZhName(String zhName) {
		this.zhName = zhName;
	}

}
