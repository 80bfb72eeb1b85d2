package com.telmerex.diyshare.api.dtd.vote;

import com.telmerex.diyshare.api.dtd.BaseResult;

/**
 * The answer to a vote on a shared DIY scene. Read with Gson.
 */
public class DiySceneVoteOperateResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
