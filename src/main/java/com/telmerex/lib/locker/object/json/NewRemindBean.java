package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class NewRemindBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String allFileName;
	private String moveAllFileName;
	private String movePhoneFileName;
	private String moveSmsFileName;
	private String[][] numberFileName;
	private String phoneFileName;
	private String smsFileName;
	private int mNumX;
	private int mNumY;
	private int mX;
	private int mY;

	public String getAllFileName() {
		return allFileName;
	}

	public String getMoveAllFileName() {
		return moveAllFileName;
	}

	public String getMovePhoneFileName() {
		return movePhoneFileName;
	}

	public String getMoveSmsFileName() {
		return moveSmsFileName;
	}

	public String[][] getNumberFileName() {
		return numberFileName;
	}

	public String getPhoneFileName() {
		return phoneFileName;
	}

	public String getSmsFileName() {
		return smsFileName;
	}

	public int getmNumX() {
		return mNumX;
	}

	public int getmNumY() {
		return mNumY;
	}

	public int getmX() {
		return mX;
	}

	public int getmY() {
		return mY;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		allFileName = null;
		moveAllFileName = null;
		movePhoneFileName = null;
		moveSmsFileName = null;
		numberFileName = null;
		phoneFileName = null;
		smsFileName = null;
	}
}
