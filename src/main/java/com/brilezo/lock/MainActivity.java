/*
 * Runs a lock-screen app's main screen, where every page shares one custom view and pages change
 * when broadcast action strings are routed to a stack of LockAction objects. onCreate sets up the
 * widgets, registers ActionReceiver for those strings and starts StartupTask on a background
 * thread. handleAction then reuses or builds the action for a string, pushes it on actionStack,
 * pauses the old current action and enters the new one, while handleBack pops the stack. When
 * AppFlags.enabled is set and findPackage finds the named package, onCreate and onResume instead
 * update the scene ini file, stop the background services and finish. The static activityInstance
 * gives other code the live activity until onDestroy clears it.
 */
package com.brilezo.lock;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.brilezo.lock.a.AppContext;
import com.brilezo.lock.a.AppFlags;
import com.brilezo.lock.a.SceneConfig;
import com.brilezo.lock.d.AppManager;
import com.brilezo.lock.e.AppEntry;
import com.brilezo.lock.e.RecentAppList;
import com.brilezo.lock.g.IniFile;
import com.brilezo.lock.g.SceneFileChecker;
import com.brilezo.lock.g.SettingsManager;
import com.brilezo.lock.m.LockHelper;
import com.brilezo.lock.myview.CBaseView;
import com.brilezo.lock.myview.EditTextView;
import com.brilezo.lock.o.a.ProcessManager;
import com.brilezo.lock.s.LockSettings;
import com.brilezo.lock.service.CMainService;
import com.brilezo.lock.service.CameraService;
import com.brilezo.lock.service.CopySenceService;
import com.brilezo.lock.service.FastAppService;
import com.brilezo.lock.service.LifeService;
import com.brilezo.lock.w.AppUtils;
import com.brilezo.lock.w.DebugLog;
import com.brilezo.lock.x.a.ChangeCityAction;
import com.brilezo.lock.x.a.CompatibleAction;
import com.brilezo.lock.x.a.DiyCityAction;
import com.brilezo.lock.x.a.FastAppAction;
import com.brilezo.lock.x.a.FastAppSettingAction;
import com.brilezo.lock.x.a.FigurePasswordAction;
import com.brilezo.lock.x.a.GuideAction;
import com.brilezo.lock.x.a.LockAction;
import com.brilezo.lock.x.a.LogoAction;
import com.brilezo.lock.x.a.MessageAction;
import com.brilezo.lock.x.a.MoreAppAction;
import com.brilezo.lock.x.a.NumberPasswordAction;
import com.brilezo.lock.x.a.PasswordAction;
import com.brilezo.lock.x.a.RemoveLockAction;
import com.brilezo.lock.x.a.SceneDetailAction;
import com.brilezo.lock.x.a.SceneGridAction;
import com.brilezo.lock.x.a.SettingAction;
import com.brilezo.lock.x.a.SoundVibrateAction;
import com.brilezo.lock.x.a.SuggestionAction;
import com.brilezo.lock.x.a.TaskMode;
import com.brilezo.lock.x.b.ConfirmDialog;
import com.brilezo.lock.x.b.DialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	/**
	 * Stack of page actions whose top is the page on screen; handleAction pushes, handleBack pops,
	 * initViews replaces it with an empty one and onDestroy clears it and sets it to null.
	 */
	ActionStack actionStack;
	/**
	 * Single drawing surface shared by all pages: each action gets it in its constructor, and the
	 * entered action is set as its sprite control and touch listener.
	 */
	CBaseView lockView;
	/**
	 * Extra widgets that start hidden and are shown only by the pages that use them: the
	 * suggestion page gets suggestEditView and webView, the custom-city page gets cityEdit and
	 * confirmButton.
	 */
	EditTextView suggestEditView;
	EditText cityEdit;
	Button confirmButton;
	WebView webView;
	/**
	 * Action whose enter() was called last; onPause pauses it, onResume enters it again, and
	 * handleBack resets it from the stack top.
	 */
	LockAction currentAction;

	/**
	 * Used only by onKeyDown, to change the music stream volume while SoundVibrateAction is the
	 * current page.
	 */
	AudioManager audioManager;
	/**
	 * Static handle to the live activity, set in onCreate and initViews and cleared in onDestroy;
	 * onResume calls initViews when it is null, and the dialog helpers show their dialogs through
	 * it.
	 */
	public static MainActivity activityInstance;
	/**
	 * Set when the activity finishes because the package check matched, so that onDestroy stops
	 * the services even if the lock flag is active.
	 */
	private boolean exiting = false;
	/**
	 * saveRecentApps scans only while this is true, and sets it to false after each save so that
	 * one request gives one scan.
	 */
	boolean scanRecentTasks = false;

	/**
	 * Copy-old-scene dialog; showCopyOldSceneDialog builds one only while this is null, and
	 * onDestroy dismisses it.
	 */
	private ConfirmDialog dialog = null;

	/**
	 * Posts the message to the UI thread through MessageRunnable, so it can be called from a
	 * background thread.
	 */
	public final void showMessage(String message) {
		runOnUiThread(new MessageRunnable(this, message));
	}

	/**
	 * Builds a dialog with no buttons; cancelable decides whether back can close it, and the
	 * dialog is returned because the caller has to dismiss it.
	 */
	public final ConfirmDialog showMessageDialog(String title, String message,
			boolean cancelable) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.hideButtons();
		ConfirmDialog confirmDialog = builder.create();
		confirmDialog.setCancelable(cancelable);
		confirmDialog.show();
		return confirmDialog;
	}

	/**
	 * Uses the same listener for every button. btn1 becomes the positive button when btn2 is also
	 * given, and the only button otherwise; btn2 becomes the negative button. For example, ("T",
	 * "M", "OK", null, l, true) gives one single "OK" button, and empty btn1 and btn2 give a
	 * dialog with no buttons.
	 */
	public final ConfirmDialog showConfirmDialog(String title, String message,
			String btn1, String btn2, DialogInterface.OnClickListener listener,
			boolean cancelable) {
		DialogBuilder builder = new DialogBuilder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		if (!TextUtils.isEmpty(btn1)) {
			if ((!TextUtils.isEmpty(btn2))
					|| (!TextUtils.isEmpty((String) null))) {
				builder.setPositiveButton(btn1, listener);
			} else {
				builder.setSingleButton(btn1, listener);
			}
		}
		if (!TextUtils.isEmpty(btn2)) {
			builder.setNegativeButton(btn2, listener);
		}

		if (!TextUtils.isEmpty((String) null)) {
			builder.setCancelListener(listener);
		}
		ConfirmDialog confirmDialog = builder.create();
		confirmDialog.setCancelable(cancelable);
		confirmDialog.show();
		return confirmDialog;
	}

	/**
	 * Shows items with checkedItem preselected and sends clicks on items to listener; the dialog
	 * can always be cancelled.
	 */
	public final ConfirmDialog showListDialog(String title,
			CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle(title);
		builder.setItems(items, checkedItem, listener);
		if (!TextUtils.isEmpty((String) null)) {
			builder.setPositiveButton((String) null, listener);
		}
		if (!TextUtils.isEmpty((String) null)) {
			builder.setNegativeButton((String) null, listener);
		}

		if (!TextUtils.isEmpty((String) null)) {
			builder.setCancelListener(listener);
		}
		ConfirmDialog confirmDialog = builder.create();
		confirmDialog.setCancelable(true);
		confirmDialog.show();
		return confirmDialog;
	}

	/**
	 * Sets up the activity, or shuts it down at once when the package check matches, and then
	 * opens the first page from StartupTask.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppContext is initialised first because the code below reads its screen size and
		// context.
		AppContext.init(this.getApplicationContext(), false);
		if (AppFlags.enabled) {
			// In this branch the activity never sets up its views: it updates the scene file,
			// stops the services and finishes.
			if (AppUtils.findPackage(this.getApplicationContext(), "com.brilezo.lock") != null) {
				checkSceneFile();
				stopServices();
				// Set to null because the receiver was never registered, so onDestroy does not try
				// to unregister it.
				actionReceiver = null;
				// Makes onDestroy stop LifeService and CMainService even though stopServices
				// marked the lock active.
				exiting = true;
				DebugLog.info("AAAAAA", "app exit normally..... ");
				finish();
				return;
			} else {
				checkSceneFile();
			}
		}
		DebugLog.info("lock", "===MainActivity oncreate---");
		// Must run before setContentView, because Android rejects window features once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LockHelper.init();
		setContentView(R.layout.main);
		lockView = (CBaseView) findViewById(R.id.lock);
		lockView.setmUIUpdatePeriod();
		lockView.setmFullScreenMode(false);
		suggestEditView = (EditTextView) findViewById(R.id.suggest);
		// The extra widgets stay hidden until handleAction opens a page that needs them.
		suggestEditView.setVisibility(View.GONE);

		cityEdit = (EditText) findViewById(R.id.findcityname);
		cityEdit.setVisibility(View.GONE);
		cityEdit.setTextColor(Color.BLACK);
		confirmButton = (Button) findViewById(R.id.button1);
		confirmButton.setVisibility(View.GONE);
		
		webView = (WebView)findViewById(R.id.webview);
		// JavaScript is enabled here and again in initViews, so the page that uses webView can run
		// scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		
		webView.setVisibility(View.GONE);
		// Saves the lock as inactive at startup; onDestroy reads this flag and stops the services
		// while it is still inactive, and stopServices sets it to active.
		LockSettings setting = new LockSettings(getApplicationContext());
		setting.setLockActive(false);
		setting.save();
		actionStack = new ActionStack(this);

		// Lists every action string that the receiver takes; a new page needs its string here, in
		// the filter in initViews, and a branch in handleAction.
		IntentFilter intentFilter = new IntentFilter("com.brilezo.lock.main.guide");
		intentFilter.addAction("com.brilezo.lock.main.start");
		intentFilter.addAction("com.brilezo.lock.main.set");
		intentFilter.addAction("com.brilezo.lock.setting.moreapp.link");
		intentFilter.addAction("com.brilezo.lock.setting.password.link");
		intentFilter.addAction("com.brilezo.lock.comp.removelock.link");
		intentFilter.addAction("com.brilezo.lock.setting.sharefriend.link");
		intentFilter.addAction("com.brilezo.lock.setting.message");
		intentFilter.addAction("com.brilezo.lock.setting.changecity.link");
		intentFilter.addAction("com.brilezo.lock.setting.diycity.link");
		intentFilter.addAction("com.brilezo.lock.setting.fastapp.link");
		intentFilter.addAction("com.brilezo.lock.fastapp.link");
		intentFilter.addAction("com.brilezo.lock.setting.scenedetail");
		intentFilter.addAction("com.brilezo.lock.setting.scenegrid");
		intentFilter.addAction("com.brilezo.lock.password.newfig.link");
		intentFilter.addAction("com.brilezo.lock.password.newnum.link");
		intentFilter.addAction("com.brilezo.lock.password.loginnum.link");
		intentFilter.addAction("com.brilezo.lock.password.loginfig.link");
		intentFilter.addAction("com.brilezo.lock.setting.suggestion.link");
		intentFilter.addAction("com.brilezo.lock.setting.compatible.link");
		intentFilter.addAction("com.brilezo.lock.setting.soundvibrate.link");
		intentFilter.addAction("com.brilezo.lock.modeback");
		intentFilter.addAction("com.brilezo.lock.onekeylock.toremoveoractive");
		intentFilter.addAction("com.brilezo.lock.onekeylock.isactive");
		intentFilter.addAction("com.brilezo.lock.opennetwork_setting");
		intentFilter.addAction("com.brilezo.lock.restartActivity");
		intentFilter.addAction("com.brilezo.lock.exit_self");
		intentFilter.addAction("com.brilezo.lock.main.logo");
		// Not exported, as only this app sends these actions (the flag is honoured from API 33).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(this.actionReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(this.actionReceiver, intentFilter);
		}

		Integer.parseInt(Build.VERSION.SDK);
		// Set after the receiver is registered, so code that reaches the activity through the
		// handle finds it ready to take actions.
		MainActivity.activityInstance = this;
		// StartupTask runs off the main thread, so onCreate returns without waiting for it.
		new Thread(new StartupTask(this)).start();

	}

	/**
	 * A field initialiser runs when the object is built, before onCreate, so the receiver exists
	 * when onCreate registers it. It is set to null after each unregister, which lets initViews
	 * build and register a new one.
	 */
	BroadcastReceiver actionReceiver = new ActionReceiver(this);

	/**
	 * Stores up to 8 recently used apps that are also launchable from the home screen.
	 */
	final void saveRecentApps() {
		try {
			RecentAppList recentAppList = new RecentAppList();
			// Scans only when no list has been stored yet and a scan has been asked for.
			if (recentAppList.count() <= 0 && scanRecentTasks) {
				List<ResolveInfo> launcherApps = AppUtils.getLauncherApps(this.getApplicationContext());
				Context context = this.getApplicationContext();
				ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> recentInfos = new ArrayList<ResolveInfo>();
				// Asks for up to 64 recent tasks, including those hidden from the recents screen;
				// newer Android versions return only the caller's own tasks.
				List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(64,
						ActivityManager.RECENT_WITH_EXCLUDED);
				if (recentTasks.size() > 0) {
					for (ActivityManager.RecentTaskInfo taskInfo : recentTasks) {
						// resolveActivity gives null for a task intent that matches no activity;
						// the loop below skips those entries.
						recentInfos.add(packageManager.resolveActivity(taskInfo.baseIntent, 0));
					}
				}
				PackageManager labelManager = this.getPackageManager();
				List<AppEntry> entries = new ArrayList<AppEntry>();
				for (ResolveInfo info : recentInfos) {
					if (info == null) {
						continue;
					}
					String label = info.loadLabel(labelManager).toString();
					String packageName = info.activityInfo.packageName;
					if (TextUtils.isEmpty(label) || TextUtils.isEmpty(packageName)) {
						continue;
					}
					// One app can appear in several recent tasks, so a label and package pair that
					// is already in the list is skipped.
					boolean found = false;
					for (AppEntry existing : entries) {
						if (existing.getLabel().equals(label) && existing.getPackageName().equals(packageName)) {
							found = true;
							break;
						}
					}
					if (!found) {
						AppEntry entry = new AppEntry();
						// A recent app is kept only when a launcher entry has the same label and
						// package, so apps with no home-screen icon are left out.
						for (ResolveInfo launcherInfo : launcherApps) {
							if (launcherInfo.loadLabel(labelManager).toString().trim().equals(label)
									&& launcherInfo.activityInfo.packageName.trim().equals(packageName)) {
								entry.setLabel(info.loadLabel(labelManager).toString().trim());
								entry.setPackageName(info.activityInfo.packageName.trim());
								entries.add(entry);
								break;
							}
						}
						// Stops at eight entries: for example, with twenty recent tasks the list
						// is saved and the method returns as soon as the eighth distinct launcher
						// app is added.
						if (entries.size() >= 8) {
							recentAppList.save(entries);
							scanRecentTasks = false;
							return;
						}
					}
				}
				// With fewer than eight matches, whatever was found is saved, which may be an
				// empty list.
				recentAppList.save(entries);
				scanRecentTasks = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns an action string into a page. For each page string, a SingleTask action already on the
	 * stack is moved to the top; otherwise a new action is built with lockView and the screen size
	 * and pushed. The old current action is then paused and the new one entered. Share, back and
	 * one-key-lock strings do their own work and return without changing the page.
	 */
	final void handleAction(String action) {
		try {
			LockAction nextAction = null;
			// Leaving a temporary page pops getPopCount entries and makes the new top current,
			// keeping the chained flag. With a pop count of 2, two entries are removed and the
			// third from the top becomes current. Back is left out here because handleBack does
			// its own popping.
			if (currentAction != null && currentAction.isTemporary()
					&& !"com.brilezo.lock.modeback".equals(action)) {
				for (int i = 0; i < currentAction.getPopCount(); i++) {
					actionStack.pop();
				}
				boolean chained = currentAction.isChained();
				currentAction = actionStack.top();
				if (currentAction != null) {
					currentAction.setChained(chained);
				}
				if (cityEdit.isFocused()) {
					cityEdit.clearFocus();
					cityEdit.setFocusable(false);
				}
				confirmButton.setVisibility(View.GONE);
				cityEdit.setVisibility(View.GONE);
			}
			if ("com.brilezo.lock.main.logo".equals(action)) {
				// find returns an action with the same string that is already on the stack; it is
				// reused only in SingleTask mode, so NormalTask pages get a new instance each time
				// and can be on the stack more than once.
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new LogoAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					nextAction.setTaskMode(TaskMode.NormalTask);
					// The logo and guide pages get level 1; the other pages keep whatever level
					// the action sets itself.
					nextAction.setLevel(1);
					actionStack.push(nextAction);
				}
			} else if ("com.brilezo.lock.main.guide".equals(action)) {
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new GuideAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					nextAction.setTaskMode(TaskMode.NormalTask);
					nextAction.setLevel(1);
					actionStack.push(nextAction);
				}
			} else if ("com.brilezo.lock.main.start".equals(action)) {
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new SceneGridAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					// The start page is SingleTask, so a repeated start brings the same grid back
					// to the top; the scene-grid string builds the same class as a NormalTask
					// page.
					nextAction.setTaskMode(TaskMode.SingleTask);
					actionStack.push(nextAction);
				}
			} else if ("com.brilezo.lock.main.set".equals(action)) {
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new SettingAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					nextAction.setTaskMode(TaskMode.NormalTask);
					actionStack.push(nextAction);
				}
			} else if ("com.brilezo.lock.setting.compatible.link".equals(action)) {
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new CompatibleAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					nextAction.setTaskMode(TaskMode.NormalTask);
					actionStack.push(nextAction);
				}
			} else if ("com.brilezo.lock.setting.soundvibrate.link".equals(action)) {
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new SoundVibrateAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					nextAction.setTaskMode(TaskMode.NormalTask);
					actionStack.push(nextAction);
				}
			} else if ("com.brilezo.lock.setting.message".equals(action)) {
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new MessageAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					nextAction.setTaskMode(TaskMode.NormalTask);
					actionStack.push(nextAction);
				}
			} else if ("com.brilezo.lock.setting.moreapp.link".equals(action)) {
				nextAction = actionStack.find(action);
				if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
					actionStack.remove(nextAction);
					actionStack.push(nextAction);
				} else {
					nextAction = new MoreAppAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
					nextAction.setAction(action);
					// The more-apps page is SingleTask, like the start page.
					nextAction.setTaskMode(TaskMode.SingleTask);
					actionStack.push(nextAction);
				}
			} else {
				if ("com.brilezo.lock.modeback".equals(action)) {
					// Returns at once, so no new action is paused, chained or entered after the
					// pop.
					handleBack();
					return;
				}
				if ("com.brilezo.lock.setting.changecity.link".equals(action)) {
					nextAction = actionStack.find(action);
					if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
						actionStack.remove(nextAction);
						actionStack.push(nextAction);
					} else {
						nextAction = new ChangeCityAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
						nextAction.setAction(action);
						nextAction.setTaskMode(TaskMode.NormalTask);
						actionStack.push(nextAction);
					}
				} else if ("com.brilezo.lock.setting.diycity.link".equals(action)) {
					nextAction = actionStack.find(action);
					if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
						actionStack.remove(nextAction);
						actionStack.push(nextAction);
					} else {
						// This page is the only one given the city field and confirm button.
						nextAction = new DiyCityAction(lockView, AppContext.screenWidth, AppContext.screenHeight,
								cityEdit, confirmButton);
						nextAction.setAction(action);
						nextAction.setTaskMode(TaskMode.NormalTask);
						actionStack.push(nextAction);
					}
					// These lines run whether the action was reused or new, so every visit starts
					// with an empty, focused city field and a visible button.
					cityEdit.setVisibility(View.VISIBLE);
					cityEdit.setText(null);
					cityEdit.setFocusable(true);
					cityEdit.setFocusableInTouchMode(true);
					cityEdit.requestFocus();
					confirmButton.setVisibility(View.VISIBLE);
				} else {
					if ("com.brilezo.lock.setting.sharefriend.link".equals(action)) {
						// Copies a bundled image into the data directory and shares it with a text
						// from the resources; the current page does not change.
						String shareText = getResources().getString(R.string.sharestr);
						Uri uri = AppUtils.copyAsset("Scene/IMAGE/stage1.jpg", AppFlags.dataDir + "stage1.jpg",
								this.getApplicationContext());
						AppUtils.shareImage(this.getApplicationContext(), shareText, uri);
						return;
					}
					if ("com.brilezo.lock.setting.scenedetail".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new SceneDetailAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
							nextAction.setAction(action);
							nextAction.setTaskMode(TaskMode.NormalTask);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.setting.scenegrid".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new SceneGridAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
							nextAction.setAction(action);
							nextAction.setTaskMode(TaskMode.NormalTask);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.setting.password.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new PasswordAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
							nextAction.setAction(action);
							nextAction.setTaskMode(TaskMode.NormalTask);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.comp.removelock.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new RemoveLockAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
							nextAction.setAction(action);
							nextAction.setTaskMode(TaskMode.NormalTask);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.password.newnum.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							// The last argument is false for setting a new password and true for
							// the login password pages. These four password pages set no task
							// mode, so the action's own default applies.
							nextAction = new NumberPasswordAction(lockView, AppContext.screenWidth,
									AppContext.screenHeight, false);
							nextAction.setAction(action);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.password.newfig.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new FigurePasswordAction(lockView, AppContext.screenWidth,
									AppContext.screenHeight, false);
							nextAction.setAction(action);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.password.loginnum.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new NumberPasswordAction(lockView, AppContext.screenWidth,
									AppContext.screenHeight, true);
							nextAction.setAction(action);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.password.loginfig.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new FigurePasswordAction(lockView, AppContext.screenWidth,
									AppContext.screenHeight, true);
							nextAction.setAction(action);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.setting.suggestion.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							// The suggestion page gets the edit view and the web view that it
							// shows and hides.
							nextAction = new SuggestionAction(lockView, AppContext.screenWidth, AppContext.screenHeight,
									suggestEditView, webView);
							nextAction.setAction(action);
							nextAction.setTaskMode(TaskMode.NormalTask);
							actionStack.push(nextAction);
						}
						// The edit view is shown with empty text but made not focusable, so it
						// does not take focus at once.
						suggestEditView.setVisibility(View.VISIBLE);
						suggestEditView.setText(null);
						suggestEditView.setFocusable(false);
						suggestEditView.setFocusableInTouchMode(false);
					} else if ("com.brilezo.lock.fastapp.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new FastAppAction(lockView, AppContext.screenWidth, AppContext.screenHeight);
							nextAction.setAction(action);
							nextAction.setTaskMode(TaskMode.NormalTask);
							actionStack.push(nextAction);
						}
					} else if ("com.brilezo.lock.setting.fastapp.link".equals(action)) {
						nextAction = actionStack.find(action);
						if (nextAction != null && nextAction.getTaskMode() == TaskMode.SingleTask) {
							actionStack.remove(nextAction);
							actionStack.push(nextAction);
						} else {
							nextAction = new FastAppSettingAction(lockView, AppContext.screenWidth,
									AppContext.screenHeight);
							nextAction.setAction(action);
							nextAction.setTaskMode(TaskMode.NormalTask);
							actionStack.push(nextAction);
						}
					} else {
						if ("com.brilezo.lock.onekeylock.toremoveoractive".equals(action)) {
							// The one-key-lock strings open OneKeyLockActivity with the string as
							// an extra. FLAG_ACTIVITY_NEW_TASK is needed because the start uses an
							// application context, not an activity.
							Intent intent = new Intent(AppContext.context, OneKeyLockActivity.class);
							intent.putExtra("action", "com.brilezo.lock.onekeylock.toremoveoractive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppContext.context.startActivity(intent);
							return;
						}
						if ("com.brilezo.lock.onekeylock.isactive".equals(action)) {
							Intent intent = new Intent(AppContext.context, OneKeyLockActivity.class);
							intent.putExtra("action", "com.brilezo.lock.onekeylock.isactive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							AppContext.context.startActivity(intent);
							return;
						}
					}
				}
			}
			// The old action is paused before the new one is entered, so only one page runs at a
			// time; a chained old action hands its state to the new one through chainFrom and then
			// clears its own flag.
			if (currentAction != null) {
				currentAction.pause();
				if (currentAction.isChained()) {
					nextAction.chainFrom(currentAction);
					currentAction.setChained(false);
				}
			}
			currentAction = nextAction;
			if (currentAction != null) {
				DebugLog.log("controlacton", "addaction:" + currentAction.getAction());
			}
			// The new action is connected to lockView for drawing and touches before enter() runs,
			// so it has control from its first frame.
			lockView.setSpriteControl(nextAction);
			lockView.setTouchEventListener(nextAction);
			if (nextAction != null) {
				nextAction.enter();
			}
		} catch (Exception e) {
			// Any exception is logged and the page switch stops at the step where it failed.
			e.printStackTrace();
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled, with fixed title and button texts and a message
	 * from the resources; NetworkSettingListener handles both buttons.
	 */
	final void showOpenNetworkDialog() {
		String message = getResources().getString(R.string.tip_feedback_notopen);
		NetworkSettingListener listener = new NetworkSettingListener(this);
		activityInstance.showConfirmDialog("\u7f51\u7edc\u672a\u5f00\u542f", message,
				"\u8bbe\u7f6e\u7f51\u7edc", "\u53d6\u6d88", listener, false);
	}

	/**
	 * Writes the started values into the ini entries only: state 4, locked 1, ready 0, the start
	 * time in milliseconds and this app's package. The caller has to save or write the file.
	 */
	private void markSceneStarted(IniFile sceneini) {
		sceneini.entries.put("sceneState", String.valueOf(4));
		sceneini.entries.put("sceneLocked", String.valueOf(1));
		sceneini.entries.put("sceneReady", String.valueOf(0));
		sceneini.entries.put("startLockTime", String.valueOf(System.currentTimeMillis()));
		sceneini.entries.put("packageName", this.getApplicationContext().getPackageName());
	}

	/**
	 * Broadcasts that the scene file changed, with the scene id, and then starts CopySenceService;
	 * any failure is logged.
	 */
	private void notifySceneFileChange() {
		try {
			Intent setReadyintent = new Intent("com.brilezo.lock.sence_file_change");
			setReadyintent.putExtra("senceid", SceneConfig.sceneId);
			this.getApplicationContext().sendBroadcast(setReadyintent);
			Intent intent = new Intent(this.getApplicationContext(), CopySenceService.class);
			this.getApplicationContext().startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Brings the scene ini file into the started state, but only when external storage is mounted
	 * and SceneFileChecker says the scene is not ready.
	 */
	private void checkSceneFile() {

		try {
			// The branch for a missing file reads the template through AppContext.context, so it
			// is set here.
			AppContext.context = this.getApplicationContext();
			if (AppUtils.isSdCardMounted()) {
				SceneFileChecker sceneFileChecker = new SceneFileChecker(this.getApplicationContext());

				String sceneDir = AppFlags.dataDir + "SceneData/";
				String filename = sceneDir + "scene" + SceneConfig.sceneId + ".ini";
				if (!sceneFileChecker.isReady()) {
					// The file is looked up under the external storage directory, at the data
					// directory, then SceneData/, then scene<id>.ini.
					File myFilesDir = new File(Environment.getExternalStorageDirectory() + filename);
					if (myFilesDir.exists()) {
						IniFile sceneini = new IniFile(filename);

						// A locked file is rewritten only when its state is "4" and it names this
						// app's package; for example, locked "1", state "4" and another package
						// leave the file unchanged.
						if (sceneini.entries.get("sceneLocked").equals("1")) {
							String state = sceneini.entries.get("sceneState");
							if (state.equals("4")) {
								String package1 = sceneini.entries.get("packageName");

								if (package1.equals(this.getApplicationContext().getPackageName())) {
									markSceneStarted(sceneini);
									try {
										sceneini.save();
									} catch (IOException e) {
										e.printStackTrace();
									}
									notifySceneFileChange();
								}

							}
						} else {
							// An unlocked file is rewritten unless sceneReady is already "1".
							if (!sceneini.getValue("sceneReady").equals("1")) {

								markSceneStarted(sceneini);
								try {
									sceneini.save();
								} catch (IOException e) {
									e.printStackTrace();
								}
								notifySceneFileChange();
							}
						}
						sceneini.close();
					} else {
						// With no file on storage, the template SceneData/scene<id>.ini is read
						// through the context, marked as started and written to the external path.
						IniFile sceneini = new IniFile("SceneData/scene" + SceneConfig.sceneId + ".ini",
								AppContext.context);
						markSceneStarted(sceneini);
						try {
							sceneini.writeTo(myFilesDir.getAbsolutePath());
						} catch (IOException e) {
							e.printStackTrace();
						}
						notifySceneFileChange();
						sceneini.close();

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the lock as active, kills the named package's process, waits 500 ms, and then stops
	 * the four background services. The flag is saved before the kill so that its new value is on
	 * disk first.
	 */
	private void stopServices() {
		try {
			LockSettings lset = new LockSettings(this.getApplicationContext());
			lset.setLockActive(true);
			lset.save();
			AppUtils.killApp(this.getApplicationContext(), "com.brilezo.lock");
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this.getApplicationContext(), LifeService.class);
			this.getApplicationContext().stopService(intent);
			intent = new Intent(this.getApplicationContext(), CMainService.class);
			this.getApplicationContext().stopService(intent);
			intent = new Intent(this.getApplicationContext(), FastAppService.class);
			this.getApplicationContext().stopService(intent);
			intent = new Intent(this.getApplicationContext(), CameraService.class);
			this.getApplicationContext().stopService(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from onResume when activityInstance is null. It looks up only the widgets that are
	 * null, hides them again, replaces the action stack with an empty one, registers a receiver
	 * only when there is none, and then starts LockInitTask on a background thread.
	 */
	final void initViews() {
		LockHelper.init();
		AppContext.init(this.getApplicationContext(), false);
		if (lockView != null) {
			lockView.setmUIUpdatePeriod();
			lockView.setmFullScreenMode(false);
		}
		if (suggestEditView == null) {
			suggestEditView = (EditTextView) findViewById(R.id.suggest);
		}
		suggestEditView.setVisibility(View.GONE);

		if (cityEdit == null) {
			cityEdit = (EditText) findViewById(R.id.findcityname);
		}
		cityEdit.setVisibility(View.GONE);
		cityEdit.setTextColor(Color.BLACK);
		if (confirmButton == null) {
			confirmButton = (Button) findViewById(R.id.button1);
		}
		confirmButton.setVisibility(View.GONE);
		if (webView == null) {
			webView = (WebView)findViewById(R.id.webview);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVisibility(View.GONE);
	
		if (actionStack == null) {
			actionStack = new ActionStack(this);
		} else {
			// The old stack is cleared before it is replaced, so no old action stays reachable
			// through it.
			actionStack.clear();
			actionStack = new ActionStack(this);
		}
		// Registering only when the field is null avoids a second registration; handleBack and
		// onDestroy set it to null after they unregister.
		if (this.actionReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.brilezo.lock.main.guide");
			intentFilter.addAction("com.brilezo.lock.main.start");
			intentFilter.addAction("com.brilezo.lock.main.set");
			intentFilter.addAction("com.brilezo.lock.setting.moreapp.link");
			intentFilter.addAction("com.brilezo.lock.setting.password.link");
			intentFilter.addAction("com.brilezo.lock.comp.removelock.link");
			intentFilter.addAction("com.brilezo.lock.setting.sharefriend.link");
			intentFilter.addAction("com.brilezo.lock.setting.message");
			intentFilter.addAction("com.brilezo.lock.setting.changecity.link");
			intentFilter.addAction("com.brilezo.lock.setting.diycity.link");
			intentFilter.addAction("com.brilezo.lock.setting.fastapp.link");
			intentFilter.addAction("com.brilezo.lock.fastapp.link");
			intentFilter.addAction("com.brilezo.lock.setting.scenedetail");
			intentFilter.addAction("com.brilezo.lock.setting.scenegrid");
			intentFilter.addAction("com.brilezo.lock.password.newfig.link");
			intentFilter.addAction("com.brilezo.lock.password.newnum.link");
			intentFilter.addAction("com.brilezo.lock.password.loginnum.link");
			intentFilter.addAction("com.brilezo.lock.password.loginfig.link");
			intentFilter.addAction("com.brilezo.lock.setting.suggestion.link");
			intentFilter.addAction("com.brilezo.lock.setting.compatible.link");
			intentFilter.addAction("com.brilezo.lock.setting.soundvibrate.link");
			intentFilter.addAction("com.brilezo.lock.modeback");
			intentFilter.addAction("com.brilezo.lock.onekeylock.toremoveoractive");
			intentFilter.addAction("com.brilezo.lock.onekeylock.isactive");
			intentFilter.addAction("com.brilezo.lock.opennetwork_setting");
			intentFilter.addAction("com.brilezo.lock.restartActivity");
			this.actionReceiver = new ActionReceiver(this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(this.actionReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(this.actionReceiver, intentFilter);
			}
		}
		MainActivity.activityInstance = this;
		new Thread(new LockInitTask(this)).start();
	}

	/**
	 * Pauses the current action and stops lockView's update loop; onResume enters the action again
	 * and resumes the loop.
	 */
	@Override
	protected void onPause() {
		DebugLog.info("lock", "MainActivity onPause......");
		super.onPause();

		if (currentAction != null) {
			currentAction.pause();
		}

		if (lockView != null) {
			DebugLog.info("lock", "MainActivity onResume wd\uff1a" + lockView.getWidth() + ",ht:" + lockView.getHeight());

			lockView.stopUpdateLoop();
		}

		// Asks for a garbage collection after the drawing loop stops; the runtime may ignore this.
		System.gc();

	}

	/**
	 * Repeats the package check from onCreate. Otherwise it rebuilds through initViews when the
	 * static handle was cleared, or enters the current action again and resumes drawing. When
	 * AppFlags.enabled is off it also applies the settings.
	 */
	@Override
	protected void onResume() {
		try {
			super.onResume();

			AppContext.init(this.getApplicationContext(), false);
			DebugLog.log("lock", "onResume");
			DebugLog.log("lock", "instance==null:" + (activityInstance == null));
			if (AppFlags.enabled
					&& AppUtils.findPackage(this.getApplicationContext(), "com.brilezo.lock") != null) {
				checkSceneFile();
				stopServices();
				exiting = true;
				DebugLog.info("AAAAAA", "app exit onresume..... ");
				// Unlike onCreate, this path keeps the receiver field set, so onDestroy
				// unregisters it.
				this.finish();

			} else {
				if (activityInstance == null) {
					initViews();
				} else {
					if (currentAction != null)
						currentAction.enter();
					if (lockView != null) {
						DebugLog.info("lock", "mainactivity onResume wd\uff1a" + lockView.getWidth() + ",ht:" + lockView.getHeight());

						lockView.resumeUpdateLoop();
					}
				}

				if (!AppFlags.enabled) {
					SettingsManager.getInstance().apply();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs; the page stack is not restored from the bundle.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		DebugLog.log("lock", "MainActivity-->onRestoreInstanceState");
	}

	/**
	 * Only logs; no page state is put into the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		DebugLog.log("lock", "MainActivity-->onSaveInstanceState");
	}

	/**
	 * Each back press undoes one layer. A visible web view is hidden first, then a focused edit
	 * field loses focus, then the top page is popped. For example, with the stack start, set,
	 * password and the flag off, presses enter set, then start, and the third press exits because
	 * start is the root page.
	 */
	final void handleBack() {
		if (webView != null) {
			if (webView.getVisibility() != View.GONE) {
				webView.clearFocus();
				webView.setFocusable(false);
				webView.setVisibility(View.GONE);
				return;
			} else {
				// A web view that is not shown only gets this call, and back goes on to the next
				// checks.
				webView.setVisibility(View.GONE);
			}
		}
		if (suggestEditView != null && suggestEditView.isFocused()) {
			suggestEditView.clearFocus();
			suggestEditView.setFocusable(false);
			return;
		}
		if (cityEdit != null && cityEdit.isFocused()) {
			cityEdit.clearFocus();
			cityEdit.setFocusable(false);
			return;
		} 

		// Once the fields are not focused, all the extra widgets are hidden before the stack
		// changes.
		if (suggestEditView != null)
			suggestEditView.setVisibility(View.GONE);
		if (cityEdit != null)
			cityEdit.setVisibility(View.GONE);
		if (confirmButton != null)
			confirmButton.setVisibility(View.GONE);
		
		if (actionStack != null) {
			DebugLog.log("lock", "MainActivity-->back");
			// Reads the top again here, since the current action is the one this press removes.
			currentAction = actionStack.top();
			if (currentAction != null) {
				DebugLog.log("controlacton", "removeaction:"
						+ currentAction.getAction());
				DebugLog.log("controlacton", "stack.size:" + actionStack.size());
			}
			if (currentAction != null) {
				// The root page is the settings page when AppFlags.enabled is set and the start
				// page otherwise; back on the root page sends the task to the background and
				// finishes instead of popping.
				if ((AppFlags.enabled ? "com.brilezo.lock.main.set" : "com.brilezo.lock.main.start")
						.equals(currentAction.getAction())) {
					moveTaskToBack(true);
					DebugLog.info("AAAAAA", "app exit back1..... ");
					this.finish();
					try {
						if (this.actionReceiver != null)
							this.unregisterReceiver(actionReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Set to null so that onDestroy does not unregister the receiver a second
					// time.
					actionReceiver = null;
					return;
				} else {
					// Any other page resets shared LockAction state before it is popped.
					LockAction.resetAll();
				}
			}

			actionStack.pop();

			currentAction = actionStack.top();
			// An empty stack after the pop ends the activity just as the root page does.
			if (currentAction == null) {
				moveTaskToBack(true);
				DebugLog.info("AAAAAA", "app exit back2..... ");
				this.finish();
				try {
					if (this.actionReceiver != null)
						this.unregisterReceiver(actionReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				actionReceiver = null;
			} else {
				// The page below is entered again and given control of lockView.
				currentAction.enter();
				lockView.setSpriteControl(currentAction);
				lockView.setTouchEventListener(currentAction);
				DebugLog.log("controlacton", "pop.size:" + actionStack.size());
			}

		} else {
			// With no stack, which is the case after onDestroy, back just leaves and finishes.
			moveTaskToBack(true);
			DebugLog.info("AAAAAA", "app exit back3..... ");
			this.finish();
			try {
				if (this.actionReceiver != null)
					this.unregisterReceiver(actionReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.actionReceiver = null;
		}
	}

	/**
	 * Back is handled on release, so one press pops exactly one layer.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled on key up
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The volume keys change the music stream, with on-screen UI and a sound, only while
			// the sound and vibration page is shown; on any other page they return false.
			if (currentAction != null  && currentAction instanceof SoundVibrateAction) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				handled = true;
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (currentAction != null  && currentAction instanceof SoundVibrateAction) {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				handled = true;
			}
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Only logs; no memory is freed here.
	 */
	@Override
	public void onLowMemory() {

		super.onLowMemory();
		DebugLog.log("lock", "MainActivity-->onLowMemory");
	}

	/**
	 * Asks for a garbage collection each time the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	/**
	 * Frees resources in order: the AppManager, the static handle, the view, the dialog, the
	 * widgets and the receiver. It then stops LifeService and CMainService when the activity is
	 * exiting or the lock is inactive, saves the settings, clears the stack, and in the stopping
	 * case also releases LockHelper and ProcessManager. super.onDestroy is called outside the try,
	 * so it always runs.
	 */
	@Override
	public void onDestroy() {
		DebugLog.log("lock", "****MainActivity onDestroy start...");
		boolean needkill = false;
		try {
			AppManager.getInstance(this.getApplicationContext()).release();
			// Cleared early, so onResume on a reused instance takes the initViews path.
			activityInstance = null;
			if (lockView != null) {
				lockView.onDestroy();
				lockView = null;
			}
			if (webView != null) {
				webView.removeAllViews();
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			suggestEditView = null;
			cityEdit = null;
			confirmButton = null;
			webView = null;
			currentAction = null;
			try {
				if (this.actionReceiver != null)
					this.unregisterReceiver(actionReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			actionReceiver = null;
			
			
			LockSettings lset = new LockSettings(this.getApplicationContext());
			// The lock is still inactive when nothing saved it as active after onCreate; in that
			// case, and when exiting, the services are stopped and the short pause gives them time
			// to end.
			if ((exiting ) || !lset.isLockActive()) {				
				needkill = true;
				Intent intent = new Intent(this.getApplicationContext(), LifeService.class);
				this.getApplicationContext().stopService(intent);
				intent = new Intent(this.getApplicationContext(), CMainService.class);
				this.getApplicationContext().stopService(intent);
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			lset.save();
			if (actionStack != null) {
				try {
					actionStack.clear();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			actionStack = null;
			// Static helpers are released only when the services were stopped, followed by a 200
			// ms pause.
			if (needkill) {
				LockHelper.release();
				ProcessManager.release();
				Thread.sleep(200);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		DebugLog.log("lock", "****MainActivity onDestroy end kill:"
				+ needkill);
		super.onDestroy();
		System.gc();
	}


	/**
	 * Synchronized, with a null check, so calls from several threads show at most one dialog. The
	 * dialog cannot be cancelled, and CopySceneDialogListener handles both buttons.
	 */
	final synchronized void showCopyOldSceneDialog() {
		if (null == dialog) {
			String title = getResources().getString(R.string.copyOldSceneTitle);
			String msg = getResources().getString(R.string.copyOldScene);
			String sure = getResources().getString(R.string.copyOldSceneYes);
			String cancel = getResources().getString(R.string.copyOldSceneNo);

			CopySceneDialogListener listener = new CopySceneDialogListener(this);
			dialog = activityInstance.showConfirmDialog(title, msg,
					sure, cancel, listener, false);
		}
	}
}
