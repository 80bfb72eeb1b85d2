package com.telmerex.lib.locker.object.json;

import java.util.Map;

import java.io.Serializable;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class BaseElementBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int anchor;
	private int layer;
	private String name;
	private Map<Integer,String[][]> newMapSound;
	private int objId;
	private int objType;
	private int x;
	private int y;
	private byte mTouchType;
	private boolean appComponent;
	private boolean canMove;
	private boolean canTouch;
	private boolean edit;
	private boolean notEditShow;
	private boolean notSort;
	private boolean spriteComponent;
	private boolean topDown;

	public int getAnchor() {
		return anchor;
	}

	public int getLayer() {
		return layer;
	}

	public String getName() {
		return name;
	}

	public Map<Integer,String[][]> getNewMapSound() {
		return newMapSound;
	}

	public int getObjId() {
		return objId;
	}

	public int getObjType() {
		return objType;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public byte getmTouchType() {
		return mTouchType;
	}

	public boolean isAppComponent() {
		return appComponent;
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

	public boolean isNotSort() {
		return notSort;
	}

	public boolean isSpriteComponent() {
		return spriteComponent;
	}

	public boolean isTopDown() {
		return topDown;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		name = null;
		newMapSound = null;
	}
}
