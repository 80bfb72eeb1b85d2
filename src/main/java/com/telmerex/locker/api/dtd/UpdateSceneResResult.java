/*
 * Extends BaseResult with a list of SceneResData and three scalars: acceptKernel, resVersion and a
 * record type. Each is stored exactly as its setter receives it.
 */
package com.telmerex.locker.api.dtd;

import java.util.List;

/**
 * 场景资源下载结果
 */
public class UpdateSceneResResult extends BaseResult{
	
	private long acceptKernel; //可支持最小内核版本
	private List<SceneResData> resList;
	private long resVersion; //服务器当前缓存版本
	/**
	 * Being a byte, type only holds -128 to 127, so a wider value must be cast before it is passed
	 * to setType.
	 */
	private byte type; //记录类型
	
	public long getAcceptKernel() {
		return acceptKernel;
	}
	public List<SceneResData> getResList() {
		return resList;
	}
	public long getResVersion() {
		return resVersion;
	}
	public byte getType() {
		return type;
	}
	public void setAcceptKernel(long acceptKernel) {
		this.acceptKernel = acceptKernel;
	}
	public void setResList(List<SceneResData> resList) {
		this.resList = resList;
	}
	public void setResVersion(long resVersion) {
		this.resVersion = resVersion;
	}
	public void setType(byte type) {
		this.type = type;
	}
	
}
