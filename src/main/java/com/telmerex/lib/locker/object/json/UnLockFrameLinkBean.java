package com.telmerex.lib.locker.object.json;

import java.util.List;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockFrameLinkBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int[] backAction;
	private int[] backax;
	private int[] backay;
	private String[] backfile;
	private int[] backx;
	private int[] backy;
	private int[] defAction;
	private int[] endHeight;
	private int[] endWidth;
	private int[] endx;
	private int[] endy;
	private ActionLinkBean[] finishActionLink;
	private int[] foreax;
	private int[] foreay;
	private String[] forefile;
	private int[] forex;
	private int[] forey;
	private int[] frameAction;
	private FrameLinkBean[] framelink;
	private float helpax;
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
	private float helpx;
	private float helpy;
	private boolean[] isTopDownLock;
	private int[] lockx;
	private int[] locky;
	private String[] midFileName;
	private String midopenfile;
	private int[] mode;
	private int opendelay;
	private int[] pathendx;
	private int[] pathendy;
	private int[] pathstartx;
	private int[] pathstarty;
	private int size;
	private String[] spFileName;
	private int[] spfinishAction;
	private List<ActionLinkBean[]> spfinishActionLink;
	private int[] startBackAction;
	private int[] startHeight;
	private int[] startWidth;
	private int[] startx;
	private int[] starty;
	private boolean disorder;
	private boolean topDownHelp;
	private boolean topDownHelpTitle;

	public int[] getBackAction() {
		return backAction;
	}

	public int[] getBackax() {
		return backax;
	}

	public int[] getBackay() {
		return backay;
	}

	public String[] getBackfile() {
		return backfile;
	}

	public int[] getBackx() {
		return backx;
	}

	public int[] getBacky() {
		return backy;
	}

	public int[] getDefAction() {
		return defAction;
	}

	public int[] getEndHeight() {
		return endHeight;
	}

	public int[] getEndWidth() {
		return endWidth;
	}

	public int[] getEndx() {
		return endx;
	}

	public int[] getEndy() {
		return endy;
	}

	public ActionLinkBean[] getFinishActionLink() {
		return finishActionLink;
	}

	public int[] getForeax() {
		return foreax;
	}

	public int[] getForeay() {
		return foreay;
	}

	public String[] getForefile() {
		return forefile;
	}

	public int[] getForex() {
		return forex;
	}

	public int[] getForey() {
		return forey;
	}

	public int[] getFrameAction() {
		return frameAction;
	}

	public FrameLinkBean[] getFramelink() {
		return framelink;
	}

	public float getHelpax() {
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

	public float getHelpx() {
		return helpx;
	}

	public float getHelpy() {
		return helpy;
	}

	public boolean[] getIsTopDownLock() {
		return isTopDownLock;
	}

	public int[] getLockx() {
		return lockx;
	}

	public int[] getLocky() {
		return locky;
	}

	public String[] getMidFileName() {
		return midFileName;
	}

	public String getMidopenfile() {
		return midopenfile;
	}

	public int[] getMode() {
		return mode;
	}

	public int getOpendelay() {
		return opendelay;
	}

	public int[] getPathendx() {
		return pathendx;
	}

	public int[] getPathendy() {
		return pathendy;
	}

	public int[] getPathstartx() {
		return pathstartx;
	}

	public int[] getPathstarty() {
		return pathstarty;
	}

	public int getSize() {
		return size;
	}

	public String[] getSpFileName() {
		return spFileName;
	}

	public int[] getSpfinishAction() {
		return spfinishAction;
	}

	public List<ActionLinkBean[]> getSpfinishActionLink() {
		return spfinishActionLink;
	}

	public int[] getStartBackAction() {
		return startBackAction;
	}

	public int[] getStartHeight() {
		return startHeight;
	}

	public int[] getStartWidth() {
		return startWidth;
	}

	public int[] getStartx() {
		return startx;
	}

	public int[] getStarty() {
		return starty;
	}

	public boolean isDisorder() {
		return disorder;
	}

	public boolean isTopDownHelp() {
		return topDownHelp;
	}

	public boolean isTopDownHelpTitle() {
		return topDownHelpTitle;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		backAction = null;
		backax = null;
		backay = null;
		backfile = null;
		backx = null;
		backy = null;
		defAction = null;
		endHeight = null;
		endWidth = null;
		endx = null;
		endy = null;
		finishActionLink = null;
		foreax = null;
		foreay = null;
		forefile = null;
		forex = null;
		forey = null;
		frameAction = null;
		framelink = null;
		helpfile = null;
		helptitlefile = null;
		isTopDownLock = null;
		lockx = null;
		locky = null;
		midFileName = null;
		midopenfile = null;
		mode = null;
		pathendx = null;
		pathendy = null;
		pathstartx = null;
		pathstarty = null;
		spFileName = null;
		spfinishAction = null;
		spfinishActionLink = null;
		startBackAction = null;
		startHeight = null;
		startWidth = null;
		startx = null;
		starty = null;
	}
}
