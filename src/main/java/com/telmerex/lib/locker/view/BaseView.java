/*
 * A View that moves itself as a window through WindowManager.LayoutParams and hands updating,
 * drawing and gestures to a ViewController. Touch events feed a TouchTracker that is passed to the
 * controller on down, move and up; when drag is enabled, moves also call dragTo, which walks the
 * parent/children tree through dispatchTouch. Window position and alpha changes are posted as
 * messages to a BaseViewHandler, which edits the layout params and calls
 * WindowManager.updateViewLayout. startUpdateLoop posts a BaseViewUpdater that calls onUpdate and
 * requests redraws, and onDraw decrements uiUpdateCount so the updater can lengthen its delay when
 * frames lag. destroy stops the loop and clears the references.
 */
package com.telmerex.lib.locker.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.StatusBarOverlay;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;

/**
 * BaseView to show widgets inside a window.
 */
public class BaseView extends View {
	static final String LOG_TAG = LibConfig.logTagPrefix + "BaseView";
    /**
     * Shared static filter applied in every onDraw so bitmaps get anti-aliasing and bitmap
     * filtering; the first argument 0 means no paint flags are cleared.
     */
    protected static DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected BaseView parent;
	protected ArrayList<BaseView> children;
	private boolean moveLocked = false;
	private boolean touchLocked = false;
    private boolean hasController;
	private boolean draggable;
	private boolean scrollable;
	private boolean enabled = true;
 	private float downX, downY;
 	private float rawDownX, rawDownY;
 	private float lastRawX, lastRawY;
 	private int lastX, lastY;
	private TouchTracker gestureTracker = null;
	private long touchDownTime = 0, lastMoveTime = 0, lastClickTime = 0;
	/**
	 * Subtracted from raw screen y values throughout, so positions given to the tracker, the
	 * controller and the window are measured from below the status bar.
	 */
	public int statusBarHeight = 0;
	WindowManager.LayoutParams layoutParams = null;
	ViewController controller;
	int orientation;
 	/** Directions the view may be dragged in. */
 	static final int SCROLL_HORIZONTAL = 1, SCROLL_VERTICAL = 2, SCROLL_BOTH = 3;
 	/**
 	 * Only consulted while scrollable is true; disableScroll resets it to SCROLL_HORIZONTAL.
 	 */
 	private int scrollMode = SCROLL_HORIZONTAL;
 	/**
 	 * Overscroll amounts computed in dispatchTouch: negative means past the left or top edge,
 	 * positive means past the right or bottom edge.
 	 */
 	private float offsetX = 0, offsetY = 0;
	private float anchorX, anchorY;
	private RectF screenBounds;
	private int screenWidth, screenHeight;
	/**
	 * Reused buffer for getLocationOnScreen, so no array is allocated on every touch; each call
	 * overwrites it, so read it right after filling it.
	 */
	private int[] location = new int[2];
	/**
	 * Count of redraws requested but not yet drawn: BaseViewUpdater increments it when it calls
	 * postInvalidate, and onDraw decrements it.
	 */
	int uiUpdateCount = 0;
	int uiUpdatePeriod;
	Handler handler;
	Runnable updateTask = null, invalidateTask = null;
	boolean running;

 	public BaseView(Context context, float anchorX, float anchorY) {
		super(context);
		this.anchorX = anchorX;
		this.anchorY = anchorY;
 		// The display size is read once here, so screenBounds does not follow a later rotation.
 		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
 		screenWidth = wm.getDefaultDisplay().getWidth();
 		screenHeight = wm.getDefaultDisplay().getHeight();
 		if (screenBounds == null) {
 			screenBounds = new RectF();
 		}
 		screenBounds.set(0, 0, screenWidth, screenHeight);
		statusBarHeight = StatusBarOverlay.getStatusBarHeight(getContext());
		handler = new BaseViewHandler(this);
		// After 500 ms the handler records the current orientation, and onConfigurationChanged
		// compares later changes against that value.
		handler.sendEmptyMessageDelayed(MSG_CONFIG_CHANGED, 500);
		if (LibConfig.tracing) {
			FileLogger.debug(LOG_TAG, "--------------- BaseView ");
		}
	}

	/**
	 * Queues a window change to run later on the handler's thread instead of inside touch
	 * handling. Must not be called after destroy, which sets handler to null.
	 */
	private void postMessage(int what, int arg1, int arg2) {
		Message m = Message.obtain(handler);
		m.what = what;
		m.obj = null;
		m.arg1 = arg1;
		m.arg2 = arg2;
		handler.sendMessage(m);
	}

	/**
	 * Moves this view and its linked views by (dx, dy) as one group and returns true if the move
	 * was accepted. The move goes ahead only if the new rectangle stays on screen (or the view is
	 * scrollable), the parent accepts and every child except the caller accepts. source is the
	 * view that made the call, so the recursion does not bounce back to it.
	 */
	private boolean dispatchTouch(BaseView source, float dx, float dy) {
		getLocationOnScreen(location);
		float x = location[0] + dx, y = location[1] + dy - statusBarHeight;
		boolean dispatched = false;
		// Example: a view at screen (100, 300) with statusBarHeight 24, dx 10 and dy -5 is tested
		// at (110, 271) with its own width and height.
		if (scrollable || screenBounds.contains(new RectF(x, y, x + getWidth(), y + getHeight()))) {
			// At the root of the tree, or when the parent itself made the call, the parent is not
			// asked again.
			if (parent == null || parent == source) {
				dispatched = true;
			} else {
				dispatched = parent.dispatchTouch(this, dx, dy);
			}
			if (children != null && dispatched) {
				// The loop stops at the first child that refuses and leaves dispatched false.
				// Children asked before that have already posted their own moves.
				for (int i = 0; i < children.size() && dispatched; i++) {
					BaseView child = children.get(i);
					if (child != source) {
						dispatched = child.dispatchTouch(this, dx, dy);
					}
				}
			}
			if (dispatched) {
				// The window position is posted only when neither lock flag is set; the offset and
				// lastX/lastY bookkeeping below still runs.
				if (!moveLocked && !touchLocked) {
					postMessage(MSG_UPDATE_POSITION, (int) x, (int) y);
				}
				if (scrollable) {
					if ((int) dx != 0 && (scrollMode == SCROLL_HORIZONTAL || scrollMode == SCROLL_BOTH)) {
						// newOffsetX is the proposed left edge. Example: location 5 and dx -20
						// give -15; since -15 > -30 and dx < 0, dx is added again and offsetX
						// becomes -35.
						float newOffsetX = location[0] + dx;
						if (newOffsetX < 0) {
							offsetX = newOffsetX;
							if (offsetX > -30 && dx < 0) {
								offsetX += dx; // damping
							}
						} else if (newOffsetX > screenWidth - getWidth()) {
							offsetX = newOffsetX - screenWidth + getWidth();
						} else if (offsetX < 0) {
							if (dx > 0) {
								offsetX += dx;
								if (offsetX > 0) {
									offsetX = 0;
								}
							}
						} else if (offsetX > 0) {
							if (dx < 0) {
								offsetX += dx;
								if (offsetX < 0) {
									offsetX = 0;
								}
							}
						} else {
							offsetX = 0;
						}
					}
					// The same rules apply vertically, with y measured below the status bar.
					if ((int) dy != 0 && (scrollMode == SCROLL_VERTICAL || scrollMode == SCROLL_BOTH)) {
						float newOffsetY = location[1] + dy - statusBarHeight;
						if (newOffsetY < 0) {
							offsetY = newOffsetY;
							if (offsetY > -30 && dy < 0) {
								offsetY += dy; // damping
							}
						} else if (newOffsetY > screenHeight - getHeight()) {
							offsetY = newOffsetY - screenHeight + getHeight();
						} else if (offsetY < 0) {
							if (dy > 0) {
								offsetY += dy;
								if (offsetY > 0) {
									offsetY = 0;
								}
							}
						} else if (offsetY > 0) {
							if (dy < 0) {
								offsetY += dy;
								if (offsetY < 0) {
									offsetY = 0;
								}
							}
						} else {
							offsetY = 0;
						}
					}
				}
				lastX = (int) x;
				lastY = (int) y;
				return true;
			}
			lastX = location[0];
			lastY = location[1];
		}
		return false;
	}
	
	/**
	 * Turns an absolute target (with y below the status bar) into a delta from the current screen
	 * location; adding statusBarHeight cancels the subtraction in dispatchTouch. Example: at (100,
	 * 300) with a 24 px bar, dragTo(150, 276) gives dx 50 and dy 0.
	 */
	public void dragTo(float x, float y) {
		getLocationOnScreen(location);
		dispatchTouch(null, x - location[0], y - location[1] + statusBarHeight);
	}

	/**
	 * Both message arguments carry the clamped value; the handler turns it into screenBrightness
	 * as alpha / 255.
	 */
	public final void setWindowAlpha(int alpha) {
		if (alpha < 0) {
			alpha = 0;
		} else if (alpha > 255) {
			alpha = 255;
		}
		postMessage(MSG_UPDATE_ALPHA, alpha, alpha);
	}

	/**
	 * Must be called before any position or alpha message can take effect, because the handler
	 * ignores them while layoutParams is null; the handler edits this same object in place.
	 */
	public final void applyLayoutParams(WindowManager.LayoutParams lp) {
		layoutParams = lp;
		lastX = lp.x;
		lastY = lp.y;
	}
	
	/**
	 * Creates the TouchTracker on first use and clears the stored touch coordinates; hasController
	 * stays true until destroy.
	 */
	public final void setController(ViewController s) {
 		this.controller = s;
 		this.hasController = true;
 		if (this.hasController) {
 			if (this.gestureTracker == null) {
 				this.gestureTracker = new TouchTracker();
 			}
 		} else {
 			this.gestureTracker = null;
 		}
 		downX = 0;
 		downY = 0;
 		rawDownX = 0;
 		rawDownY = 0;
 		lastRawX = 0;
 		lastRawY = 0;
 	}
	
	public final boolean isRunning() {
		return running;
	}

	public final void enableDrag() {
		draggable = true;
	}
	
	public final void disableScroll() {
		scrollable = false;
		scrollMode = SCROLL_HORIZONTAL;
	}

	public final int getScreenX() {
		getLocationOnScreen(location);
		return location[0];
	}

	/**
	 * Returns y measured below the status bar, the same space that dragTo expects.
	 */
	public final int getScreenY() {
		getLocationOnScreen(location);
		return location[1] - statusBarHeight;
	}
	
	/**
	 * Starts the periodic update and redraw loop.
	 */
	public final void startUpdateLoop() {
		uiUpdateCount = 0;
		// Restarting first calls stopUpdateLoop, which sets updateTask to null, so a fresh
		// BaseViewUpdater is created below. The first tick runs through MSG_START_UPDATE_LOOP, and
		// after that the updater reposts itself.
		if (running) {
			stopUpdateLoop();
		}
		running = true;
		uiUpdatePeriod = 50;
		if (uiUpdatePeriod <= 0) {
			uiUpdatePeriod = 50;
		}
		if (LibConfig.tracing) {
			FileLogger.debug(LOG_TAG, "startUpdateLoop mUIUpdatePeriod:" + uiUpdatePeriod + ",mUIUpdateCount=" + uiUpdateCount);
		}
		if (updateTask == null) {
			updateTask = new BaseViewUpdater(this);
		}
		Message m = Message.obtain(handler);
		m.what = MSG_START_UPDATE_LOOP;
		m.obj = null;
		handler.sendMessage(m);
	}
	
	/**
	 * Removes only pending runs of the update task. A queued MSG_START_UPDATE_LOOP stays queued,
	 * but it then finds updateTask null and does nothing, and running false stops an updater that
	 * is already running from reposting.
	 */
	public final void stopUpdateLoop() {
		uiUpdateCount = 0;
		running = false;
		if (updateTask != null && handler != null) {
			handler.removeCallbacks(updateTask);
			updateTask = null;
		}
	}
	
	public final ViewController getController() {
		return controller;
	}
	
	/**
	 * Releases the controller, the handler and all references.
	 */
	public final void destroy() {
		// The loop stops before the handler is cleared, and the controller is released before its
		// reference is dropped. After this the view must not post anything, because handler is
		// null. Exceptions are logged, not thrown.
		try {
			if (LibConfig.tracing) {
				FileLogger.debug(LOG_TAG, "00000000000000000000 BaseView onDestroy start.......");
			}
			stopUpdateLoop();
			hasController = false;
			if (controller != null) {
				controller.release();
				controller = null;
			}
			layoutParams = null;
			screenBounds = null;
			invalidateTask = null;
			updateTask = null;
			parent = null;
			if (children != null) {
				children.clear();
				children = null;
			}
			if (handler != null) {
				// A null token removes every pending callback and message, including queued
				// position and alpha updates.
				handler.removeCallbacksAndMessages(null);
				invalidateTask = null;
				updateTask = null;
				handler = null;
			}
			if (LibConfig.tracing) {
				FileLogger.debug(LOG_TAG, "00000000000000000000 BaseView onDestroy end.......");
			}
		} catch (Exception e) {
			FileLogger.warn(LOG_TAG, "onDestroy", e);
		}
	}

 	@Override
 	protected void onConfigurationChanged(Configuration newConfig) {
 		// Only a real orientation change reaches the controller. Before the delayed
 		// MSG_CONFIG_CHANGED has run, orientation is still 0, so any configuration change then is
 		// compared against 0.
 		if (controller != null && newConfig.orientation != orientation) {
 			orientation = newConfig.orientation;
 			controller.onOrientationChanged();
 		}
 		super.onConfigurationChanged(newConfig);
 	}

 	@Override
 	public void onDraw(Canvas canvas) {
 		super.onDraw(canvas);
     	canvas.setDrawFilter(drawFilter);

 		if (controller != null) {
 			try {
 				// Exceptions from drawFrame are dropped without logging, and drawing continues on
 				// the next frame.
 				controller.drawFrame(canvas);
 			} catch (Exception e) {}
 		}
 		// Each drawn frame lowers the pending-redraw count that BaseViewUpdater raises, and the
 		// updater uses that count to set its delay.
 		uiUpdateCount--;
 	}

 	@Override
 	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// With a controller attached, keys are reported as unhandled here and in onKeyUp; without
    	// one, onKeyUp claims every key while onKeyDown falls back to the default.
    	if (controller != null) {
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
 	}
 	
 	@Override
 	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
 		// Acts only while the tracker reports a held press: it refreshes the press time and lets
 		// the controller decide whether the event is handled.
 		if (hasController && gestureTracker.isPressHeld()) {
 			gestureTracker.setPressTime(System.currentTimeMillis());
	 		return controller.onGesture(gestureTracker);
 		}
 		return super.onKeyLongPress(keyCode, event);
 	}
 	
 	@Override
 	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (controller != null) {
    		return false;
    	}
 		return true;
 	}

 	@Override
 	public final boolean onTouchEvent(MotionEvent ev) {
 		try {
	 		// A hidden view leaves the event to the default View handling.
	 		if (!this.isShown()) {
	 			return super.onTouchEvent(ev);
	 		}
	 		switch (ev.getAction()) {
	 		case MotionEvent.ACTION_DOWN:
	 			downX = ev.getX();
	 			downY = ev.getY();
	 			rawDownX = ev.getRawX();
	 			rawDownY = ev.getRawY() - statusBarHeight;
	 			touchDownTime = System.currentTimeMillis();
		 		if (hasController) {
		 			gestureTracker.setMoveLocked(true);
		 			gestureTracker.setDisabled(false);
		 			gestureTracker.setDragging(false);
		 			gestureTracker.setPressed(false);
		 			// The previous gesture's last raw point becomes the tracker's previous
		 			// position before lastRaw is overwritten; after an ACTION_UP or setController
		 			// that point is (0, 0).
		 			gestureTracker.setPrevPos(lastRawX, lastRawY);
		 			lastRawX = rawDownX;
		 			lastRawY = rawDownY;
			 		// update move start position
			 		gestureTracker.startTouch(lastRawX, lastRawY, touchDownTime);
		 			gestureTracker.updatePositions(lastRawX, lastRawY);
	 				gestureTracker.setPointerCount(ev.getPointerCount());
		 			gestureTracker.recordCurrentPoints(ev, -statusBarHeight);
		 			controller.onGesture(gestureTracker);
		 		}
	 			break;
	 		case MotionEvent.ACTION_UP:
		 		if (hasController) {
		 			gestureTracker.recordPrevPoints(ev, -statusBarHeight);
		 			gestureTracker.setMoveLocked(false);
		 			gestureTracker.setPressed(false);
		 			gestureTracker.setDisabled(true);
		 			// update movement velocity and position
		 			gestureTracker.updateVelocity(ev.getRawX(), ev.getRawY() - statusBarHeight);
		 			controller.onGesture(gestureTracker);
		 		}
	 			// Clears the down point so the next gesture starts from zeros.
	 			downX = 0;
	 			downY = 0;
	 			rawDownX = 0;
	 			rawDownY = 0;
	 			lastRawX = 0;
	 			lastRawY = 0;
	 			break;
	 		case MotionEvent.ACTION_MOVE:
		 		if (hasController) {
		 			gestureTracker.setPressed(true);
		 			gestureTracker.recordLastPoints(ev, -statusBarHeight);
		 			gestureTracker.setMoveLocked(false);
		 			gestureTracker.updateMove(ev.getRawX(), ev.getRawY() - statusBarHeight);
		 			// During a held press, if exceedsThreshold(anchorX, anchorY) reports true, the
		 			// press time is reset and the tracker is marked as dragging; otherwise the
		 			// press time is refreshed to now.
		 			if (gestureTracker.isPressHeld()) {
		 				// check movement exceeds threshold
			 			if (gestureTracker.exceedsThreshold(anchorX, anchorY)) {
			 				gestureTracker.resetPressTime();
			 				gestureTracker.setDragging(true);
			 			} else {
			 				gestureTracker.setPressTime(System.currentTimeMillis());
			 			}
		 			}
		 			controller.onGesture(gestureTracker);
		 		}
		 		if (draggable) {
		 			// downX and downY are the touch point inside the view, so raw minus down is
		 			// where the view's top-left corner goes. Example: raw (300, 500), down (20,
		 			// 40) and a 24 px bar give dragTo(280, 436).
		 			dragTo((int) (ev.getRawX() - downX), (int) (ev.getRawY() - downY - statusBarHeight));
		 		}
	 			break;
	 		}
 		} catch (Exception e) {
 			FileLogger.warn(LOG_TAG, "onTouchEvent", e);
 		}
 		// Every shown event is reported as handled, even after an exception, so the view keeps
 		// receiving the rest of the gesture.
 		return true;
 	}

    /**
     * Message codes shared with BaseViewHandler; depending on the code, arg1 and arg2 carry x/y,
     * width/height or the alpha value.
     */
    static final int MSG_START_UPDATE_LOOP = 1001;

    static final int MSG_INVALIDATE_UI = 1003;

    static final int MSG_UPDATE_POSITION = 1004;
    static final int MSG_UPDATE_SIZE = 1005;

    static final int MSG_CONFIG_CHANGED = 1101;

    static final int MSG_UPDATE_ALPHA = 1201;
}
