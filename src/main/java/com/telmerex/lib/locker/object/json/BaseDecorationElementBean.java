package com.telmerex.lib.locker.object.json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class BaseDecorationElementBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int[][] actionXYA;
	private String[] actionfileName;
	private String[] dateAction;
	private List<String[]> dateClickAction;
	private String[] dateFileName;
	private int defActoinId;
	private int defRndPersent;
	private byte feedbackmode;
	private String leftObliqueFileName;
	private int leftObliqueOffx;
	private int leftObliqueOffy;
	private HashMap<Integer,ActionLinkBean[]> links;
	private int[] modelActionID;
	private List<String[]> monringClickAction;
	private List<String[]> nightClickAction;
	private int playMode;
	private String positiveFileName;
	private int replacementCode;
	private String rightObliqueFileName;
	private int rightObliqueOffx;
	private int rightObliqueOffy;
	private List<Integer> rndActionList;
	private String[] skinFileName;
	private int skinstate;
	private float spriteLeftObliqueDx;
	private float spriteLeftObliqueDy;
	private float spritePositiveDx;
	private float spritePositiveDy;
	private float spriteRightObliqueDx;
	private float spriteRightObliqueDy;
	private String[][] timeAction;
	private List<String[]> timeClickAction;
	private String[] timeFileName;
	private int[][] timeMinuteRange;
	private String[][] weatherAction;
	private String[] weatherMoningFileName;
	private String[] weatherNightFileName;
	private List<byte[]> weatherType;
	private List<DiySpFaceBin> mDiySpFaces;
	private boolean continuousPlay;
	private boolean dateChange;
	private boolean dateChangeV6;
	private boolean iskeepaction;
	private boolean replacement;
	private boolean supportOblique;
	private boolean timeChange;
	private boolean timeChangeV6;
	private boolean weatherChange;
	private boolean weatherChangeV6;

	public int[][] getActionXYA() {
		return actionXYA;
	}

	public String[] getActionfileName() {
		return actionfileName;
	}

	public String[] getDateAction() {
		return dateAction;
	}

	public List<String[]> getDateClickAction() {
		return dateClickAction;
	}

	public String[] getDateFileName() {
		return dateFileName;
	}

	public int getDefActoinId() {
		return defActoinId;
	}

	public int getDefRndPersent() {
		return defRndPersent;
	}

	public byte getFeedbackmode() {
		return feedbackmode;
	}

	public String getLeftObliqueFileName() {
		return leftObliqueFileName;
	}

	public int getLeftObliqueOffx() {
		return leftObliqueOffx;
	}

	public int getLeftObliqueOffy() {
		return leftObliqueOffy;
	}

	public HashMap<Integer,ActionLinkBean[]> getLinks() {
		return links;
	}

	public int[] getModelActionID() {
		return modelActionID;
	}

	public List<String[]> getMonringClickAction() {
		return monringClickAction;
	}

	public List<String[]> getNightClickAction() {
		return nightClickAction;
	}

	public int getPlayMode() {
		return playMode;
	}

	public String getPositiveFileName() {
		return positiveFileName;
	}

	public int getReplacementCode() {
		return replacementCode;
	}

	public String getRightObliqueFileName() {
		return rightObliqueFileName;
	}

	public int getRightObliqueOffx() {
		return rightObliqueOffx;
	}

	public int getRightObliqueOffy() {
		return rightObliqueOffy;
	}

	public List<Integer> getRndActionList() {
		return rndActionList;
	}

	public String[] getSkinFileName() {
		return skinFileName;
	}

	public int getSkinstate() {
		return skinstate;
	}

	public void setSkinstate(int skinstate) {
		this.skinstate = skinstate;
	}

	public float getSpriteLeftObliqueDx() {
		return spriteLeftObliqueDx;
	}

	public float getSpriteLeftObliqueDy() {
		return spriteLeftObliqueDy;
	}

	public float getSpritePositiveDx() {
		return spritePositiveDx;
	}

	public float getSpritePositiveDy() {
		return spritePositiveDy;
	}

	public float getSpriteRightObliqueDx() {
		return spriteRightObliqueDx;
	}

	public float getSpriteRightObliqueDy() {
		return spriteRightObliqueDy;
	}

	public String[][] getTimeAction() {
		return timeAction;
	}

	public List<String[]> getTimeClickAction() {
		return timeClickAction;
	}

	public String[] getTimeFileName() {
		return timeFileName;
	}

	public int[][] getTimeMinuteRange() {
		return timeMinuteRange;
	}

	public String[][] getWeatherAction() {
		return weatherAction;
	}

	public String[] getWeatherMoningFileName() {
		return weatherMoningFileName;
	}

	public String[] getWeatherNightFileName() {
		return weatherNightFileName;
	}

	public List<byte[]> getWeatherType() {
		return weatherType;
	}

	public List<DiySpFaceBin> getmDiySpFaces() {
		return mDiySpFaces;
	}

	public boolean isContinuousPlay() {
		return continuousPlay;
	}

	public boolean isDateChange() {
		return dateChange;
	}

	public boolean isDateChangeV6() {
		return dateChangeV6;
	}

	public boolean isIskeepaction() {
		return iskeepaction;
	}

	public boolean isReplacement() {
		return replacement;
	}

	public boolean isSupportOblique() {
		return supportOblique;
	}

	public boolean isTimeChange() {
		return timeChange;
	}

	public boolean isTimeChangeV6() {
		return timeChangeV6;
	}

	public boolean isWeatherChange() {
		return weatherChange;
	}

	public boolean isWeatherChangeV6() {
		return weatherChangeV6;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		actionXYA = null;
		actionfileName = null;
		dateAction = null;
		dateClickAction = null;
		dateFileName = null;
		leftObliqueFileName = null;
		links = null;
		modelActionID = null;
		monringClickAction = null;
		nightClickAction = null;
		positiveFileName = null;
		rightObliqueFileName = null;
		rndActionList = null;
		skinFileName = null;
		timeAction = null;
		timeClickAction = null;
		timeFileName = null;
		timeMinuteRange = null;
		weatherAction = null;
		weatherMoningFileName = null;
		weatherNightFileName = null;
		weatherType = null;
		mDiySpFaces = null;
	}
}
