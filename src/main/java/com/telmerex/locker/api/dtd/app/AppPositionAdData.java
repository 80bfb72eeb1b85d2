package com.telmerex.locker.api.dtd.app;

/**
 * An advertised item of the quick-app panel: its icon and what a tap does. Read with Gson.
 */
public class AppPositionAdData {

	private String actionParams;

	private String iconUrl;

	private String tauchAction;

	public String getActionParams() {
		return actionParams;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getTauchAction() {
		return tauchAction;
	}
}
