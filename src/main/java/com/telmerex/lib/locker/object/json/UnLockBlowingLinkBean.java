package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockBlowingLinkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] elementFileName;
	private String helpFileName;
	private String helpTitleFileName;
	private int[] intElementClickHeight;
	private int[] intElementClickWidth;
	private int[] intElementClickX;
	private int[] intElementClickY;
	private int[] intElementDefAction;
	private int[] intElementMinDbAction;
	private int[] intElementOpenDbAction;
	private int[] intElementX;
	private int[] intElementY;
	private float intHelpAX;
	private float intHelpAY;
	private int intHelpHideId;
	private int intHelpShowId;
	private int intHelpTitleAX;
	private int intHelpTitleAY;
	private int intHelpTitleShowId;
	private int intHelpTitleX;
	private int intHelpTitleY;
	private float intHelpX;
	private float intHelpY;
	private int[] intOpenActionIndexs;
	private int intOpenDb;
	private int intOpenDelay;
	private int intOpenMinDb;
	private int intSwitchBackAction;
	private int intSwitchBackFramAction;
	private int intSwitchClickAction;
	private int intSwitchClickHeight;
	private int intSwitchClickToBackAction;
	private int intSwitchClickWidth;
	private int intSwitchClickX;
	private int intSwitchClickY;
	private int intSwitchDefAction;
	private int intSwitchDefToClickAction;
	private int intSwitchDefToDrageAction;
	private int intSwitchDrageAction;
	private int intSwitchDrageEndAction;
	private int intSwitchDrageEndToBackAction;
	private int intSwitchFrameEndActionLinkId;
	private int intSwitchMinDbAction;
	private int intSwitchMode;
	private int intSwitchOpenDbAction;
	private int intSwitchPathEndX;
	private int intSwitchPathEndY;
	private int intSwitchPathStartX;
	private int intSwitchPathStartY;
	private int intSwitchToEndHeigh;
	private int intSwitchToEndWidth;
	private int intSwitchToEndX;
	private int intSwitchToEndY;
	private int intSwitchX;
	private int intSwitchY;
	private boolean[] isElementTopDown;
	private List<ActionLinkBean[]> listActionLinkGoup;
	private List<int[]> listElementClickAction;
	private List<String[]> listElementMusicFileName;
	private String openSoundFileName;
	private String switchFileName;
	private FrameLinkBean switchFrameLinkBean;
	private boolean switchTopDown;
	private boolean topDownHelp;
	private boolean topDownHelpTitle;

	public String[] getElementFileName() {
		return elementFileName;
	}

	public String getHelpFileName() {
		return helpFileName;
	}

	public String getHelpTitleFileName() {
		return helpTitleFileName;
	}

	public int[] getIntElementClickHeight() {
		return intElementClickHeight;
	}

	public int[] getIntElementClickWidth() {
		return intElementClickWidth;
	}

	public int[] getIntElementClickX() {
		return intElementClickX;
	}

	public int[] getIntElementClickY() {
		return intElementClickY;
	}

	public int[] getIntElementDefAction() {
		return intElementDefAction;
	}

	public int[] getIntElementMinDbAction() {
		return intElementMinDbAction;
	}

	public int[] getIntElementOpenDbAction() {
		return intElementOpenDbAction;
	}

	public int[] getIntElementX() {
		return intElementX;
	}

	public int[] getIntElementY() {
		return intElementY;
	}

	public float getIntHelpAX() {
		return intHelpAX;
	}

	public float getIntHelpAY() {
		return intHelpAY;
	}

	public int getIntHelpHideId() {
		return intHelpHideId;
	}

	public int getIntHelpShowId() {
		return intHelpShowId;
	}

	public int getIntHelpTitleAX() {
		return intHelpTitleAX;
	}

	public int getIntHelpTitleAY() {
		return intHelpTitleAY;
	}

	public int getIntHelpTitleShowId() {
		return intHelpTitleShowId;
	}

	public int getIntHelpTitleX() {
		return intHelpTitleX;
	}

	public int getIntHelpTitleY() {
		return intHelpTitleY;
	}

	public float getIntHelpX() {
		return intHelpX;
	}

	public float getIntHelpY() {
		return intHelpY;
	}

	public int[] getIntOpenActionIndexs() {
		return intOpenActionIndexs;
	}

	public int getIntOpenDb() {
		return intOpenDb;
	}

	public int getIntOpenDelay() {
		return intOpenDelay;
	}

	public int getIntOpenMinDb() {
		return intOpenMinDb;
	}

	public int getIntSwitchBackAction() {
		return intSwitchBackAction;
	}

	public int getIntSwitchBackFramAction() {
		return intSwitchBackFramAction;
	}

	public int getIntSwitchClickAction() {
		return intSwitchClickAction;
	}

	public int getIntSwitchClickHeight() {
		return intSwitchClickHeight;
	}

	public int getIntSwitchClickToBackAction() {
		return intSwitchClickToBackAction;
	}

	public int getIntSwitchClickWidth() {
		return intSwitchClickWidth;
	}

	public int getIntSwitchClickX() {
		return intSwitchClickX;
	}

	public int getIntSwitchClickY() {
		return intSwitchClickY;
	}

	public int getIntSwitchDefAction() {
		return intSwitchDefAction;
	}

	public int getIntSwitchDefToClickAction() {
		return intSwitchDefToClickAction;
	}

	public int getIntSwitchDefToDrageAction() {
		return intSwitchDefToDrageAction;
	}

	public int getIntSwitchDrageAction() {
		return intSwitchDrageAction;
	}

	public int getIntSwitchDrageEndAction() {
		return intSwitchDrageEndAction;
	}

	public int getIntSwitchDrageEndToBackAction() {
		return intSwitchDrageEndToBackAction;
	}

	public int getIntSwitchFrameEndActionLinkId() {
		return intSwitchFrameEndActionLinkId;
	}

	public int getIntSwitchMinDbAction() {
		return intSwitchMinDbAction;
	}

	public int getIntSwitchMode() {
		return intSwitchMode;
	}

	public int getIntSwitchOpenDbAction() {
		return intSwitchOpenDbAction;
	}

	public int getIntSwitchPathEndX() {
		return intSwitchPathEndX;
	}

	public int getIntSwitchPathEndY() {
		return intSwitchPathEndY;
	}

	public int getIntSwitchPathStartX() {
		return intSwitchPathStartX;
	}

	public int getIntSwitchPathStartY() {
		return intSwitchPathStartY;
	}

	public int getIntSwitchToEndHeigh() {
		return intSwitchToEndHeigh;
	}

	public int getIntSwitchToEndWidth() {
		return intSwitchToEndWidth;
	}

	public int getIntSwitchToEndX() {
		return intSwitchToEndX;
	}

	public int getIntSwitchToEndY() {
		return intSwitchToEndY;
	}

	public int getIntSwitchX() {
		return intSwitchX;
	}

	public int getIntSwitchY() {
		return intSwitchY;
	}

	public boolean[] getIsElementTopDown() {
		return isElementTopDown;
	}

	public List<ActionLinkBean[]> getListActionLinkGoup() {
		return listActionLinkGoup;
	}

	public List<int[]> getListElementClickAction() {
		return listElementClickAction;
	}

	public List<String[]> getListElementMusicFileName() {
		return listElementMusicFileName;
	}

	public String getOpenSoundFileName() {
		return openSoundFileName;
	}

	public String getSwitchFileName() {
		return switchFileName;
	}

	public FrameLinkBean getSwitchFrameLinkBean() {
		return switchFrameLinkBean;
	}

	public boolean isSwitchTopDown() {
		return switchTopDown;
	}

	public boolean isTopDownHelp() {
		return topDownHelp;
	}

	public boolean isTopDownHelpTitle() {
		return topDownHelpTitle;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		elementFileName = null;
		helpFileName = null;
		helpTitleFileName = null;
		intElementClickHeight = null;
		intElementClickWidth = null;
		intElementClickX = null;
		intElementClickY = null;
		intElementDefAction = null;
		intElementMinDbAction = null;
		intElementOpenDbAction = null;
		intElementX = null;
		intElementY = null;
		intOpenActionIndexs = null;
		isElementTopDown = null;
		listActionLinkGoup = null;
		listElementClickAction = null;
		listElementMusicFileName = null;
		openSoundFileName = null;
		switchFileName = null;
		switchFrameLinkBean = null;
	}
}
