package com.telmerex.lib.locker.object.json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class SpriteBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private List<Integer> defActoinId;
	private int defRndPersent;
	private String fileName;
	private int intEndDay;
	private int intEndMonth;
	private int intEndYear;
	private int[][] intTimeRule;
	private HashMap<Integer,ActionLinkBean[]> links;
	private HashMap<Integer,String> map_Sound;
	private List<Integer> rndActionList;
	private int sayType;
	private int spritePositiveDx;
	private int spritePositiveDy;
	private String[] strActions;

	public List<Integer> getDefActoinId() {
		return defActoinId;
	}

	public int getDefRndPersent() {
		return defRndPersent;
	}

	public String getFileName() {
		return fileName;
	}

	public int getIntEndDay() {
		return intEndDay;
	}

	public int getIntEndMonth() {
		return intEndMonth;
	}

	public int getIntEndYear() {
		return intEndYear;
	}

	public int[][] getIntTimeRule() {
		return intTimeRule;
	}

	public HashMap<Integer,ActionLinkBean[]> getLinks() {
		return links;
	}

	public HashMap<Integer,String> getMap_Sound() {
		return map_Sound;
	}

	public List<Integer> getRndActionList() {
		return rndActionList;
	}

	public int getSayType() {
		return sayType;
	}

	public int getSpritePositiveDx() {
		return spritePositiveDx;
	}

	public int getSpritePositiveDy() {
		return spritePositiveDy;
	}

	public String[] getStrActions() {
		return strActions;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		defActoinId = null;
		fileName = null;
		intTimeRule = null;
		links = null;
		map_Sound = null;
		rndActionList = null;
		strActions = null;
	}
}
