/*
 * BaseResult subtype that adds no fields; all of its content comes from BaseResult.
 */
package com.telmerex.diyshare.api.dtd.feedback;

import com.telmerex.diyshare.api.dtd.BaseResult;

public class FeedbackSendResult extends BaseResult{

	private static final long serialVersionUID = -1555324474474464669L;

}
