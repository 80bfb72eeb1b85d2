package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class NewRemindBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private String[] allFileName;
	private String[] moveAllFileName;
	private String[] movePhoneFileName;
	private String[] moveSmsFileName;
	private String[][] numberFileName;
	private String[] phoneFileName;
	private String[] smsFileName;
	private float[] mNumX;
	private float[] mNumY;
	private float[] mX;
	private float[] mY;

	public String[] getAllFileName() {
		return allFileName;
	}

	public String[] getMoveAllFileName() {
		return moveAllFileName;
	}

	public String[] getMovePhoneFileName() {
		return movePhoneFileName;
	}

	public String[] getMoveSmsFileName() {
		return moveSmsFileName;
	}

	public String[][] getNumberFileName() {
		return numberFileName;
	}

	public String[] getPhoneFileName() {
		return phoneFileName;
	}

	public String[] getSmsFileName() {
		return smsFileName;
	}

	public float[] getmNumX() {
		return mNumX;
	}

	public float[] getmNumY() {
		return mNumY;
	}

	public float[] getmX() {
		return mX;
	}

	public float[] getmY() {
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
		mNumX = null;
		mNumY = null;
		mX = null;
		mY = null;
	}
}
