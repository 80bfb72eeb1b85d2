/*
 * Result object for one page of comments: a list of SceneCommentDate entries plus the total page
 * count.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class SceneCommentListResult extends BaseResult {

	private static final long serialVersionUID = 3491116602485437984L;
	
	private List<SceneCommentDate> comments;
	/**
	 * Defaults to 0 until setTotalPage is called, and nothing here ties it to the size of the
	 * comments list.
	 */
	private int totalPage;
	
	public List<SceneCommentDate> getComments() {
		return comments;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setComments(List<SceneCommentDate> comments) {
		this.comments = comments;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
}
