package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockElementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] anchorx;
	private int[] anchory;
	private float backax;
	private float backay;
	private String backfile;
	private float backx;
	private float backy;
	private int[] dragEndx;
	private int[] dragEndy;
	private byte[] dragdir;
	private int[] draght;
	private int[] dragwd;
	private String[] eleFileName;
	private float foreax;
	private float foreay;
	private String forefile;
	private float forex;
	private float forey;
	private float helpax;
	private float helpay;
	private String helpfile;
	private int helphideid;
	private int helpshowid;
	private float helptitleax;
	private float helptitleay;
	private String helptitlefile;
	private int helptitleshowid;
	private float helptitlex;
	private float helptitley;
	private float helpx;
	private float helpy;
	private String midOpenFileName;
	private int mode;
	private int[] objType;
	private int opendelay;
	private int size;
	private int speedtimes;
	private int speedx;
	private int speedy;
	private int time;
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

	public float getBackay() {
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

	public byte[] getDragdir() {
		return dragdir;
	}

	public int[] getDraght() {
		return draght;
	}

	public int[] getDragwd() {
		return dragwd;
	}

	public String[] getEleFileName() {
		return eleFileName;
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

	public float getHelpax() {
		return helpax;
	}

	public float getHelpay() {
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

	public float getHelptitleax() {
		return helptitleax;
	}

	public float getHelptitleay() {
		return helptitleay;
	}

	public String getHelptitlefile() {
		return helptitlefile;
	}

	public int getHelptitleshowid() {
		return helptitleshowid;
	}

	public float getHelptitlex() {
		return helptitlex;
	}

	public float getHelptitley() {
		return helptitley;
	}

	public float getHelpx() {
		return helpx;
	}

	public float getHelpy() {
		return helpy;
	}

	public String getMidOpenFileName() {
		return midOpenFileName;
	}

	public int getMode() {
		return mode;
	}

	public int[] getObjType() {
		return objType;
	}

	public int getOpendelay() {
		return opendelay;
	}

	public int getSize() {
		return size;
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
		dragdir = null;
		draght = null;
		dragwd = null;
		eleFileName = null;
		forefile = null;
		helpfile = null;
		helptitlefile = null;
		midOpenFileName = null;
		objType = null;
	}
}
