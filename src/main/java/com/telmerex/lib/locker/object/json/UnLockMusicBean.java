/*
 * Holds a set of file names, integer and float positions, flags, ids and a delay as plain instance
 * fields, each with one getter and one setter and no logic apart from onDestroy. Values are stored
 * and handed back by reference, so arrays and lists passed in or out stay shared with the caller.
 * Because the class is Serializable, the whole object, including its nested arrays and lists, can
 * be written and read back by standard Java serialization, as long as every list object placed in
 * it is itself serializable.
 */
package com.telmerex.lib.locker.object.json;

import java.io.Serializable;
import java.util.List;

public class UnLockMusicBean implements Serializable {
	
	/**
	 * Fixed version id for Java serialization: a stream written under one value fails with
	 * InvalidClassException when read into a class that declares another, so keep it unchanged
	 * while stored data must stay readable.
	 */
	private static final long serialVersionUID = -320949538076157637L;

	/**
	 * Nothing in this class ties the lengths of mElementFileName, mElementAction, mElementXYA and
	 * mElmentIsTopDown together, and none of them is checked for null; any index correspondence
	 * between them is up to the code that fills them.
	 */
	private String[] mElementFileName;
	
	/**
	 * This is an array of arrays, so rows may differ in length or be null, and serialization
	 * writes each row exactly as given.
	 */
	private String[][] mElementAction;
	
	private int[][] mElementXYA;
	
	private boolean[] mElmentIsTopDown;
	
	private String midopenfile;
	
	private String helptitlefile;

	/**
	 * Primitive fields such as this start at 0, 0f or false on a new instance, so a getter cannot
	 * tell an unset value from an explicit zero.
	 */
	private int helptitleshowid;
	
	private String helpfile;

	private int helpshowid;
	
	private int helphideid;
	
	/**
	 * Each element is a String array. For the bean to serialize, the List object set here must
	 * itself be serializable (ArrayList is); otherwise writing the bean throws
	 * NotSerializableException.
	 */
	private List<String[]> mClickAction;
	
	private List<String[]> mClickMediaFileName;
	
	private String mLockFileName;
	
	private int mLockAnchorX;
	
	private int mLockAnchorY;
	
	private int mLockX;
	
	private int mLockY;
	
	private String mFinishFileName;
	
	private int mFinishAnchorX;
	
	private int mFinishAnchorY;
	
	private int mFinishX;
	
	private int mFinishY;

	/**
	 * This is the only long-typed value in the bean and, like the other primitives, it reads 0
	 * until setOpendelay is called.
	 */
	private long opendelay;
	
	private int mMinDB;
	
	private int mMusicX;
	
	private int mMusicY;
	
	private int mTimeScape;
	
	private boolean mLockIsTopDown;
	
	private boolean isFinishTopDown;
	
	private String mMusicFileName;
	
	private float helptitlex;
	
	private float helptitley;
	
	private float helpx;
	
	private float helpy;

	private float helptitleax;
	
	private float helptitleay;

	private float helpax;
	
	private float helpay;

	private boolean isTopDownHelp;
	
	private boolean isTopDownHelpTitle;
	
	/**
	 * Returns the stored array itself, not a copy, so writes into it change this bean.
	 */
	public String[] getElementFileName() {
		return mElementFileName;
	}
	
	/**
	 * Stores the reference as given; null is accepted and is later returned by the getter.
	 */
	public void setElementFileName(String[] mElementFileName) {
		this.mElementFileName = mElementFileName;
	}
	
	public String[][] getElementAction() {
		return mElementAction;
	}
	
	public void setElementAction(String[][] mElementAction) {
		this.mElementAction = mElementAction;
	}
	
	public int[][] getElementXYA() {
		return mElementXYA;
	}
	
	public void setElementXYA(int[][] mElementXYA) {
		this.mElementXYA = mElementXYA;
	}
	
	public boolean[] getElmentIsTopDown() {
		return mElmentIsTopDown;
	}
	
	public void setElmentIsTopDown(boolean[] mElmentIsTopDown) {
		this.mElmentIsTopDown = mElmentIsTopDown;
	}
	
	public String getMidopenfile() {
		return midopenfile;
	}

	public void setMidopenfile(String midopenfile) {
		this.midopenfile = midopenfile;
	}

	public String getHelpfile() {
		return helpfile;
	}

	public void setHelpfile(String helpfile) {
		this.helpfile = helpfile;
	}

	public List<String[]> getClickAction() {
		return mClickAction;
	}
	
	/**
	 * The list is kept by reference, so entries the caller adds later also appear here and in any
	 * serialized output.
	 */
	public void setClickAction(List<String[]> mClickAction) {
		this.mClickAction = mClickAction;
	}
	
	public List<String[]> getClickMediaFileName() {
		return mClickMediaFileName;
	}
	
	public void setClickMediaFileName(List<String[]> mClickMediaFileName) {
		this.mClickMediaFileName = mClickMediaFileName;
	}
	
	public String getLockFileName() {
		return mLockFileName;
	}
	
	public void setLockFileName(String mLockFileName) {
		this.mLockFileName = mLockFileName;
	}
	
	public int getLockAnchorX() {
		return mLockAnchorX;
	}
	
	public void setLockAnchorX(int mLockAnchorX) {
		this.mLockAnchorX = mLockAnchorX;
	}

	public int getLockAnchorY() {
		return mLockAnchorY;
	}
	
	public void setLockAnchorY(int mLockAnchorY) {
		this.mLockAnchorY = mLockAnchorY;
	}
	
	public int getLockX() {
		return mLockX;
	}
	
	public void setLockX(int mLockX) {
		this.mLockX = mLockX;
	}

	public int getLockY() {
		return mLockY;
	}
	
	public void setLockY(int mLockY) {
		this.mLockY = mLockY;
	}

	public String getFinishFileName() {
		return mFinishFileName;
	}

	public void setFinishFileName(String mFinishFileName) {
		this.mFinishFileName = mFinishFileName;
	}

	public int getFinishAnchorX() {
		return mFinishAnchorX;
	}

	public void setFinishAnchorX(int mFinishAnchorX) {
		this.mFinishAnchorX = mFinishAnchorX;
	}

	public int getFinishAnchorY() {
		return mFinishAnchorY;
	}

	public void setFinishAnchorY(int mFinishAnchorY) {
		this.mFinishAnchorY = mFinishAnchorY;
	}

	public int getFinishX() {
		return mFinishX;
	}

	public void setFinishX(int mFinishX) {
		this.mFinishX = mFinishX;
	}

	public int getFinishY() {
		return mFinishY;
	}

	public void setFinishY(int mFinishY) {
		this.mFinishY = mFinishY;
	}
	
	public String getHelptitlefile() {
		return helptitlefile;
	}

	public void setHelptitlefile(String helptitlefile) {
		this.helptitlefile = helptitlefile;
	}

	public int getHelptitleshowid() {
		return helptitleshowid;
	}

	public void setHelptitleshowid(int helptitleshowid) {
		this.helptitleshowid = helptitleshowid;
	}
	
	public int getHelpshowid() {
		return helpshowid;
	}

	public void setHelpshowid(int helpshowid) {
		this.helpshowid = helpshowid;
	}

	public int getHelphideid() {
		return helphideid;
	}

	public void setHelphideid(int helphideid) {
		this.helphideid = helphideid;
	}

	public long getOpendelay() {
		return opendelay;
	}

	public void setOpendelay(long opendelay) {
		this.opendelay = opendelay;
	}

	public int getMinDB() {
		return mMinDB;
	}
	
	public void setMinDB(int mMinDB) {
		this.mMinDB = mMinDB;
	}
	
	public int getMusicX() {
		return mMusicX;
	}
	
	public void setMusicX(int mMusicX) {
		this.mMusicX = mMusicX;
	}

	public int getMusicY() {
		return mMusicY;
	}
	
	public void setMusicY(int mMusicY) {
		this.mMusicY = mMusicY;
	}
	
	public int getTimeScape() {
		return mTimeScape;
	}
	
	public void setTimeScape(int mTimeScape) {
		this.mTimeScape = mTimeScape;
	}

	public float getHelptitlex() {
		return helptitlex;
	}
	
	public void setHelptitlex(float helptitlex) {
		this.helptitlex = helptitlex;
	}

	public float getHelptitley() {
		return helptitley;
	}
	
	public void setHelptitley(float helptitley) {
		this.helptitley = helptitley;
	}

	public float getHelpx() {
		return helpx;
	}
	
	public void setHelpx(float helpx) {
		this.helpx = helpx;
	}

	public float getHelpy() {
		return helpy;
	}
	
	public void setHelpy(float helpy) {
		this.helpy = helpy;
	}

	public float getHelptitleax() {
		return helptitleax;
	}
	
	public void setHelptitleax(float helptitleax) {
		this.helptitleax = helptitleax;
	}

	public float getHelptitleay() {
		return helptitleay;
	}
	
	public void setHelptitleay(float helptitleay) {
		this.helptitleay = helptitleay;
	}

	public float getHelpax() {
		return helpax;
	}
	
	public void setHelpax(float helpax) {
		this.helpax = helpax;
	}

	public float getHelpay() {
		return helpay;
	}
	
	public void setHelpay(float helpay) {
		this.helpay = helpay;
	}
	
	public boolean isTopDownHelp() {
		return isTopDownHelp;
	}
	
	public void setTopDownHelp(boolean isTopDownHelp) {
		this.isTopDownHelp = isTopDownHelp;
	}

	public boolean isTopDownHelpTitle() {
		return isTopDownHelpTitle;
	}
	
	public void setTopDownHelpTitle(boolean isTopDownHelpTitle) {
		this.isTopDownHelpTitle = isTopDownHelpTitle;
	}

	/**
	 * Reads mLockIsTopDown, which setLockIsTopDown writes.
	 */
	public boolean isLockTopDown() {
		return mLockIsTopDown;
	}
	
	public void setLockIsTopDown(boolean mIsTopDown) {
		this.mLockIsTopDown = mIsTopDown;
	}

	public boolean isFinishTopDown() {
		return isFinishTopDown;
	}

	public void setFinishTopDown(boolean isFinishTopDown) {
		this.isFinishTopDown = isFinishTopDown;
	}

	public String getMusicFileName() {
		return mMusicFileName;
	}

	public void setMusicFileName(String mMusicFileName) {
		this.mMusicFileName = mMusicFileName;
	}
	
	/**
	 * Drops only the array and list references so they can be garbage collected once no other
	 * holder keeps them. Strings and primitive fields keep their values, and the matching getters
	 * return null afterwards. Calling it twice has no further effect.
	 */
	public void onDestroy() {
		this.mElementFileName = null;
		this.mElementXYA = null;
		this.mElmentIsTopDown = null;
		this.mElementAction = null;
		this.mClickAction = null;
		this.mClickMediaFileName = null;
	}

}
