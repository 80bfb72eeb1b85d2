/*
 * Tracks one pointer's gesture between caller-driven down, move and up steps, and derives deltas,
 * speeds, double-tap and long-press results from that state. The caller sets the touchDown,
 * touchMove and touchUp flags itself and feeds in the coordinates. setTouchDownAt must run before
 * setTouchMoveAt, since it creates the current move point and the timestamps the later math
 * subtracts from. Long-press timing also needs the caller to keep calling setCurLongPressedTime
 * while the finger stays down.
 */
package com.brilezo.lock.myview.callback;

import android.graphics.PointF;
import android.graphics.RectF;

import com.brilezo.lock.config.GlobalParam;

public class CEvent {

	/**
	 * Strict upper bound in milliseconds between two downs for isDefaultDoubleDownClick.
	 */
	public static final long MIN_DOUBLE_TIME_OF_TOUCHES = 400;

	/**
	 * Milliseconds a press must last for isDefalutLongTouchedEvnet to report true.
	 */
	private static final long DEFAULT_LONG_TOUCH_TIME = 800;
	long id = System.currentTimeMillis();

	// 触摸移动部分
	private PointF mStartDownPoint; // 开始点击时的点
	private boolean touchMove;

	private PointF mCurMovePoint;
	private PointF mLastMovePoint = new PointF(0, 0);

	private long mLastMoveTime;
	/**
	 * Milliseconds between the two latest setTouchMoveAt calls, used as the divisor of the
	 * per-move speeds.
	 */
	private long mTime = 0;
	/**
	 * Change since the previous move point, not since the down point; setTouchDownAt zeroes both.
	 */
	float difX, difY;
	private int slidx;
	private int slidy;
	private boolean hasMoved;
	public float getDifX() {
		return difX;
	}

	public float getDifXFromStart() {
		if (mCurMovePoint != null && mStartDownPoint != null)
			return mCurMovePoint.x - mStartDownPoint.x;
		return 0;
	}

	public float getDifY() {
		return difY;
	}

	public float getDifYFromStart() {
		if (mCurMovePoint != null && mStartDownPoint != null)
			return mCurMovePoint.y - mStartDownPoint.y;
		return 0;
	}

	public float getMoveX_V() {
		if (mTime > 0) {
			// The cast truncates only the delta, so the result is integer-divided: difX 7.8 with
			// mTime 16 gives 7 * 50 / 16 = 21.
			return (int) this.getDifX() * 50 / mTime;
		}
		return 0;
	}

	public float getMoveY_V() {
		if (mTime > 0) {
			return (int) this.getDifY() * 50 / mTime;
		}
		return 0;
	}

	public int getAccSlidx() {
		return slidx;
	}

	public int getAccSlidy() {
		return slidy;
	}

	private boolean touchUp; //触摸离开
	private PointF mNowUpPoint = new PointF(0, 0);
	private long mNowUpTime; //触摸离开时间
	public int getSlideTime() {
		if (isTouchUp()) {
			// Time from setTouchDownAt to setTouchUpPoint; a negative difference is clamped to 0,
			// which makes the slide speeds return 0.
			int time = (int) (mNowUpTime - mNowDownTime);
			if (time <= 0)
				time = 0;
			return time;
		}
		return 0;
	}

	public float getSlideX_V() {
		if (isTouchUp()) {
			int time = getSlideTime();
			if (time > 0) {
				// Float division by whole milliseconds, so the result is pixels per millisecond
				// over the whole gesture.
				return (getTouchUpPoint().x - this.getTouchDownPoint().x) / time;
			}
		}
		return 0;
	}

	public float getSlideY_V() {
		if (isTouchUp()) {
			int time = getSlideTime();
			if (time > 0) {
				return (getTouchUpPoint().y - this.getTouchDownPoint().y) / time;
			}
		}
		return 0;
	}

	private long mLastDownTime = 0;
	private long mNowDownTime = 0;
	/**
	 * Gap between this down and the down time the caller passed to setTouchDownAt.
	 */
	private long mDownDifTime = 0;

	private void setDownDifTime(long downDifTime) {
		mDownDifTime = downDifTime;
	}

	private PointF mPreDownPoint;
	private boolean isSupportDoubleClick = true;

	public PointF getTouchDownPoint() {
		return mStartDownPoint;
	}

	public PointF getTouchMovePoint() {
		return mCurMovePoint;
	}

	public PointF getTouchUpPoint() {
		return mNowUpPoint;
	}

	private boolean touchDown; // 触摸按下

	/**
	 * 根据按钮区域检查触点是否在里面
	 */
	public boolean isTouchInRect(RectF r) {
		// The down flag is checked before the move flag, so while both are set the start point is
		// tested.
		if (isTouchDowning()) {
			return r.contains(mStartDownPoint.x, mStartDownPoint.y);
		} else if (isTouchMoving()) {
			return r.contains(mCurMovePoint.x, mCurMovePoint.y);
		} else {
			return r.contains(mNowUpPoint.x, mNowUpPoint.y);
		}

	}

	/**
	 * 触点是否已远离按下时的起点
	 */
	public boolean isFarAwayStartPoint() {
		if (!isTouchDowning()) {
			// Movement within 12 scaled units on both axes still counts as staying put; while the
			// down flag is set the answer is always false.
			float bw = 12 * GlobalParam.widthScale;
			float bh = 12 * GlobalParam.heightScale;
			if (Math.abs(getDifXFromStart()) <= bw && Math.abs(getDifYFromStart()) <= bh)
				return false;
			else {
				return true;
			}
		}
		return false;
	}

	/** 判断双击事件 默认时间 */
	public boolean isDefaultDoubleDownClick() {
		return this.isDoubleDownClick(MIN_DOUBLE_TIME_OF_TOUCHES);
	}

	/**
	 * 判断双击点击事件
	 */
	public boolean isDoubleDownClick(long time) {
		if (isSupportDoubleClick){
			float bw = 15 * GlobalParam.widthScale;
			float bh = 15 * GlobalParam.heightScale;
			// Both bounds are strict: a previous down 250 ms earlier passes the default 400, while
			// a gap of 0 or exactly 400 does not. mPreDownPoint must have been set through
			// setPreDownPointAt before this runs.
			if (this.mDownDifTime > 0 && this.mDownDifTime < time){
				if (Math.abs(this.mPreDownPoint.x - this.mStartDownPoint.x) <= bw && Math.abs(this.mPreDownPoint.y - this.mStartDownPoint.y) <= bh)
					return true;
			}
		}
		return false;
	}

	public boolean isHasMoved() {
		return hasMoved;
	}

	public boolean isLongPressedValid() {
		// Nonzero only between setTouchDownAt and resetLongTouchedEvent.
		if (this.mLastLongPressedTime > 0)
			return true;
		return false;
	}


	public boolean isDefalutLongTouchedEvnet() {
		return this.isLongTouchedEvent(DEFAULT_LONG_TOUCH_TIME);
	}

	private long mLastLongPressedTime;
	private long mCurLongPressedTime;

	/**
	 * 是否为长按事件
	 */

	public boolean isLongTouchedEvent(long time) {
		if (!this.isTouchUp()) {
			boolean isLongTouched = false;
			if (this.mLastLongPressedTime > 0) {
				// The current stamp comes from setCurLongPressedTime, so without those calls the
				// span stays 0; down at 1000 and current 1850 gives 850, which passes the default
				// 800.
				if (this.mCurLongPressedTime - this.mLastLongPressedTime >= time) {
					isLongTouched = true;
				}
			}
			// While the finger is flagged down, time alone decides; otherwise the pointer must
			// also stay inside the isFarAwayStartPoint box.
			if (isTouchDowning()) {
				return isLongTouched;
			} else if (isLongTouched){
				if (!this.isFarAwayStartPoint()) { // 必须在指定范围内
					return true;
				}
			}
		}
		return false;
	}

	public void resetLongTouchedEvent() {
		// 重置计数
		this.mLastLongPressedTime = 0;
		this.mCurLongPressedTime = 0;
	}

	public boolean isSupportDoubleClick() {
		return this.isSupportDoubleClick;
	}


	public boolean isTouchDowning() {
		return touchDown;
	}


	public boolean isTouchMoving() {
		return touchMove;
	}

	public boolean isTouchUp() {
		return this.touchUp;
	}

	public void setCurLongPressedTime(long time) {
		this.mCurLongPressedTime = time;
	}

	public void setCurPointAt(float x, float y) {
		// On the first call the previous point equals the new one, so any delta taken from them is
		// zero.
		if (this.mCurMovePoint == null) {
			this.mCurMovePoint = new PointF(x, y);
			mLastMovePoint.set(x, y);
		} else {
			mLastMovePoint.set(this.mCurMovePoint.x, this.mCurMovePoint.y);
			this.mCurMovePoint.set(x, y);
		}
	}

	public void setHasMoved(boolean hasMoved) {
		this.hasMoved = hasMoved;
	}

	public void setPreDownPointAt(float x, float y) {
		if (mPreDownPoint == null) {
			mPreDownPoint = new PointF(x, y);
		} else {
			mPreDownPoint.set(x, y);
		}
	}

	public void setSupportDoubleClick(boolean isSupportDoubleClick) {
		this.isSupportDoubleClick = isSupportDoubleClick;
	}

	public void setTouchDownAt(float x, float y, long lastDownTime) {
		if (this.mStartDownPoint == null) {
			this.mStartDownPoint = new PointF(x, y);
		} else {
			this.mStartDownPoint.set(x, y);
		}
		// Both long-press stamps start equal, so the elapsed span begins at 0.
		this.mLastLongPressedTime = System.currentTimeMillis(); // 记录当前开始已下的时间
		this.mCurLongPressedTime = System.currentTimeMillis(); // 当前时间


		mNowDownTime = System.currentTimeMillis();
		mLastDownTime = lastDownTime;
		// With lastDownTime 0 the gap equals the current epoch time, far above any double-tap
		// limit.
		setDownDifTime(mNowDownTime - mLastDownTime);
		 mLastMoveTime = System.currentTimeMillis();
		 difX = 0;
		 difY = 0;
		 // A fresh PointF on each down, so a reference obtained earlier from getTouchMovePoint no
		 // longer follows later moves.
		 this.mCurMovePoint = new PointF(x, y);
		mLastMovePoint.set(this.mCurMovePoint.x, this.mCurMovePoint.y);
		this.touchMove = true;
	}

	public void setTouchDowning(boolean is) {
		this.touchDown = is;
	}

	public void setTouchMoveAt(float x, float y) {
		// Needs mCurMovePoint, which only setTouchDownAt or setCurPointAt creates.
		difX = x - mCurMovePoint.x;
		difY = y - mCurMovePoint.y;

		mLastMovePoint.set(this.mCurMovePoint.x, this.mCurMovePoint.y);
		this.mCurMovePoint.set(x, y);
		// mLastMoveTime is set by setTouchDownAt, so the first move measures the time since the
		// down.
		if(mLastMoveTime > 0) {
			mTime =  System.currentTimeMillis() - mLastMoveTime;
			mLastMoveTime =  System.currentTimeMillis();
		}
	}

	public void setTouchMoving(boolean is) {
		this.touchMove = is;
	}

	public void setTouchUp(boolean isUp) {
		this.touchUp = isUp;
	}

	public void setTouchUpPoint(float x, float y) {
		mNowUpPoint.set(x, y);
		mNowUpTime = System.currentTimeMillis();
		// Start-to-up distance is scaled by 130 and integer-divided by the press duration: 200 px
		// in 400 ms gives 200 * 130 / 400 = 65.
		int downtime = (int) (System.currentTimeMillis() - mNowDownTime);
		if (downtime > 0) {
			slidx =  (int) this.getDifXFromStart() * 130 / downtime;
			slidy =  (int) this.getDifYFromStart() * 130 / downtime;
		}else{
			slidx =0;
			slidy =0;
		}
	}
}
