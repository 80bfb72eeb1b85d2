/*
 * Hosts the full-screen editor for a DIY lock screen. onCreate reads the diy code, share code and
 * new-mode flag from the intent, builds the title buttons and the horizontal option list, connects
 * a GameView to a GlRenderer and submits a lock-creation task to the shared
 * ScreenConfig.taskRunner. The lock view held by LockManager calls back through the
 * EditModeListener and GameViewCallback methods, and most of these post runnables or messages to
 * the one Handler, so view changes happen later on its thread. editState stops edit and preview
 * switches from being posted twice, and onDestroy releases the GL and lock resources.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.R;
import com.brilezo.lock.config.ScreenConfig;
import com.brilezo.lock.manager.LockManager;
import com.brilezo.lock.task.LockTask;
import com.brilezo.lock.task.TaskRunner;
import com.telmerex.flocker.common.AppConfig;
import com.telmerex.flocker.common.CommonUtils;
import com.telmerex.flocker.common.UpsHelper;
import com.telmerex.flocker.common.store.LockSettings;
import com.telmerex.flocker.settings.DiyUploadActivity;
import com.telmerex.flocker.settings.adapter.DiyOptionAdapter;
import com.telmerex.flocker.settings.function.FunctionRunner;
import com.telmerex.flocker.settings.function.ToastUtils;
import com.telmerex.flocker.settings.model.DiyOption;
import com.telmerex.flocker.settings.widget.GuideView;
import com.telmerex.flocker.settings.widget.OnGuideFinishedListener;
import com.telmerex.lib.graphics.EglConfigChooser;
import com.telmerex.lib.graphics.GlConfig;
import com.telmerex.lib.graphics.gl10.GlUtils;
import com.telmerex.lib.graphics.gl10.context.GlContextManager;
import com.telmerex.lib.graphics.gl10.context.GlLifecycleListener;
import com.telmerex.lib.graphics.gl10.resource.GlResources;
import com.telmerex.lib.graphics.gl10.view.GameInputEvent;
import com.telmerex.lib.graphics.gl10.view.GameView;
import com.telmerex.lib.graphics.gl10.view.GameViewCallback;
import com.telmerex.lib.graphics.gl10.view.GlRenderer;
import com.telmerex.lib.log.Logger;
import com.telmerex.lib.widget.NewHorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class DiyLockActivity extends Activity implements android.os.Handler.Callback, View.OnClickListener, AdapterView.OnItemSelectedListener,
		EditModeListener, OnGuideFinishedListener, GlLifecycleListener, GameViewCallback {
	/**
	 * Surface the GlRenderer draws into; set in onCreate and nulled by releaseResources, so the
	 * render callbacks check it for null first.
	 */
	GameView gameView;

	/**
	 * Set in onCreate and cleared at the end of onDestroy; onFinishRequested passes it to
	 * FunctionRunner.applyDiy.
	 */
	public static DiyLockActivity currentInstance;
	private GlRenderer glRenderer;
	GlContextManager glLoader;
	/**
	 * Bound to the creating thread with this activity as callback, so every message ends in
	 * handleMessage and every posted runnable runs on that thread.
	 */
	Handler handler = new Handler(this);
	NewHorizontalListView navigationList;
	/**
	 * Filled once by initNavigation; calling initNavigation again would append a second set of
	 * options.
	 */
	private List<DiyOption> diyItems = new ArrayList<DiyOption>();
	EditText diyInput;
	public TextView okButton;
	public TextView shareButton;
	private TextView cancelButton;
	private GuideView helpGuide;
	private Button endButton;

	/**
	 * Lock-creation task from onCreate; when the runner already exists, a previous task is
	 * cancelled before a new one is submitted.
	 */
	LockTask createTask;
	/**
	 * Cancelled and cleared in onResume whenever it is set.
	 */
	private LockTask controlTask;

	// Edit category passed to the lock view for each navigation position
	private static final byte[] positionCodes = new byte[] { 3, 5, 6, 4, 16, 13, 14 };

	/**
	 * DIY identifier from the launching intent; compared with LockSettings.getCurrentDiyCode to
	 * choose the OK-button path and to decide whether onDestroy broadcasts.
	 */
	String diyCode;
	private int currentStep = 0;
	private Runnable pendingRunnable;
	public View titleBar;
	private String shareCode;

	/**
	 * Set from the "newMode" intent extra, false when absent.
	 */
	boolean newMode = false;
	/**
	 * Set by the share button and consumed, then reset, by onFinishRequested.
	 */
	private boolean uploadPending = false;
	/**
	 * Set by the cancel button; stops onDestroy from sending the start-lock broadcast.
	 */
	private boolean cancelPressed = false;
	/**
	 * When true, onFinishRequested applies the DIY and onDestroy skips its broadcast.
	 */
	boolean applyRequested = false;
	/**
	 * True only while onClick handles a title button, so a list selection fired during that work
	 * is ignored by onItemSelected.
	 */
	private boolean itemSelectionLocked = false;
	/**
	 * What codes dispatched by handleMessage; each must stay distinct from the others and from the
	 * literal 3 handled there.
	 */
	private static final int MSG_SHOW_SOFTINPUT = 10000;
	private static final int MSG_SET_EDITOR_ACTION_LISTENER = 10001;
	private static final int MSG_SET_BUTTON_LISTENER = 10002;
	private static final int MSG_FINISH = 10003;
	private static final int MSG_SHOW_NAVIGATION_GUIDE = 1004;
	private static final int MSG_SHOW_PREVIEW_GUIDE = 1005;
	private static final int MSG_ENTER_EDIT_MODE = 1006;
	private static final int MSG_ENTER_PREVIEW_MODE = 1007;
	private static final int MSG_AFTER_EDIT = 1008;

	/**
	 * Reads the anchor's window position and measured size and hands them, with the target values
	 * and direction, to GuideView.show; an anchor that is not laid out yet gives zero width and
	 * height.
	 */
	private static void showGuideAt(final View anchor, final GuideView guide, final int tarX, final int tarY, final int direction) {
		final int[] loc = new int[2];
		anchor.getLocationInWindow(loc);
		guide.show(tarX, tarY, loc[0], loc[1], anchor.getMeasuredWidth(), anchor.getMeasuredHeight(), 0, direction);
	}

	/**
	 * The 500 ms delay lets layout settle before a guide is positioned against a view.
	 */
	private void sendDelayedMessage(final int msg) {
		handler.sendEmptyMessageDelayed(msg, 500);
	}

	/**
	 * Pairs the icon array and the label array by index; the label count drives the loop, so the
	 * icon array needs at least as many entries, and a missing icon gives getResourceId's default
	 * of -1.
	 */
	private void initNavigation() {
    	TypedArray iconsArray = getResources().obtainTypedArray(R.array.diy_ui_icon_item);
        String[] diyLabels = getResources().getStringArray(R.array.brilezo_ui_diy_setting_options);
        final int diyOptionsCount = diyLabels.length;

		for (int i = 0; i < diyOptionsCount; i++) {
			DiyOption item = new DiyOption();
			item.setIconId(iconsArray.getResourceId(i, -1));
			item.setTitle(diyLabels[i]);
			diyItems.add(item);
		}
		
		navigationList = (NewHorizontalListView) findViewById(R.id.edit_mode_navigation);
		navigationList.setVisibility(View.VISIBLE);
		DiyOptionAdapter adapter = new DiyOptionAdapter(this, diyItems);
		navigationList.setListAdapter(adapter);
		navigationList.setOnItemSelectedListener(this);
		// During onCreate the list is not laid out yet, so getHeight normally returns 0 here;
		// refreshNavigation sends the real height later.
		if (LockManager.getInstance().lockView != null) {
			LockManager.getInstance().lockView.setNavigationHeight(navigationList.getHeight());
		}
	}

	/**
	 * Tears down in a fixed order: lock manager, current GL context, the GameView (its exceptions
	 * ignored), then the renderer and loader references and all GL resources. Called from
	 * onDestroy and from the onResume failure path; the null check lets a second call skip the
	 * view.
	 */
	final void releaseResources() {
		LockManager.getInstance().release();
        GlContextManager.setCurrent(null, null);
        if (gameView != null) {
            try {
				gameView.destroy();
			} catch (Exception e) {
			}
        }
        gameView = null;
        glRenderer = null;
        glLoader = null;
		GlResources.releaseAll();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	private void showExitDialog() {
		ToastUtils.showDialog(this, getString(R.string.exit_edit_tip_title), getString(R.string.back_exit_tip),
				getString(R.string.exit_edit_button), getString(R.string.exit_deit_back_button), null, new ExitEditListener(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The lock view gets the first chance at every key, and only an unhandled BACK goes
		// further. With the cancel button visible (edit mode), back asks for confirmation;
		// otherwise the lock view steps back itself, and with no lock view the activity just
		// closes. Returns true for every key, so the default key-up handling never runs.
		if ((LockManager.getInstance().lockView != null ? !LockManager.getInstance().lockView.handleKeyUp(keyCode, event) : true)
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (LockManager.getInstance().lockView != null) {
				if (cancelButton != null && cancelButton.getVisibility() == View.VISIBLE) {
					showExitDialog();
				} else {
					LockManager.getInstance().lockView.onBack();
				}
			} else {
				finish();
			}
		}
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Logger.info("FL.DiyLockActivity", "\u9009\u4e2d\u4e86" + position);
		// Ignored while a title button is handled or the lock view is not editable. Otherwise it
		// hides the list, enters edit mode and maps the position through positionCodes, so the
		// list must not have more than its seven entries.
		if (LockManager.getInstance().lockView != null && !itemSelectionLocked && LockManager.getInstance().lockView.isEditable()) {
			parent.setVisibility(View.INVISIBLE);
			enterEditMode();
			LockManager.getInstance().lockView.selectCategory(positionCodes[position]);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Logger.info("FL.DiyLockActivity", "\u672a\u9009\u4e2d");
	}

	/**
	 * Sends the list's current laid-out height to the lock view; only navigationList is
	 * null-checked, so the lock view must exist when this is called.
	 */
	public final void refreshNavigation() {
		if (navigationList != null)
			LockManager.getInstance().lockView.setNavigationHeight(navigationList.getHeight());
	}

	@Override
	public final void onStepChanged(final int newStep) {
		CommonUtils.markGuideShown(this, newStep);
		if (newStep == 0) {
			sendDelayedMessage(MSG_SHOW_PREVIEW_GUIDE);
		}
	}

	@Override
	public final void onFinishRequested() {
		if (uploadPending) {
			if (UpsHelper.isSdCardReady()) {
				Intent intent = new Intent();
				intent.setClass(this, DiyUploadActivity.class);
				intent.putExtra("key_edit_diy_code", diyCode);
				startActivity(intent);
			} else {
				ToastUtils.showToast(this, R.string.download_not_sd);
			}
			uploadPending = false;
		}
		
		if (applyRequested && UpsHelper.isSdCardReady()) {
			FunctionRunner.applyDiy(currentInstance, diyCode, shareCode, AppConfig.applyOption);
		}
		finish();
	}

	@Override
	public boolean handleMessage(final Message msg) {
		try {
			if (AppConfig.debug) {
				Logger.debug("FL.DiyLockActivity", "DiyLockActivity handleMessage :" + msg.what);
			}
			switch (msg.what) {
			case 3:
				if (pendingRunnable != null) {
					handler.removeCallbacks(pendingRunnable);
				}
				break;
			// Edit mode shows the cancel button and the option list again.
			case MSG_ENTER_EDIT_MODE: {
				if (cancelButton != null) {
					cancelButton.setVisibility(View.VISIBLE);
				}
				if (navigationList != null) {
					navigationList.setVisibility(View.VISIBLE);
				}
			}
				break;
			// Preview keeps the cancel button's space (INVISIBLE) but removes the option list from
			// layout (GONE).
			case MSG_ENTER_PREVIEW_MODE:
				if (cancelButton != null) {
					cancelButton.setVisibility(View.INVISIBLE);
				}
				if (navigationList != null) {
					navigationList.setVisibility(View.GONE);
				}
				break;
			// After editing, the whole title bar, the option list and all three buttons are
			// removed from layout.
			case MSG_AFTER_EDIT: {
				if (cancelButton != null) {
					cancelButton.setVisibility(View.INVISIBLE);
				}
				if (navigationList != null) {
					navigationList.setVisibility(View.GONE);
				}
				if (titleBar != null) {
					titleBar.setVisibility(View.GONE);
				}
				if (cancelButton != null) {
					cancelButton.setVisibility(View.GONE);
				}
				if (shareButton != null) {
					shareButton.setVisibility(View.GONE);
				}
				if (null != okButton) {
					okButton.setVisibility(View.GONE);
				}
			}
				break;
			case MSG_SHOW_NAVIGATION_GUIDE:
				showGuideAt(navigationList, helpGuide, 2, 0, -50);
				break;
			case MSG_SHOW_PREVIEW_GUIDE:
				showGuideAt(findViewById(R.id.edit_mode_action_share), helpGuide, 3, 3, 50);
				break;
			case MSG_SHOW_SOFTINPUT:
				// Uses the input box's own context to reach the input method service and shows the
				// keyboard for that box.
				final InputMethodManager inputMgr = (InputMethodManager) diyInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.showSoftInput(diyInput, 0);
				break;
			case MSG_SET_EDITOR_ACTION_LISTENER:
				// msg.obj carries the listener, and it may be null, which clears the box's
				// listener; see setEditorActionListener.
				final TextView.OnEditorActionListener listener = (TextView.OnEditorActionListener) msg.obj;
				diyInput.setOnEditorActionListener(listener);
				break;
			case MSG_SET_BUTTON_LISTENER:
				final View.OnClickListener listener2 = (View.OnClickListener) msg.obj;
				endButton.setOnClickListener(listener2);
				break;
			case MSG_FINISH:
				// Sends the whole task to the background instead of finishing the activity.
				moveTaskToBack(true);
				break;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Defers a GuideStepRunnable by 100 ms; onPause passes step -1 and onResume passes step 0 when
	 * the input box is on screen.
	 */
	public final void scheduleGuideStep(final boolean needEditText, final int step) {
		final Runnable run = new GuideStepRunnable(this, needEditText, step);
		handler.postDelayed(run, 100);
	}

	public final void scheduleDiyCodeUpdate(final boolean needEditText, final String newDiyCode) {
		final Runnable run = new DiyCodeUpdateRunnable(this, needEditText, newDiyCode);
		handler.postDelayed(run, 100);
	}

	@Override
	public final void setFrameTime(final long time) {
		if (gameView != null) {
			gameView.setFrameTime(time);
		}
	}

	@Override
	public final void setRenderListener(final GameInputEvent listener) {
		if (glRenderer != null) {
			glRenderer.setInputEvent(listener);
		}
	}

	@Override
	public final void refreshView() {
		if (glRenderer != null && gameView != null) {
			// Only runs when both the renderer and the view exist; the refresh itself is handed to
			// the UI thread.
			DiyLockActivity.this.runOnUiThread(new RefreshViewRunnable(this));
		}
	}

	@Override
	public final void pauseRendering() {
		if (gameView != null) {
			gameView.pauseRendering();
		}
	}

	@Override
	public final void enterEditMode() {
		// editState keeps switches from being posted twice: from state 0, the first call sets 1
		// and posts an EditModeRunnable, and a second call does nothing. After enterPreviewMode
		// sets 2, a later call here posts again.
		if (editState != 1) {
			editState = 1;
			final Runnable task = new EditModeRunnable(this);
			handler.postDelayed(task, 100);
		}
	}

	@Override
	public final void enterPreviewMode() {
		if (editState != 2) {
			editState = 2;
			final Runnable task = new PreviewModeRunnable(this);
			handler.postDelayed(task, 100);
		}
	}

	@Override
	public final void schedulePostEdit() {
		// Unlike the mode switches, this has no state guard, so each call posts its own
		// PostEditRunnable.
		final Runnable task = new PostEditRunnable(this);
		handler.postDelayed(task, 100);

	}

	public final String getEditedText() {
		// Returns the box's text trimmed, for example "  abc " becomes "abc", and an empty string
		// when there is no input box.
		return diyInput != null ? diyInput.getText().toString().trim() : "";
	}

	/**
	 * The listener is delivered as a message 50 ms later, so it is installed on the handler's
	 * thread; a null listener clears the current one, and nothing is sent when there is no input
	 * box.
	 */
	public final void setEditorActionListener(TextView.OnEditorActionListener listener) {
		if (diyInput != null) {
			final Message msg = new Message();
			msg.what = MSG_SET_EDITOR_ACTION_LISTENER;
			msg.obj = listener;
			handler.sendMessageDelayed(msg, 50);
		}
	}

	/**
	 * Same delayed delivery as setEditorActionListener, aimed at the end button; null clears it.
	 */
	public final void setEndButtonListener(View.OnClickListener listener) {
		if (endButton != null) {
			final Message msg = new Message();
			msg.what = MSG_SET_BUTTON_LISTENER;
			msg.obj = listener;
			handler.sendMessageDelayed(msg, 50);
		}
	}

	@Override
	public void onClick(View view) {
		// Each button sets itemSelectionLocked for the length of its work, so onItemSelected
		// ignores selections fired meanwhile.
		switch (view.getId()) {
		case R.id.edit_mode_action_back:
			itemSelectionLocked = true;
			if (LockManager.getInstance().lockView != null) {
				LockManager.getInstance().lockView.onBack();
			}
			itemSelectionLocked = false;
			break;
		case R.id.edit_mode_action_ok:
			itemSelectionLocked = true;
			// If the edited DIY is not the stored current one, a dialog asks whether to apply it;
			// otherwise editing ends through the lock view, so onFinishRequested runs, or the
			// activity closes when there is no lock view.
			if (!diyCode.equals(LockSettings.getCurrentDiyCode(this))) {
				ToastUtils.showDialog(this, getString(R.string.exit_edit_tip_title), getString(R.string.finish_tip),
						getString(R.string.finish_apply), getString(R.string.finish_no_apply), null, new FinishApplyListener(this));
			} else if (LockManager.getInstance().lockView != null) {
				LockManager.getInstance().lockView.finishEdit();
			} else {
				finish();
			}
			itemSelectionLocked = false;
			break;
		case R.id.edit_mode_action_share:
			itemSelectionLocked = true;
			if (LockManager.getInstance().lockView != null) {
				LockManager.getInstance().lockView.finishEdit();
			} else {
				finish();
			}
			// Marks the session for upload; onFinishRequested reads and resets this flag.
			uploadPending = true;
			itemSelectionLocked = false;
			break;
		case R.id.edit_mode_action_cancer:
			itemSelectionLocked = true;
			showExitDialog();
			// Recorded so onDestroy does not send the start-lock broadcast.
			cancelPressed = true;
			itemSelectionLocked = false;
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged and the activity finishes instead of staying
		// half-built.
		try {
			super.onCreate(savedInstanceState);
			DiyLockActivity.this.currentInstance = this;
			Logger.debug("FL.DiyLockActivity", "onCreate ............" + this.getIntent().getStringExtra("diyCode"));
			diyCode = this.getIntent().getStringExtra("diyCode");
			shareCode = this.getIntent().getStringExtra("shareCode");
			newMode = this.getIntent().getBooleanExtra("newMode", false);
			// Android requires window features to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.brilezo_edit_lock);
			titleBar = findViewById(R.id.diyEditModeTitle);
			titleBar.setBackgroundColor(getResources().getColor(R.color.edit_mode_title_bottom));
			okButton = (TextView) findViewById(R.id.edit_mode_action_ok);
			okButton.setText(getString(R.string.home_complete));
			okButton.setVisibility(View.VISIBLE);
			okButton.setTextColor(getResources().getColor(R.color.white));
			okButton.setOnClickListener(this);
			shareButton = (TextView) findViewById(R.id.edit_mode_action_share);
			shareButton.setText(getString(R.string.share_title));
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setTextColor(getResources().getColor(R.color.white));
			shareButton.setOnClickListener(this);
			cancelButton = (TextView) findViewById(R.id.edit_mode_action_cancer);
			cancelButton.setText(getString(R.string.cancel));
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setTextColor(getResources().getColor(R.color.white));
			cancelButton.setOnClickListener(this);
			ImageView backButton = (ImageView) findViewById(R.id.edit_mode_action_back);
			backButton.setOnClickListener(this);
			initNavigation();
			gameView = (GameView) findViewById(R.id.gv);

			if (glRenderer == null) {
				// The renderer covers the screen width and the screen height plus heightOffset.
				glRenderer = new GlRenderer(ScreenConfig.screenWidth,
						ScreenConfig.screenHeight + ScreenConfig.heightOffset);
				glRenderer.init();
			}

			gameView.setEGLConfigChooser(new EglConfigChooser(GlConfig.defaultConfig));

			diyInput = (EditText) findViewById(R.id.diy_string);
			endButton = (Button) findViewById(R.id.diy_btn_end);

			gameView.setRenderer(glRenderer);
			gameView.setRenderMode(0);

			glRenderer.setGameView(gameView);
			gameView.setGlWrapper(null);
			gameView.start();

			if (glLoader == null) {
				glLoader = new GlContextManager();
			}
			// The GL context manager is made current, with this activity as its lifecycle
			// listener, before GlUtils.init and before the lock task is submitted.
			GlContextManager.setCurrent(glLoader, this);
			GlUtils.init();
			if (AppConfig.debug) {
				Logger.info("FL.DiyLockActivity", "............startCreateInThread ..........");
			}

			// The runner is a shared static created lazily with (1, 12); when it already exists, a
			// task left from an earlier create is cancelled before resubmitting.
			if (ScreenConfig.taskRunner == null) {
				ScreenConfig.taskRunner = new TaskRunner(1, 12);
			} else {
				if (createTask != null) {
					ScreenConfig.taskRunner.cancel(createTask);
				}
			}
			createTask = ScreenConfig.taskRunner.submit(null, "lockcreate", new LockCreateCallback(this));

			helpGuide = (GuideView) findViewById(R.id.diy_edit_help);
			helpGuide.setListener(this);
			Logger.debug("FL.DiyLockActivity", "onCreate end............");
		} catch (final Exception e) {
			e.printStackTrace();
			Logger.logMessage("LockActivity onCreate() failed...");
			Logger.logException(e);
			this.finish();
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		try {
			if (AppConfig.debug) {
				Logger.debug("FL.DiyLockActivity", ".onDestroy start..." + getPackageName());
			}
			// Broadcasts the start-lock action only when the session ended without cancel or apply
			// and the edited code is already the current one.
			if (!cancelPressed && !applyRequested && diyCode.equals(LockSettings.getCurrentDiyCode(this))) {
				Intent select =new Intent("com.telmerex.flocker.start.lock.diyscreen");
				this.sendBroadcast(select);
			}
			super.onDestroy();
			// Queued messages and runnables are removed before resources are released, so no
			// delayed post touches torn-down views.
			handler.removeCallbacksAndMessages(null);
			releaseResources();
			if (AppConfig.debug) {
				Logger.debug("FL.DiyLockActivity", "DiyLockActivity.onDestroy end...");
			}
			currentInstance = null;
		} catch (final Exception e) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// When input mode is 1 and the input box is on screen, this posts guide step -1 and
			// clears both listeners.
			if (ScreenConfig.inputMode == 1 && diyInput.isShown()) {
				scheduleGuideStep(false, -1);
				setEditorActionListener(null);
				setEndButtonListener(null);
			}
			try {
				// Errors from pausing the view are logged here, so they do not reach the outer
				// handler.
				if (null != gameView) {
					gameView.pause();
				}
			}catch (Throwable e) {
				Logger.logMessage("DiyLockActivity onPause dialog dismiss exception:");
				Logger.logException(e);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When true, the next onResume skips its guide-step post; each onResume that completes resets
	 * it to false.
	 */
	boolean skipResumeDialog = false;

	@Override
	public void onResume() {
		try {
			if (AppConfig.debug) {
				Logger.debug("FL.DiyLockActivity", "DiyLockActivity.onResume ... ");
			}
			super.onResume();
			// A visible input box gets guide step 0 and cleared listeners, unless skipResumeDialog
			// is set.
			if (diyInput.isShown() && !skipResumeDialog) {
				scheduleGuideStep(false, 0);
				setEditorActionListener(null);
				setEndButtonListener(null);
			}
			// The view size from ScreenConfig is applied before rendering resumes.
			gameView.setViewSize(ScreenConfig.viewWidth, ScreenConfig.viewHeight);
			if (gameView != null) {
				gameView.resume();
			}
			if (AppConfig.debug) {
				Logger.info("FL.DiyLockActivity", "............startControlShow ..........");
			}
			// Same lazy runner setup as onCreate; a controlTask left over is cancelled and
			// cleared.
			if (ScreenConfig.taskRunner == null) {
				ScreenConfig.taskRunner = new TaskRunner(1, 12);
			} else {
				if (controlTask != null) {
					ScreenConfig.taskRunner.cancel(controlTask);
					controlTask = null;
				}
			}
			skipResumeDialog = false;
		} catch (final Exception e) {
			// On failure the activity finishes and then releases its resources; errors from that
			// cleanup are ignored.
			Logger.logMessage("DiyLockActivity.onResume() has a exception...");
			Logger.logException(e);
			e.printStackTrace();
			try {
				finish();
				releaseResources();
			} catch (final Exception e2) {
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (AppConfig.debug) {
			Logger.debug("FL.DiyLockActivity", "DiyLockActivity.onStop");
		}
		// All handler messages and callbacks are dropped only when pendingRunnable is set.
		if (pendingRunnable != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus change shows at most one guide: the navigation guide if step 0 is pending,
		// otherwise the preview guide if step 3 is pending.
		if (CommonUtils.isGuidePending(this, 0)) {
			sendDelayedMessage(MSG_SHOW_NAVIGATION_GUIDE);
		} else if (CommonUtils.isGuidePending(this, 3)) {
			sendDelayedMessage(MSG_SHOW_PREVIEW_GUIDE);
		}
	}

	/**
	 * editState values; enterEditMode and enterPreviewMode compare against the literals 1 and 2,
	 * which equal EDITING and PREVIEW.
	 */
	private static final byte EDIT_MODE_UNKNOWN = 0;
	private static final byte EDIT_MODE_EDITING = 1;
	private static final byte EDIT_MODE_PREVIEW = 2;
	private byte editState = EDIT_MODE_UNKNOWN;
}
