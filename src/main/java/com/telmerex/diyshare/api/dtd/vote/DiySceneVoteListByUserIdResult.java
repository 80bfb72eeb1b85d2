package com.telmerex.diyshare.api.dtd.vote;

import com.telmerex.diyshare.api.dtd.BaseResult;

import java.util.List;

/**
 * The shared DIY scenes a user voted for. Read with Gson.
 */
public class DiySceneVoteListByUserIdResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<String> shareCodes;

	public List<String> getShareCodes() {
		return shareCodes;
	}
}
