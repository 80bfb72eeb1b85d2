/*
 * BaseResult holding a list of BestSceneData; it has the same shape as GetRecommendListResult, and
 * only the type tells them apart.
 */
package com.telmerex.diyshare.api.dtd.hola;

import com.telmerex.diyshare.api.dtd.BaseResult;

import java.util.List;

public class GetLatestBestSceneResult extends BaseResult {	

	private static final long serialVersionUID = 3423866144441062177L;
	
	private List<BestSceneData> sceneList;

	public List<BestSceneData> getSceneList() {
		return sceneList;
	}

	public void setSceneList(List<BestSceneData> sceneList) {
		this.sceneList = sceneList;
	}

}
