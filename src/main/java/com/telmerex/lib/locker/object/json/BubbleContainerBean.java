package com.telmerex.lib.locker.object.json;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class BubbleContainerBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int mGoInTimeDifference;
	private String[] mItemBinPath;
	private int[] mItemBinType;
	private float mItemDefWidth;
	private float mItemHeight;
	private float mItemRightPadding;
	private float mItemSpacing;
	private float mItemTouchUpWidth;
	private float mItemTouchWidth;
	private float mPicLeftPadding;
	private float mPicTopPadding;
	private float mTouchRectHeight;
	private float mTouchRectLeft;
	private float mTouchRectTop;
	private float mTouchRectWidth;

	public int getmGoInTimeDifference() {
		return mGoInTimeDifference;
	}

	public String[] getmItemBinPath() {
		return mItemBinPath;
	}

	public int[] getmItemBinType() {
		return mItemBinType;
	}

	public float getmItemDefWidth() {
		return mItemDefWidth;
	}

	public float getmItemHeight() {
		return mItemHeight;
	}

	public float getmItemRightPadding() {
		return mItemRightPadding;
	}

	public float getmItemSpacing() {
		return mItemSpacing;
	}

	public float getmItemTouchUpWidth() {
		return mItemTouchUpWidth;
	}

	public float getmItemTouchWidth() {
		return mItemTouchWidth;
	}

	public float getmPicLeftPadding() {
		return mPicLeftPadding;
	}

	public float getmPicTopPadding() {
		return mPicTopPadding;
	}

	public float getmTouchRectHeight() {
		return mTouchRectHeight;
	}

	public float getmTouchRectLeft() {
		return mTouchRectLeft;
	}

	public float getmTouchRectTop() {
		return mTouchRectTop;
	}

	public float getmTouchRectWidth() {
		return mTouchRectWidth;
	}
}
