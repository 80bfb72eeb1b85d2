/*
 * A service that keeps a small floating dock in a system-alert window and shows or hides it
 * according to the foreground task. onCreate acquires the activity and window managers and creates
 * a FastAppServiceHandler. It then registers a broadcast receiver and a settings observer on the
 * sprite show-type preference, sends message 100, and posts the FastAppTicker runnable through
 * scheduleShowDock. The static helpers take the service as an argument and work on its
 * package-visible fields: the dock view, its width, the pending flag and the cached home packages.
 * The dock position is stored per display rotation in lockscreen_shared_prefs. onDestroy detaches
 * the window view and clears instance.
 */
package com.brilezo.lock.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.brilezo.lock.fastapp.FastAppSprite;
import com.brilezo.lock.screen.ScreenInfo;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.content.MyBroadcastReceiver;
import com.telmerex.lib.locker.view.BaseView;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class FastAppService extends Service {
	/**
	 * Set in onCreate and cleared at the end of onDestroy; getInstance returns null outside that
	 * span.
	 */
	private static FastAppService instance;
	ActivityManager activityManager;
	WindowManager windowManager;
	BaseView dockView;
	/**
	 * Pixel width of the dock window, written by addWindowView and used to place a right-anchored
	 * dock at screenWidth minus this width.
	 */
	int dockWidth;
	/**
	 * Set true by scheduleShowDock and reset by clearDockPending or onDestroy.
	 */
	boolean dockPending;

	/**
	 * True only when the show-type preference is exactly "1"; an unset preference reads as empty
	 * and gives false.
	 */
	boolean spriteEnabled;
	List<String> homePackages;
	boolean dockFlag;
	Handler handler;
	private MyBroadcastReceiver dockReceiver;

	private SettingsObserver spriteManager;

	public static FastAppService getInstance() {
		return instance;
	}

	/**
	 * Queues a refresh (message 300) and then hides the dock at once, whether or not it is
	 * currently shown.
	 */
	static void hideDockAndRefresh(FastAppService service) {
		service.requestRefresh();
		service.hideDock(true);
	}

	// Stores the dock position per rotation; x is saved as -1 when the dock sits at the right edge
	static void saveDockPosition(FastAppService service, int x, int y) {
		int rotation = service.windowManager.getDefaultDisplay().getRotation();
		// Example: at rotation 1 with x=480 and y=200, this stores pref_helper_pos_x_1 = -1 and
		// pref_helper_pos_y_1 = 200. Any x of 0 or less stores 0, so only the left or right edge
		// is ever remembered.
		SharedPreferences.Editor editor = service.getSharedPreferences("lockscreen_shared_prefs", Context.MODE_PRIVATE).edit()
				.putInt("pref_helper_pos_x_" + rotation, x > 0 ? -1 : 0).putInt("pref_helper_pos_y_" + rotation, y);
		// apply writes asynchronously and exists from API 9; earlier releases fall back to a
		// blocking commit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}

	/**
	 * Adds view as a square, non-focusable system-alert overlay at the position saved for the
	 * current rotation; with nothing saved it lands at the top-left (0,0). service.dockView must
	 * already be set, because a right-edge position calls its controller. Any failure is logged
	 * and the view is not added.
	 */
	static void addWindowView(FastAppService service, View view) {
		try {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			// NOT_FOCUSABLE leaves key input with the window below, and NOT_TOUCH_MODAL lets
			// touches outside the dock pass through to it.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.format = PixelFormat.RGBA_8888;
			if (ScreenInfo.scaled) {
				// Example: a density of 2.0 gives a 120x120 window; without scaling the size is a
				// raw 60 pixels.
				params.width = (int) (ScreenInfo.density * 60.0F);
				params.height = (int) (ScreenInfo.density * 60.0F);
			} else {
				params.width = 60;
				params.height = 60;
			}
			params.alpha = 1.0F;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			service.dockWidth = params.width;
			SharedPreferences preferences = service.getSharedPreferences("lockscreen_shared_prefs", Context.MODE_PRIVATE);
			int rotation = service.windowManager.getDefaultDisplay().getRotation();
			int x = preferences.getInt("pref_helper_pos_x_" + rotation, 0);
			int y = preferences.getInt("pref_helper_pos_y_" + rotation, 0);
			// -1 is the right-edge marker written by saveDockPosition. For example, a 720-pixel
			// screen and a 120-pixel dock give x = 600, and the sprite controller is told it is
			// anchored right.
			if (x == -1) {
				x = ScreenInfo.screenWidth - service.dockWidth;
				((FastAppSprite) service.dockView.getController()).setAnchorRight();
			}
			params.x = x;
			params.y = y;
			if (view instanceof BaseView) {
				((BaseView) view).applyLayoutParams(params);
			} else {
				view.setLayoutParams(params);
			}
			service.windowManager.addView(view, params);
		} catch (Exception e) {
			FileLogger.error("FL.FastAppService", "addWindowView", e);
		}
	}

	/**
	 * With rightNow false, the dock is stopped and hidden only if it is currently shown; with
	 * true, this happens regardless. The view stays attached to the window manager either way.
	 */
	final void hideDock(boolean rightNow) {
		if (dockView != null && (rightNow || dockView.isShown())) {
			dockView.stopUpdateLoop();
			dockView.setVisibility(View.GONE);
		}
	}

	static void clearDockPending(FastAppService service) {
		service.dockPending = false;
	}

	/**
	 * The FastAppTicker runnable; scheduleShowDock posts it, and onScreenOn removes it before
	 * reposting.
	 */
	Runnable showDockRunnable = new FastAppTicker(FastAppService.this);
	/**
	 * Lists packages of activities answering MAIN with CATEGORY_HOME, excluding one fixed package
	 * string rather than the running package. Each name is logged in debug builds, and null is
	 * returned if anything throws.
	 */
	final List<String> getHomePackages() {
		List<String> hps = null;
		try {

			hps = new ArrayList<String>();
			PackageManager packageManager = getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(
					intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo app : apps) {
				String pkgName = app.activityInfo.packageName;
				if (!"com.brilezo.lock".equals(pkgName)) {
					hps.add(pkgName);
				}
				if (AppFeatures.debugLog) {
					FileLogger.info("FL.FastAppService", "getHomes pkgName:" + pkgName);
				}
			}
		} catch (Exception e) {
			FileLogger.error("FL.FastAppService", "getHomes", e);
			hps = null;
		}
		return hps;
	}

	/**
	 * There is no exception handling here, so a SecurityException from getRunningTasks reaches the
	 * caller.
	 */
	static boolean isLockOnTop(FastAppService service) {
		List<ActivityManager.RunningTaskInfo> runningTasks = service.activityManager.getRunningTasks(1);
		return runningTasks != null && runningTasks.size() > 0 && runningTasks.get(0).topActivity != null
				&& "com.brilezo.lock".equals(runningTasks.get(0).topActivity.getPackageName());
	}

	/**
	 * Caches launcher packages on the first call and compares the top task's package against them;
	 * the result is false when no task or top activity is reported.
	 */
	static boolean isHomeOnTop(FastAppService service) {
		boolean homeOnTop = false;
		if (service.homePackages == null) {
			service.homePackages = service.getHomePackages();
		}
		List<ActivityManager.RunningTaskInfo> runningTasks = service.activityManager.getRunningTasks(1);
		if (runningTasks != null && runningTasks.size() > 0 && runningTasks.get(0).topActivity != null) {
			String packageName = runningTasks.get(0).topActivity.getPackageName();
			homeOnTop = service.homePackages.contains(packageName);
		}
		return homeOnTop;
	}

	/**
	 * Restarts the update loop and makes the dock visible when it is hidden or its loop has
	 * stopped. A dock that is both shown and running is left untouched, so repeated calls do
	 * nothing extra.
	 */
	static void showDock(FastAppService service) {
		if (service.dockView != null && (!service.dockView.isShown() || !service.dockView.isRunning())) {
			service.dockView.startUpdateLoop();
			service.dockView.setVisibility(View.VISIBLE);
		}
	}

	static void hideDockIfShown(FastAppService service) {
		service.hideDock(false);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.FastAppService", "onCreate start .....");
		}
		instance = this;
		activityManager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
		handler = new FastAppServiceHandler(this);
		dockReceiver = new BaseElement(FastAppService.this);
		dockReceiver.register(this);
		SharedPreferences preferences = FlockerUtils.getPrefs(FLockerApp.appContext);
		String spriteLevel = preferences.getString(
				"prefs_desksprite_showtype_list", "");

		this.spriteEnabled = "1".equals(spriteLevel);
		spriteManager = new SettingsObserver(this, handler);
		spriteManager.register(FlockerPreferences.getUri(spriteManager.service,
				"prefs_desksprite_showtype_list"));
		// Message 100 reaches FastAppServiceHandler before the first ticker pass; removeDockView
		// sends the same code after tearing the view down.
		this.handler.sendEmptyMessage(100);
		scheduleShowDock();
	}

	@Override
	public void onDestroy() {
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.FastAppService", "onDestroy start .....");
		}
		// The observer and receiver are unregistered first, so no settings or broadcast callbacks
		// arrive while the view is being removed.
		spriteManager.unregister();
		dockReceiver.unregister(this);
		try {
			try {
				if (dockView != null) {
					// removeView runs before destroy; if it throws, destroy is skipped and
					// dockView stays set, but dockPending is still cleared below.
					windowManager.removeView(dockView);
					dockView.destroy();
					dockView = null;
				}
			} catch (Exception e) {
				FileLogger.error("FL.FastAppService", "removeAllView", e);
			}
			dockPending = false;
		} catch (Exception e) {
			FileLogger.error("FL.FastAppService", "onDestroy", e);
		}
		if (AppFeatures.debugLog) {
			FileLogger.debug("FL.FastAppService", "onDestroy end .....");
		}
		instance = null;
		super.onDestroy();
	}

	final void scheduleShowDock() {
		this.dockPending = true;
		// The ticker runs on the handler's thread at its next turn, not synchronously inside this
		// call.
		this.handler.post(this.showDockRunnable);
	}

	/**
	 * The screen has come on: the dock is checked at once instead of at the ticker's next pass.
	 */
	public final void onScreenOn() {
		// Removing the queued ticker first avoids two copies running back to back.
		handler.removeCallbacks(showDockRunnable);
		scheduleShowDock();
	}

	/**
	 * Returns without action when there is no dock or it is not shown, so a hidden dock stays
	 * attached. Otherwise it detaches and destroys the view and then sends message 100. A failed
	 * removal is logged, but message 100 is still sent.
	 */
	public final void removeDockView() {
		if ((this.dockView == null) || (!this.dockView.isShown()))
			return;
		try {
			this.windowManager.removeView(this.dockView);
			this.dockView.destroy();
			this.dockView = null;
		} catch (Exception e) {
			FileLogger.error("FL.FastAppService",
					"onDockViewConfigChange", e);
		}
		this.handler.sendEmptyMessage(100);
	}

	/**
	 * Messages 300 and 200 are dispatched to FastAppServiceHandler; these wrappers let other
	 * classes trigger a refresh or a reposition.
	 */
	public final void requestRefresh() {
		this.handler.sendEmptyMessage(300);
	}

	public final void requestReposition() {
		this.handler.sendEmptyMessage(200);
	}
}
