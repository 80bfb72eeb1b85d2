package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class BaseFunctionalBean extends BaseDecorationElementBean {

	private static final long serialVersionUID = 1L;

	private int defAction;
	private int functionMode;
	private int openAction;
	private int openToDefAction;
	private int timeOut;
	private String tipsFileName;
	private int tipsLeftX;
	private int tipsLeftY;
	private int tipsRightX;
	private int tipsRightY;
	private int tipsX;
	private int tipsY;
	private int toOpenAction;
	private int toWaitAction;
	private int waitAction;
	private int waitToDefAction;

	public int getDefAction() {
		return defAction;
	}

	public int getFunctionMode() {
		return functionMode;
	}

	public int getOpenAction() {
		return openAction;
	}

	public int getOpenToDefAction() {
		return openToDefAction;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public String getTipsFileName() {
		return tipsFileName;
	}

	public int getTipsLeftX() {
		return tipsLeftX;
	}

	public int getTipsLeftY() {
		return tipsLeftY;
	}

	public int getTipsRightX() {
		return tipsRightX;
	}

	public int getTipsRightY() {
		return tipsRightY;
	}

	public int getTipsX() {
		return tipsX;
	}

	public int getTipsY() {
		return tipsY;
	}

	public int getToOpenAction() {
		return toOpenAction;
	}

	public int getToWaitAction() {
		return toWaitAction;
	}

	public int getWaitAction() {
		return waitAction;
	}

	public int getWaitToDefAction() {
		return waitToDefAction;
	}
}
