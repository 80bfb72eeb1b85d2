package com.telmerex.lib.locker.object.json;

import android.graphics.PointF;

/**
 * Scene configuration read with Gson from a scene's JSON.
 */
public class SenceForeBean extends BaseElementBean {

	private static final long serialVersionUID = 1L;

	private PointF hsHighTop;
	private PointF hsLeftBottom;
	private PointF hsLeftTop;
	private PointF hsRightBottom;
	private PointF hsRightTop;
	private int leftBaseLine;
	private int rightBaseLine;

	public PointF getHsHighTop() {
		return hsHighTop;
	}

	public PointF getHsLeftBottom() {
		return hsLeftBottom;
	}

	public PointF getHsLeftTop() {
		return hsLeftTop;
	}

	public PointF getHsRightBottom() {
		return hsRightBottom;
	}

	public PointF getHsRightTop() {
		return hsRightTop;
	}

	public int getLeftBaseLine() {
		return leftBaseLine;
	}

	public int getRightBaseLine() {
		return rightBaseLine;
	}

	/** Drops what the bean refers to once its element is destroyed. */
	public void onDestroy() {
		super.onDestroy();
		hsHighTop = null;
		hsLeftBottom = null;
		hsLeftTop = null;
		hsRightBottom = null;
		hsRightTop = null;
	}
}
