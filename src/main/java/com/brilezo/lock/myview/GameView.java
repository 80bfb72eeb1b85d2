/*
 * Turns a SurfaceView into an animation host and feeds touches to a listener as one shared CEvent.
 * surfaceCreated starts a GameLoop, and surfaceDestroyed stops it by clearing mRun and joining.
 * The loop reads loopTime, mSurfaceHolder, drfilter and mSpriteControl from this view on its own
 * thread. Touch coordinates are raw screen positions shifted up by mToolbarHeight.
 */
package com.brilezo.lock.myview;

import android.content.Context;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilezo.lock.myview.callback.CEvent;
import com.brilezo.lock.myview.callback.ISpriteControl;
import com.brilezo.lock.myview.callback.ITouchEventListener;
import com.telmerex.lib.log.FileLogger;

import java.lang.reflect.Field;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	private GameLoop gameLoop;
	/**
	 * Frame period in ms; setLoopTime ignores negative values.
	 */
	long loopTime;
	/**
	 * Volatile so the render thread sees the flag cleared and leaves its loop.
	 */
	volatile boolean mRun;

	public SurfaceHolder mSurfaceHolder;
	ISpriteControl mSpriteControl;
	private final static String TAG = GameView.class.getSimpleName();

	private static final int DEFAULT_UI_UPDATE_PERIOD = 50;

	private ITouchEventListener mTouchListener = null;
	private boolean misSetTouchListener = false;
	private float mScreenX_d, mScreenY_d;
	private float mLastScreenX_d, mLastScreenY_d;
	private CEvent mCurEvent = null;
	private long mTouchDownTime = 0;

	/**
	 * Holds the status bar height, or zero in full screen mode, and is subtracted from every raw y
	 * in onTouchEvent.
	 */
	public int mToolbarHeight = 0;

	public void getHomeViewSize() {
		try {
			// Gets the platform's status bar height dimension id by reflection; if that fails, the
			// exception is printed and mToolbarHeight is left unchanged.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			mToolbarHeight = getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setmFullScreenMode(boolean isFullScreen) {
		getHomeViewSize();
		// The height is read again before being zeroed, so switching back to windowed mode
		// restores it.
		if (isFullScreen) {
			mToolbarHeight = 0;
			return;
		}
	}

	/**
	 * 给这个View添加一个 TouchEvent 侦听类
	 */
	public void setTouchEventListener(ITouchEventListener listener) {
		mTouchListener = listener;
		misSetTouchListener = (mTouchListener != null) ? true : false;
		initTouchEventMode();
	}

	/**
	 * 删除TouchEvent的侦听类
	 */
	public void removeTouchEventListener() {
		setTouchEventListener(null);
	}

	private void initTouchEventMode() {
		if (misSetTouchListener) {
			// Without a listener, the event object is dropped and no touch state is kept.
			if (mCurEvent == null)
				mCurEvent = new CEvent();
		} else {
			mCurEvent = null;
		}
		mScreenX_d = 0;
		mScreenY_d = 0;
		mLastScreenX_d = 0;
		mLastScreenY_d = 0;
	}

	public GameView(Context context, AttributeSet attrib) {
		super(context, attrib);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		getHomeViewSize();
		gameLoop = new GameLoop(this);
	}

	/**
	 * Static and shared by all views; GameLoop sets it on each canvas to turn on anti-aliasing and
	 * bitmap filtering.
	 */
	protected static DrawFilter drfilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public void startUpdateLoop(int updatePeriod) {
		setLoopTime(updatePeriod);
		// A new thread is needed because a Java Thread can be started only once.
		gameLoop = new GameLoop(this);
		mRun = true;
		gameLoop.start();
	}

	public void startUpdateLoop() {
		startUpdateLoop(DEFAULT_UI_UPDATE_PERIOD);
	}

	/**
	 * 停止UI Frame Update，不销毁Surface
	 */
	public void stopUpdateLoop() {
		stopRun();
	}

	/**
	 * 重起UI Frame Update
	 */
	public void resumeUpdateLoop() {
		startUpdateLoop(DEFAULT_UI_UPDATE_PERIOD);
	}

	private void setLoopTime(long loopTime) {
		if (loopTime >= 0)
			this.loopTime = loopTime;
	}

	private void setRun(boolean run) {
		mRun = run;
	}

	private void stopRun() {
		setRun(false);
		try {
			// Blocks the caller until the current frame ends and the loop sees mRun as false.
			if (gameLoop != null)
				gameLoop.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		gameLoop = null;
	}

	public final boolean onTouchEvent(MotionEvent e) {
		// With no loop, as after stopRun, touches are consumed without reaching the listener.
		if (gameLoop != null) {
			try {
				if (!isShown()) {
					return super.onTouchEvent(e);
				}
				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mScreenX_d = e.getRawX();
					mScreenY_d = e.getRawY() - mToolbarHeight;
					mLastScreenX_d = mScreenX_d;
					mLastScreenY_d = mScreenY_d;
					mTouchDownTime = System.currentTimeMillis();
					// Down resets the event flags and records the start point and time, which
					// later moves use to check distance and long press.
					if (misSetTouchListener) {
						mCurEvent.setTouchDowning(true);
						mCurEvent.setTouchUp(false);
						mCurEvent.setTouchMoving(false);
						mCurEvent.setHasMoved(false);
						mCurEvent.setPreDownPointAt(mLastScreenX_d,
								mLastScreenY_d);
						mCurEvent.setTouchDownAt(mLastScreenX_d,
								mLastScreenY_d, mTouchDownTime);
						mCurEvent.setCurPointAt(mLastScreenX_d, mLastScreenY_d);
						mTouchListener.onTouchEvent(mCurEvent);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (misSetTouchListener) {
						mCurEvent.setTouchDowning(false);
						mCurEvent.setTouchMoving(false);
						mCurEvent.setTouchUp(true);
						mCurEvent.setTouchUpPoint(e.getRawX(), e.getRawY()
								- mToolbarHeight);
						mTouchListener.onTouchEvent(mCurEvent);
					}
					mScreenX_d = 0;
					mScreenY_d = 0;
					mLastScreenX_d = 0;
					mLastScreenY_d = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (misSetTouchListener) {
						mCurEvent.setTouchDowning(false);
						mCurEvent.setTouchMoving(true);
						mCurEvent.setTouchMoveAt(e.getRawX(), e.getRawY()
								- mToolbarHeight);
						// During a tracked long press, moving far from the start point cancels it
						// and marks the gesture as moved; staying close only refreshes the press
						// time.
						if (mCurEvent.isLongPressedValid()) {
							if (mCurEvent.isFarAwayStartPoint()) {
								// 已经离开原来的点，
								mCurEvent.resetLongTouchedEvent();
								mCurEvent.setHasMoved(true);
							} else {
								mCurEvent.setCurLongPressedTime(System
										.currentTimeMillis());
							}
						}
						mTouchListener.onTouchEvent(mCurEvent);
					}
					break;
				default:
					// Other actions only refresh the long press state, and notify the listener
					// only while a long press is being tracked.
					if (misSetTouchListener) {
						if (mCurEvent.isLongPressedValid()) {
							if (mCurEvent.isFarAwayStartPoint()) {
								// 已经离开原来的点
								mCurEvent.resetLongTouchedEvent();
								mCurEvent.setHasMoved(true);
							} else {
								mCurEvent.setCurLongPressedTime(System
										.currentTimeMillis());
							}
							mTouchListener.onTouchEvent(mCurEvent);
						}
					}
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// A terminated thread cannot be restarted, so a new GameLoop replaces it.
			if (gameLoop == null || gameLoop.getState() == Thread.State.TERMINATED) {
				gameLoop = new GameLoop(this);
			}
			setRun(true);
			gameLoop.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			Log.d(TAG, "surfaceDestroyed");
			stopRun();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSpriteControl(ISpriteControl spriteControl) {
		mSpriteControl = spriteControl;
	}

	public ISpriteControl getSpriteControl() {
		return mSpriteControl;
	}

	public void removeSpriteControl() {
		// onDestroy runs before the reference is dropped, so later frames skip drawing.
		if (mSpriteControl != null) {
			mSpriteControl.onDestroy();
			mSpriteControl = null;
		}
	}

	public void onDestroy() {
		FileLogger.debug("Tom", "******** surface onDestroy...");
		stopRun();
	}
}
