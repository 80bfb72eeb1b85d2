/*
 * Full-screen lock view that adds itself to the window manager as a system overlay, disables the
 * system keyguard when the SIM is not locked, and may restore it on unlock. The constructor picks
 * the window type and flags from the API level, device, keyguard security and SIM state, then sets
 * up the ScreenWatcher for the lock mode. Locking runs lockScreen, doLockScreen and performLock,
 * and unlock removes the window. Lock requests from requestLock or lockNow go through postLock,
 * which pauses the view and queues message 6 on the LockHandler. A static instance lets callers
 * without a reference request a lock.
 */
package com.telmerex.flocker.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.telmerex.flocker.common.FlockerPrefs;
import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device.DeviceInfo;
import com.telmerex.lib.lock.KeyguardHelper;
import com.telmerex.lib.lock.ScreenWatcher;
import com.telmerex.lib.log.Logger;
import com.telmerex.lib.util.SimUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseLockscreenView extends FrameLayout {
	protected static final String logTag = LibConfig.TAG_PREFIX + "LockscreenView";

	/**
	 * Event codes for notifyListeners: 0 lock and 1 unlock; onResume sends 2, onPause sends 3, and
	 * code 4 also posts a StateMessage.
	 */
	private static final int LOCK = 0;
	private static final int UNLOCK = 1;

	private static final int SAVED_MODE_NONE = -1;

	/**
	 * Read by requestLock and getInstance; onDestroy sets it to null, and after that requestLock
	 * does nothing.
	 */
	protected static BaseLockscreenView instance;
	protected int savedMode = SAVED_MODE_NONE;

	protected List listeners = new ArrayList(1);

	protected WindowManager windowManager;
	protected WindowManager.LayoutParams layoutParams;

	protected int screenWidth;
	protected int screenHeight;
	protected int statusBarHeight;

	protected Context context;
	/**
	 * Set only when doLockScreen adds the view; unlock removes the window only while this is true.
	 */
	protected boolean added;
	protected LockHandler handler;
	/**
	 * Read by lockAfterDelay; with a positive value that call returns without locking.
	 */
	protected long lockDelay;
	/**
	 * Modes 1 and 4 are full lock per isFullLockMode, and only mode 2 keeps a ScreenWatcher; the
	 * constructor sets 4.
	 */
	protected int lockMode;

	/**
	 * Asks the core service to lock immediately and resume after locking.
	 */
	public static void lockImmediately(Context context, String reason) {
		// Static, so no view is needed; the core service gets lock_immediately and
		// resume_after_lock as true, plus the reason.
		context.startService(new Intent(context, CoreService.class)
				.putExtra("lock_immediately", true)
				.putExtra("lock_reason", reason)
				.putExtra("resume_after_lock", true));
	}

	/**
	 * Request lock immediately
	 */
	public static void requestLock(String reason) {
		if (null != instance) {
			// Removes any lock request already queued as message 6, so only this one stays
			// pending.
			instance.handler.removeMessages(6);
			instance.postLock(reason, true);
		}
	}

	private synchronized void postLock(String reason, boolean hide) {
		// Acts only while the view is shown: listeners get a pause first, and then the LockRequest
		// is queued as message 6 with no delay.
		if (isShown()) {
			onPause();
			handler.sendMessageDelayed(
					handler.obtainMessage(6,
							new LockRequest(reason, hide)), 0L);
		}
	}

	public BaseLockscreenView(Context context) {
		super(context);

		this.context = context;
		this.handler = new LockHandler(this);
		this.lockMode = 4;
		this.windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);

		setFocusable(true);

		keyguardHelper = KeyguardHelper.getInstance(this.context);

		// Init layout params
		layoutParams = new WindowManager.LayoutParams();

		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		Logger.info(logTag, "sdk_int = " + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
		layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		layoutParams.format = PixelFormat.RGBA_8888;
		if (DeviceInfo.useLegacyWindowFlags()) {
			layoutParams.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
					&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
			}
		} else {
			layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		}

		// Add keyguard flags only if the keyguard is insecure and the SIM is
		// not locked.
		if (KeyguardHelper.isKeyguardSecure(getContext())
				|| SimUtils.isSimLocked(getContext())) {
			// A secure keyguard or a locked SIM gets no keyguard flags. If the keyguard is already
			// locked, locking is suspended and the handler watches the keyguard until
			// clearSuspended runs.
			if (keyguardHelper.isKeyguardLocked()) {
				suspended = true;
				handler.watchKeyguard();
			}
		} else {
			if (LibConfig.DEBUG)
				Logger.debug(logTag,
						"Adding lockscreen window flags as neither keyguard is " +
								"secure nor sim is locked");
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		}

		// Set size to full screen
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

		layoutParams.y = layoutParams.x = 0;

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		int origFlags = layoutParams.flags;

		// Now switch to full lock mode if needed
		if (isFullLockMode()) {
			if (DeviceInfo.useLegacyWindowFlags()) {
				layoutParams.flags = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					layoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
				}
			} else {
				layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			}
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		} else {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}

		// lockNow posts only if the view is shown. An attached window is removed so that a later
		// lock adds it with the new flags.
		if (origFlags != layoutParams.flags) {
			// Window flags changed. Remove lockscreen window if it is added
			// before.
			lockNow("Screen mode change");

			if (isAttachedToWindow()) {
				windowManager.removeView(this);
				onWindowRemoved();
			}

			updateScreenWatcher();
		} else {
			updateScreenWatcher();
		}

		// Depends only on the SIM: the keyguard is disabled here even when it is secure.
		if (!SimUtils.isSimLocked(context)) {
			keyguardHelper.disableKeyguard();
		}

		final Resources r = this.context.getResources();
		DisplayMetrics displayMetrics = r.getDisplayMetrics();

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		statusBarHeight = ScreenWatcher.getStatusBarHeight(getContext());
		// View.isAttachedToWindow is public only from KitKat, so older releases read mAttachInfo
		// by reflection; if the lookup fails, the field stays null.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			try {
				attachInfoField = View.class.getDeclaredField("mAttachInfo");
				attachInfoField.setAccessible(true);
			} catch (Throwable e) {
				Logger.warn(logTag, "mAttachInfo filed not found?!", e);
			}
		}

		// Runs after every field above is set, but before the subclass's own field initializers,
		// which can overwrite anything an override sets.
		onInit();
	}

	private Field attachInfoField;

	// Called at the end of construction
	protected void onInit() {
	}

	protected static void onStaticInit() {
	}

	public static BaseLockscreenView getInstance() {
		return instance;
	}

	/**
	 * Indicate if the current lock mode is a full lock mode.
	 */
	private boolean isFullLockMode() {
		return 1 == lockMode
				|| 4 == lockMode;
	}

	private void updateScreenWatcher() {
		// In mode 2 the watcher is created once and, since 2 is not full lock, gets
		// setFullScreen(false); any other mode stops and discards it.
		if (2 != lockMode) {
			if (null != screenWatcher) {
				screenWatcher.stop();
				screenWatcher = null;
			}
		} else {
			if (null == screenWatcher) {
				screenWatcher = new ScreenWatcher(context);
			}
			screenWatcher.setFullScreen(isFullLockMode());
		}
	}

	protected void onWindowRemoved() {
	}

	final void unlock(String reason, boolean hide) {
		if (LibConfig.DEBUG)
			Logger.debug(logTag, "unlock, reason: " + reason + ", hide? " + hide);

		// Remove from window manager if added
		if (added) {
			added = false;
			windowManager.removeView(this);
		}

		// Only a non-hiding unlock drops pending handler messages, queued lock requests included.
		// The watcher is stopped but kept for the next lock.
		if (!hide) {
			handler.removeCallbacksAndMessages(null);
		}
		notifyListeners(UNLOCK);
		if (null != screenWatcher) {
			screenWatcher.stop();
		}

		// Restore the keyguard only if the helper has disabled it and the DIY preference is
		// off.
		if (keyguardHelper.hasDisabledKeyguard()
				&& !FlockerPrefs.get(context).getBoolean("prefs_flocker_diy_enabled", false)) {
			keyguardHelper.restoreKeyguard(false);
		}
	}

	private synchronized void lockNow(String reason) {
		postLock(reason, false);
	}

	private KeyguardHelper keyguardHelper;
	private ScreenWatcher screenWatcher;

	/**
	 * Locks the screen.
	 * 
	 * @param delay
	 *            Nothing is done unless this is less than or equal 0
	 */
	public final synchronized void lockScreen(boolean resume,
			String reason, long delay) {
		doLockScreen(resume, reason, delay);
	}

	/**
	 * Set in the constructor when locking must wait for the keyguard; while it is true,
	 * doLockScreen does nothing.
	 */
	private boolean suspended;

	private synchronized void doLockScreen(boolean resume, String reason,
			long delay) {
		// Requires a delay of 0 or less, a view that is not shown, and no suspension; e.g. a delay
		// of 1000 returns at once.
		if (delay <= 0L && !isShown() && !suspended) {
			// A detached view is added and marked added; an attached but hidden view is only made
			// visible.
			if (!isAttachedToWindow()) {
				windowManager.addView(this, layoutParams);
				added = true;
				if (getVisibility() != VISIBLE) {
					setVisibility(VISIBLE);
				}
			} else {
				setVisibility(VISIBLE);
			}

			performLock(reason);
			if (null != screenWatcher) {
				screenWatcher.start();
			}
			if (resume) {
				onResume();
			}
		}
	}

	protected void performLock(String reason) {
		if (LibConfig.DEBUG)
			Logger.debug(logTag, "lock, reason: " + reason);

		LockHandler handler = this.handler;
		// An override of performLock that skips super leaves message 0 and the pending requests in
		// place.
		handler.pendingLockTime = 0L;
		handler.removeMessages(0);
		if (handler.pendingRequests != null) {
			handler.pendingRequests.clear();
			handler.pendingRequests = null;
		}

		notifyListeners(LOCK);
	}

	private void notifyListeners(int source) {
		switch (source) {
		case LOCK:
			for (Object listener : listeners) {
			}
			break;
		case UNLOCK:
			for (Object listener : listeners) {
			}
			break;
		case 2:
			for (Object listener : listeners) {
			}
			break;
		case 3:
			for (Object listener : listeners) {
			}
			break;
		case 4:
			handler.postState(new StateMessage());
			for (Object listener : listeners) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Indicate if this view consumes a key down event for the given key code.
	 * 
	 * @param keyCode
	 *            The given down key code
	 * @param event
	 *            The corresponding KeyEvent
	 * @return True if it consumes the event
	 */
	protected boolean shouldConsumeKeyDown(int keyCode, KeyEvent event) {
		// Search is consumed on every down event and menu only on a long press, so a short menu
		// press reaches super.
		return KeyEvent.KEYCODE_SEARCH == keyCode
				|| (KeyEvent.KEYCODE_MENU == keyCode && event.isLongPress());
	}

	/**
	 * Indicate if this view consumes a key up event for the given key code.
	 * 
	 * @param keyCode
	 *            The given up key code
	 * @param event
	 *            The corresponding KeyEvent
	 * @return True if it consumes the event
	 */
	protected boolean shouldConsumeKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Locks the screen using the configured lock delay.
	 */
	public final void lockAfterDelay(String reason) {
		// With lockDelay 0 this locks at once, without a resume notification.
		lockScreen(false, reason, this.lockDelay);
	}

	public final KeyguardHelper getKeyguardHelper() {
		return this.keyguardHelper;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		// Down and up events consumed by shouldConsume return true. Unconsumed key presses are
		// passed to super and so reach child views.
		if (KeyEvent.ACTION_DOWN == action) {
			if (shouldConsumeKeyDown(keyCode, event)) {
				return true;
			}
		} else if (KeyEvent.ACTION_UP == action) {
			if (shouldConsumeKeyUp(keyCode, event)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Notifies the listeners of a resume
	 */
	protected void onResume() {
		if (LibConfig.DEBUG) {
			Logger.debug(logTag, "resume");
		}

		notifyListeners(2);
	}

	/**
	 * Notifies the listeners of a pause
	 */
	protected void onPause() {
		if (LibConfig.DEBUG) {
			Logger.debug(logTag, "pause");
		}

		notifyListeners(3);
	}

	public void onDestroy() {
		Logger.info(logTag, "onDestroy");

		// Pending messages are dropped first so that no queued lock runs after teardown.
		handler.removeCallbacksAndMessages(null);

		if (isAttachedToWindow()) {
			windowManager.removeView(this);
		}

		listeners.clear();
		KeyguardHelper.reset(context, false);

		LockscreenPhantom.remove();
		instance = null;
	}

	/**
	 * Indicate if we can unlock
	 */
	protected boolean allowsUnlock() {
		return true;
	}

	@Override
	public boolean isAttachedToWindow() {
		boolean ret = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Before KitKat, a non-null mAttachInfo means the view is attached. If the lookup
			// failed, the null field throws and the result stays false.
			ret = super.isAttachedToWindow();
		} else {
			try {
				if (null != attachInfoField.get(this)) {
					ret = true;
				}
			} catch (Throwable ignored) {
			}
		}
		return ret;
	}

	public final void clearSuspended() {
		this.suspended = false;
	}
}
