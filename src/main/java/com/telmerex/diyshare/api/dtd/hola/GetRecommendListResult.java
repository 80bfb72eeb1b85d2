/*
 * BaseResult holding a list of BestSceneData; the setter keeps the given reference without copying
 * it or checking for null.
 */
package com.telmerex.diyshare.api.dtd.hola;

import com.telmerex.diyshare.api.dtd.BaseResult;

import java.util.List;

public class GetRecommendListResult extends BaseResult {	
	
	private static final long serialVersionUID = 8863943969561507459L;
	
	private List<BestSceneData> sceneList;

	public List<BestSceneData> getSceneList() {
		return sceneList;
	}

	public void setSceneList(List<BestSceneData> sceneList) {
		this.sceneList = sceneList;
	}

}
