package com.telmerex.locker.api.dtd;

/**
 * The answer to sending feedback. Read with Gson.
 */
public class SendFeedbackResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
