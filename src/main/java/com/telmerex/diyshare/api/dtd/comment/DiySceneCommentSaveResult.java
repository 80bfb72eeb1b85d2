package com.telmerex.diyshare.api.dtd.comment;

import com.telmerex.diyshare.api.dtd.BaseResult;

/**
 * The answer to saving a comment on a shared DIY scene. Read with Gson.
 */
public class DiySceneCommentSaveResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
