package com.telmerex.diyshare.api.dtd.store;

import com.telmerex.diyshare.api.dtd.BaseResult;

/**
 * The answer to deleting uploaded files. Read with Gson.
 */
public class DeleteFileResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
