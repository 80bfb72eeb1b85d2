/*
 * Result object holding three separate lists of Long scene codes, hots, tops and weeklys, each set
 * and read on its own.
 */
package com.telmerex.locker.api.dtd.scene;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class SelectnessSceneCodeListResult extends BaseResult {

	private static final long serialVersionUID = -3513569470736019553L;

	/**
	 * Each list stays null until its own setter runs, and no code here keeps the three lists
	 * disjoint.
	 */
	private List<Long> hots;
	private List<Long> tops;
	private List<Long> weeklys;

	public List<Long> getHots() {
		return hots;
	}

	public List<Long> getTops() {
		return tops;
	}

	public List<Long> getWeeklys() {
		return weeklys;
	}
	
	public void setHots(List<Long> hots) {
		this.hots = hots;
	}

	public void setTops(List<Long> tops) {
		this.tops = tops;
	}

	public void setWeeklys(List<Long> weeklys) {
		this.weeklys = weeklys;
	}

}
