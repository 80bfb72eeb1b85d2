package com.telmerex.lib.locker.object.json;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class ShareElementBin implements Serializable {

	private static final long serialVersionUID = 1L;

	private int anchor;
	private int layer;
	private int objId;
	private int objType;
	private String typeName;
	private int x;
	private int y;
	private int mBgColor;
	private int mBgHeight;
	private int mBtnCanceAnchor;
	private String[] mBtnCanceFiles;
	private int mBtnCanceHeight;
	private int mBtnCanceWidth;
	private int mBtnCanceX;
	private int mBtnCanceY;
	private int mBtnShareAnchor;
	private String[] mBtnShareFiles;
	private int mBtnShareHeight;
	private int mBtnShareWidth;
	private int mBtnShareX;
	private int mBtnShareY;
	private String[] mTxt;
	private int mTxtAnchor;
	private int mTxtColor;
	private int mTxtSize;
	private int mTxtWidth;
	private int mTxtX;
	private int mTxtY;
	private boolean canMove;
	private boolean canTouch;
	private boolean edit;
	private boolean notEditShow;
	private boolean topDown;

	public int getAnchor() {
		return anchor;
	}

	public int getLayer() {
		return layer;
	}

	public int getObjId() {
		return objId;
	}

	public int getObjType() {
		return objType;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getmBgColor() {
		return mBgColor;
	}

	public int getmBgHeight() {
		return mBgHeight;
	}

	public int getmBtnCanceAnchor() {
		return mBtnCanceAnchor;
	}

	public String[] getmBtnCanceFiles() {
		return mBtnCanceFiles;
	}

	public int getmBtnCanceHeight() {
		return mBtnCanceHeight;
	}

	public int getmBtnCanceWidth() {
		return mBtnCanceWidth;
	}

	public int getmBtnCanceX() {
		return mBtnCanceX;
	}

	public int getmBtnCanceY() {
		return mBtnCanceY;
	}

	public int getmBtnShareAnchor() {
		return mBtnShareAnchor;
	}

	public String[] getmBtnShareFiles() {
		return mBtnShareFiles;
	}

	public int getmBtnShareHeight() {
		return mBtnShareHeight;
	}

	public int getmBtnShareWidth() {
		return mBtnShareWidth;
	}

	public int getmBtnShareX() {
		return mBtnShareX;
	}

	public int getmBtnShareY() {
		return mBtnShareY;
	}

	public String[] getmTxt() {
		return mTxt;
	}

	public int getmTxtAnchor() {
		return mTxtAnchor;
	}

	public int getmTxtColor() {
		return mTxtColor;
	}

	public int getmTxtSize() {
		return mTxtSize;
	}

	public int getmTxtWidth() {
		return mTxtWidth;
	}

	public int getmTxtX() {
		return mTxtX;
	}

	public int getmTxtY() {
		return mTxtY;
	}

	public boolean isCanMove() {
		return canMove;
	}

	public boolean isCanTouch() {
		return canTouch;
	}

	public boolean isEdit() {
		return edit;
	}

	public boolean isNotEditShow() {
		return notEditShow;
	}

	public boolean isTopDown() {
		return topDown;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		typeName = null;
		mBtnCanceFiles = null;
		mBtnShareFiles = null;
		mTxt = null;
	}
}
