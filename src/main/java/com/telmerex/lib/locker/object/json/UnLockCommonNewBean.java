package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockCommonNewBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] anchorx;
	private int[] anchory;
	private float backax;
	private int backay;
	private String backfile;
	private float backx;
	private float backy;
	private int[] dragEndx;
	private int[] dragEndy;
	private int[] dragStartx;
	private int[] dragStarty;
	private byte[] dragdir;
	private int[] draght;
	private int[] dragwd;
	private float foreax;
	private float foreay;
	private String forefile;
	private float forex;
	private float forey;
	private ActionLinkBean[][] groupLinks;
	private byte happen;
	private int helpax;
	private int helpay;
	private String helpfile;
	private int helphideid;
	private int helpshowid;
	private int helptitleax;
	private int helptitleay;
	private String helptitlefile;
	private int helptitleshowid;
	private int helptitlex;
	private int helptitley;
	private int helpx;
	private int helpy;
	private int[] intEffectiveDragHeight;
	private int[] intEffectiveDragWidth;
	private int[] intEffectiveDragX;
	private int[] intEffectiveDragY;
	private boolean[] isRePlay;
	private String[] midFileName;
	private String midOpenFileName;
	private int mode;
	private int[] movebackAction;
	private int[] movestartAction;
	private int opendelay;
	private ActionLinkBean[] openlinks;
	private ActionLinkBean[] openresetlinks;
	private float[][] position;
	private int[][] randReadyAction;
	private int[] readyAction;
	private byte size;
	private String[] spFileName;
	private int speedtimes;
	private int speedx;
	private int speedy;
	private int time;
	private boolean ordered;
	private boolean topDownHelp;
	private boolean topDownHelpTitle;
	private boolean topdown;

	public int[] getAnchorx() {
		return anchorx;
	}

	public int[] getAnchory() {
		return anchory;
	}

	public float getBackax() {
		return backax;
	}

	public int getBackay() {
		return backay;
	}

	public String getBackfile() {
		return backfile;
	}

	public float getBackx() {
		return backx;
	}

	public float getBacky() {
		return backy;
	}

	public int[] getDragEndx() {
		return dragEndx;
	}

	public int[] getDragEndy() {
		return dragEndy;
	}

	public int[] getDragStartx() {
		return dragStartx;
	}

	public int[] getDragStarty() {
		return dragStarty;
	}

	public byte[] getDragdir() {
		return dragdir;
	}

	public int[] getDraght() {
		return draght;
	}

	public int[] getDragwd() {
		return dragwd;
	}

	public float getForeax() {
		return foreax;
	}

	public float getForeay() {
		return foreay;
	}

	public String getForefile() {
		return forefile;
	}

	public float getForex() {
		return forex;
	}

	public float getForey() {
		return forey;
	}

	public ActionLinkBean[][] getGroupLinks() {
		return groupLinks;
	}

	public byte getHappen() {
		return happen;
	}

	public int getHelpax() {
		return helpax;
	}

	public int getHelpay() {
		return helpay;
	}

	public String getHelpfile() {
		return helpfile;
	}

	public int getHelphideid() {
		return helphideid;
	}

	public int getHelpshowid() {
		return helpshowid;
	}

	public int getHelptitleax() {
		return helptitleax;
	}

	public int getHelptitleay() {
		return helptitleay;
	}

	public String getHelptitlefile() {
		return helptitlefile;
	}

	public int getHelptitleshowid() {
		return helptitleshowid;
	}

	public int getHelptitlex() {
		return helptitlex;
	}

	public int getHelptitley() {
		return helptitley;
	}

	public int getHelpx() {
		return helpx;
	}

	public int getHelpy() {
		return helpy;
	}

	public int[] getIntEffectiveDragHeight() {
		return intEffectiveDragHeight;
	}

	public int[] getIntEffectiveDragWidth() {
		return intEffectiveDragWidth;
	}

	public int[] getIntEffectiveDragX() {
		return intEffectiveDragX;
	}

	public int[] getIntEffectiveDragY() {
		return intEffectiveDragY;
	}

	public boolean[] getIsRePlay() {
		return isRePlay;
	}

	public String[] getMidFileName() {
		return midFileName;
	}

	public String getMidOpenFileName() {
		return midOpenFileName;
	}

	public int getMode() {
		return mode;
	}

	public int[] getMovebackAction() {
		return movebackAction;
	}

	public int[] getMovestartAction() {
		return movestartAction;
	}

	public int getOpendelay() {
		return opendelay;
	}

	public ActionLinkBean[] getOpenlinks() {
		return openlinks;
	}

	public ActionLinkBean[] getOpenresetlinks() {
		return openresetlinks;
	}

	public float[][] getPosition() {
		return position;
	}

	public int[][] getRandReadyAction() {
		return randReadyAction;
	}

	public int[] getReadyAction() {
		return readyAction;
	}

	public byte getSize() {
		return size;
	}

	public String[] getSpFileName() {
		return spFileName;
	}

	public int getSpeedtimes() {
		return speedtimes;
	}

	public int getSpeedx() {
		return speedx;
	}

	public int getSpeedy() {
		return speedy;
	}

	public int getTime() {
		return time;
	}

	public boolean isOrdered() {
		return ordered;
	}

	public boolean isTopDownHelp() {
		return topDownHelp;
	}

	public boolean isTopDownHelpTitle() {
		return topDownHelpTitle;
	}

	public boolean isTopdown() {
		return topdown;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		anchorx = null;
		anchory = null;
		backfile = null;
		dragEndx = null;
		dragEndy = null;
		dragStartx = null;
		dragStarty = null;
		dragdir = null;
		draght = null;
		dragwd = null;
		forefile = null;
		groupLinks = null;
		helpfile = null;
		helptitlefile = null;
		intEffectiveDragHeight = null;
		intEffectiveDragWidth = null;
		intEffectiveDragX = null;
		intEffectiveDragY = null;
		isRePlay = null;
		midFileName = null;
		midOpenFileName = null;
		movebackAction = null;
		movestartAction = null;
		openlinks = null;
		openresetlinks = null;
		position = null;
		randReadyAction = null;
		readyAction = null;
		spFileName = null;
	}
}
