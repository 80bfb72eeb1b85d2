/*
 * BaseResult extended with a user id, its creation time as a long, and a code string; each getter
 * returns the stored field unchanged.
 */
package com.telmerex.diyshare.api.dtd.register;

import com.telmerex.diyshare.api.dtd.BaseResult;

public class ActivateResult extends BaseResult {
	
	private static final long serialVersionUID = -2409471092964384736L;
	
	private long createTime;
	
	private String userId;

	/** Activation code the server hands out with the user id. */
	private String code;

	public String getCode() {
		return code;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
