package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class DiyElementV8Bean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int clickHeight;
	private int clickWidth;
	private int clickX;
	private int clickY;
	private int defAction;
	private String fileName;
	private String helpFileName;
	private int intDiyHelpX;
	private int intDiyHelpY;
	private int intDiyIntoAction;
	private int intDiyKeepAction;
	private int intDiyOutAction;
	private int intoAction;
	private int keepAction;
	private int outAction;
	private boolean helpTopDown;

	public int getClickHeight() {
		return clickHeight;
	}

	public int getClickWidth() {
		return clickWidth;
	}

	public int getClickX() {
		return clickX;
	}

	public int getClickY() {
		return clickY;
	}

	public int getDefAction() {
		return defAction;
	}

	public String getFileName() {
		return fileName;
	}

	public String getHelpFileName() {
		return helpFileName;
	}

	public int getIntDiyHelpX() {
		return intDiyHelpX;
	}

	public int getIntDiyHelpY() {
		return intDiyHelpY;
	}

	public int getIntDiyIntoAction() {
		return intDiyIntoAction;
	}

	public int getIntDiyKeepAction() {
		return intDiyKeepAction;
	}

	public int getIntDiyOutAction() {
		return intDiyOutAction;
	}

	public int getIntoAction() {
		return intoAction;
	}

	public int getKeepAction() {
		return keepAction;
	}

	public int getOutAction() {
		return outAction;
	}

	public boolean isHelpTopDown() {
		return helpTopDown;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		fileName = null;
		helpFileName = null;
	}
}
