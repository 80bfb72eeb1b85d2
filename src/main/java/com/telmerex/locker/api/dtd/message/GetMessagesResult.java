package com.telmerex.locker.api.dtd.message;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

/**
 * The system messages for the user. Read with Gson.
 */
public class GetMessagesResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private List<MessageData> messageList;

	public List<MessageData> getMessageList() {
		return messageList;
	}
}
