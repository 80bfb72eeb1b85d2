package com.telmerex.diyshare.api.dtd.comment;

import com.telmerex.diyshare.api.dtd.BaseResult;

import java.util.List;

/**
 * One page of comments on a shared DIY scene. Read with Gson.
 */
public class DiySceneCommentListResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<DiySceneCommentData> comments;

	private int totalPage;

	public List<DiySceneCommentData> getComments() {
		return comments;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
