package com.telmerex.diyshare.api.dtd.share;

import com.telmerex.diyshare.api.dtd.BaseResult;

/**
 * The answer to sharing a DIY scene: its share code and page. Read with Gson.
 */
public class PutSceneResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private String shareCode;

	private String shareHtml;

	public String getShareCode() {
		return shareCode;
	}

	public String getShareHtml() {
		return shareHtml;
	}
}
