/*
 * Routes input, per-frame updates and drawing for the lock screen to either the main lock scene or
 * an edit controller chosen on entering edit space, with an optional code-entry overlay drawn on
 * top that gets touches first. Several actions first read the code type from SceneCodeSettings:
 * with type 0 they run at once; otherwise the request is stored as a boolean extra on an Intent
 * handed to showOverlay, and onCheckSuccess reads those same extras. Drawing also runs an idle
 * timer. Once mAutoTurnOff is set, frame counts and time since mLastShowTime drive staged screen
 * fills and AppManager commands until mstoped is set and only the one-key tip is drawn. resetState
 * restarts that timer and is called from touch, resume, sleep and back handling.
 */
package com.brilezo.lock.scene;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.taltenia.loader.TextureLoader;
import com.taltenia.Sprite;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.WeatherView;
import com.brilezo.lock.object.unlock.BaseEffect;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.prefs.SceneDatabaseUpdater;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.weather.CityCodeHelper;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.DiyFaceDialogActivity;
import com.telmerex.flocker.settings.FindCitySettingActivity;
import com.telmerex.flocker.settings.OneKeyCheckActivity;
import com.telmerex.flocker.settings.PopAppScreenActivity;
import com.telmerex.flocker.settings.SideBarSettingActivity;
import com.telmerex.flocker.settings.function.FlockerFunction;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.app.AppManager;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * The LockViewController class is responsible for handling view logical. Accepts
 * user events, and view update. Maintenance Glview context, including GLView's
 * initiate and recycle.
 */
@SuppressLint("WrongCall")
public final class LockViewController extends ViewState {

    /** The default clock view controller. */
    public LockSceneMode mainView;

    /** The lock view. */
    private ViewState overlayView;

    /** The m is in edit mode. */
    public boolean inEditSpace;

    public boolean pendingDisplay;

    /** The m edit view. */
    public DefaultSceneView editController;
    
    /** Whether the one key lock tip is shown. */
    private boolean tipVisible;
    /**
     * Set by draw while the screen fades between the first and second timeouts on the one-key
     * path. The fill at the end of draw runs only while this is true, and each armed frame clears
     * it before re-evaluating.
     */
    private boolean mstarted;    
    /**
     * Start of the idle timer in milliseconds. Zero means not started: resetState writes 0, and
     * the next armed frame in draw stores the current time and restarts the frame count.
     */
    private long mLastShowTime;
    /**
     * Arms the idle timer in draw and the tip-button hit tests in handleEvent. enableAutoTurnOff
     * sets it only while the lock activity exists without its password shown; resetAutoTurnOff
     * clears it.
     */
    private boolean mAutoTurnOff;    
    /**
     * Milliseconds elapsed since mLastShowTime, recomputed in draw and compared against each
     * timeout plus GlobalParam.defaultAngle and mDelayTime.
     */
    private long mTime;
    /**
     * Fill level for the staged dimming. Each frame in a stage adds that stage's step while the
     * level is below the stage's cap, so the level can pass the cap by at most one step.
     */
    private float mprogress;
    private boolean mStartFading;
    /**
     * Frame counter with two uses. Before auto-off is armed it counts up to 151 frames and then
     * arms it. After that it counts up to MAX_FRAME + 1, and no dimming stage or one-key path
     * starts until it passes MAX_FRAME.
     */
    private int frames;
    /**
     * When true, draw only sets the clear color and handles the one-key tip; the scene, overlay
     * and timer are skipped until resetState clears it.
     */
    private boolean mstoped;
    /**
     * Tip textures are loaded lazily on the first tip frame. clearPendingLock releases them, and
     * the next tip frame then loads them again.
     */
    private Sprite mcontentBg;
    private Sprite mBtnon;
    private Sprite mBtnXiao;
    /**
     * Hit areas for the two tip buttons. They are built on the first tip frame and not rebuilt, so
     * handleEvent can test them only after the tip has been drawn.
     */
    private RectF mbtnRect;
    private RectF mbtnXiaoRect;
    /**
     * Pressed flags for the main and secondary tip buttons. They are set from the gesture's start
     * position in handleEvent and used by draw to dim the pressed button to alpha 0.8.
     */
    private boolean mpressed;
    private boolean msubpressed;
    /**
     * Set after the one-key check activity is started from the tip. clearPendingLock then sends
     * the check_one_lock broadcast once and clears it.
     */
    private boolean mpendingruningOne;
    /**
     * Set by onPause and cleared by reloadView.
     */
    private boolean destroyed;

    /**
     * Lazily created single instance. getInstance builds it on the first call and returns the same
     * object afterwards.
     */
    private static LockViewController inst = null;

    /** The m editable. */
    private boolean editAllowed;

    /**
     * Gets the single instance of ClockViewController.
     *
     * @return single instance of ClockViewController
     */
    public static LockViewController getInstance() {
        if (inst == null) {
            inst = new LockViewController();
        }
        return inst;
    }

    /**
     * Instantiates a new clock view controller.
     */
    private LockViewController() {
        // The main scene is created once here. onPause releases its scene but keeps the reference,
        // so reloadView can call it again.
        mainView = new LockSceneMode();
        // Starts the idle clock at construction; resetState later sets it to 0 so that draw
        // restarts it.
        mLastShowTime = System.currentTimeMillis();
        SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
        // The tip flag comes from the stored scene prompt setting. The field initializer further
        // down runs before this constructor body despite its position, so this value stands.
        mOnekeyEnable = sc.isScenePromptShown();        
        sc.close();
    }

    private boolean mOnekeyEnable = false;
    /**
     * Idle timeouts in milliseconds, each offset by GlobalParam.defaultAngle and mDelayTime where
     * compared. On the one-key path the screen fades from FIRST (20 s) to SECOND (30 s), the tip
     * appears after FIVTH (45 s), and the view stops after FOURTH (45.02 s) unless
     * GlobalParam.isZoomed is set. Otherwise staged dimming begins after THIRD (45 s).
     */
    private final int FIRST_TIME_OUT = 20 * 1000;
    private final int SECOND_TIME_OUT = 30 * 1000;
    private final int THIRD_TIME_OUT = 45 * 1000;
    private final int FOURTH_TIME_OUT = 45 * 1000 + 20;
    private final int FIVTH_TIME_OUT = 45 * 1000;
    /**
     * Extra idle delay in milliseconds, read in onResume from the pref_delayed_lock setting in
     * seconds; for example, a setting of 5 becomes 5000.
     */
    private int mDelayTime;

    /**
     * Enable auto turn off.
     */
    private void enableAutoTurnOff() {
        // Auto-off is armed only while the lock activity exists and is not showing its password;
        // otherwise the flag keeps its current value.
        if (LockscreenActivity.getInstance() != null
                && !LockscreenActivity.getInstance().isPasswordShown()) {
            mAutoTurnOff = true;
        }
    }

    /**
     * Reset auto turn off.
     */
    private void resetAutoTurnOff() {
        // Clearing the frame count as well makes the pre-arm counting in draw start again from 0
        // before auto-off can be re-armed there.
        mAutoTurnOff = false;
        frames = 0;
    }

    /**
     * Clear pending lock.
     */
    private void clearPendingLock() {
        // The broadcast goes out only when a one-key check was started from the tip. The flag is
        // then cleared, so the broadcast is sent once per start.
        if (mpendingruningOne) {
            mpendingruningOne = false;
            Intent i = new Intent("com.brilezo.lock.check_one_lock");
            FLockerApp.appContext.sendBroadcast(i);
        }
        // Releasing and nulling the tip textures makes the next tip frame in draw load them again.
        if (mcontentBg != null) {
            mcontentBg.release();
            mcontentBg = null;
        }
        if (mBtnon != null) {
            mBtnon.release();
            mBtnon = null;
        }
        if (mBtnXiao != null) {
            mBtnXiao.release();
            mBtnXiao = null;
        }
    }

    /**
     * Exit edit space.
     *
     * @param reason the reason
     * @param withSave the with save
     */
    private void exitEditSpace(String reason, boolean withSave) {
        if (AppFeatures.debugLog)
            FileLogger.info("LEN", "exitEditSpace from  " + reason);
        // Leaving edit space restores the main scene's non-edit mode. The controller is torn down
        // separately below, so a controller left over while inEditSpace is false is still paused
        // and dropped.
        if (inEditSpace) {
            inEditSpace = false;
            if (mainView != null)
                mainView.resetNonEditMode();
        }
        if (editController != null) {
            // With withSave true, the controller's reset runs before its onPause; with false, only
            // onPause runs.
            if (withSave)
                editController.reset();
            editController.onPause();
            editController = null;
        }
    }

    /**
     * End edit.
     *
     * @param reason the reason
     * @param withSave the with save
     */
    private void restartLock(String reason, boolean withSave) {
        // The overlay is dismissed before edit space is left, so no code entry remains over the
        // scene that follows.
        dismissOverlay();
        exitEditSpace(reason, withSave);
    }

    /**
     * Ends edit and saves it.
     */
    public final void exitWithReason(String reason) {
        restartLock(reason, true);
    }

    /**
     * Ends edit without saving, once the scenes it edited are deleted.
     */
    public final void clearViews() {
        restartLock("clearViews", false);
    }

    /**
     * Leaves the lock screen.
     */
    public static void leaveLockScreen(String reason) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "openSencodLockViewSuccess,reason:" + reason);
        }
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "try to leave the lock screen ....");
        }
        // The lock activity is hidden first; the vibration after it depends only on the
        // preferences checked below.
        LockscreenActivity.hide(reason);
        // Vibrates, if enabled, unless storage is low and the close sound is enabled at the same
        // time. For example, low storage with the close sound off still vibrates.
        if (!FlockerUtils.isLowStorage()
                || !FlockerPreferences.isCloseSoundEnabled(FLockerApp.appContext)) {
            if (FlockerPreferences.isVibrateEnabled()) {
                PackageUtils.vibrate(FLockerApp.appContext);
            }
        }
    }

    /**
     * Open diy face dialog.
     *
     * @param intent the intent
     */
    private static void openDiyFaceDialog(Intent intent) {
        // Sets GlobalParam.isTablet before the dialog starts. While it is set, onResume keeps the
        // overlay and edit space and onCreate keeps edit space; reloadView clears it.
        intent.setClass(FLockerApp.appContext, DiyFaceDialogActivity.class);
        // The activity is started from the application context, so the new-task flag is required
        // by the platform.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalParam.isTablet = true;
        FLockerApp.appContext.startActivity(intent);
    }

    /**
     * Open city settings.
     */
    static void openCitySettings() {
        Intent cityIntent = new Intent(FLockerApp.appContext,
                FindCitySettingActivity.class);
        // These flags start the city screen as a separate task from the application context and
        // keep it out of history and recents.
        cityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        FLockerApp.appContext.startActivity(cityIntent);
    }

    /**
     * Open pop app screen.
     */
    static void openPopAppScreen() {
        try {
            // Uses the lock activity as the context. If there is no activity, the resulting
            // exception is caught and printed and nothing opens.
            Intent intent = new Intent(LockscreenActivity.getInstance(),
                    PopAppScreenActivity.class);
            LockscreenActivity.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the action requested by the intent after the password check succeeded.
     *
     * @param controller the controller
     * @param intent the intent
     */
    static void onCheckSuccess(LockViewController controller, Intent intent) {
        // All extras are read up front, but the chain below runs at most one action and the first
        // matching extra wins. For example, an intent with both packagename set and setfastapp
        // true launches the app and ignores setfastapp.
        boolean openFastApp = intent.getBooleanExtra("openfastapp", false);
        String packageName = intent.getStringExtra("packagename");
        String className = intent.getStringExtra("classname");
        boolean setFastApp = intent.getBooleanExtra("setfastapp", false);
        boolean unShare = intent.getBooleanExtra("unShare", false);
        boolean gotoSms = intent.getBooleanExtra("gotosms", false);
        boolean gotoPhone = intent.getBooleanExtra("gotophone", false);
        boolean qqMusic = intent.getBooleanExtra("qqmusic", false);
        boolean qqInstance = intent.getBooleanExtra("qqinstance", false);
        boolean gotoMusic = intent.getBooleanExtra("gotomusic", false);
        boolean setFunction = intent.getBooleanExtra("setfunction", false);
        // The password is marked as checked before any branch runs, so every path, including the
        // final leave-the-lock-screen one, sees it set.
        CoreService.setPasswordChecked(true);
        if (intent.getBooleanExtra("onTwcOpen", false)) {
            String url = intent.getStringExtra("url");
            PackageUtils.openUrl(FLockerApp.appContext, url);
        } else if (intent.getBooleanExtra("openDiyShare", false)) {
            String sceneName = intent.getStringExtra("sceneName");
            String thumbPath = intent.getStringExtra("thumbPath");
            String shareHtml = intent.getStringExtra("shareHtml");
            String shareCode = intent.getStringExtra("shareCode");
            boolean isSelf = intent.getBooleanExtra("isSelf", false);
            FlockerFunction.openShareDiy(FLockerApp.appContext, sceneName, shareCode, thumbPath,
                    shareHtml, isSelf);
        } else if (intent.getBooleanExtra("openShareDiyElement", false)) {
            String path = intent.getStringExtra("path");
            String content = intent.getStringExtra("context");
            FlockerFunction.openShareSceneImage(FLockerApp.appContext, GlobalParam.pageCount, content, path);
        } else if (intent.getBooleanExtra("openPopAppView", false)) {
            openPopAppScreen();
        } else if (intent.getBooleanExtra("openChannelChoiceDialog", false)) {
            FlockerFunction.openChannelDialog();
        } else if (intent.getBooleanExtra("openShareMusic", false)) {
            String singerName = intent.getStringExtra("singerName");
            String songName = intent.getStringExtra("songName");
            String path = intent.getStringExtra("path");
            FlockerFunction.openShareSceneWithAuthor(FLockerApp.appContext, GlobalParam.pageCount, singerName, songName,
                    path);
        } else if (intent.getBooleanExtra("openfromstatus", false)) {
            LockscreenActivity.hide("openfromstatus after check success");
        } else if (intent.getBooleanExtra("openqrcodescan", false)) {
            // The QR scan starts only while a main scene exists, even though the call itself is
            // static.
            if (controller.mainView != null) {
                LockSceneMode.startScanQrcode();
            }
        } else if (intent.getBooleanExtra("openpopappurl", false)) {
            String url = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                PackageUtils.openUrl(FLockerApp.appContext, url);
            }
        } else if (intent.getBooleanExtra("changecity", false)) {
            openCitySettings();
        } else if (intent.getBooleanExtra("diyspedit", false)) {
            openDiyFaceDialog(intent);
        } else if (intent != null && intent.getBooleanExtra("notifcationopen", false)) {
            // The numeric codes passed to CoreService select its handlers. They are the same codes
            // openFirstLockView sends for the same extras.
            CoreService.getInstance().sendMessageWithObject(196616, intent);
        } else if (gotoMusic) {
            Intent sideBarIntent = new Intent(FLockerApp.appContext, SideBarSettingActivity.class);
            sideBarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            sideBarIntent.putExtra("extra_show_widgets_choice_dialog", true);
            FLockerApp.appContext.startActivity(sideBarIntent);
        } else if (openFastApp) {
            try {
                // Opening a fast app closes any overlay, asks the main scene for its unlock
                // reminder when not in edit space, and hides the activity's widget; failures are
                // printed and swallowed.
                controller.dismissOverlay();
                if (!controller.inEditSpace && controller.mainView != null) {
                    controller.mainView.requestUnlockRemind();
                }
                if (LockscreenActivity.getInstance() != null) {
                    LockscreenActivity.getInstance().hideWidget();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(packageName)) {
            // Reached only when none of the flags before it are set and a package name is present;
            // the launch is also reported to statistics.
            FlockerUtils.launchApp(FLockerApp.appContext, packageName, className);
            StatisticsReporter.reportAppLaunchedFromLock(packageName);
        } else if (setFastApp) {
            FlockerUtils.openFastAppSettings();
        } else if (setFunction) {
            FlockerUtils.openFunctionSettings();
        } else if (unShare) {
            CoreService.getInstance().sendMessageWithObject(196611, intent);
        } else if (gotoSms) {
            CoreService.getInstance().sendMessageWithObject(196612, intent);
        } else if (gotoPhone) {
            CoreService.getInstance().sendMessageWithObject(196613, intent);
        } else if (qqMusic) {
            CoreService.getInstance().sendMessageWithObject(196624, intent);
        } else if (qqInstance) {
            CoreService.getInstance().sendMessageWithObject(196625, intent);
        } else {
            // Fallback when no earlier extra matched. The lock screen is left, then at most one
            // follow-up message goes to CoreService, checked in the order unsms, uncall, camera.
            leaveLockScreen("checkSuccess ok.");
            boolean unCall = intent.getBooleanExtra("uncall", false);
            boolean unSms = intent.getBooleanExtra("unsms", false);
            boolean camera = intent.getBooleanExtra("camera", false);
            if (unSms) {
                CoreService.getInstance().sendMessageWithObject(9, intent);
            } else if (unCall) {
                CoreService.getInstance().sendMessage(8);
            } else if (camera) {
                CoreService.getInstance().sendMessage(196609);
            }
        }
    }

    /**
     * Open first lock view.
     *
     * @param intent the intent
     */
    public boolean openFirstLockView(Intent intent, String reason) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("lock", "openFirstLockView ,reason:" + reason);
        }
        // increase the number that scene begin
        SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
        // The code type decides the path: 0 unlocks directly, and any other value shows an overlay
        // through showOverlay.
        int codeType = SceneCodeSettings.getCodeType();
        // Counts lock-scene openings in a stored counter that wraps. A stored 999999998 or more
        // becomes 0 and then 1, while a stored 5 becomes 6.
        int flag = sc.getFlagInt();
        if (flag >= 999999998) {
            flag = 0;
        }
        flag++;
        sc.setFlagInt(flag);
        sc.close();

        /* Report location */
        StatisticsReporter.getInstance();
        StatisticsReporter.reportLocationOnce();

        boolean allowGoHome = false;
        if (codeType == 0) {
            // Under AppFeatures.restrictedA the activity is hidden up front unless the intent asks
            // for the camera. Without restrictedA it is hidden only in the final else below, when
            // no message was sent.
            if (AppFeatures.restrictedA
                    && (intent == null || !intent.getBooleanExtra("camera", false))) {
                LockscreenActivity.hide(reason);
            }
            // Checks extras in a fixed order and sends at most one CoreService message; a null
            // intent falls through to the final else.
            if (intent != null && intent.getBooleanExtra("unsms", false)) {
                CoreService.getInstance().sendMessageWithObject(9, intent);
            } else if (intent != null && intent.getBooleanExtra("uncall", false)) {
                CoreService.getInstance().sendMessage(8);
            } else if (intent != null && intent.getBooleanExtra("camera", false)) {
                CoreService.getInstance().sendMessage(196609);
            } else if (intent != null && intent.getBooleanExtra("unShare", false)) {
                CoreService.getInstance().sendMessageWithObject(196611, intent);
            } else if(intent != null && intent.getBooleanExtra("gotosms", false)) {
                CoreService.getInstance().sendMessageWithObject(196612, intent);
            } else if(intent != null && intent.getBooleanExtra("gotophone", false)) {
                CoreService.getInstance().sendMessageWithObject(196613, intent);
            } else if(intent != null && intent.getBooleanExtra("notifcationopen", false)) {
                CoreService.getInstance().sendMessageWithObject(196616, intent);
            } else {
                if (AppFeatures.debugLog) {
                    FileLogger.debug("lock", "try to leave the lock screen ....");
                }
                if (!AppFeatures.restrictedA) {
                    LockscreenActivity.hide(reason);
                }
            }
            // allowGoHome becomes true only on the no-code path and only under the same storage
            // and sound condition as leaveLockScreen. The vibrate preference affects vibration but
            // not the return value.
            if (!FlockerUtils.isLowStorage()
                    || !FlockerPreferences.isCloseSoundEnabled(FLockerApp.appContext)) {
                if (FlockerPreferences.isVibrateEnabled()) {
                    PackageUtils.vibrate(FLockerApp.appContext);
                }
                allowGoHome = true;
            }
        } else {
            // With a code set, nothing is unlocked here: the intent goes with the overlay, and
            // allowGoHome stays false.
            showOverlay(codeType, intent);
        }

        try {
            // The flash is turned off on both paths; failures are printed and ignored.
            FlashController.closeFlash();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return allowGoHome;
    }

    /**
     * Dismiss overlay.
     */
    final void dismissOverlay() {
        try {
            // overlayView is nulled only after its onPause returns; an exception from onPause is
            // swallowed and leaves the reference in place.
            if (overlayView != null) {
                overlayView.onPause();
                overlayView = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Show overlay.
     *
     * @param codeType the code type
     * @param intent the intent
     */
    public final void showOverlay(int codeType, Intent intent) {
        // Type 1 builds a password pad with a listener that also handles cancel, and type 2 builds
        // a figure code view; any other type leaves overlayView unchanged. The blur is reset
        // before each new view is installed.
        if (codeType == 1) {
            PasswordPad pwdView = new PasswordPad(FLockerApp.appContext);
            GaussBlur.reset();
            PasswordSubmitWithCancelListener listener = new PasswordSubmitWithCancelListener(
                    this, intent, pwdView);
            pwdView.setListener(listener);
            overlayView = pwdView;
        } else if (codeType == 2) {
            FigureCodeView pwdView = new FigureCodeView(FLockerApp.appContext);
            GaussBlur.reset();
            PasswordSubmitListener listener = new PasswordSubmitListener(
                    this, intent, pwdView);
            pwdView.setListener(listener);
            overlayView = pwdView;
        }
    }

    /**
     * Start fast app.
     *
     * @param pkgName the pkg name
     * @param pkgClass the pkg class
     */
    public final void startFastApp(String pkgName, String pkgClass) {
        try {
            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            sc.close();
            // With a code set, the launch is deferred to downloadPool through
            // PackageLaunchCallback, except for com.brilezo.dockonelock while device admin is
            // active. With no pool, nothing launches.
            if (codeType != 0
                    && (!"com.brilezo.dockonelock".equals(pkgName)
                    || !FlockerUtils.isDeviceAdminActive(FLockerApp.appContext))) {
                if (GlobalParam.downloadPool != null) {
                    GlobalParam.downloadPool.submit(
                            null, "startfastapp", new PackageLaunchCallback(this,
                                    pkgName, pkgClass, codeType));
                }
                return;
            }

            // Reached with no code set, or for the one excepted package while device admin is
            // active. For example, with code type 1 and any other package, the method has already
            // returned after queueing the launch.
            FlockerUtils.launchApp(FLockerApp.appContext, pkgName, pkgClass);
            // Under restrictedA the lock activity is hidden after the app is launched.
            if (AppFeatures.restrictedA) {
                LockscreenActivity.hide("FastApp unlock");
            }
            StatisticsReporter.getInstance();
            StatisticsReporter.reportAppLaunchedFromLock(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Open diy edit.
     *
     * @param intent the intent
     */
    public final void openDiyEdit(Intent intent) {
        try {
            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            sc.close();
            // With no code, the dialog opens at once. Otherwise the diyspedit extra is added,
            // which is the extra onCheckSuccess checks before opening the same dialog with its
            // intent.
            if (codeType == 0) {
                openDiyFaceDialog(intent);
            } else {
                intent.putExtra("diyspedit", true);
                showOverlay(codeType, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetch the weather of the stored city again.
     */
    public final void refreshWeather() {
        CityCodeHelper.sync();
    }

    /**
     * Open city.
     */
    public final void changeCity() {
        try {
            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            sc.close();
            // Same code-type check as openDiyEdit; the changecity extra matches the onCheckSuccess
            // branch that opens city settings.
            if (codeType == 0) {
                openCitySettings();
            } else {
                Intent intent = new Intent();
                intent.putExtra("changecity", true);
                showOverlay(codeType, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open pop app.
     */
    public final void openPopApp() {
        try {
            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            sc.close();
            // openPopAppView is the extra onCheckSuccess checks before opening the pop app screen.
            if (codeType == 0) {
                openPopAppScreen();
            } else {
                Intent intent = new Intent();
                intent.putExtra("openPopAppView", true);
                showOverlay(codeType, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Opens function settings directly when no code is set. With a code, the setfunction extra
     * travels on a new intent into the overlay, matching the onCheckSuccess branch that opens the
     * same settings.
     */
    public final void openFunctionSettings() {
        try {
            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            sc.close();
            if (codeType == 0) {
                FlockerUtils.openFunctionSettings();
            } else {
                Intent intent = new Intent();
                intent.putExtra("setfunction", true);
                showOverlay(codeType, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the fast app.
     */
    public final void setFastApp() {
        try {
            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            sc.close();
            // setfastapp is matched in onCheckSuccess only after the openfastapp and packagename
            // branches, which this new intent never sets.
            if (codeType == 0) {
                FlockerUtils.openFastAppSettings();
            } else {
                Intent intent = new Intent();
                intent.putExtra("setfastapp", true);
                showOverlay(codeType, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open twc site.
     */
    public final void openTwcSite() {
        try {
            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
            int codeType = SceneCodeSettings.getCodeType();
            sc.close();
            // With a code, the URL travels in the url extra alongside onTwcOpen, which
            // onCheckSuccess checks before all its other branches.
            if (codeType == 0) {
                PackageUtils.openUrl(FLockerApp.appContext, "http://portal.example");
            } else {
                Intent intent = new Intent();
                intent.putExtra("onTwcOpen", true);
                intent.putExtra("url", "http://portal.example");
                showOverlay(codeType, intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Frames the timer must count after auto-off is armed before any dimming stage or one-key path
     * applies: 60 * 5 = 300.
     */
    public static final int MAX_FRAME = 60 * 5;

    @Override
    public final boolean handleEvent(TouchTracker motionevent) {
        try {
            // Touch handling for the idle timer runs before normal dispatch and does not consume
            // the event.
            if (mAutoTurnOff) {
                /* Check whether touch down onekey lock button position */
                if (!GlobalParam.isZoomed && mstoped && mOnekeyEnable && mbtnRect != null && mbtnXiaoRect != null) {
                    // On isMoveLocked the start position is hit-tested, with the main button
                    // taking precedence over the secondary one; no action runs yet.
                    if (motionevent.isMoveLocked()) {
                        mpressed = false;
                        msubpressed = false;
                        float x = motionevent.getStartPos().x;
                        float y = motionevent.getStartPos().y;
                        if (mbtnRect.contains(x, y)) {
                            mpressed = true;
                        } else if (mbtnXiaoRect.contains(x, y)) {
                            msubpressed = true;
                        }
                    } else if (motionevent.isDisabled()) {
                        if (mpressed && !motionevent.isDragging()) {
                            try {
                                // The main button opens the one-key check activity and marks it
                                // pending so that clearPendingLock later broadcasts; if the start
                                // fails, the flag stays unset.
                                Intent i = new Intent(FLockerApp.appContext, OneKeyCheckActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                i.putExtra("isSetting", false);
                                i.putExtra("fromApp", false);
                                FLockerApp.appContext.startActivity(i);
                                mpendingruningOne = true;
                            } catch (Exception e) {
                            }
                        } else if (msubpressed && !motionevent.isDragging()) {
                            // The secondary button turns the tip off for this object, stores the
                            // prompt setting, and resets both auto-off and the timer. resetState
                            // re-arms auto-off at once if the screen is on.
                            mOnekeyEnable = false;
                            SceneCodeSettings sc = new SceneCodeSettings(FLockerApp.appContext);
                            sc.setScenePromptShown();
                            sc.close();
                            resetAutoTurnOff();
                            resetState();
                        }
                        resetState();
                        // Only mpressed is cleared here; msubpressed stays set until the next
                        // isMoveLocked event clears it.
                        mpressed = false;
                    }
                    if(AppFeatures.debugLog)
                    FileLogger.debug("lock", "ClockViewController onTouchCEvent mpressed " + mpressed);
                } else {
                    // Any other touch while auto-off is armed restarts the idle timer and ends a
                    // stopped state.
                    resetState();
                }
            }
            // While an overlay exists it takes every event and its result is returned; the scenes
            // below get nothing.
            if (overlayView != null) {
                return overlayView.handleEvent(motionevent);
            }
            if (mainView != null) {
                // In edit space, a missing controller ends edit space instead of receiving the
                // event.
                if (inEditSpace) {
                    if (editController != null)
                        editController.handleEvent(motionevent);
                    else
                        exitEditSpace("onTouchCEvent", true);
                } else
                    mainView.handleEvent(motionevent);
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
        // Returns true whenever no overlay answered, including after a caught exception.
        return true;
    }

    /**
     * Update2.
     */
    @Override
    public final void update2() {
        try {
            // Updates go to the edit controller in edit space, otherwise to the main scene; the
            // overlay is not updated here.
            ViewState v = null;
            if (inEditSpace)
                v = editController;
            else
                v = mainView;
            if (v != null) {
                v.update2();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draw.
     *
     * @param gl the gl
     * @param canvas the canvas
     */
    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        try {
            // Stopped state: the scene is not drawn, the clear color is transparent black, and
            // only the one-key tip may appear.
            if (mstoped) {
                gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                if (mOnekeyEnable) {
                    if (tipVisible) {
                        String prefix = "";
                        // Screens narrower than 720 use the mdpi tip textures and others use hdpi;
                        // the secondary button texture is loaded from hdpi in both cases.
                        if (GlobalParam.minScreenSize < 720)
                            prefix = "ui_mdpi/";
                        else
                            prefix = "ui_hdpi/";
                        if (mcontentBg == null) {
                            mcontentBg = TextureLoader.loadTexture(prefix + "ui_tip_bg.jpg");
                        }
                        if (mBtnon == null) {
                            mBtnon = TextureLoader.loadTexture(prefix + "ui_tip_btn.png");
                        }
                        if (mBtnXiao == null) {
                            mBtnXiao = TextureLoader.loadTexture("ui_hdpi/ui_tip_btn_ref.png");
                        }

                        // Panel size scales a 331 x 453 base by widthScale and is centered on
                        // minScreenSize and usableHeight + navBarHeight. For example, with scale
                        // 1, width 720 and height 1280, the panel starts at (194.5, 413.5).
                        final float btnwidth = 331.f * GlobalParam.widthScale;
                        final float btnHeight = 453.f * GlobalParam.widthScale;
                        float centerX = (GlobalParam.minScreenSize - btnwidth) / 2;
                        float centerY = (GlobalParam.usableHeight + GlobalParam.navBarHeight - btnHeight) / 2;
                        canvas.drawTexture(gl, mcontentBg, centerX, centerY, btnwidth, btnHeight);

                        // Both buttons are 219 x 71 scaled and centered horizontally; in the
                        // example above, x is 250.5.
                        final float sttnwidth = 219.f * GlobalParam.widthScale;
                        final float stbtnHeight = 71.f * GlobalParam.widthScale;

                        float stbtnHCenterX = (GlobalParam.minScreenSize - sttnwidth) / 2;
                        // Main button y before its later shift: panel top, plus three quarters of
                        // the panel height minus half a button, plus 20 scaled. In the example,
                        // 413.5 + 304.25 + 20 = 737.75.
                        float stbtnHcenterY = centerY + ((btnHeight * 3 / 4) - stbtnHeight / 2) + (20.f * GlobalParam.widthScale);
                        float stbtnXcenterX = (GlobalParam.minScreenSize - sttnwidth) / 2;
                        // The secondary button sits 71 - 32 = 39 scaled units above that, at
                        // 698.75 in the example.
                        float stbtnXcenterY = stbtnHcenterY - (stbtnHeight - 32.0f * GlobalParam.widthScale);
                        // Hit rectangles are cached from the first tip frame. Later frames draw at
                        // the current coordinates but hit-test against the cached rectangles.
                        if (mbtnXiaoRect == null) {
                            mbtnXiaoRect = new RectF(stbtnXcenterX, stbtnXcenterY, stbtnXcenterX + sttnwidth, stbtnXcenterY + stbtnHeight);
                        }
                        if (msubpressed)
                            canvas.drawTexture(gl, mBtnXiao, stbtnXcenterX, stbtnXcenterY, sttnwidth, stbtnHeight, 0.8f);
                        else
                            canvas.drawTexture(gl, mBtnXiao, stbtnXcenterX, stbtnXcenterY, sttnwidth, stbtnHeight, 1.0f);
                        // The main button is pushed down by half a button height, to 773.25 in the
                        // example, so it sits 3.5 units below the secondary button's bottom edge
                        // at 769.75.
                        stbtnHcenterY = stbtnHcenterY + stbtnHeight / 2;
                        if (mbtnRect == null) {
                            mbtnRect = new RectF(stbtnHCenterX, stbtnHcenterY, stbtnHCenterX + sttnwidth, stbtnHcenterY + stbtnHeight);
                        }
                        if (mpressed)
                            canvas.drawTexture(gl, mBtnon, stbtnHCenterX, stbtnHcenterY, sttnwidth, stbtnHeight, 0.8f);
                        else
                            canvas.drawTexture(gl, mBtnon, stbtnHCenterX, stbtnHcenterY, sttnwidth, stbtnHeight, 1.0f);
                    } else {
                        // Until the tip shows, elapsed time is checked against the first timeout
                        // plus offsets. Once past it, the tip shows and, under
                        // GlobalParam.isZoomed, the check broadcast is sent and launchDockOneLock
                        // is called.
                        mTime = System.currentTimeMillis() - mLastShowTime;
                        if (mTime > FIRST_TIME_OUT + GlobalParam.defaultAngle + mDelayTime) {
                            tipVisible = true;
                            if (GlobalParam.isZoomed) {
                                Intent i = new Intent("com.brilezo.lock.check_one_lock");
                                FLockerApp.appContext.sendBroadcast(i);
                                FlockerUtils.launchDockOneLock(FLockerApp.appContext);
                            }
                        }
                    }
                }
            } else {
                // Normal frame: the active scene is drawn, then the overlay over it in its own
                // try, so an overlay error is logged without skipping the timer below.
                ViewState v = null;
                if (inEditSpace)
                    v = editController;
                else
                    v = mainView;
                if (v != null)
                    v.draw(gl, canvas);
                try {
                    if (overlayView != null) {
                        overlayView.draw(gl, canvas);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                    e.printStackTrace();
                }

                if (mAutoTurnOff) {
                    mstarted = false;
                    // The first armed frame after resetState starts the clock and restarts the
                    // frame count.
                    if (mLastShowTime == 0) {
                        frames = 0;
                        mLastShowTime = System.currentTimeMillis();
                    }
                    // A defaultAngle of 0 or less turns the timer off for this frame: the tip is
                    // hidden, and with mstarted already cleared no fill is drawn.
                    if (GlobalParam.defaultAngle <= 0 || mLastShowTime <= 0)
                        tipVisible = false;
                    else {
                        // The count stops at MAX_FRAME + 1, which is enough to mark the 300-frame
                        // grace period as passed.
                        if (frames <= MAX_FRAME)
                            frames++;

                        mTime = System.currentTimeMillis() - mLastShowTime;
                        // Staged dimming applies unless three things hold together: the tip is
                        // enabled, the grace frames have passed, and elapsed time is past the
                        // first timeout. That combination takes the one-key path below instead.
                        if (!mOnekeyEnable || frames <= MAX_FRAME || mTime <= FIRST_TIME_OUT + GlobalParam.defaultAngle + mDelayTime) {
                            // Staged dimming after 45 s, offset by defaultAngle and mDelayTime. It
                            // runs 45 to 50 s toward 0.6, 50 to 60 s toward 0.75, 60 to 70 s toward
                            // 0.85 and 70 to 75 s toward 0.90, and past 75 s the view stops drawing
                            // the scene.
                            long staged = mTime - GlobalParam.defaultAngle - mDelayTime;
                            if (frames > MAX_FRAME && staged > THIRD_TIME_OUT) {
                                AppManager app = AppManager.getInstance();
                                // Past 75 s the clear color is set, command 12 is sent and mstoped
                                // is set, so later frames take the stopped branch.
                                if (staged > 75000L) {
                                    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                                    AppManager.sendCommand(12);
                                    mstoped = true;
                                } else if (staged > 70000L) {
                                    // For example, at 0.89 this stage adds 0.015 once more,
                                    // reaching about 0.905, and then stops adding.
                                    if (mprogress < 0.90)
                                        mprogress += 0.015;
                                    if (staged < 152000L)
                                        AppManager.sendCommand(10);
                                } else if (staged > THIRD_TIME_OUT + 15 * 1000) {
                                    if (mprogress < 0.85)
                                        mprogress += 0.010;
                                    // Commands for the middle stages are sent only while an
                                    // AppManager instance exists; the 70 s and 75 s stages send
                                    // theirs without that check.
                                    if (app != null) {
                                        AppManager.sendCommand(8);
                                    }
                                } else if (staged > THIRD_TIME_OUT + 5 * 1000) {
                                    if (mprogress < 0.75)
                                        mprogress += 0.01;
                                    if (app != null) {
                                        AppManager.sendCommand(6);
                                    }
                                } else {
                                    if (mprogress < 0.6)
                                        mprogress += 0.02;
                                    if (app != null) {
                                        AppManager.sendCommand(4);
                                    }
                                }
                                // The accumulated level is filled over the scene on every dimming
                                // frame, so the ramp advances per frame rather than per
                                // millisecond.
                                canvas.fillScreen(gl, mprogress);
                            } else {
                                if (tipVisible)
                                    tipVisible = false;
                            }
                        } else {
                            // One-key path: from the second timeout on, the scene is covered with
                            // a 0.9 fill.
                            if (mTime >= SECOND_TIME_OUT + GlobalParam.defaultAngle + mDelayTime) {
                                canvas.fillScreen(gl, 0.9f);
                                mTime = System.currentTimeMillis() - mLastShowTime;
                                // The tip is raised once, after the fifth timeout, with command 12
                                // and, under GlobalParam.isZoomed, the check broadcast and
                                // launchDockOneLock.
                                if (!tipVisible && mTime > FIVTH_TIME_OUT + GlobalParam.defaultAngle + mDelayTime) {
                                    tipVisible = true;
                                    AppManager.getInstance();
                                    AppManager.sendCommand(12);
                                    if (AppFeatures.debugLog)
                                        FileLogger.debug("load", "### try to start onelock to lock the screen,sExitAvailableOneLock="
                                            + GlobalParam.isZoomed);
                                    if (GlobalParam.isZoomed) {
                                        Intent i = new Intent("com.brilezo.lock.check_one_lock");
                                        FLockerApp.appContext.sendBroadcast(i);
                                        FlockerUtils.launchDockOneLock(FLockerApp.appContext);
                                    }
                                }
                                // Without GlobalParam.isZoomed, the view stops 20 ms after the tip
                                // timeout and sends command 16; with it, the view keeps drawing
                                // the 0.9 fill.
                                if (!GlobalParam.isZoomed && mTime > FOURTH_TIME_OUT + GlobalParam.defaultAngle + mDelayTime) {
                                    AppManager.getInstance();
                                    AppManager.sendCommand(16);
                                    gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                                    mstoped = true;
                                }
                                // Returning here skips the fade fill at the end of draw.
                                return;
                            }
                            // Between the first and second timeouts, this enables the fade at the
                            // end of draw.
                            mstarted = true;
                        }
                    }
                } else if (frames > 150) {
                    if (CoreService.isScreenOn()) {
                        enableAutoTurnOff();
                        frames = 0;
                    }
                } else {
                    frames++;
                }

                // The fade level runs from 0 at the first timeout to 1 at the second, offset by
                // defaultAngle but not by mDelayTime. For example, with defaultAngle 0 and mTime
                // 25000, it is (25000 - 20000) / 10000 = 0.5.
                if (mstarted && mTime < GlobalParam.defaultAngle + SECOND_TIME_OUT) {
                    canvas.fillScreen(gl, (mTime - GlobalParam.defaultAngle - FIRST_TIME_OUT) / (float) (SECOND_TIME_OUT - FIRST_TIME_OUT));
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Goto edit space.
     */
    public final void gotoEditSpace() {
        // Passes false, so on a single-page setup edit space opens only if editAllowed was true at
        // the last onResume.
        toEditSpace(false);
    }

    /**
     * Reloadlockscene.
     *
     * @param widthscale the widthscale
     */
    public final void reloadView(int widthscale) {
        // The overlay and edit space are closed with save before the main scene reloads. isTablet
        // is cleared afterwards, so later resumes close them again.
        restartLock("onReload", true);
        mainView.onReloadScene(widthscale);
        destroyed = false;
        GlobalParam.isTablet = false;
    }

    /**
     * On resume.
     */
    @Override
    public final void onResume() {
        try {
            long startLoad = System.currentTimeMillis();
            // While GlobalParam.isTablet is set, as after the DIY face dialog opens, the overlay
            // survives a resume; otherwise it is dismissed here.
            if (overlayView != null) {
                if (!GlobalParam.isTablet) {
                    dismissOverlay();
                }
            }
            // Refreshed before the notify path below, which may call toEditSpace and read this
            // value.
            editAllowed = FlockerPreferences.isShowSceneDiy(FLockerApp.appContext);

            resetOpenSound(true);
            if (inEditSpace) {
                if (!GlobalParam.isTablet) {
                    exitEditSpace("readyToShow", true);
                }
            } else if (mainView != null) {
                mainView.onResume();
                if (mainView.isSceneActive()) {
                    // One-shot: the notify flag is cleared before entering edit space with
                    // fromNotify true, which skips the editAllowed check on a single-page setup.
                    if (GlobalParam.isNotifyEnabled) {
                        if (GlobalParam.pageCount == 1) {
                            GlobalParam.isNotifyEnabled = false;
                            toEditSpace(true);
                        }
                    }
                }
            }
            // resetState may arm auto-off when the screen is on, and the branch below then decides
            // by service readiness. As a result, auto-off ends armed only when CoreService exists
            // and is ready and the activity allows it.
            resetState();
            if (CoreService.getInstance() != null && CoreService.getInstance().isReady()) {
                enableAutoTurnOff();
            } else {
                resetAutoTurnOff();
            }
            // Sends any pending one-key broadcast and frees the tip textures before the screen is
            // shown again.
            clearPendingLock();
            mDelayTime = FlockerPreferences.getInstance(FLockerApp.appContext).getInt(
                    "pref_delayed_lock", 0) * 1000;

            if (AppFeatures.debugLog)
                FileLogger.debug(
                        "lock",
                        "*****onShow: readyToShow run end mAutoTurnOff:"
                                + mAutoTurnOff
                                + " ,use time: "
                                + (System.currentTimeMillis() - startLoad)
                                + " ,mDelayTime " + mDelayTime);
        } catch (Exception ex) {
            FileLogger.logError("When the lock view controller ready to show,has an error:");
            FileLogger.error(ex);
        }
    }    

    /**
     * To edit space.
     *
     * @param fromNotify the from notify
     */
    public final void toEditSpace(boolean fromNotify) {
        try {
            if (AppFeatures.debugLog)
                FileLogger.debug("lock", "toEditSpace ....");
            // Multi-page setups always get DiySceneMode with no permission check; single-page
            // setups go through the checks below and get LockScene.
            if (GlobalParam.pageCount != 1)
                this.editController = new DiySceneMode(this.mainView);
            else {
                // Touch on the main view is disabled only after the permission check, so it stays
                // enabled when this returns early.
                if (!editAllowed && !fromNotify) {
                    return;
                }
                if (mainView != null) mainView.disableTouch();
                this.editController = new LockScene(this.mainView);
                // The weather element is looked up by type 9014, then 9020, and is told to start
                // loading only when it is a WeatherView.
                LockElement le = mainView.findElementByType(9014);
                if (le == null)
                    le = mainView.findElementByType(9020);
                if (le != null && le instanceof WeatherView) {
                    WeatherView weatherView = (WeatherView) le;
                    weatherView.onLoadStart();
                }

            }
            // inEditSpace is set only after the controller's onResume returns, so an exception
            // there leaves the view outside edit space.
            editController.onResume();
            inEditSpace = true;
            resetOpenSound(true);
            // The activity's widget is hidden whenever edit space opens.
            if (LockscreenActivity.getInstance() != null) {
                LockscreenActivity.getInstance().hideWidget();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatchkey.
     *
     * @param pKeyCode the key code
     * @param pEvent the event
     * @return true, if successful
     */
    public final boolean dispatchKey(int pKeyCode, KeyEvent pEvent) {
        try {
            // Outside edit space, back goes to handleBack first, and the main scene gets the key
            // only when back was not consumed. Inside edit space, every key, back included, goes
            // to the controller.
            if (!inEditSpace) {
                if (KeyEvent.KEYCODE_BACK == pKeyCode
                        && handleBack()) {
                    return true;
                }
                if (this.mainView != null)
                    return this.mainView.onKeyOutsideEditSpace(pKeyCode, pEvent);
                return false;
            } else {
                if (editController != null)
                    return editController.handleKey(pKeyCode, pEvent);
                return false;
            }
        } catch (Exception e) {
            FileLogger.error(e);
        }
        return false;
    }

    /**
     * On key up.
     *
     * @param pKeyCode the key code
     * @param pEvent the event
     * @return true, if successful
     */
    @Override
    public final boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        try {
            // Same target choice as update2; the overlay receives no key-down here.
            ViewState v = null;
            if (inEditSpace)
                v = editController;
            else
                v = mainView;
            if (v != null) {
                return v.onKeyDown(pKeyCode, pEvent);
            }
        } catch (Exception e) {
            FileLogger.error(e);
        }
        return false;
    }

    /**
     * Resets the current state.
     */
    public final void resetState() {
        // Zeroing mLastShowTime makes the next armed frame in draw restart the clock, and clearing
        // mstoped leaves the stopped state.
        mLastShowTime = 0;
        tipVisible = false;
        mstarted = false;
        mTime = 0;
        frames = 0;
        mstoped = false;
        // Re-arms auto-off whenever the screen is on and the activity permits it, so callers that
        // want it off must call resetAutoTurnOff after this.
        if (!mAutoTurnOff && CoreService.isScreenOn()) {
            enableAutoTurnOff();
        }
        // Sent after every reset, whatever dimming stage had been reached.
        if (AppManager.getInstance() != null) AppManager.sendCommand(1);
    }

    /**
     * On sleep.
     */
    public final void handleSleep() {
        try {
            // resetState runs first and may arm auto-off; resetAutoTurnOff at the end leaves it
            // off while asleep.
            resetState();
            if (inEditSpace) {
                exitEditSpace("onSleep", true);
            }
            if (mainView != null)
                this.mainView.onSleep();
            resetOpenSound(true);
            resetAutoTurnOff();
            clearPendingLock();
            if (AppFeatures.debugLog)
                FileLogger.debug("lock", "*****onSleep run end mAutoTurnOff:" + mAutoTurnOff);
        } catch (Exception ex) {
            FileLogger.error(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Handle back.
     *
     * @return true, if successful
     */
    private boolean handleBack() {
        // Returns true when back was consumed: by edit space, even when the controller blocks
        // leaving, or by dismissing the overlay. Otherwise it returns false, so dispatchKey passes
        // the key to the main scene.
        boolean repeatExit = false;
        try {
            if (inEditSpace) {
                if (!editController.isBlocking())
                    exitEditSpace("onBack", true);
                repeatExit = true;
            } else if (overlayView != null) {
                dismissOverlay();
                repeatExit = true;
            } else {
                if (mainView != null) {
                    if (LockscreenActivity.getInstance() != null) {
                        LockscreenActivity.getInstance().hideWidget();
                    }
                }
                // With auto-off armed, back also restarts the idle timer and clears a pending
                // one-key check along with the tip textures.
                if (mAutoTurnOff) {
                    resetState();
                    clearPendingLock();
                }
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
        return repeatExit;
    }

    /**
     * Reset open sound.
     *
     * @param reset the reset
     */
    public final void resetOpenSound(boolean reset) {
        if (this.mainView != null) {
            // The open-sound effect is the element of type 9002; another type or a missing element
            // leaves everything untouched. The updater is created only when the effect is found
            // and is flushed after the change.
            LockElement le = mainView.findElementByType(9002);
            if (le != null && le instanceof BaseEffect) {
                SceneDatabaseUpdater updater = new SceneDatabaseUpdater(
                        FLockerApp.appContext);
                BaseEffect be = (BaseEffect) le;
                be.setActive(reset);
                if (AppFeatures.debugLog)
                    FileLogger.error("lock", "----resetOpenSp :stopsound "
                        + reset);
                updater.flush();
            }
        }
    }

    /**
     * On hide.
     */
    @Override
    public final void onCreate() {
        try {
            // Edit space is kept while GlobalParam.isTablet is set and closed otherwise. The main
            // scene's onCreate runs only when not in edit space.
            if (inEditSpace) {
                if (!GlobalParam.isTablet) {
                    exitEditSpace("onHide", true);
                }
            } else if (mainView != null)
                mainView.onCreate();
            // resetState may arm auto-off, and resetAutoTurnOff then clears it, so auto-off is off
            // after this call.
            resetState();
            resetAutoTurnOff();
        } catch (Exception ex) {
        }
    }

    /**
     * On destroy.
     */
    @Override
    public final void onPause() {
        if (AppFeatures.debugLog)
            FileLogger.debug("load", "++++++CLockViewController ondestroy......");

        // Marks the controller destroyed, closes the overlay and edit space without save, and
        // releases the main scene. mainView stays set, so reloadView can call it again.
        destroyed = true;
        restartLock("onDestroy", false);
        if (mainView != null)
            mainView.releaseScene();

    }
}
