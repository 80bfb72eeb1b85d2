/*
 * Full-screen lock activity that shows over the keyguard and hosts a CBaseView driven by the
 * shared SpriteController kept in AppContext. onCreate reads device model and settings, builds the
 * view, registers commandReceiver for the lock actions and then wires the controller through
 * initController. onResume and onPause start and stop the view's update loop, the controller and
 * the LifecycleHelper, with resumeCount letting only the first resume after a pause run. Key
 * events pass to the controller first, and the static handleCommandIntent turns command extras
 * into controller, app-launch or CMainService calls.
 */
package com.brilezo.lock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brilezo.lock.common.AppContext;
import com.brilezo.lock.control.SpriteController;
import com.brilezo.lock.helper.LifecycleHelper;
import com.brilezo.lock.myview.CBaseView;
import com.brilezo.lock.myview.GameView;
import com.brilezo.lock.service.CMainService;
import com.brilezo.lock.service.CameraService;
import com.brilezo.lock.service.ReStart;
import com.brilezo.lock.settings.LockSettings;
import com.brilezo.lock.ui.widget.PanelSprite;
import com.brilezo.lock.ui.widget.PromptSprite;
import com.brilezo.lock.util.AppUtils;
import com.brilezo.lock.util.DebugLog;

import java.io.File;
import java.lang.reflect.Method;

public class LockActivity extends Activity {
	/**
	 * Set at the end of onCreate; onDestroy does not reset it.
	 */
	public static LockActivity instance;
	/**
	 * onCreate compares the SDK level with this to pick inflating into rootView (kept for
	 * addOverlayView) or setContentView by resource id, which leaves rootView null.
	 */
	int minSdkVersion = 14;
	private boolean isEnabled = true;
	/**
	 * True when Build.PRODUCT lower-cased equals "gionee"; it turns on the reflective status bar
	 * calls and an extra window flag, and skips LifecycleHelper.
	 */
	private boolean isGionee = false;
	/**
	 * True when the upper-cased model contains "GT-I", "GT-S53" or "SHW-M"; onPause needs it
	 * before handing off to ReStart.
	 */
	private boolean isSpecialModel = false;
	File systemApkFile = new File("/system/app/SystemUI.apk");
	static boolean initialized = false;
	CBaseView lockView;
	GameView gameView;
	private long lastResumeTime;
	Runnable hideTask = new HideTask(this);
	Handler handler = new Handler();
	Runnable secondTask = new SecondTask(this);

	/**
	 * Registered in onCreate; onDestroy unregisters it and nulls the field so a second unregister
	 * is skipped.
	 */
	BroadcastReceiver commandReceiver = new CommandReceiver(this);
	View rootView;
	LifecycleHelper lifecycleHelper;
	/**
	 * Counts resumes since the last pause: onPause sets it to 0, so a second onResume without a
	 * pause sees 2 and returns at once.
	 */
	byte resumeCount;

	/**
	 * Creates the shared controller on first use, wires it into lockView as sprite control and
	 * touch listener, and broadcasts "com.brilezo.show_lock" on every call, that is once from
	 * onCreate and again on each first resume.
	 */
	private void initController() {
		DebugLog.debug("load", "===LockActivity initController GolbParam.controller==null?"
				+ (AppContext.controller == null));
		if (AppContext.controller == null) {
			AppContext.controller = new SpriteController();
		}
		SpriteController controller = AppContext.controller;
		CBaseView lockView = this.lockView;
		if (lockView != null) {
			lockView.setSupportedLongPressed(false);
			lockView.setSupportDoubleClick(false);
			lockView.setSpriteControl(controller);
			lockView.setTouchEventListener(controller);
			lockView.setmUIUpdatePeriod(40);
			lockView.setmFullScreenMode(true);
		}

		Intent intent = new Intent("com.brilezo.show_lock");
		AppContext.context.sendBroadcast(intent);
	}

	/** Dispatches a command intent to the controller, an app launch or the main service. */
	static void handleCommandIntent(Intent intent) {
		// Flags are checked in a fixed order and only the first match acts: openfastapp, a
		// non-empty packagename, setfastapp, unShare, gotosms, gotophone, qqmusic, qqinstance. For
		// example, gotosms together with camera takes the gotosms branch, as camera is read only
		// in the final branch.
		boolean openFastApp = intent.getBooleanExtra("openfastapp", false);
		String packageName = intent.getStringExtra("packagename");
		boolean setFastApp = intent.getBooleanExtra("setfastapp", false);
		boolean unShare = intent.getBooleanExtra("unShare", false);
		boolean gotoSms = intent.getBooleanExtra("gotosms", false);
		boolean gotoPhone = intent.getBooleanExtra("gotophone", false);
		boolean qqMusic = intent.getBooleanExtra("qqmusic", false);
		boolean qqInstance = intent.getBooleanExtra("qqinstance", false);
		if (openFastApp) {
			if (AppContext.controller != null) {
				AppContext.controller.openFastApp();
			}
		} else if (!TextUtils.isEmpty(packageName)) {
			// The launching flag is set on the service before the app starts; this branch and the
			// ones below call CMainService.getInstance() without a null check.
			CMainService.getInstance().setAppLaunching(true);
			AppUtils.startApp(AppContext.context, packageName);
		} else if (setFastApp) {
			CMainService.getInstance().setAppLaunching(true);
			AppUtils.openFastAppSetting();
		} else if (unShare) {
			CMainService.getInstance().sendCommand(196611, intent);
		} else if (gotoSms) {
			CMainService.getInstance().sendCommand(196612, intent);
		} else if (gotoPhone) {
			CMainService.getInstance().sendCommand(196613, intent);
		} else if (qqMusic) {
			CMainService.getInstance().sendCommand(196624, intent);
		} else if (qqInstance) {
			CMainService.getInstance().sendCommand(196625, intent);
		} else {
			// Reached only when no earlier flag matched; prepareUnlock runs first, then at most
			// one follow-up command, with unsms winning over uncall and uncall over camera.
			CMainService.getInstance().prepareUnlock();
			boolean unCall = intent.getBooleanExtra("uncall", false);
			boolean unSms = intent.getBooleanExtra("unsms", false);
			boolean camera = intent.getBooleanExtra("camera", false);
			String smsPhone = intent.getStringExtra("SMSPhone");
			if (unSms) {
				CMainService.getInstance().sendCommand(9, smsPhone);
			} else if (unCall) {
				CMainService.getInstance().sendCommand(8);
			} else if (camera) {
				CMainService.getInstance().sendCommand(196609);
			}
		}
	}

	/**
	 * Static form of applyWindowType for a caller's window; both set the system alert window type.
	 */
	public static void applyLockWindowType(Window window) {
		window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

	}

	void applyWindowType() {
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	/**
	 * Builds a panel sized to the AppContext screen, shows it and hands the caller's intent to its
	 * listener.
	 */
	void showPanelSprite(Intent intent) {
		PanelSprite sprite = new PanelSprite(AppContext.screenWidth, AppContext.screenHeight);
		sprite.init();
		sprite.show();
		sprite.setListener(new PanelSpriteListener(this, intent));
		// Without a lockView the sprite is built but never added, so it does not appear.
		if (lockView != null) {
			((SpriteController) lockView.getSpriteControl()).addSprite(sprite);
		}
	}

	/** Adds the root view to the window manager as a full-screen system overlay. */
	void addOverlayView() {
		// rootView must be non-null, which holds only after onCreate took the SDK-level branch
		// that inflates it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindowManager().addView(rootView, params);
		Integer.parseInt(Build.VERSION.SDK);
	}

	/**
	 * Unlike showPanelSprite, this does not call init() or show() on the sprite before adding it.
	 */
	void showPromptSprite(Intent intent) {
		PromptSprite sprite = new PromptSprite(AppContext.screenWidth, AppContext.screenHeight);
		sprite.setListener(new PromptSpriteListener(this, intent));
		if (lockView != null) {
			((SpriteController) lockView.getSpriteControl()).addSprite(sprite);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only NumberFormatException from parsing Build.VERSION.SDK is caught; it skips the rest
		// of setup, leaving no view or receiver, while any other exception propagates.
		try {
			super.onCreate(savedInstanceState);
			// These flags let the window appear over the keyguard and dismiss it.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			DebugLog.debug("lock", "===LockActivity oncreate---receiver==null:"
					+ (commandReceiver == null));
			String product = Build.PRODUCT;
			String model = Build.MODEL;
			LockSettings lockSettings = new LockSettings(getApplicationContext());
			AppContext.isSumangHomeValide = lockSettings.isSumangHomeValide();
			isSpecialModel = model == null ? false : model.toUpperCase()
					.indexOf("GT-I") >= 0
					|| model.toUpperCase().indexOf("GT-S53") >= 0
					|| model.toUpperCase().indexOf("SHW-M") >= 0;
			AppContext.lockConfig = lockSettings.getLockConfig();
			product = product == null ? null : product.toLowerCase();
			isGionee = "gionee".equals(product);
			lockSettings.save();
			DebugLog.debug("lock", "LockActivity PRODUCT:" + product);
			DebugLog.debug("lock", "LockActivity MODEL:" + model);
			DebugLog.debug("lock", "LockActivity SDK:" + android.os.Build.VERSION.SDK);
			DebugLog.debug("lock", "LockActivity RELEASE:" + android.os.Build.VERSION.RELEASE);
			PackageInfo info = AppUtils.getPackageInfo(getApplicationContext(),
					getApplicationInfo().packageName);
			DebugLog.error("lock", "flag:" + info.applicationInfo.flags);
			// 0 when the app is on external storage, otherwise 1 for a system app and -1 for the
			// rest; the value is only logged.
			int type = 0;
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0)
				type = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? 1
						: -1;
			DebugLog.debug("lock", "LockActivity 安装方式 0:外部sd卡,1内部存储卡，-1未知");
			DebugLog.debug("lock", "LockActivity 安装方式:type=" + type);
			// requestWindowFeature must come before setContentView below, or Android rejects it.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
			if (isGionee) {
				getWindow().addFlags(Integer.MIN_VALUE);
			}
			AppContext.init(getApplicationContext(), true);
			DebugLog.debug("lock", "===LockActivity Build.VERSION.SDK = "
					+ Build.VERSION.SDK);
			// The first branch keeps the inflated rootView, the second sets the layout by id; both
			// find the same lock view and skip LifecycleHelper on Gionee.
			if (Integer.parseInt(Build.VERSION.SDK) >= minSdkVersion) {
				rootView = LayoutInflater.from(this).inflate(R.layout.lock, null);
				lockView = (CBaseView) rootView.findViewById(R.id.lock);
				if (!isGionee) {
					lifecycleHelper = new LifecycleHelper(this);
				}
				this.setContentView(rootView);
			} else {
				rootView = null;
				this.setContentView(R.layout.lock);
				lockView = (CBaseView) findViewById(R.id.lock);
				if (!isGionee) {
					lifecycleHelper = new LifecycleHelper(this);
				}
			}

			IntentFilter filter = new IntentFilter(
					"com.brilezo.lock.oncallring");
			filter.addAction("com.brilezo.lock.hide_lock_view");
			filter.addAction("com.brilezo.lock.check_number_pwd");
			filter.addAction("com.brilezo.lock.check_picture_pwd");
			filter.addAction("com.brilezo.lock.kill_lockview");
			// Paired with unregisterReceiver in onDestroy, which then clears the field so it is
			// not unregistered twice. Not exported, as only this app sends these actions (the flag
			// is honoured from API 33).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(commandReceiver, filter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(commandReceiver, filter);
			}
			// instance is published and the controller wired only after lockView is set, as
			// initController reads lockView.
			instance = this;
			initController();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Receiver removal and loop stop run first; the finally block releases the helper and
		// views, and super.onDestroy runs even if a step throws.
		try {
			DebugLog.info("lock", "LockActivity onDestroy......");
			if (commandReceiver != null) {
				unregisterReceiver(commandReceiver);
			}
			commandReceiver = null;
			CBaseView lockView = this.lockView;
			if (lockView != null) {
				lockView.stopUpdateLoop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rootView = null;
				if (lifecycleHelper != null) {
					lifecycleHelper.release();
				}
				lifecycleHelper = null;
				if (lockView != null) {
					lockView.onDestroy();
					lockView = null;
				}
				if (gameView != null) {
					gameView.stopUpdateLoop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees every key first. HOME is only logged, BACK goes to the controller,
		// and both are consumed; SEARCH is always swallowed and the volume keys are swallowed
		// while AppContext.volumeKeyEnabled is false. For example, volume up with volumeKeyEnabled
		// true falls through to Activity.
		DebugLog.info("lock", "lockActivity onKeyDown:keyCode = " + keyCode);
		if (AppContext.controller != null) {
			AppContext.controller.onKeyDown(keyCode, event);
		}
		if (keyCode == 3) {
			DebugLog.debug("lock", "lockActivity onHome key = " + keyCode);
		} else if (keyCode == 4) {
			if (AppContext.controller != null) {
				AppContext.controller.onBackPressed();
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH ) {
			return true;
		}else if ((keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)&& !AppContext.volumeKeyEnabled){
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With a controller present its answer is returned; otherwise every key-up is consumed.
		if (AppContext.controller != null) {
			return AppContext.controller.onKeyUp(keyCode, event);
		} else if (keyCode == 3 && AppContext.controller != null) {
			AppContext.controller.onHomePressed();
		}
		return true;
	}

	@Override
	protected void onPause() {
		try {
			DebugLog.debug(
					"lock",
					"LockActivity onPause......isOnLocked :"
							+ (CMainService.getInstance() != null && CMainService.getInstance().isScreenLocked()) + ",isSumangHomeValide="
							+ AppContext.isSumangHomeValide);
			super.onPause();
			// Clearing the count lets the next onResume run its full body.
			resumeCount = 0;
			if (lockView != null) {
				lockView.stopUpdateLoop();
			}
			if(AppContext.controller!=null) AppContext.controller.onPause();
			if (lifecycleHelper != null) {
				lifecycleHelper.pause();
			}
			if (AppContext.context != null) {
				// Tells sprites to stop sound while the lock screen is not in front.
				Intent intent = new Intent();
				intent.setAction("com.brilezo.lock.sprite.stop.sound");
				AppContext.context.sendBroadcast(intent);
			}
			// All conditions must hold: the service exists, the Samsung-home setting is valid, the
			// screen is locked, the lock view is not shown, the model matches and ReStart is not
			// already running; the task then goes to the back and ReStart is started.
			if (CMainService.getInstance() != null && AppContext.isSumangHomeValide
					&& CMainService.getInstance().isScreenLocked()&&!CMainService
					.getInstance().isLockViewShown() &&isSpecialModel&&AppContext.isSumangHomeValide && !ReStart.running) {
				moveTaskToBack(false);
				// restore lock view screen
				Intent intent = new Intent(getApplicationContext(), ReStart.class);
				getApplicationContext().startService(intent);
			}
			System.gc();
			try {
				// Makes the same reflective StatusBarManager.disable call as onResume, passing 0
				// instead of onResume's value; reflection failures are only logged.
				if (isGionee) {
					Object obj = this.getSystemService("statusbar");
					Method method = obj.getClass().getMethod("disable", int.class);
					method.invoke(obj, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// Start time for the duration logged at the end.
		long lastTime = System.currentTimeMillis();
		try {
			super.onResume();
			resumeCount++;
			// A repeat resume returns from inside the try, so lastResumeTime is not updated
			// either.
			if (resumeCount > 1) {// 阻止该动作被重复执行
				return;
			}
			if (lifecycleHelper != null) {
				lifecycleHelper.resume();
			}
			AppContext.init(getApplicationContext(), true);
			// initController runs here only with a view, which also re-sends the show_lock
			// broadcast.
			if (lockView != null) {
				initController();
				lockView.resumeUpdateLoop();
			}
			if (AppContext.controller != null) {
				AppContext.controller.onResume();
			}
			// A running CameraService is stopped whenever the lock screen resumes.
			if (CameraService.running) {
				Intent intent = new Intent(getApplicationContext(), CameraService.class);
				getApplicationContext().stopService(intent);
			}
			try {
				if (isGionee) {
					Object obj = this.getSystemService("statusbar");
					Class clazz = Class.forName(
							"android.app.StatusBarManager");
					Method method = clazz.getMethod("disable", int.class);
					method.invoke(obj, 12910592);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		lastResumeTime = System.currentTimeMillis();
		DebugLog.info("lock", "LockActivity onResume"
				+ (System.currentTimeMillis() - lastTime));
	}

	/** Called when the activity becomes visible. */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Empty body: focus changes neither reach Activity nor have any effect here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

}
