package com.telmerex.diyshare.api.dtd.share;

import com.telmerex.diyshare.api.dtd.BaseResult;

/**
 * The answer to updating a shared DIY scene. Read with Gson.
 */
public class UpdateSceneResult extends BaseResult {

	private static final long serialVersionUID = 1L;
}
