package com.telmerex.locker.api.dtd.theme;

/**
 * A button of a drivel card: its label and the action it starts. Read with Gson.
 */
public class DrivelBtnData {

	private String action;

	private String actionParams;

	private int btnIndex;

	private String btnName;

	public String getAction() {
		return action;
	}

	public String getActionParams() {
		return actionParams;
	}

	public int getBtnIndex() {
		return btnIndex;
	}

	public String getBtnName() {
		return btnName;
	}
}
