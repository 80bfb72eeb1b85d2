package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class PlantBean extends BaseDecorationElementBean {

	private static final long serialVersionUID = 1L;

	private int clickCount;
	private String plantWateringName;

	public int getClickCount() {
		return clickCount;
	}

	public String getPlantWateringName() {
		return plantWateringName;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		plantWateringName = null;
	}
}
