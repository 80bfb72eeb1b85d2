/*
 * Result object pairing one SceneDetailData with a string of recommended scene codes, on top of
 * the fields BaseResult supplies.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

public class GetSceneDeatilResult extends BaseResult {

	private static final long serialVersionUID = 4086444873493202969L;
	/**
	 * Kept as one raw string; no splitting or parsing of the codes happens in this class.
	 */
	private String recommendSceneCodes;
	private SceneDetailData scene;
	
	
	public String getRecommendSceneCodes() {
		return recommendSceneCodes;
	}
	public SceneDetailData getScene() {
		return scene;
	}
	public void setRecommendSceneCodes(String recommendSceneCodes) {
		this.recommendSceneCodes = recommendSceneCodes;
	}
	public void setScene(SceneDetailData scene) {
		this.scene = scene;
	}
	
}
