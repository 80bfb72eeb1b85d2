/*
 * BaseResult that carries one page of FeedbackData entries together with totalPages, the total
 * count of pages; the setter stores the list reference as given.
 */
package com.telmerex.diyshare.api.dtd.feedback;

import com.telmerex.diyshare.api.dtd.BaseResult;

import java.util.List;

public class FeedbackListResult extends BaseResult{

	private static final long serialVersionUID = -2278668492775110652L;

	private int totalPages;
	
	private List<FeedbackData> feedbacks;
	
	public List<FeedbackData> getFeedbacks() {
		return feedbacks;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setFeedbacks(List<FeedbackData> feedbacks) {
		this.feedbacks = feedbacks;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

}
