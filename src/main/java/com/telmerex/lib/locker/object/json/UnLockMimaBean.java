package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockMimaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int opendelay;
	private ActionLinkBean[] openlinks;
	private int mBtnActionDef;
	private int mBtnActionDown;
	private int mBtnActionUp;
	private String mBtnFile;
	private int mBtnTHeight;
	private int mBtnTWidth;
	private int mBtnTX;
	private int mBtnTY;
	private int mBtnX;
	private int mBtnY;
	private int mConfirmActionDef;
	private int mConfirmActionDown;
	private int mConfirmActionHide;
	private int mConfirmActionShow;
	private int mConfirmActionUp;
	private String mConfirmFile;
	private int mConfirmTHeight;
	private int mConfirmTWidth;
	private int mConfirmTX;
	private int mConfirmTY;
	private int mConfirmX;
	private int mConfirmY;
	private String mOpenMidFile;
	private byte[][] mPersionConfigs;
	private String mPersionDef;
	private String[] mPersionFile;
	private int mPersionX;
	private int mPersionY;
	private String[] mSoundFiles;
	private byte[] mSoundIdx;
	private String mTabFile;
	private int mTabIHeight;
	private int mTabIWidth;
	private int mTabIWidthOff;
	private byte mTabNum;
	private int mTabOHeight;
	private int mTabOWidth;
	private String[] mTabThingsh;
	private int mTabViewOffHt;
	private int mTabViewX;
	private int mTabViewY;
	private int mTabX;
	private int mTabY;
	private boolean mBtnTopDown;
	private boolean mConfirmTopDown;
	private boolean mPersionTopDown;
	private boolean mTabTopDown;

	public int getOpendelay() {
		return opendelay;
	}

	public ActionLinkBean[] getOpenlinks() {
		return openlinks;
	}

	public int getmBtnActionDef() {
		return mBtnActionDef;
	}

	public int getmBtnActionDown() {
		return mBtnActionDown;
	}

	public int getmBtnActionUp() {
		return mBtnActionUp;
	}

	public String getmBtnFile() {
		return mBtnFile;
	}

	public int getmBtnTHeight() {
		return mBtnTHeight;
	}

	public int getmBtnTWidth() {
		return mBtnTWidth;
	}

	public int getmBtnTX() {
		return mBtnTX;
	}

	public int getmBtnTY() {
		return mBtnTY;
	}

	public int getmBtnX() {
		return mBtnX;
	}

	public int getmBtnY() {
		return mBtnY;
	}

	public int getmConfirmActionDef() {
		return mConfirmActionDef;
	}

	public int getmConfirmActionDown() {
		return mConfirmActionDown;
	}

	public int getmConfirmActionHide() {
		return mConfirmActionHide;
	}

	public int getmConfirmActionShow() {
		return mConfirmActionShow;
	}

	public int getmConfirmActionUp() {
		return mConfirmActionUp;
	}

	public String getmConfirmFile() {
		return mConfirmFile;
	}

	public int getmConfirmTHeight() {
		return mConfirmTHeight;
	}

	public int getmConfirmTWidth() {
		return mConfirmTWidth;
	}

	public int getmConfirmTX() {
		return mConfirmTX;
	}

	public int getmConfirmTY() {
		return mConfirmTY;
	}

	public int getmConfirmX() {
		return mConfirmX;
	}

	public int getmConfirmY() {
		return mConfirmY;
	}

	public String getmOpenMidFile() {
		return mOpenMidFile;
	}

	public byte[][] getmPersionConfigs() {
		return mPersionConfigs;
	}

	public String getmPersionDef() {
		return mPersionDef;
	}

	public String[] getmPersionFile() {
		return mPersionFile;
	}

	public int getmPersionX() {
		return mPersionX;
	}

	public int getmPersionY() {
		return mPersionY;
	}

	public String[] getmSoundFiles() {
		return mSoundFiles;
	}

	public byte[] getmSoundIdx() {
		return mSoundIdx;
	}

	public String getmTabFile() {
		return mTabFile;
	}

	public int getmTabIHeight() {
		return mTabIHeight;
	}

	public int getmTabIWidth() {
		return mTabIWidth;
	}

	public int getmTabIWidthOff() {
		return mTabIWidthOff;
	}

	public byte getmTabNum() {
		return mTabNum;
	}

	public int getmTabOHeight() {
		return mTabOHeight;
	}

	public int getmTabOWidth() {
		return mTabOWidth;
	}

	public String[] getmTabThingsh() {
		return mTabThingsh;
	}

	public int getmTabViewOffHt() {
		return mTabViewOffHt;
	}

	public int getmTabViewX() {
		return mTabViewX;
	}

	public int getmTabViewY() {
		return mTabViewY;
	}

	public int getmTabX() {
		return mTabX;
	}

	public int getmTabY() {
		return mTabY;
	}

	public boolean ismBtnTopDown() {
		return mBtnTopDown;
	}

	public boolean ismConfirmTopDown() {
		return mConfirmTopDown;
	}

	public boolean ismPersionTopDown() {
		return mPersionTopDown;
	}

	public boolean ismTabTopDown() {
		return mTabTopDown;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		openlinks = null;
		mBtnFile = null;
		mConfirmFile = null;
		mOpenMidFile = null;
		mPersionConfigs = null;
		mPersionDef = null;
		mPersionFile = null;
		mSoundFiles = null;
		mSoundIdx = null;
		mTabFile = null;
		mTabThingsh = null;
	}
}
