package com.telmerex.lib.locker.object.json;

import java.util.HashMap;
import java.util.Map;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class BubbleContainerV2Bean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private int goInTimeDifference;
	private int itemDescripationBGHeight;
	private int itemDescripationBGWidth;
	private int itemDescripationPicLeftPadding;
	private int itemDescripationPicRightPadding;
	private HashMap<Integer,String> itemDescription;
	private int itemSpacing;
	private int itemX;
	private int itemY;
	private int touchLeftRectHeight;
	private int touchLeftRectLeft;
	private int touchLeftRectTop;
	private int touchLeftRectWidth;
	private int touchRectHeight;
	private int touchRectLeft;
	private int touchRectTop;
	private int touchRectWidth;
	private int viewRectHeight;
	private int viewRectLeft;
	private int viewRectTop;
	private int viewRectWidth;

	public int getGoInTimeDifference() {
		return goInTimeDifference;
	}

	public int getItemDescripationBGHeight() {
		return itemDescripationBGHeight;
	}

	public int getItemDescripationBGWidth() {
		return itemDescripationBGWidth;
	}

	public int getItemDescripationPicLeftPadding() {
		return itemDescripationPicLeftPadding;
	}

	public int getItemDescripationPicRightPadding() {
		return itemDescripationPicRightPadding;
	}

	public HashMap<Integer,String> getItemDescription() {
		return itemDescription;
	}

	public int getItemSpacing() {
		return itemSpacing;
	}

	public int getItemX() {
		return itemX;
	}

	public int getItemY() {
		return itemY;
	}

	public int getTouchLeftRectHeight() {
		return touchLeftRectHeight;
	}

	public int getTouchLeftRectLeft() {
		return touchLeftRectLeft;
	}

	public int getTouchLeftRectTop() {
		return touchLeftRectTop;
	}

	public int getTouchLeftRectWidth() {
		return touchLeftRectWidth;
	}

	public int getTouchRectHeight() {
		return touchRectHeight;
	}

	public int getTouchRectLeft() {
		return touchRectLeft;
	}

	public int getTouchRectTop() {
		return touchRectTop;
	}

	public int getTouchRectWidth() {
		return touchRectWidth;
	}

	public int getViewRectHeight() {
		return viewRectHeight;
	}

	public int getViewRectLeft() {
		return viewRectLeft;
	}

	public int getViewRectTop() {
		return viewRectTop;
	}

	public int getViewRectWidth() {
		return viewRectWidth;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		itemDescription = null;
	}
}
