package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DiyV3ContainerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int DIyPicY;
	private int dateMode;
	private int dateTextSize;
	private int dateX;
	private int dateY;
	private String diyPicFileName;
	private int diyPicX;
	private String[] elementFileName;
	private int[] elementType;
	private int maxMove;
	private String name;

	public int getDIyPicY() {
		return DIyPicY;
	}

	public int getDateMode() {
		return dateMode;
	}

	public int getDateTextSize() {
		return dateTextSize;
	}

	public int getDateX() {
		return dateX;
	}

	public int getDateY() {
		return dateY;
	}

	public String getDiyPicFileName() {
		return diyPicFileName;
	}

	public int getDiyPicX() {
		return diyPicX;
	}

	public String[] getElementFileName() {
		return elementFileName;
	}

	public int[] getElementType() {
		return elementType;
	}

	public int getMaxMove() {
		return maxMove;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
