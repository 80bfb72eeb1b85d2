package com.telmerex.locker.api.dtd;

import com.telmerex.diyshare.api.dtd.feedback.FeedbackData;

import java.util.List;

/**
 * The replies to the user's feedback. Read with Gson.
 */
public class GetSysReplyResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<FeedbackData> feedbackDataList;

	public List<FeedbackData> getFeedbackDataList() {
		return feedbackDataList;
	}
}
