package com.telmerex.diyshare.api.dtd.share;

import com.telmerex.diyshare.api.dtd.BaseResult;

/**
 * One shared DIY scene. Read with Gson.
 */
public class GetDiySceneResult extends BaseResult {

	private static final long serialVersionUID = 1L;

	private DiySceneData diyScene;

	public DiySceneData getDiyScene() {
		return diyScene;
	}
}
