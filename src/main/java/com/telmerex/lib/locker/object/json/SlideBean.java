package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class SlideBean implements Serializable {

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
	private int overalpha;
	private boolean notUnLock;

	public int getAction_actionend_1st() {
		return action_actionend_1st;
	}

	public void setAction_actionend_1st(int action_actionend_1st) {
		this.action_actionend_1st = action_actionend_1st;
	}

	public int getAction_actionend_2nd() {
		return action_actionend_2nd;
	}

	public void setAction_actionend_2nd(int action_actionend_2nd) {
		this.action_actionend_2nd = action_actionend_2nd;
	}

	public int getAction_actionend_maxtimes() {
		return action_actionend_maxtimes;
	}

	public void setAction_actionend_maxtimes(int action_actionend_maxtimes) {
		this.action_actionend_maxtimes = action_actionend_maxtimes;
	}

	public int getAction_actionend_mintimes() {
		return action_actionend_mintimes;
	}

	public void setAction_actionend_mintimes(int action_actionend_mintimes) {
		this.action_actionend_mintimes = action_actionend_mintimes;
	}

	public int getAction_outside_maxtimes() {
		return action_outside_maxtimes;
	}

	public void setAction_outside_maxtimes(int action_outside_maxtimes) {
		this.action_outside_maxtimes = action_outside_maxtimes;
	}

	public int getAction_outside_mintimes() {
		return action_outside_mintimes;
	}

	public void setAction_outside_mintimes(int action_outside_mintimes) {
		this.action_outside_mintimes = action_outside_mintimes;
	}

	public int getAction_outsidebottom_1st() {
		return action_outsidebottom_1st;
	}

	public void setAction_outsidebottom_1st(int action_outsidebottom_1st) {
		this.action_outsidebottom_1st = action_outsidebottom_1st;
	}

	public int getAction_outsidebottom_2nd() {
		return action_outsidebottom_2nd;
	}

	public void setAction_outsidebottom_2nd(int action_outsidebottom_2nd) {
		this.action_outsidebottom_2nd = action_outsidebottom_2nd;
	}

	public int getAction_outsideleft_1st() {
		return action_outsideleft_1st;
	}

	public void setAction_outsideleft_1st(int action_outsideleft_1st) {
		this.action_outsideleft_1st = action_outsideleft_1st;
	}

	public int getAction_outsideleft_2nd() {
		return action_outsideleft_2nd;
	}

	public void setAction_outsideleft_2nd(int action_outsideleft_2nd) {
		this.action_outsideleft_2nd = action_outsideleft_2nd;
	}

	public int getAction_outsideright_1st() {
		return action_outsideright_1st;
	}

	public void setAction_outsideright_1st(int action_outsideright_1st) {
		this.action_outsideright_1st = action_outsideright_1st;
	}

	public int getAction_outsideright_2nd() {
		return action_outsideright_2nd;
	}

	public void setAction_outsideright_2nd(int action_outsideright_2nd) {
		this.action_outsideright_2nd = action_outsideright_2nd;
	}

	public int getAction_outsidetop_1st() {
		return action_outsidetop_1st;
	}

	public void setAction_outsidetop_1st(int action_outsidetop_1st) {
		this.action_outsidetop_1st = action_outsidetop_1st;
	}

	public int getAction_outsidetop_2nd() {
		return action_outsidetop_2nd;
	}

	public void setAction_outsidetop_2nd(int action_outsidetop_2nd) {
		this.action_outsidetop_2nd = action_outsidetop_2nd;
	}

	public int getAction_overalpha_1st() {
		return action_overalpha_1st;
	}

	public void setAction_overalpha_1st(int action_overalpha_1st) {
		this.action_overalpha_1st = action_overalpha_1st;
	}

	public int getAction_overalpha_2nd() {
		return action_overalpha_2nd;
	}

	public void setAction_overalpha_2nd(int action_overalpha_2nd) {
		this.action_overalpha_2nd = action_overalpha_2nd;
	}

	public int getAction_overalpha_maxtimes() {
		return action_overalpha_maxtimes;
	}

	public void setAction_overalpha_maxtimes(int action_overalpha_maxtimes) {
		this.action_overalpha_maxtimes = action_overalpha_maxtimes;
	}

	public int getAction_overalpha_mintimes() {
		return action_overalpha_mintimes;
	}

	public void setAction_overalpha_mintimes(int action_overalpha_mintimes) {
		this.action_overalpha_mintimes = action_overalpha_mintimes;
	}

	public int getAction_start_1st() {
		return action_start_1st;
	}

	public void setAction_start_1st(int action_start_1st) {
		this.action_start_1st = action_start_1st;
	}

	public int getAction_start_2nd() {
		return action_start_2nd;
	}

	public void setAction_start_2nd(int action_start_2nd) {
		this.action_start_2nd = action_start_2nd;
	}

	public int getAction_start_maxtimes() {
		return action_start_maxtimes;
	}

	public void setAction_start_maxtimes(int action_start_maxtimes) {
		this.action_start_maxtimes = action_start_maxtimes;
	}

	public int getAction_start_mintimes() {
		return action_start_mintimes;
	}

	public void setAction_start_mintimes(int action_start_mintimes) {
		this.action_start_mintimes = action_start_mintimes;
	}

	public int getContinueMove() {
		return continueMove;
	}

	public void setContinueMove(int continueMove) {
		this.continueMove = continueMove;
	}

	public int getCreateMaxNumbers() {
		return createMaxNumbers;
	}

	public void setCreateMaxNumbers(int createMaxNumbers) {
		this.createMaxNumbers = createMaxNumbers;
	}

	public int getCreateRange() {
		return createRange;
	}

	public void setCreateRange(int createRange) {
		this.createRange = createRange;
	}

	public String getImgFileName() {
		return imgFileName;
	}

	public void setImgFileName(String imgFileName) {
		this.imgFileName = imgFileName;
	}

	public int getInitalphachange() {
		return initalphachange;
	}

	public void setInitalphachange(int initalphachange) {
		this.initalphachange = initalphachange;
	}

	public int getInitangle() {
		return initangle;
	}

	public void setInitangle(int initangle) {
		this.initangle = initangle;
	}

	public int getInitmaxmoveX() {
		return initmaxmoveX;
	}

	public void setInitmaxmoveX(int initmaxmoveX) {
		this.initmaxmoveX = initmaxmoveX;
	}

	public int getInitmaxmoveY() {
		return initmaxmoveY;
	}

	public void setInitmaxmoveY(int initmaxmoveY) {
		this.initmaxmoveY = initmaxmoveY;
	}

	public int getInitmaxzoom() {
		return initmaxzoom;
	}

	public void setInitmaxzoom(int initmaxzoom) {
		this.initmaxzoom = initmaxzoom;
	}

	public int getInitminmoveX() {
		return initminmoveX;
	}

	public void setInitminmoveX(int initminmoveX) {
		this.initminmoveX = initminmoveX;
	}

	public int getInitminmoveY() {
		return initminmoveY;
	}

	public void setInitminmoveY(int initminmoveY) {
		this.initminmoveY = initminmoveY;
	}

	public int getInitminzoom() {
		return initminzoom;
	}

	public void setInitminzoom(int initminzoom) {
		this.initminzoom = initminzoom;
	}

	public int getInitmoveXchange() {
		return initmoveXchange;
	}

	public void setInitmoveXchange(int initmoveXchange) {
		this.initmoveXchange = initmoveXchange;
	}

	public int getInitmoveYchange() {
		return initmoveYchange;
	}

	public void setInitmoveYchange(int initmoveYchange) {
		this.initmoveYchange = initmoveYchange;
	}

	public int getOveralpha() {
		return overalpha;
	}

	public void setOveralpha(int overalpha) {
		this.overalpha = overalpha;
	}

	public boolean isNotUnLock() {
		return notUnLock;
	}
}
