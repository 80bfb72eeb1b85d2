package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockScapeSlideBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] action_actionend_1st;
	private byte[] action_actionend_2nd;
	private byte[] action_actionend_maxtimes;
	private byte[] action_actionend_mintimes;
	private byte[] action_outside_maxtimes;
	private byte[] action_outside_mintimes;
	private byte[] action_outsidebottom_1st;
	private byte[] action_outsidebottom_2nd;
	private byte[] action_outsideleft_1st;
	private byte[] action_outsideleft_2nd;
	private byte[] action_outsideright_1st;
	private byte[] action_outsideright_2nd;
	private byte[] action_outsidetop_1st;
	private byte[] action_outsidetop_2nd;
	private byte[] action_overalpha_1st;
	private byte[] action_overalpha_2nd;
	private byte[] action_overalpha_maxtimes;
	private byte[] action_overalpha_mintimes;
	private byte[] action_start_1st;
	private byte[] action_start_2nd;
	private byte[] action_start_maxtimes;
	private byte[] action_start_mintimes;
	private boolean[] continueMove;
	private int[] createMaxNumbers;
	private float[] createRange;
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
	private String[][] imgFileName;
	private int[] initalphachange;
	private int[] initangle;
	private int[] initmaxmoveX;
	private int[] initmaxmoveY;
	private int[] initmaxzoom;
	private int[] initminmoveX;
	private int[] initminmoveY;
	private int[] initminzoom;
	private float[] initmoveXchange;
	private float[] initmoveYchange;
	private String[] openSoundFileName;
	private int[] overalpha;
	private int slideLen;
	private boolean topDownHelp;
	private boolean topDownHelpTitle;

	public byte[] getAction_actionend_1st() {
		return action_actionend_1st;
	}

	public byte[] getAction_actionend_2nd() {
		return action_actionend_2nd;
	}

	public byte[] getAction_actionend_maxtimes() {
		return action_actionend_maxtimes;
	}

	public byte[] getAction_actionend_mintimes() {
		return action_actionend_mintimes;
	}

	public byte[] getAction_outside_maxtimes() {
		return action_outside_maxtimes;
	}

	public byte[] getAction_outside_mintimes() {
		return action_outside_mintimes;
	}

	public byte[] getAction_outsidebottom_1st() {
		return action_outsidebottom_1st;
	}

	public byte[] getAction_outsidebottom_2nd() {
		return action_outsidebottom_2nd;
	}

	public byte[] getAction_outsideleft_1st() {
		return action_outsideleft_1st;
	}

	public byte[] getAction_outsideleft_2nd() {
		return action_outsideleft_2nd;
	}

	public byte[] getAction_outsideright_1st() {
		return action_outsideright_1st;
	}

	public byte[] getAction_outsideright_2nd() {
		return action_outsideright_2nd;
	}

	public byte[] getAction_outsidetop_1st() {
		return action_outsidetop_1st;
	}

	public byte[] getAction_outsidetop_2nd() {
		return action_outsidetop_2nd;
	}

	public byte[] getAction_overalpha_1st() {
		return action_overalpha_1st;
	}

	public byte[] getAction_overalpha_2nd() {
		return action_overalpha_2nd;
	}

	public byte[] getAction_overalpha_maxtimes() {
		return action_overalpha_maxtimes;
	}

	public byte[] getAction_overalpha_mintimes() {
		return action_overalpha_mintimes;
	}

	public byte[] getAction_start_1st() {
		return action_start_1st;
	}

	public byte[] getAction_start_2nd() {
		return action_start_2nd;
	}

	public byte[] getAction_start_maxtimes() {
		return action_start_maxtimes;
	}

	public byte[] getAction_start_mintimes() {
		return action_start_mintimes;
	}

	public boolean[] getContinueMove() {
		return continueMove;
	}

	public int[] getCreateMaxNumbers() {
		return createMaxNumbers;
	}

	public float[] getCreateRange() {
		return createRange;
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

	public String[][] getImgFileName() {
		return imgFileName;
	}

	public int[] getInitalphachange() {
		return initalphachange;
	}

	public int[] getInitangle() {
		return initangle;
	}

	public int[] getInitmaxmoveX() {
		return initmaxmoveX;
	}

	public int[] getInitmaxmoveY() {
		return initmaxmoveY;
	}

	public int[] getInitmaxzoom() {
		return initmaxzoom;
	}

	public int[] getInitminmoveX() {
		return initminmoveX;
	}

	public int[] getInitminmoveY() {
		return initminmoveY;
	}

	public int[] getInitminzoom() {
		return initminzoom;
	}

	public float[] getInitmoveXchange() {
		return initmoveXchange;
	}

	public float[] getInitmoveYchange() {
		return initmoveYchange;
	}

	public String[] getOpenSoundFileName() {
		return openSoundFileName;
	}

	public int[] getOveralpha() {
		return overalpha;
	}

	public int getSlideLen() {
		return slideLen;
	}

	public boolean isTopDownHelp() {
		return topDownHelp;
	}

	public boolean isTopDownHelpTitle() {
		return topDownHelpTitle;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		action_actionend_1st = null;
		action_actionend_2nd = null;
		action_actionend_maxtimes = null;
		action_actionend_mintimes = null;
		action_outside_maxtimes = null;
		action_outside_mintimes = null;
		action_outsidebottom_1st = null;
		action_outsidebottom_2nd = null;
		action_outsideleft_1st = null;
		action_outsideleft_2nd = null;
		action_outsideright_1st = null;
		action_outsideright_2nd = null;
		action_outsidetop_1st = null;
		action_outsidetop_2nd = null;
		action_overalpha_1st = null;
		action_overalpha_2nd = null;
		action_overalpha_maxtimes = null;
		action_overalpha_mintimes = null;
		action_start_1st = null;
		action_start_2nd = null;
		action_start_maxtimes = null;
		action_start_mintimes = null;
		continueMove = null;
		createMaxNumbers = null;
		createRange = null;
		helpfile = null;
		helptitlefile = null;
		imgFileName = null;
		initalphachange = null;
		initangle = null;
		initmaxmoveX = null;
		initmaxmoveY = null;
		initmaxzoom = null;
		initminmoveX = null;
		initminmoveY = null;
		initminzoom = null;
		initmoveXchange = null;
		initmoveYchange = null;
		openSoundFileName = null;
		overalpha = null;
	}

}
