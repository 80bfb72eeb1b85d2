package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class UnLockScapeSlideBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int action_actionend_1st;
	private int action_actionend_2nd;
	private int action_actionend_maxtimes;
	private int action_actionend_mintimes;
	private int action_outside_maxtimes;
	private int action_outside_mintimes;
	private int action_outsidebottom_1st;
	private int action_outsidebottom_2nd;
	private int action_outsideleft_1st;
	private int action_outsideleft_2nd;
	private int action_outsideright_1st;
	private int action_outsideright_2nd;
	private int action_outsidetop_1st;
	private int action_outsidetop_2nd;
	private int action_overalpha_1st;
	private int action_overalpha_2nd;
	private int action_overalpha_maxtimes;
	private int action_overalpha_mintimes;
	private int action_start_1st;
	private int action_start_2nd;
	private int action_start_maxtimes;
	private int action_start_mintimes;
	private int continueMove;
	private int createMaxNumbers;
	private int createRange;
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
	private String imgFileName;
	private int initalphachange;
	private int initangle;
	private int initmaxmoveX;
	private int initmaxmoveY;
	private int initmaxzoom;
	private int initminmoveX;
	private int initminmoveY;
	private int initminzoom;
	private int initmoveXchange;
	private int initmoveYchange;
	private String openSoundFileName;
	private int overalpha;
	private int slideLen;
	private boolean topDownHelp;
	private boolean topDownHelpTitle;

	public int getAction_actionend_1st() {
		return action_actionend_1st;
	}

	public int getAction_actionend_2nd() {
		return action_actionend_2nd;
	}

	public int getAction_actionend_maxtimes() {
		return action_actionend_maxtimes;
	}

	public int getAction_actionend_mintimes() {
		return action_actionend_mintimes;
	}

	public int getAction_outside_maxtimes() {
		return action_outside_maxtimes;
	}

	public int getAction_outside_mintimes() {
		return action_outside_mintimes;
	}

	public int getAction_outsidebottom_1st() {
		return action_outsidebottom_1st;
	}

	public int getAction_outsidebottom_2nd() {
		return action_outsidebottom_2nd;
	}

	public int getAction_outsideleft_1st() {
		return action_outsideleft_1st;
	}

	public int getAction_outsideleft_2nd() {
		return action_outsideleft_2nd;
	}

	public int getAction_outsideright_1st() {
		return action_outsideright_1st;
	}

	public int getAction_outsideright_2nd() {
		return action_outsideright_2nd;
	}

	public int getAction_outsidetop_1st() {
		return action_outsidetop_1st;
	}

	public int getAction_outsidetop_2nd() {
		return action_outsidetop_2nd;
	}

	public int getAction_overalpha_1st() {
		return action_overalpha_1st;
	}

	public int getAction_overalpha_2nd() {
		return action_overalpha_2nd;
	}

	public int getAction_overalpha_maxtimes() {
		return action_overalpha_maxtimes;
	}

	public int getAction_overalpha_mintimes() {
		return action_overalpha_mintimes;
	}

	public int getAction_start_1st() {
		return action_start_1st;
	}

	public int getAction_start_2nd() {
		return action_start_2nd;
	}

	public int getAction_start_maxtimes() {
		return action_start_maxtimes;
	}

	public int getAction_start_mintimes() {
		return action_start_mintimes;
	}

	public int getContinueMove() {
		return continueMove;
	}

	public int getCreateMaxNumbers() {
		return createMaxNumbers;
	}

	public int getCreateRange() {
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

	public String getImgFileName() {
		return imgFileName;
	}

	public int getInitalphachange() {
		return initalphachange;
	}

	public int getInitangle() {
		return initangle;
	}

	public int getInitmaxmoveX() {
		return initmaxmoveX;
	}

	public int getInitmaxmoveY() {
		return initmaxmoveY;
	}

	public int getInitmaxzoom() {
		return initmaxzoom;
	}

	public int getInitminmoveX() {
		return initminmoveX;
	}

	public int getInitminmoveY() {
		return initminmoveY;
	}

	public int getInitminzoom() {
		return initminzoom;
	}

	public int getInitmoveXchange() {
		return initmoveXchange;
	}

	public int getInitmoveYchange() {
		return initmoveYchange;
	}

	public String getOpenSoundFileName() {
		return openSoundFileName;
	}

	public int getOveralpha() {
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
		helpfile = null;
		helptitlefile = null;
		imgFileName = null;
		openSoundFileName = null;
	}

	/** Same as {@link #onDestroy()}, under the name its caller uses. */
	public void onDestory() {
		onDestroy();
	}
}
