/*
 * Shows the lock screen as an activity hosting an OpenGL GameView and GameRenderer for the scene,
 * a password field, an action button and an optional app widget container. Other components bring
 * it up or send it away through the static start, startWithReason and hide methods, which reach
 * the live activity through a static instance field. That field is set in onCreate and cleared in
 * onDestroy and releaseResources. Scene creation and showing run as tasks on the shared
 * GlobalParam.downloadPool, and UI changes are posted back through the Handler, whose message
 * codes handleMessage dispatches. The lifecycle callbacks pair off home key blocking, rendering
 * and CoreService state: onResume turns them on, and onPause and onStop turn them off.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.daemon.Task;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.scene.LockViewController;
import com.brilezo.lock.service.CameraService;
import com.brilezo.lock.service.LockLifeService;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.DeviceVariant;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.home.MockHome;
import com.telmerex.flocker.settings.SideBarSettingActivity;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.lib.device2.HomeKeyHelper;
import com.telmerex.lib.device2.YuLongHomeKeyHelper;
import com.telmerex.lib.device2.KeyguardHelper;
import com.telmerex.lib.device2.StatusBarOverlay;
import com.telmerex.lib.graphics.EglConfigChooser;
import com.telmerex.lib.graphics.EglConfigs;
import com.telmerex.lib.graphics.gl10.GlTextureUtil;
import com.telmerex.lib.graphics.gl10.app.AppListener;
import com.telmerex.lib.graphics.gl10.app.AppManager;
import com.telmerex.lib.graphics.gl10.view.GameRenderer;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.telmerex.lib.graphics.gl10.view.RestartListener;
import com.telmerex.lib.graphics.gl10.view.ViewState;
import com.telmerex.lib.log.CleanupTask;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.ProcessChecker;

import java.util.List;

public class LockscreenActivity extends Activity implements Handler.Callback, AppListener, RestartListener {
	
	/**
	 * Set in onCreate only after the mockhome, preview and disabled checks pass, so a null value
	 * also covers an activity that finished early. Cleared in onDestroy and releaseResources.
	 */
	private static LockscreenActivity instance = null;
	
	public static LockscreenActivity getInstance() {
		return instance;
	}
	
	/**
	 * Marks the system ready even when in preview, then launches the activity in a new task. A
	 * null context or a failed launch does nothing beyond a warning in the log.
	 */
	public static void start(Context context) {
		MockHome.systemReady = true;
		if (GlobalParam.isPreview) {
			return;
		}
		try {
			if(context != null)
				context.startActivity(new Intent(context, LockscreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Throwable e) {
			FileLogger.warn("FL.Core", "Failed to start LockscreenActivity", e);
		}
	}
	
	/**
	 * Like start, but first clears the CoreService suspended flag so onResume does not treat the
	 * launch as stale. It falls back to the application context when none is given. The reason is
	 * only written to the debug log.
	 */
	public static void startWithReason(Context context, String reason) {
		MockHome.systemReady = true;
		if (GlobalParam.isPreview) {
			return;
		}
		try {
			CoreService.setSuspended(false);
			if(AppFeatures.debugLog){
				FileLogger.debug("FL.LockscreenActivity", "Starting Lockscreen: " + reason);
			}
			if (context == null) {
				context = FLockerApp.appContext;
			}
			if(context != null){
				context.startActivity(new Intent(context, LockscreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}else{
				if(AppFeatures.debugLog)
					FileLogger.debug("FL.LockscreenActivity", "Starting Lockscreen fail,context is null. ");
			}
		} catch(Throwable t) {
			FileLogger.logError("Failed to start LockscreenActivity");
			FileLogger.error(t);
		}
	}
	
	/**
	 * Package-private views and helpers are read by the loader, listener and runnable classes that
	 * take this activity as an argument.
	 */
	GameView gameView;
	private GameRenderer renderer;
	private LinearLayout widgetContainer;
	EditText passwordField;
	private ImageButton actionButton;
	AppManager gameStateManager;
	/**
	 * Counts window focus gains. onWindowFocusChanged disables the home key when the count reaches
	 * exactly 2, and resetDialog sets it back to 0.
	 */
	private int dialogCount = 2;
	private AppWidgetHost widgetHost = null;
	private AppWidgetManager widgetManager = null;
	/**
	 * Id of the widget currently hosted in widgetContainer, or -1 when none. refreshWidget
	 * compares it with the saved preference to decide whether to rebuild.
	 */
	private int widgetId = -1;
	/**
	 * Set by onNewIntent when a delayed start is abandoned, and consumed once by onStop.
	 */
	private boolean delayedStart;
	/**
	 * Last applied pull-down menu mode. Starting at 0 means onResume applies window flags on first
	 * resume for any saved mode other than 0.
	 */
	private int menuMode = 0;
	/**
	 * Built when the activity is constructed, so its messages and runnables run on that thread's
	 * looper.
	 */
	Handler handler = new Handler(this);
	/**
	 * Lazily created LockscreenPoller, posted 150 ms after the window loses focus and cancelled by
	 * message 3 or by onStop.
	 */
	Runnable hideTask;
	BroadcastReceiver receiver = new LockscreenControlReceiver(this);
	private long resumeTimestamp;
	/**
	 * Set when long-pressing home starts the system flashlight activity, so the following onPause
	 * skips sendKeyLockMode(0) once.
	 */
	private boolean flashlightLaunched = false;
	/**
	 * One-shot flag, read and cleared only in onResume. While set it keeps the password input as
	 * it is and skips disabling the home key.
	 */
	boolean skipNextResume = false;
	/**
	 * Handles of the last create and show tasks submitted to the pool, kept so a new submission
	 * can remove the earlier one first.
	 */
	Task createHandle, showHandle;
	
	@SuppressWarnings("deprecation")
	public static void hide(String reason) {
		try {
			if(AppFeatures.debugLog) FileLogger.debug("lock", "run hide(),reason:" + reason);
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "try to hide the lock activity null? = " + (instance == null));
			// Set before any other step, so it holds even when no activity exists.
			LockscreenReceiver.booted = true;
			if (instance != null) {
				CoreService.setSelfFinished(true);
				if(AppFeatures.restrictedB){
					YuLongHomeKeyHelper.disable();
				}
				
				// Drops pending handler work such as the focus poller and delayed listener or
				// visibility updates so none fires after hiding.
				instance.handler.removeCallbacksAndMessages(null);
				
				ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
				// Asks for at most two tasks. More than one means another task exists behind this
				// one to fall back to.
				List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(2);
				if (runningTasks != null && runningTasks.size() > 1) { 
					if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "hide it by moveTaskToBack() " + runningTasks.size());
					CoreService.setSuspended(true);
					// When large texture allocations were recorded, the activity is finished
					// instead of kept in the background, so its GL resources are released.
					if(GlTextureUtil.existMoreBigTextureAllocTime()){
						if(AppFeatures.debugLog){
							FileLogger.debug("FL.LockscreenActivity", "because of existMoreBigTexture,so finish lock activity...");
						}
						instance.finish();
					}else{
						instance.moveTaskToBack(true);
					}
				} else {
					if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "try goto desk home.");
					// With nothing else to return to, the launcher is started before finishing so
					// the user does not land on an empty screen.
					Intent home = new Intent(Intent.ACTION_MAIN);
					home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					home.addCategory(Intent.CATEGORY_HOME);
					instance.startActivity(home);
					if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "hide it by finish()");
					instance.finish();
					
					if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "try to destroy the sController...");
					CoreService.setSuspended(true);
				}
				
			}else{
				// With no live instance, a kill_lockview broadcast carrying this package name goes
				// to any receiver of that action, including the one onCreate registers for this
				// activity.
				if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "try to send broadcast to kill the lock activity,when it's sLockInstance is null");
				if(FLockerApp.appContext != null){
					Intent killIntent = new Intent("com.brilezo.lock.kill_lockview");
					killIntent.putExtra("pkName", FLockerApp.appContext.getPackageName());
					killIntent.putExtra("from", "lockscreen hide()");
					FLockerApp.appContext.sendBroadcast(killIntent);
				}else{
					if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "fail to send broadcast , no valid context..");
				}
			}
			LockViewController.getInstance().resetState();
		} catch (Throwable t) {
			FileLogger.logError("LockActivity hide() has error:");
			FileLogger.error(t);
		}
	}

	/**
	 * Run by LockscreenLoader off the main thread: the selected scene is (re)loaded into the lock
	 * view controller before the controller is handed to the renderer.
	 */
	static void initLockView(LockscreenActivity activity) {
		LockViewController.getInstance().reloadView(SceneDatabase.getSelectedSceneId(activity));
	}

	/**
	 * Run by LockscreenEventListener when a lock view already built is shown again: the
	 * controller's show clock and frame counts start over.
	 */
	static void resetLockscreen(LockscreenActivity activity) {
		LockViewController.getInstance().resetState();
	}

	/**
	 * Re-enables the home key only if it is currently disabled, and zeroes dialogCount. For
	 * example, after a reset the next focus gain makes the count 1 and the one after makes it 2,
	 * which disables the home key again.
	 */
	public static void resetDialog() {
		if (instance != null) {
			LockscreenActivity activity = instance;
			try {
				if (HomeKeyHelper.isHomeKeyDisabled()) {
					HomeKeyHelper.enableHomeKey();
					activity.dialogCount = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Broadcasts the key lock mode and this package's name. Only onPause (mode 0) and onResume
	 * (mode 3) call it, both under AppFeatures.restrictedD.
	 */
	private void sendKeyLockMode(int keyLockMode) {
		Intent keySntent = new Intent("com.oppo.intent.action.KEY_LOCK_MODE");
		keySntent.putExtra("KeyLockMode", keyLockMode);
		keySntent.putExtra("ProcessName", getPackageName());
		sendBroadcast(keySntent);
	}
	
	/**
	 * Runs when the lock screen is turned off in preferences. It broadcasts an exit request to the
	 * service, lets KeyguardHelper toggle the system keyguard, and marks the finish as
	 * self-initiated before finishing.
	 */
	private void finishIfDisabled() {
		if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "lockscreen finishIfDisabled. disabled true");
		final Intent signOff = new Intent("com.brilezo.lock.exit_service");
		signOff.putExtra("pack", getPackageName());
		signOff.putExtra("exit", true);
		sendBroadcast(signOff);
		if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "lockscreen exit because of close....");
		try {
			// Keyguard failures are ignored so the activity still finishes.
			if(AppFeatures.isSupported){
				KeyguardHelper.toggleKeyguard(LockscreenActivity.this);
			}
		} catch (Exception e) {
		}
		CoreService.setSelfFinished(true);
		if(AppFeatures.restrictedB){
			YuLongHomeKeyHelper.disable();
		}
		if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "Lockscreen will finish,so destroy the controller.");
		finish();
	}

	/**
	 * A missing launcher is only logged, so callers continue after a failed start.
	 */
	private void goHome() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		try {
			startActivity(home);
		} catch (Throwable e) {
			FileLogger.error("FL.LockscreenActivity", "No launcher found, what happened?!!!");
		}
	}
	
	/**
	 * Creates the shared single pool on first use. Otherwise it hands any earlier create handle to
	 * removeTask before submitting a fresh LockscreenLoader, so only the newest create handle is
	 * kept.
	 */
	private void startCreateTask() {
		if(AppFeatures.debugLog) FileLogger.info("FL.LockscreenActivity", "............startCreateInThread ..........");
		if(GlobalParam.downloadPool == null){
			GlobalParam.downloadPool = new DaemonPool(1, 12);
		}else{
			if(createHandle != null) GlobalParam.downloadPool.removeTask(createHandle);
		}
		createHandle = GlobalParam.downloadPool.submit(null, "lockcreate", new LockscreenLoader(this));
	}
	
	/**
	 * Releases everything the activity holds. Each release step has its own try block, so one
	 * failure does not stop the rest.
	 */
	final void releaseResources() {
		instance = null;
		CoreService.updateLockscreenState(false, menuMode);
		// Detaches the app manager from this activity so onCommand, onTick and onViewChanged are
		// no longer routed here.
		AppManager.init(null, null);
		try {
			if (gameView != null) gameView.destroy();
		} catch (Exception e) {
		}
		gameView = null;
		renderer = null;
		widgetContainer = null;
		gameStateManager = null;
		try {
			if (widgetHost != null) widgetHost.stopListening();
		} catch (Exception e) {
			FileLogger.error(e);
			FileLogger.logError("stopListening failed");
		}
		widgetHost = null;
		widgetManager = null;
		
		try {
			if (receiver != null) unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		// Nulling the receiver makes a second call skip unregisterReceiver. This matters because
		// the onResume failure path calls this method and then onDestroy calls it again.
		receiver = null;
	}

	@Override
	public final void onCommand(int command) {
		if (gameView != null) gameView.setFrameMultiplier(command);
	}

	@Override
	public final void onTick(long loopTimeMs) {
		if (gameView != null) gameView.setLoopTime(loopTimeMs);
	}

	/**
	 * Defers the listener swap by 50 ms through message 10002, so it runs on the handler thread. A
	 * null listener clears the button's click handling. Nothing is posted when the layout has no
	 * action button.
	 */
	public final void setActionClickListener(View.OnClickListener listener) {
		if(actionButton != null){
			Message m = new Message();
			m.what = 10002;
			m.obj = listener;
			handler.sendMessageDelayed(m, 50L);
		}
	}

	/**
	 * Same pattern as setActionClickListener, through message 10001 for the password field's
	 * editor action.
	 */
	public final void setEditorActionListener(TextView.OnEditorActionListener listener) {
		if(passwordField != null){
			Message m = new Message();
			m.what = 10001;
			m.obj = listener;
			handler.sendMessageDelayed(m, 50L);
		}
	}

	@Override
	public final void onViewChanged(ViewState state) {
		if (renderer != null) renderer.setState(state);
	}

	/**
	 * The visibility change runs 100 ms later through CodeInputVisibilityRunnable. onPause passes
	 * code -1 and onResume passes 0 when hiding the input.
	 */
	public final void postCodeInputVisibility(boolean showInput, int code) {
		CodeInputVisibilityRunnable runnable = new CodeInputVisibilityRunnable(this, showInput, code);
		handler.postDelayed(runnable, 100L);
	}
	
	public final void postInputVisibility(boolean enable, String hint) {
		InputVisibilityRunnable runnable = new InputVisibilityRunnable(this, enable, hint);
		handler.postDelayed(runnable, 100L);
	}

	public final void postInputVisibilityText(boolean show, String password) {
		InputVisibilityTextRunnable runnable = new InputVisibilityTextRunnable(this, show, password);
		handler.postDelayed(runnable, 100L);
	}

	/**
	 * Shows the widget chosen in preferences in widgetContainer. With no widget saved, it asks for
	 * one: through SideBarSettingActivity when the code type is 0, otherwise through a lock view
	 * overlay. Any error is swallowed, leaving the container as it was.
	 */
	public final void refreshWidget() {
		try {
			final int spanX = 4;
			final int spanY = 4;
			int userCodeType = 0;
			int newId = -1;
			
			SceneCodeSettings codeSetting = new SceneCodeSettings(getApplicationContext());
			userCodeType = SceneCodeSettings.getCodeType();
			codeSetting.close();
			// A value of -1 means no widget has been picked yet.
			newId = FlockerUtils.getPrefs(this).getInt("prefs_music_player_widget_id", -1);
			if (newId == -1 && userCodeType == 0) {
				Intent popIntent = new Intent(getApplicationContext(),SideBarSettingActivity.class);
				popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				popIntent.putExtra("extra_show_widgets_choice_dialog", true);
				startActivity(popIntent);
			} else if (newId == -1 && userCodeType != 0) {
				final Intent drawerIntent = new Intent();
				drawerIntent.putExtra("gotomusic", true);
				LockViewController.getInstance().showOverlay(userCodeType, drawerIntent);
			} else if (widgetContainer.getChildCount() != 0 && widgetId == newId) {
				// we have init it before, so just use it
				if(!widgetContainer.isShown()) widgetContainer.setVisibility(View.VISIBLE);
			} else {
				// Frees the id of the widget being replaced before building the new one.
				if (widgetHost != null && widgetId >= 0) widgetHost.deleteAppWidgetId(widgetId);
				final AppWidgetProviderInfo widget = widgetManager.getAppWidgetInfo(newId);
				final AppWidgetHostView view = widgetHost.createView(getApplicationContext(), newId, widget);
				// A widget whose info can no longer be found, such as an uninstalled provider,
				// sends the user back to the widget chooser.
				if (widget == null) {
					Intent popIntent = new Intent(getApplicationContext(),SideBarSettingActivity.class);
					popIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					popIntent.putExtra("extra_show_widgets_choice_dialog", true);
					startActivity(popIntent);
				} else {
					final float density = getResources().getDisplayMetrics().density;
					int heightPixels = widget.minHeight;
					// Converts the minimum height to dp, rounded. For example, 220 px at density
					// 2.0 gives 110 dp.
					int heightDP = (int) ((float) heightPixels / density + 0.5f);
					int cellHeight = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// Finds the smallest cell count n with 70n-30 at least the dp height. For
						// 110 dp, n=1 gives 40 and n=2 gives 110, so the widget spans 2 cells.
						// Before Ice Cream Sandwich the rule is 74n-2, which also gives 2 here.
						do {
							cellHeight++;
						} while (cellHeight * 70 - 30 < heightDP);
					} else {
						do {
							cellHeight++;
						} while (cellHeight * 74 - 2 < heightDP);
					}
					// Both limits are 4, so the swapped spanX and spanY names do not change the
					// result.
					if (cellHeight > spanX) cellHeight = spanX;
					int widthPixels = widget.minWidth;
					int widthDP = (int) ((float) widthPixels / density + 0.5f);
					int cellWidth = 0;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						do {
							cellWidth++;
						} while (cellWidth * 70 - 30 < widthDP);
					} else {
						do {
							cellWidth++;
						} while (cellWidth * 74 - 2 < widthDP);
					}
					if (cellWidth > spanY) cellWidth = spanY;
					// A cell is a quarter of minScreenSize wide and a fifth of usableHeight tall.
					// For example, a 1080 screen and cellWidth 3 give 810 px, and a usableHeight
					// of 1800 with cellHeight 2 gives 720 px.
					int w = (GlobalParam.minScreenSize >> 2) * cellWidth, h = (GlobalParam.usableHeight / 5) * cellHeight;
					FileLogger.info("FL.LockscreenActivity", "Widget " + widget.provider.flattenToShortString() + "("
							+ widget.minWidth + "*" + widget.minHeight + ") occupies " + cellWidth + "*"
							+ cellHeight + " cells: " + w + "*" + h);
					
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
					
					view.setAppWidget(newId, widget);
					view.setMinimumHeight(widget.minHeight);
					view.setMinimumWidth(widget.minWidth);
					
					ViewGroup.LayoutParams params = widgetContainer.getLayoutParams();
					if (params == null) {
						params = new ViewGroup.LayoutParams(w, h);
					}
					//如果是增添小部件, 要先修改parent的layoutparams设置
					params.width = w;
					params.height = h;
					widgetContainer.removeAllViews();
					ViewGroup parent = (ViewGroup) widgetContainer.getParent();
					// updateViewLayout requires widgetContainer to already be a child of its
					// parent, as it is in the inflated layout.
					parent.updateViewLayout(widgetContainer, params);
					widgetContainer.setVisibility(View.VISIBLE);
					widgetContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					widgetContainer.requestFocus();
					widgetContainer.requestLayout();
					
					// Recorded only after the view is attached, so the reuse branch matches only a
					// widget that was actually shown.
					widgetId = newId;
				}
			}
		} catch (Throwable dummy) {
		}
	}

	/**
	 * Called from onStop so a widget is not left showing when the lock screen returns.
	 */
	public final void hideWidget() {
		if (widgetContainer != null) widgetContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Long-pressed home key on oppo devices launches the flashlight or unlocks
		if (AppFeatures.restrictedD && LockViewController.getInstance().mainView != null
				&& !LockViewController.getInstance().inEditSpace
				&& (FlockerUtils.isOppoRom() || FlockerUtils.hasOppoFeature(this))
				&& (event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0 && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			Intent oppoFlash = new Intent("oppo.intent.action.START_LOCK_FLASHLIGHT");
			oppoFlash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			oppoFlash.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			oppoFlash.putExtra("IsScreenoffGesture", true);
			// Uses the system flashlight activity only if something resolves the intent. Otherwise
			// it turns on the flash directly and sends event 9015 to the main lock view.
			if(this.getPackageManager().resolveActivity(oppoFlash, 0) != null){
				startActivity(oppoFlash);
				flashlightLaunched = true;
			}else{
				FlashController.turnOnAsync();
				LockViewController.getInstance().mainView.onEvent(9015, null);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	@Override
	public final void onRestartRequested() {
		if (renderer != null && gameView != null) runOnUiThread(new LockscreenCloser(this));
	}

	/**
	 * Returns the trimmed text, or an empty string when the layout has no password field.
	 */
	public final String getPasswordText() {
		return passwordField != null ? passwordField.getText().toString().trim() : "";
	}
	
	public final boolean isPasswordShown() {
		return passwordField != null ? passwordField.isShown() : false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		try {
			if(AppFeatures.debugLog){
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity handleMessage :" + msg.what);
			}
			switch (msg.what) {
			// Sent 30 s after the window gains focus. It cancels the focus-loss poller if that is
			// still queued.
			case 3:
				if(hideTask != null){
					handler.removeCallbacks(hideTask);
				}
				break;
			// Assumes passwordField exists. A missing field throws, and the exception is
			// swallowed.
			case 10000:
				InputMethodManager imm = (InputMethodManager) passwordField.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(passwordField, 0);
				break;
			case 10001:
				TextView.OnEditorActionListener editor = (TextView.OnEditorActionListener) msg.obj;
				passwordField.setOnEditorActionListener(editor);
				break;
			case 10002:
				View.OnClickListener click = (View.OnClickListener) msg.obj;
				actionButton.setOnClickListener(click);
				break;
			case 10003:
				moveTaskToBack(true);
				break;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			
			Intent intent = getIntent();
			String reason = intent.getStringExtra("com.telmerex.flocker.EXTRA_REASON_TO_START_LOCKSCREEN");
			if(AppFeatures.debugLog){
				FileLogger.debug("FL.LockscreenActivity", "--- .onCreate reason " + reason);
			}
			// A mockhome start only kicks off the core service and finishes, so instance is never
			// set for it.
			if("mockhome".equals(reason)){
				if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "Starting Lockscreen: " + reason);
				LockscreenReceiver.sentSystemBootBroadcast = true;
				CoreService.startCoreService(this);
				finish();
				return;
			}
			
			if(GlobalParam.isPreview) {
				// Nulled so the unregister step in releaseResources is skipped for a receiver that
				// was never registered.
				receiver = null;
				if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate finish before BOOT_COMPLETED");
				finish();
				return;
			}
			
			final boolean disable = !FlockerPreferences.isFlockerEnabled();
			if (disable) {
				finishIfDisabled();
				return;
			}
			
			// Published only after the early exits, so getInstance never returns an activity that
			// is about to finish because it is disabled or in preview.
			instance = this;
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
			if(AppFeatures.debugLog){
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate Build.PRODUCT ..." + Build.PRODUCT);
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate Build.MODEL ..." + Build.MODEL);// 机型
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate Build.BRAND ..." + Build.BRAND);// 品牌
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate Build.VERSION.CODENAME ..." + Build.VERSION.CODENAME);
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate Build.VERSION.SDK_INT ..." + Build.VERSION.SDK_INT);
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate Build.VERSION.INCREMENTAL ..." + Build.VERSION.INCREMENTAL);
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate Build.VERSION.RELEASE ..." + Build.VERSION.RELEASE);// 版本
			}
			
			DeviceVariant.detect(Build.BRAND, Build.MODEL + "," + Build.PRODUCT);
			
			if(AppFeatures.restrictedB){
				YuLongHomeKeyHelper.setContext(getApplicationContext());
			}
			// Paired with HomeKeyHelper.releaseBlocker in onDestroy.
			HomeKeyHelper.createBlocker(LockscreenActivity.this);
			
			// Stores the system screen-off timeout in ms, defaulting to 60000 when the setting is
			// missing. Negative values are replaced with 90000.
			GlobalParam.defaultAngle = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60*1000);
			if(AppFeatures.debugLog){
				FileLogger.debug("FL.LockscreenActivity", "lock sUserLockTimeout " + GlobalParam.defaultAngle);
			}
			if(GlobalParam.defaultAngle < 0)
				GlobalParam.defaultAngle = 90*1000;
			
			final Context context = this;
			// A non-numeric preference throws NumberFormatException, which the outer catch turns
			// into finish.
			final int mode = Integer.parseInt(FlockerPreferences.getInstance(context).getString("prefs_pulldown_menu_list", AppFeatures.defaultPulldownMenuList));
			// Modes 1 and 4 use the alternative layout, the same modes onResume makes fullscreen.
			if (1 != mode && 4 != mode) {
				setContentView(R.layout.main);
			} else {
				setContentView(R.layout.main_alternative);
			}

			// Lets the activity appear over the system keyguard and dismiss it, except on device
			// type 22. This applies only on restricted variants, or when the keyguard is not
			// secure.
			if(!AppFeatures.isDeviceType22
					&& (AppFeatures.restrictedB || AppFeatures.restrictedA || !KeyguardHelper.isKeyguardSecure(LockscreenActivity.this))){
				final Window win = getWindow();
				if(AppFeatures.debugLog){
					FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onCreate not isKeyguardSecure ..." );
				}
				win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			}

			widgetManager = AppWidgetManager.getInstance(getApplicationContext());
			// Uses host id 1024. refreshWidget's createView and deleteAppWidgetId go through this
			// host, so it must exist before any widget refresh.
			widgetHost = new AppWidgetHost(getApplicationContext(), 1024);
			widgetHost.startListening();
			widgetContainer = (LinearLayout) findViewById(R.id.container);
			widgetContainer.setVisibility(View.GONE);
			
			try{
				final IntentFilter filter = new IntentFilter();
				filter.addAction("com.brilezo.lock.qqmusic.add");
				filter.addAction("com.brilezo.lock.qqmusic.remove");
				filter.addAction("com.brilezo.lock.kill_lockview");
				// Not exported, as only this app sends these actions (the flag is honoured from
				// API 33).
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
				} else {
					registerReceiver(receiver, filter);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// Must run before the renderer is built, because its size comes from minScreenSize and
			// usableHeight plus navBarHeight.
			GlobalParam.initScreenParams(getApplicationContext(), true);
			
			gameView = (GameView)findViewById(R.id.gameview);
			if(renderer == null){
				renderer = new GameRenderer(GlobalParam.minScreenSize, GlobalParam.usableHeight + GlobalParam.navBarHeight);
				renderer.makeTransparent();
			}
			gameView.setEGLConfigChooser(new EglConfigChooser(EglConfigs.defaultConfigs));
			passwordField = (EditText) findViewById(R.id.password_edit_text);
			actionButton = (ImageButton) findViewById(R.id.action_button);
			gameView.setRenderer(renderer);
			// Frames are drawn on demand, with the renderer notifying the view through its frame
			// listener.
			gameView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			renderer.setFrameListener(gameView);
			gameView.setRenderCallback(null);
			gameView.setKeepSurface();
			if (gameStateManager == null) gameStateManager = new AppManager();
			// Routes AppListener callbacks to this activity until releaseResources passes null.
			AppManager.init(gameStateManager, this);
			
			// Resets the texture allocation record before loading, so hide's big-texture check
			// reflects only this load.
			GlTextureUtil.resetAllocTime();

			startCreateTask();
			
			SceneCodeSettings codeSetting = new SceneCodeSettings(this);
			// Loads the stored resume time into GlobalParam and writes it straight back to the
			// same settings.
			GlobalParam.resumeTime = codeSetting.loadResumeTime();
			codeSetting.saveResumeTime(GlobalParam.resumeTime);
			codeSetting.close();
			
		} catch (Exception e) {
			FileLogger.logError("LockActivity onCreate() failed...");
			FileLogger.error(e);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", ".onDestroy start..." + getPackageName());
			instance = null;
			super.onDestroy();
			// An offline flag is consumed here and the system keyguard is re-enabled. Otherwise,
			// after a self-initiated finish, the keyguard is only refreshed.
			if (GlobalParam.isOffline) {
				GlobalParam.isOffline = false;
				try {
					if(AppFeatures.isSupported){
						KeyguardHelper.reenable(this);
					}
				} catch (Exception e) {
				}
			} else if (CoreService.isSelfFinished()) {
				try {
					if(AppFeatures.isSupported){
						KeyguardHelper.refreshKeyguard(LockscreenActivity.this);
					}
				} catch (Exception e) {
				}
			}
			releaseResources();
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onDestroy end...");
		} catch (Exception e) {
		}
		// Outside the try block so the blocker is released even if an earlier step throws.
		HomeKeyHelper.releaseBlocker();
		if(AppFeatures.restrictedB){
			YuLongHomeKeyHelper.clearContext();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean finish = true;
		LockViewController.getInstance().resetState();
		switch(keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// While a widget is visible, volume keys are reported as unhandled. When auto start is
			// off, they are consumed without changing the volume.
			if(FlockerPreferences.isLockVolumeEnabled()) {
				if(widgetContainer != null && widgetContainer.isShown()) return false;
				if(!GlobalParam.isAutoStart) break;
			}
			finish = super.onKeyDown(keyCode, event);
			break;
		// Search is consumed and does nothing.
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			// Under restrictedD, home is consumed here because dispatchKeyEvent handles its long
			// press.
			if(AppFeatures.restrictedD && keyCode == KeyEvent.KEYCODE_HOME){
				//did in dispatchKeyEvent
			}else{
				finish = LockViewController.getInstance().onKeyDown(keyCode, event);
			}
		}
		return finish;
	}

	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event) {
		try {
			return LockViewController.getInstance().dispatchKey(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onNewIntent");
		setIntent(intent);
		CoreService.setSuspended(false);
		final int seq = intent.getIntExtra("seq", 0);
		if ((intent.getBooleanExtra("delayed", false) && CoreService.getAlarmSeq() != seq)
				|| (intent.getBooleanExtra("checkPhoneRunning", false) && ProcessChecker.isRunning(this, 1))) {
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "Delayed starting lockscreen abandoned");
			delayedStart = true;
			// Falls back to the launcher and suspends the lock screen when the task cannot be
			// moved back.
			if (!moveTaskToBack(true)) {
				goHome();
				CoreService.setSuspended(true);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onPause ..time:" + (System.currentTimeMillis() - resumeTimestamp));
			LockViewController.getInstance().onPause();
			if (GlobalParam.pageCount == 1 && passwordField.isShown()) {
				postCodeInputVisibility(false, -1);
				setEditorActionListener(null);
				setActionClickListener(null);
			}
			// A flashlight launch from the long-pressed home key skips the mode 0 broadcast once.
			if(AppFeatures.restrictedD){
				if(!flashlightLaunched){
					sendKeyLockMode(0);
				}else{
					flashlightLaunched = false;
				}
			}
	        
			try {
				if (gameView != null) gameView.stopRendering();
			} catch (Throwable dummy) {
				FileLogger.logError("LockscreenActivity onPause dialog dismiss exception:");
				FileLogger.error(dummy);
			}
			HomeKeyHelper.enableHomeKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		try {
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onResume ... ");
			resumeTimestamp = System.currentTimeMillis();
			super.onResume();
			final boolean disable = !FlockerPreferences.isFlockerEnabled();
			if(AppFeatures.debugLog)
				FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onResume disable = "
						+ disable);
			if (disable) {
				finishIfDisabled();
				return;
			}
			
			// Under restrictedD the lock screen steps aside whenever the system lock is secure or
			// disabled.
			if(AppFeatures.restrictedD && (KeyguardHelper.isKeyguardSecure(FLockerApp.appContext) || KeyguardHelper.isLockScreenDisabled(FLockerApp.appContext))){
				hide("oppo");
				return;
			}

			if (GlobalParam.pageCount == 1 && passwordField.isShown() && !skipNextResume) {
				postCodeInputVisibility(false, 0);
				setEditorActionListener(null);
				setActionClickListener(null);
			}
			// A suspended lock screen resumed with the screen on is treated as stale and replaced
			// by the launcher.
			if (CoreService.isLockscreenSuspended() && ((PowerManager)getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
				if(AppFeatures.debugLog) FileLogger.info("FL.LockscreenActivity", "Lockscreen is showing because Launcher is "
						+ "probably force stopped. Exiting and launching Home");
				goHome();
				return;
			}
			if(GlobalParam.isPreview) {
				if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onResume finish before BOOT_COMPLETED");
				moveTaskToBack(true);
				return;
			}
			if(CoreService.getInstance() != null) CoreService.getInstance().cancelPendingRunnable();
			final int mode = Integer.parseInt(FlockerPreferences.getInstance(this).getString("prefs_pulldown_menu_list", AppFeatures.defaultPulldownMenuList));
			// Window flags change only when the mode differs from the last applied one. For
			// example, switching from mode 2 to mode 4 adds fullscreen and no-limits layout, and
			// switching back clears both.
			if (menuMode != mode) {
				menuMode = mode;
				final Window window = getWindow();
				final WindowManager.LayoutParams params = window.getAttributes();
				// -1 removes any brightness override so the system brightness is used.
				params.screenBrightness = -1;
				final Context context = getApplicationContext();
				// Modes 1 and 4 show the lockscreen in fullscreen
				if (1 == menuMode || 4 == menuMode) {
					params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					GlobalParam.initScreenParams(context, true);
				} else {
					params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
					// Outside the fullscreen modes, the second argument is true only on KitKat and
					// later.
					GlobalParam.initScreenParams(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
				}
				window.setAttributes(params);
			}

			gameView.setTouchSlop(GlobalParam.widthScale, GlobalParam.heightScale);
			
			// Paired with the false updates in onStop and releaseResources.
			CoreService.updateLockscreenState(true, menuMode);
			
			CoreService.setSelfFinished(false);
			
			if(gameView != null) gameView.startRendering();

			// A lock view already built is shown again through LockscreenEventListener, replacing
			// any earlier show task. Otherwise the scene is created from scratch.
			if(LockViewController.getInstance().pendingDisplay) {
				if(AppFeatures.debugLog) FileLogger.info("FL.LockscreenActivity", "............startControlShow ..........");
				if(GlobalParam.downloadPool == null){
					GlobalParam.downloadPool = new DaemonPool(1, 12);
				}else{
					if(showHandle != null) GlobalParam.downloadPool.removeTask(showHandle);
				}
				showHandle = GlobalParam.downloadPool.submit(null, "lockshow", new LockscreenEventListener(this));
			} else {
				startCreateTask();
			}
			// Consumes skipNextResume, which stops the home key from being disabled on this one
			// resume.
			if(!skipNextResume) {
				HomeKeyHelper.disableHomeKey();
			} else {
				skipNextResume = false;
			}
			
			GlobalParam.isWallpaperSet = LockLifeService.isNightMode();
			
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onResume use time:" + (System.currentTimeMillis() - resumeTimestamp));
		} catch (Exception e) {
	        FileLogger.logError("LockscreenActivity.onResume() has a exception...");
	        FileLogger.error(e);
			e.printStackTrace();

			try {
				finish();
				releaseResources();
				CleanupTask task = new CleanupTask(FLockerApp.appContext);
		        new Thread(task).start();
			} catch (Exception dummy) {
			}
		}
		if(AppFeatures.restrictedD){
			sendKeyLockMode(3);
		}
	}

	@Override
	public void onStart() {
		try{
			super.onStart();
		}catch (Throwable e) {
		}
		if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onStart");
		CameraService.stop();
		
		if(AppFeatures.restrictedB){
			// Balanced by the YuLong disable calls in hide, finishIfDisabled and onStop's
			// delayed-start branch.
			YuLongHomeKeyHelper.enable();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity.onStop");
		// The stopped activity reports the lock screen as not showing and hides the widget.
		CoreService.updateLockscreenState(false, menuMode);
		hideWidget();
		// Drops all pending handler work, but only once a focus poller has been created.
		if(hideTask != null) handler.removeCallbacksAndMessages(null);
		// An abandoned delayed start counts as a self finish, so onDestroy refreshes the keyguard.
		if (delayedStart) {
			CoreService.setSelfFinished(true);
			delayedStart = false;
			if(AppFeatures.restrictedB){
				YuLongHomeKeyHelper.disable();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try {
			if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity - Window focus changed: " + hasFocus);
			if (!hasFocus) {
				if (3 != menuMode && 4 != menuMode) {
					handler.removeMessages(3);
					StatusBarOverlay.collapseStatusBar(this);
					if(hideTask == null) hideTask = new LockscreenPoller(this);
					handler.postDelayed(hideTask, 150);
				}
			} else {
				handler.sendEmptyMessageDelayed(3, 30 * 1000);
				// dialogCount starts at 2, so the first focus gain makes it 3 and does nothing.
				// Only a count restarted by resetDialog reaches 2 again.
				if (2 == ++dialogCount) {
					if(!HomeKeyHelper.isHomeKeyDisabled()){
						if(AppFeatures.debugLog) FileLogger.debug("FL.LockscreenActivity", "LockscreenActivity - Dialog shows");
						HomeKeyHelper.disableHomeKey();
					}
				}
			}
			LockViewController.getInstance().resetState();
		} catch (Exception e) {}
	}
}
