/*
 * Runs one lock-screen scene as a ViewState: it builds LockElements from a scene root description,
 * keeps them in a layer-sorted list, and passes that list each frame's update, draw, touch and key
 * events. draw also drives a state machine. From STATE_TEARDOWN it releases the old scene and
 * checks the saved preview picture; in STATE_INIT_BY_BIN it starts a SceneLoadTask and draws a
 * progress bar until the state becomes CONSTRUCTION; STATE_READ_BIN falls back to another scene
 * after a load error. loadScene adds elements in a fixed order, raises loadPercent as it goes, and
 * ends in onElementsLoaded, which links elements together and sorts the list. Elements call back
 * into this object for unlocking, reminders, frame and action links, and free layer slots, and
 * they share state through eleList, the static save and overlay flags, and GlobalParam.
 */
package com.brilezo.lock.scene;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.engine.core.cache.ResourceCache;
import com.taltenia.Sprite;
import com.google.gson.Gson;
import com.brilezo.lock.audio.SoundManager;
import com.brilezo.lock.bean.ThumbnailBean;
import com.brilezo.lock.diyscence1.DiySceneDownloader;
import com.brilezo.lock.diyscence1.DiySceneIconLoader;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.mobile.adjust.TMobileCountAdjuster;
import com.brilezo.lock.object.callback.ActionLinkCallback;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.object.callback.ResultCallback;
import com.brilezo.lock.object.callback.ThumbnailCallback;
import com.brilezo.lock.object.diy.DiyDownBase;
import com.brilezo.lock.object.diy.DiyScapeView;
import com.brilezo.lock.object.diy.DiyRootDown;
import com.brilezo.lock.object.diy.DiyElementV8;
import com.brilezo.lock.object.diy.DiyDateContainer;
import com.brilezo.lock.object.diy.widget.WidgetPanel;
import com.brilezo.lock.object.element.BatteryWeatherClock;
import com.brilezo.lock.object.element.ContainerElement;
import com.brilezo.lock.object.element.DateWeatherObject;
import com.brilezo.lock.object.element.DecorationElement;
import com.brilezo.lock.object.element.DiyScapeScreen;
import com.brilezo.lock.object.element.DiySprite;
import com.brilezo.lock.object.element.BatteryObject;
import com.brilezo.lock.object.element.BubbleContainer;
import com.brilezo.lock.object.element.ClockWidget;
import com.brilezo.lock.object.element.EdgeContainer;
import com.brilezo.lock.object.element.FunctionEdgeContainer;
import com.brilezo.lock.object.element.HouseMover;
import com.brilezo.lock.object.element.GravitationView;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.PlantElement;
import com.brilezo.lock.object.element.RippleScapeElement;
import com.brilezo.lock.object.element.SceneBackElement;
import com.brilezo.lock.object.element.SceneElement9022;
import com.brilezo.lock.object.element.BatteryIndicator;
import com.brilezo.lock.object.element.GravitationAnimScene;
import com.brilezo.lock.object.element.SceneForeElement;
import com.brilezo.lock.object.element.SceneRootHolder;
import com.brilezo.lock.object.element.ScreenRenderer;
import com.brilezo.lock.object.element.ShareElement;
import com.brilezo.lock.object.element.TimeDateScene;
import com.brilezo.lock.object.element.TimeDateWeekGroup;
import com.brilezo.lock.object.element.TimeWidget;
import com.brilezo.lock.object.element.WaveScapeElement;
import com.brilezo.lock.object.element.WeatherView;
import com.brilezo.lock.object.element.WeatherDigitsView;
import com.brilezo.lock.object.functional.DiyItemLayer;
import com.brilezo.lock.object.functional.FastAppPanel;
import com.brilezo.lock.object.functional.FunctionalElement9500;
import com.brilezo.lock.object.functional.FunctionalElement9509;
import com.brilezo.lock.object.functional.FunctionalElement9510;
import com.brilezo.lock.object.functional.FunctionalItem;
import com.brilezo.lock.object.functional.LampRemind;
import com.brilezo.lock.object.functional.MessageCountObject;
import com.brilezo.lock.object.functional.MessageShareBox;
import com.brilezo.lock.object.functional.MusicPlayerFunction;
import com.brilezo.lock.object.functional.PhoneSmsRemindBox;
import com.brilezo.lock.object.functional.QQMusicFunction;
import com.brilezo.lock.object.functional.LampTransition;
import com.brilezo.lock.object.functional.LampFunctionView;
import com.brilezo.lock.object.functional.PopAppPanel;
import com.brilezo.lock.object.functional.QQMusicRemindView;
import com.brilezo.lock.object.functional.SaySceneWidget;
import com.brilezo.lock.object.functional.ShareMessageElement;
import com.brilezo.lock.object.functional.waterfallsflow.WaterfallsFlow;
import com.brilezo.lock.object.json.ScapeDiyController;
import com.brilezo.lock.object.unlock.BaseEffect;
import com.brilezo.lock.object.unlock.ChordLock;
import com.brilezo.lock.object.unlock.BlowUnlockObject;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.object.unlock.ElementSet;
import com.brilezo.lock.object.unlock.GestureLockObject;
import com.brilezo.lock.object.unlock.LockTabPanel;
import com.brilezo.lock.object.unlock.NewUnlockObject;
import com.brilezo.lock.object.unlock.OldUnlockObject;
import com.brilezo.lock.object.unlock.PasswordUnlockObject;
import com.brilezo.lock.object.unlock.WeatherTextElement;
import com.brilezo.lock.object.unlock.SlideUnlockView;
import com.brilezo.lock.object.unlock.UnlockFrame;
import com.brilezo.lock.object.unlock.UnlockScene;
import com.brilezo.lock.object.unlock.UnlockTip;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.object.music.ObjectComparators;
import com.brilezo.lock.blur.ViewPictureUtils;
import com.brilezo.lock.resource2.ResourceTagImpl;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.prefs.DownloadStats;
import com.brilezo.lock.prefs.FunctionSwitches;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.SceneCodeSettings;
import com.brilezo.lock.prefs.WeatherPrefs;
import com.brilezo.lock.stats.StatisticsReporter;
import com.brilezo.lock.daemon.TaskArgs;
import com.brilezo.lock.device.FlashController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerPreferences;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.flocker.lockscreen.CoreService;
import com.telmerex.flocker.lockscreen.LockscreenActivity;
import com.telmerex.flocker.settings.diydown.SceneDatabase;
import com.telmerex.flocker.settings.diydown.SceneDownloadManager;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.ScreenCapture;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlScreen;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;
import com.telmerex.lib.locker.bean.SaveScapeElementBean;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.ElementBean;
import com.telmerex.lib.locker.object.json.FrameLinkBean;
import com.telmerex.lib.locker.object.json.SenceRootBean;
import com.telmerex.lib.locker.object.json.UnLockRootBean;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the element callback interfaces itself, so every element set up by initElement
 * reports errors, results, frame links, action links and unlock checks back to this same scene
 * object.
 */
@SuppressLint("WrongCall")
public final class LockSceneMode extends ViewState implements
        StringFlagChecker, LoadCallback, ActionLinkCallback,
        ThumbnailCallback, FrameLinkCallback, ResultCallback, ObjectCallback {

    private static final String TAG = "FL.CLockScenceMode";
    /**
     * Scene lifecycle codes held in state. draw steps through them: TEARDOWN calls
     * setState(STATE_FINALIZE), which releases the scene; FINALIZE decides whether a new preview
     * picture is needed and moves to INIT_BY_BIN, which starts loading; READ_BIN moves back to
     * TEARDOWN. CONSTRUCTION is the running state, and the only one in which update2, handleKey
     * and onKeyDown do any work.
     */
    private static final byte STATE_TEARDOWN = 0;
    private static final byte CONSTRUCTION = 1;
    private static final byte STATE_FINALIZE = 2;
    private static final byte STATE_INIT_BY_BIN = 3;
    private static final byte STATE_READ_BIN = 4;
    /**
     * Delay, in the unit CoreService.sendMessage expects, passed with the two feedback messages
     * that onResume sends.
     */
    private final static int DELAY_TIME_BEFORE_INSERT_FEEDBACK = 200;

    /**
     * When overlayActive is set and overlay is a LockElement or a ViewState, update2, draw and
     * handleEvent pass their work to it instead of the scene. setOverlay keeps the flag equal to
     * overlay != null, and releaseScene and onSleep clear both.
     */
    private static Object overlay;
    private static boolean overlayActive;
    /**
     * These three flags are static, so the static request methods can set them without an
     * instance. draw reads and clears them in CONSTRUCTION: a DIY save and a picture save take a
     * screen capture, and a DIY plan save runs the download check.
     */
    private static boolean pendingDiySave;
    private static boolean pendingPicSave;
    private static boolean pendingDiyPlanSave;

    /**
     * Alpha used when drawing staticViewPic. It is set to 1.0 each time a preview is decoded in
     * setState(STATE_INIT_BY_BIN).
     */
    private float picAlpha;
    private long lastUnlockTime;
    private long lastRemindTime;
    private float dimLevel;
    /**
     * Set during one handleEvent pass when a touch lands on a collapsed type-9504 container. After
     * the loop it toggles that container's expanded state.
     */
    private boolean containerTapped;
    /**
     * When true, onElementsLoaded writes the current scene id to scene.txt on external storage. It
     * is reset to false there in every case.
     */
    private boolean sceneSaveNeeded;
    /**
     * Load progress from 0 to 100. drawProgressBar scales the bar by it, and handleEvent accepts
     * touches outside CONSTRUCTION only once it is above 90. loadScene sets it in steps from 5 to
     * 50, and setState(STATE_INIT_BY_BIN) and releaseScene set it back to 0.
     */
    int loadPercent;
    /**
     * Unlock resource folder read from LockSettings in the scene-1 load path. addUnlockEmbed uses
     * it to choose between a DIY embedded unlock and a scripted one.
     */
    String sceneDir;
    private TaskExecutor loadTask;
    long lastTouchTime;
    long lastShowTime;
    boolean lastSceneFailed;
    boolean diyDirty;
    /**
     * Counts finished load phases in loadScene. It appears in the error logs of loadSceneRoot and
     * of the edge-container setup, to show how far loading got.
     */
    int loadStep;
    /**
     * Applied to every element as its sub-state in initElement. handleEvent branches on that
     * sub-state: 0 and 3 take one path, 1 and 2 another.
     */
    int layerOffset;
    SceneRootHolder sceneHolder;
    public DiyScapeScreen changeScape;
    /**
     * The first type-9002 element found after loading, which is the unlock element set up by
     * addElementByType or loadUnlockScript. handleEvent calls onBundle(null) on it when another
     * element handles a disabled tracker, and onResume and onSleep show and pause it.
     */
    public BaseEffect bottomElement;
    /**
     * Starts at STATE_TEARDOWN, so the first draw call begins a full teardown and reload.
     */
    private byte state = STATE_TEARDOWN;
    /**
     * Set when the fast-app panel (type 9016) is added. While set, handleEvent sends touches to
     * that panel first and cuts off the other elements.
     */
    private boolean remindPending;
    /**
     * Collects the elements built by loadContainerElements so that loadNewElements can give them
     * to a type-9504 ContainerElement. onElementsLoaded sets it to null once loading has finished.
     */
    ArrayList<LockElement> loadedContainers;
    /**
     * Elements held back during loading. onElementsLoaded appends them to eleList before the list
     * is sorted, then empties it and sets it to null.
     */
    private List<LockElement> tempEleList;
    private FastAppPanel topPanel;
    private boolean topPanelShown;
    private LockElement bottomPanel;
    private boolean bottomPanelShown;
    /**
     * The type-9008 element found in onElementsLoaded, cast to BatteryWeatherClock. onResume calls
     * its onDetach.
     */
    private BatteryWeatherClock weatherEle;
    /**
     * Snapshot of the previous render of this scene, decoded from ViewPictureUtils.staticViewFile.
     * It is drawn full screen while loading and recycled by onElementsLoaded.
     */
    private Sprite staticViewPic;
    /**
     * Draw order. drawElements walks the list from the start, so later entries are drawn on top,
     * while touch and key dispatch walk from the end so the topmost element gets the event first.
     * sortEleList orders it by layer.
     */
    List<LockElement> eleList = new ArrayList<LockElement>();
    /**
     * Elements built by loadContainerElements. drawElements, handleEvent and update2 do not walk
     * this list; sortEleList sorts it and onElementsLoaded sets each entry's sort priority.
     */
    List<LockElement> containerEleList = new ArrayList<LockElement>();
    private long createTime = System.currentTimeMillis();
    /**
     * Bin names that loadDefElements marks as locked. They are passed to DiyRootDown in
     * loadSceneRoot and cleared in onElementsLoaded, so each load starts with an empty list.
     */
    private List<String> lockedEleNames = new ArrayList<String>();
    /**
     * Cleared by disableTouch. It is set again by markCanTouch, or by draw when a DIY save is
     * requested with no plan loaded.
     */
    boolean canTouch = true;
    UrgentKeyListener listener = new UrgentKeyHandler(this);
    BroadcastReceiver eventReceiver = new SceneChangeReceiver(this);
    /**
     * Watches key presses for the two-key sequence set in the constructor and calls listener when
     * it is seen. handleKey feeds it only while keyEnabled is true.
     */
    private KeySequenceDetector keyHandler;
    private ResourceTagImpl resCache;
    /**
     * Copy of the emergency-unlock preference. The constructor reads it and onResume reads it
     * again, so a change takes effect on the next resume.
     */
    private boolean keyEnabled;

    /**
     * Sets up the key sequence (volume up, then back) and registers eventReceiver for the
     * scape-change action. A failed registration is only printed, and keyEnabled is still read
     * afterwards. onPause undoes the registration and drops the key handler.
     */
    public LockSceneMode() {
        this.keyHandler = new KeySequenceDetector();
        this.keyHandler.setUnlockCode(new int[]{KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_BACK});
        this.keyHandler.setListener(this.listener);
        this.resCache = new ResourceTagImpl();
        if (FLockerApp.appContext != null) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.brilezo.lock.change.scape");
                FLockerApp.appContext.registerReceiver(this.eventReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.keyEnabled = FlockerPreferences.isEmergencyUnlockEnabled(FLockerApp.appContext);
    }

    /**
     * Builds the DIY root element for sceneMode: mode 0 builds a DiyRootDown, but only when the
     * bean has an element list; mode 1 wraps the type-9501 element in a DiyScapeView on any scene
     * but scene 1; mode 2 builds an empty DiyScapeView; any other mode builds nothing. If
     * construction or addToScene throws, the progress state is logged and whatever was built so
     * far is returned, which may be null.
     */
    private LockElement loadSceneRoot(SenceRootBean senceRootBean, int sceneMode) {
        DiyDownBase diyRootDown = null;
        try {
            switch (sceneMode) {
                case 0:
                    if (senceRootBean != null && senceRootBean.getAllElementList() != null) {
                        diyRootDown = new DiyRootDown(senceRootBean);
                        ((DiyRootDown) diyRootDown).setLockedEleNames(this.lockedEleNames);
                    }
                    break;
                case 1:
                    if (GlobalParam.pageCount != 1) {
                        diyRootDown = new DiyScapeView(this.findElementByType(9501));
                    }
                    break;
                case 2:
                    diyRootDown = new DiyScapeView();
                    break;
                default:
                    break;
            }
            if (diyRootDown != null) {
                // The mode number is stored as the root's index, and every root is given the same
                // bin name, whatever the mode.
                diyRootDown.setIndex(sceneMode);
                diyRootDown.setBinFile("testDiyDown");
                this.addToScene(diyRootDown, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error("loadRootBin failed,mStep   :" + this.loadStep);
            FileLogger.error("loadRootBin failed,mLoadPer:" + this.loadPercent);
            FileLogger.error("loadRootBin failed, senceid:" + GlobalParam.pageCount);
            FileLogger.error("loadRootBin failed, diyMode:" + sceneMode);
            FileLogger.error("loadRootBin failed to loadDiyElement()");
            FileLogger.error(e);
        }
        return diyRootDown;
    }

    /**
     * Maps an element type code to a new element that loads from binName. Type 9002 and any
     * unknown code return null, and addToScene ignores null, so callers that add the result
     * straight to the scene skip such entries without error. Several codes share a class: 9003 and
     * 9004 give ClockWidget, 9014 and 9020 give WeatherView, 9033 and 9034 give TimeDateWeekGroup.
     */
    public static LockElement createElement(String binName, int index) {
        LockElement item = null;
        switch (index) {
            case 1000:
                item = new DecorationElement(binName);
                break;
            case 1010:
                item = new ShareElement(binName);
                break;
            case 1011:
                item = new ScreenRenderer(binName);
                break;
            case 1500:
                item = new SceneBackElement(binName);
                break;
            case 1501:
                item = new SceneForeElement(binName);
                break;
            case 2002:
            case 2003:
                // The two codes select the box's mode byte: 2003 passes 0 and 2002 passes 1.
                item = new PhoneSmsRemindBox(binName, index == 2003 ? (byte) 0 : (byte) 1);
                break;
            case 2005:
                item = new LampFunctionView(binName);
                break;
            case 2006:
                item = new QQMusicFunction(binName);
                break;
            case 3001:
                item = new PlantElement(binName);
                break;
            case 9002:
                break;
            case 9003:
            case 9004:
                item = new ClockWidget(binName);
                break;
            case 9012:
                item = new BubbleContainer(binName);
                break;
            case 9014:
            case 9020:
                item = new WeatherView(binName);
                break;
            case 9018:
                item = new DiyDateContainer(binName);
                break;
            case 9019:
                item = new FunctionEdgeContainer(binName);
                break;
            case 9021:
                item = new BatteryIndicator(binName);
                break;
            case 9022:
                item = new SceneElement9022(binName);
                break;
            case 9023:
                item = new PopAppPanel(binName);
                // The panel takes its bin name as the app's package; onLoad needs it as its file.
                item.setBinFile(binName);
                break;
            case 9024:
                item = new WeatherDigitsView(binName);
                break;
            case 9027:
                item = new MessageCountObject(binName);
                break;
            case 9028:
                item = new DiyElementV8(binName);
                break;
            case 9030:
                item = new TimeDateScene(binName);
                // The DIY clock decides which children are active only with a scene set, and
                // it must be set before onLoad: the controller's main scene is that one.
                if (LockViewController.getInstance() != null) {
                    ((TimeDateScene) item).setSkinCallback(LockViewController.getInstance().mainView);
                }
                break;
            case 9032:
                item = new DiyItemLayer(binName);
                break;
            case 9033:
            case 9034:
                item = new TimeDateWeekGroup(binName);
                break;
            case 9500:
                item = new FunctionalElement9500(binName);
                break;
            case 9501:
                item = new RippleScapeElement(binName);
                break;
            case 9502:
                item = new TimeWidget(binName);
                break;
            case 9503:
                item = new LampTransition(binName);
                break;
            case 9504:
                item = new ContainerElement(binName);
                break;
            case 9505:
                item = new BatteryObject(binName);
                break;
            case 9507:
                item = new DateWeatherObject(binName);
                break;
            case 9508:
                item = new WeatherTextElement(binName);
                break;
            case 9509:
                item = new FunctionalElement9509(binName);
                break;
            case 9510:
                item = new FunctionalElement9510(binName);
                break;
            case 9514:
                item = new WaveScapeElement(binName);
                break;
            case 9602:
                item = new GravitationView(binName);
                break;
            case 9603:
                item = new GravitationAnimScene(binName);
                break;
            case 10001:
            case 10002:
            case 10003:
            case 10004:
            case 10005:
            case 10006:
            case 10007:
            case 10008:
            case 10009:
                // Every code from 10001 to 10009 builds a DiySprite. loadDefElements treats this
                // same range as custom sprites when it decides which bin names to lock.
                item = new DiySprite(binName);
                break;
            default:
                if (AppFeatures.debugLog) {
                    FileLogger.debug(TAG, "unsupport element type:" + index);
                }
                break;
        }
        return item;
    }

    /**
     * Adds a saved decoration from a resource folder. Both names must be non-empty, otherwise null
     * is returned. The layer string is parsed with Integer.valueOf, so a non-numeric value throws;
     * the exception is caught and printed, and the element is then not added. The position is read
     * from saved DIY data before the element is added to the scene.
     */
    private DecorationElement addScapeElement(String resName, String binName, String layer) {
        DecorationElement ele = null;
        try {
            if (!TextUtils.isEmpty(resName) && !TextUtils.isEmpty(binName)) {
                ele = new DecorationElement(binName);
                ele.setLayerResolver(this);
                ele.setUseFolder(true);
                ele.setFolder(resName);
                ele.setLayer(Integer.valueOf(layer).intValue());
                ele.loadDiyPosition();
                ele.setObjType(1000);
                this.addToScene(ele, null);
            } else {
                ele = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ele;
    }

    /**
     * 加载场景中的全部组件
     */
    static void loadScene(LockSceneMode mode, SenceRootBean bean) {
        // Only scenes with scape mode 0 get the battery/weather clock. The cached weather text
        // comes from WeatherPrefs, and the style file replaces the default bin only when it is
        // named.
        if (bean.getScapeMode() == 0) {
            WeatherPrefs weatherPrefs = new WeatherPrefs(FLockerApp.appContext);
            BatteryWeatherClock weather = new BatteryWeatherClock(weatherPrefs.getWeatherText(), mode.sceneHolder.getSceneId());
            String weatherStyleFileName = bean.getWeatherStyleFileName();
            if (!TextUtils.isEmpty(weatherStyleFileName)) {
                weather.setBinFile(weatherStyleFileName);
            }
            mode.addToScene(weather, null);
            weatherPrefs.flush();
        }
        mode.loadPercent = 5;
        if (mode.sceneHolder != null && mode.sceneHolder.sceneRoot != null) {
            SenceRootBean sceneRoot = mode.sceneHolder.sceneRoot;
            mode.addElement(sceneRoot.getSenceForeFileName(), sceneRoot.getSenceForeType());
            mode.addElement(sceneRoot.getSenceBackFileName(), sceneRoot.getSenceBackType());
            mode.addElement(sceneRoot.getWeatherForeFileName(), sceneRoot.getWeatherForeType());
            mode.addElement(sceneRoot.getWeatherBackFileName(), sceneRoot.getWeatherBackType());
        }
        mode.loadPercent = 10;
        // GlobalParam.pageCount holds the selected scene id, as set in
        // setState(STATE_INIT_BY_BIN). Scene 1 is the DIY scene: it reads the selected plan and
        // many folder and bin settings from LockSettings, while every other scene reads only its
        // unlock script.
        if (1 == GlobalParam.pageCount) {
            GlobalParam.currentTheme = DiySceneDao.getSelectedPlanPath(FLockerApp.appContext);
            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "===>> start to resetDiyPlan");
                FileLogger.debug(TAG, "===>> sDiyPlanFileName:" + GlobalParam.currentTheme);
            }
            // If no plan is selected, the "def" plan is selected first and its path read again, so
            // currentTheme should be set before the plan data is read.
            if (TextUtils.isEmpty(GlobalParam.currentTheme)) {
                DiySceneDao.selectScene(FLockerApp.appContext, "def", null);
                GlobalParam.currentTheme = DiySceneDao.getSelectedPlanPath(FLockerApp.appContext);
            }
            // Reads the plan data for currentTheme, stores it in GlobalParam.diyRms, and resets
            // it, all in one statement. draw, onElementsLoaded and releaseScene use the stored
            // value later.
            ScapeDiyController.resetDiyRms(GlobalParam.diyRms = ScapeDiyController.readDiyPlanFromData(GlobalParam.currentTheme));
            LockSettings lockPrefs = new LockSettings();
            mode.sceneDir = lockPrefs.getResIdText();
            String timeDateName = lockPrefs.getBinText();
            // A time-date bin saved in LockSettings replaces the name from the scene bean, and
            // GlobalParam.timeDateName then takes the result.
            if (!TextUtils.isEmpty(timeDateName)) {
                bean.setmTimeDateName(timeDateName);
            }
            GlobalParam.timeDateName = bean.getmTimeDateName();
            GlobalParam.refreshTime = bean.getRefreshTime();
            GlobalParam.unlockResId = lockPrefs.getDefaultCode();
            GlobalParam.shareFolder = lockPrefs.getResIdString(4, "");
            GlobalParam.weatherTextFolder = lockPrefs.getResIdString(3, "");
            GlobalParam.extraFolder = lockPrefs.getResIdString(5, "");
            GlobalParam.shareBin = lockPrefs.getBinString(4, "");
            GlobalParam.weatherTextBin = lockPrefs.getBinString(3, "");
            GlobalParam.extraBin = lockPrefs.getBinString(5, "");
            // The folder and bin pairs read here for keys 3, 4 and 5 feed addWeatherText and
            // addShareElement below, so those calls depend on this block having run first.
            lockPrefs.close();
            mode.loadPercent = 15;
            mode.addUnlockEmbed(mode.sceneDir);
            mode.loadPercent = 20;
            if (1 == GlobalParam.pageCount) {
                GlobalParam.timeDateType = 9030;
                mode.addToScene(createElement(mode.sceneHolder.sceneRoot.getmTimeDateName(), GlobalParam.timeDateType), null);
            }
            mode.loadPercent = 25;
            // createElement always returns a DiyItemLayer for 9032, so setObjType gets a non-null
            // element. The type is set before addToScene so that initElement and lookups see 9032.
            LockElement texture = createElement("MEleDiyTexture.bin", 9032);
            texture.setObjType(9032);
            mode.addToScene(texture, null);
            mode.loadPercent = 30;
            mode.addWeatherText();
            mode.loadPercent = 35;
            mode.addShareElement();
            mode.loadPercent = 40;
            mode.loadSavedUnlocks();
            mode.loadPercent = 45;
            mode.addToScene(new WidgetPanel("addDiyShareTip"), null);
        } else {
            // On scenes other than 1, a null folder is passed, so loadUnlockScript either reads
            // the script named by the root or falls back to the root's default unlock file.
            mode.loadUnlockScript(null, mode.sceneHolder.sceneRoot.getNewUnLockFileName());
        }
        mode.loadPercent = 50;
        // Containers are loaded before new elements because loadNewElements hands loadedContainers
        // to any type-9504 ContainerElement it creates.
        mode.loadContainerElements(bean);
        mode.loadStep++;
        mode.loadNewElements(bean);
        mode.loadStep++;
        mode.loadDefElements(bean);
        mode.loadStep++;
        mode.addToScene(new WaterfallsFlow("MEleWaterfallsFlowComponents.bin"), null);
        mode.calcProgress(10, 1, 1);
        mode.loadStep++;
        // The lookup runs after the default elements are loaded, because a type-9028 or type-9018
        // holder for the DIY root comes from those lists.
        LockElement scapeContainer = mode.findElementByType(9028);
        // When a DiyElementV8 (9028) exists, the DIY root always goes into it. Otherwise a
        // root is built only for editable scenes and placed in a DiyDateContainer (9018), which is
        // created when missing.
        if (scapeContainer == null) {
            LockElement diyRoot = null;
            if (bean.isEdit()) {
                diyRoot = mode.pickSceneMode(bean);
            }
            LockElement v3Container = mode.findElementByType(9018);
            if (v3Container == null) {
                if (diyRoot != null) {
                    DiyDateContainer container = new DiyDateContainer("testDiyV3Container");
                    container.setLinkedElement(diyRoot);
                    mode.addToScene(container, null);
                }
            } else if (v3Container instanceof DiyDateContainer) {
                ((DiyDateContainer) v3Container).setLinkedElement(diyRoot);
            }
        } else {
            LockElement diyRoot = mode.pickSceneMode(bean);
            if (diyRoot != null && scapeContainer instanceof DiyElementV8) {
                ((DiyElementV8) scapeContainer).setLinkedElement(diyRoot);
            }
        }
        mode.calcProgress(5, 1, 1);
        mode.loadStep++;
        // The cast relies on createElement mapping 9019 to FunctionEdgeContainer.
        FunctionEdgeContainer edgeApp = (FunctionEdgeContainer) mode.findElementByType(9019);
        if (edgeApp != null) {
            try {
                // The edge container reports its errors to the function-edge element. A failure
                // while building it is logged with the current step and percent, and loading
                // continues.
                EdgeContainer edgeContainer = new EdgeContainer("EdgeAppContainer.bin");
                mode.addToScene(edgeContainer, null);
                edgeContainer.setErrorListener(edgeApp);
            } catch (Exception e) {
                e.printStackTrace();
                FileLogger.error("loadRootBin failed,mStep   :" + mode.loadStep);
                FileLogger.error("loadRootBin failed,mLoadPer:" + mode.loadPercent);
                FileLogger.error("loadRootBin failed to init MEleEdgeAppContainer");
                FileLogger.error(e);
            }
        }
        mode.calcProgress(5, 1, 1);
        // Called directly, at the end of the load sequence, so lookups there see every element
        // added above.
        mode.onElementsLoaded();
    }

    /**
     * Resets a FunctionalItem whose touch mode is 10001 back to 0 when the tracker is canceled or
     * disabled, or when unPress is true. handleEvent uses it to release elements that did not take
     * the touch, and elements below one that locked movement.
     */
    private static void applyMoveTouch(LockElement lockobject, TouchTracker event, boolean unPress) {
        if ((event.isCanceled() || event.isDisabled() || unPress) && lockobject instanceof FunctionalItem) {
            FunctionalItem item = (FunctionalItem) lockobject;
            if (item.getTouchMode() == 10001) {
                item.setTouchMode(0);
            }
        }
    }

    /**
     * Appends ele, so it is drawn last until the next sortEleList. initElement must run before
     * onLoad so that the listeners and flags are in place while the element loads; onShow follows.
     * gl may be null, which is what the loaders pass. A null ele does nothing.
     */
    private void addToScene(LockElement ele, GL10 gl) {
        if (ele != null) {
            this.eleList.add(ele);
            this.initElement(ele);
            ele.onLoad(gl);
            ele.onShow();
        }
    }

    /**
     * initElement calls this with false, so at that point only loaded elements and the listed
     * types can move. resetNonEditMode calls it with each element's own isWasMovable value.
     */
    private static void updateCanMove(LockElement element, boolean canMove) {
        // The listed types, and any element already loaded, are always movable. Every other
        // element takes canMove.
        element.setCanMove(element.isLoaded() || element.getObjType() == 9002
                || element.getObjType() == 9005
                || element.getObjType() == 9006
                || element.getObjType() == 9009
                || element.getObjType() == 100
                || element.getObjType() == 9600
                || element.getObjType() == 9508
                || element.getObjType() == 9013
                || element.getObjType() == 9017 ? true : canMove);
    }

    /**
     * The frame link holds parallel arrays: object type, object id, action and frame table, all
     * read at index i. actionType 0 calls onExtraEvent with the action and frame[i][frameId]; when
     * frameId is -1 it passes 0 as the frame. actionType 1 calls onExit. For example, frameId 2
     * sends frame[i][2]. Entries with no matching element are skipped.
     */
    private void applyFrameLink(FrameLinkBean frameLink, int frameId, int actionType) {
        if (frameLink != null && frameLink.getObjType() != null) {
            for (int i = 0, len = frameLink.getObjType().length; i < len; i++) {
                LockElement element = this.findElementByTypeAndId(frameLink.getObjType()[i], frameLink.getObjId()[i]);
                if (element != null) {
                    switch (actionType) {
                        case 0:
                            if (frameId == -1) {
                                element.onExtraEvent(frameLink.getAction()[i], 0);
                                break;
                            }
                            element.onExtraEvent(frameLink.getAction()[i], frameLink.getFrame()[i][frameId]);
                            break;
                        case 1:
                            element.onExit();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * 载入动态容器组件
     */
    private void loadContainerElements(SenceRootBean senceBean) {
        // Both the type array and the file array must be non-empty. The loop count comes from the
        // type array, so the file array has to be at least as long.
        if (senceBean.getLoadContainerType() == null
                || senceBean.getLoadContainerType().length == 0
                || senceBean.getLoadContainerFileName() == null
                || senceBean.getLoadContainerFileName().length == 0) {
            return;
        }
        int len = senceBean.getLoadContainerType().length;
        for (int i = 0; i < len; i++) {
            LockElement tmpEle = createElement(senceBean.getLoadContainerFileName()[i],
                    senceBean.getLoadContainerType()[i]);
            if (tmpEle != null) {
                // These elements go through the same init, load and show steps as addToScene but
                // are kept out of eleList. Only sortEleList and onElementsLoaded reach them
                // through containerEleList.
                this.initElement(tmpEle);
                tmpEle.onLoad(null);
                tmpEle.onShow();
                this.containerEleList.add(tmpEle);
                this.loadedContainers.add(tmpEle);
            }
            this.calcProgress(10, i + 1, len);
        }
    }

    /**
     * Passing null also turns the overlay off, because the active flag follows the value.
     */
    public static void setOverlay(Object obj) {
        overlay = obj;
        overlayActive = (obj != null);
    }

    /**
     * Sorts with the ascending comparator. Collections.sort is stable, so elements that compare
     * equal keep their insertion order. An empty or null list returns at once, and a comparator
     * exception is swallowed.
     */
    public static void sortEleListByLayer(List<LockElement> eleList) {
        try {
            if (eleList == null || eleList.size() == 0) {
                return;
            }
            Collections.sort(eleList, ObjectComparators.ascending());
        } catch (Exception e) {
        }
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "sortEleListByLayer ");
        }
    }

    /**
     * Applies action links to the elements they name by type and layer id: actionType 0 passes the
     * action ids and the repeat flag to onSoundsReady, and actionType 1 calls onEnter.
     * onActionLinksAdded uses 0 and onActionLinksRemoved uses 1. Links with no matching element
     * are skipped.
     */
    private void dispatchActions(ActionLinkBean[] actionArray, int actionType) {
        if (actionArray != null) {
            for (int i = 0; i < actionArray.length; i++) {
                LockElement element = this.findElementByTypeAndId(actionArray[i].getObjType(), actionArray[i].getObjId());
                if (element != null) {
                    switch (actionType) {
                        case 0:
                            element.onSoundsReady(actionArray[i].getActionIds(), actionArray[i].isRepeat());
                            break;
                        case 1:
                            actionArray[i].getActionIds();
                            element.onEnter();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds the scene's unlock element. With a file name, an UnLockRootBean is read from the scene
     * resources and passed to addElementByType with frameLinkObj as its folder. Without one, the
     * root's unlock file is read as one UTF string and its content decides the element class.
     * Returns false only when an exception reaches the outer catch; a missing file or an
     * unreadable bean still returns true.
     */
    private boolean loadUnlockScript(String frameLinkObj, String frameLinkFileName) {
        try {
            String json = null;
            if (!TextUtils.isEmpty(frameLinkFileName)) {
                UnLockRootBean ub = DrawUtil.readObject(
                        SceneResources.openStream(GlobalParam.pageCount, frameLinkFileName),
                        UnLockRootBean.class);
                if (ub != null) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(TAG, "新解锁脚本配置文件文件");
                    }
                    if (AppFeatures.debugLog) {
                        String msg = "lockBean ==  ";
                        msg += ub == null ? "null" : " mode = " + ub.getMode() + ", resId = " + frameLinkObj
                                + " , lockBean = " + ub.getBean();
                        FileLogger.debug(TAG, msg);
                    }
                    this.addElementByType(null, ub.getMode(), frameLinkObj,
                            ub.getBean());
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(TAG, "addOpenElement addHightModeUnLockEle end");
                    }
                } else {
                    if (AppFeatures.debugLog) {
                        FileLogger.error(TAG, "==========================");
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.error(TAG, "新脚本未找到mode与bean的关键字，匹配失败");
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.error(TAG, "==========================");
                    }
                }
            } else {
                if (AppFeatures.debugLog) {
                    FileLogger.debug(TAG, "开始读取默认解锁脚本配置文件文件");
                }
                String beanName = this.sceneHolder.sceneRoot.getUnlockFileName();
                if (AppFeatures.debugLog) {
                    FileLogger.debug(TAG, "默认解锁脚本配置文件文件 beanName = " + beanName);
                }
                if (TextUtils.isEmpty(beanName)) {
                    if (AppFeatures.debugLog) {
                        FileLogger.error(TAG, "==========================");
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.error(TAG, "解锁组件脚本文件未指定");
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.error(TAG, "==========================");
                    }
                } else {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(TAG, "读取配置文件");
                    }
                    DataInputStream dis = null;
                    try {
                        dis = SceneResources.openStream(GlobalParam.pageCount, beanName);
                        if (AppFeatures.debugLog) {
                            FileLogger.debug(TAG, "读取脚本配置文件 dis == null ? : " + (dis == null));
                        }
                        // If openStream returns null, readUTF throws a NullPointerException. The
                        // IOException catch does not handle it, so it reaches the outer catch and
                        // the method returns false.
                        json = dis.readUTF();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (dis != null) {
                            try {
                                dis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(TAG, "读取脚本配置文件 json == null ? : " + (json == null));
                    }
                    if (json != null) {
                        if (AppFeatures.debugLog) {
                            FileLogger.debug(TAG, "读取脚本配置文件 json = " + json);
                        }
                        // 不含老组件的关键字且含有bean时，按新的解锁组件脚本解析
                        if (json.indexOf("position") < 0
                                && json.indexOf("movestartAction") < 0
                                && json.indexOf("topdown") < 0
                                && json.indexOf("bean") > 0) {
                            Gson gson = new Gson();
                            UnLockRootBean lockBean = gson.fromJson(json,
                                    UnLockRootBean.class);
                            if (AppFeatures.debugLog) {
                                String msg = "lockBean ==  ";
                                msg += lockBean == null ? "null"
                                        : " mode = " + lockBean.getMode() + ", resId = " + frameLinkObj
                                                + " , lockBean = " + lockBean.getBean();
                                FileLogger.debug(TAG, msg);
                            }
                            this.addElementByType(null, lockBean.getMode(),
                                    frameLinkObj, lockBean.getBean());
                            if (AppFeatures.debugLog) {
                                FileLogger.debug(TAG, "新场景，读取配置文件 addHightModeUnLockEle end");
                            }
                        } else {
                            BaseEffect unlockElementObj;
                            // Within the old format, "comversion" anywhere after the first
                            // character picks NewUnlockObject; otherwise the oldest
                            // OldUnlockObject handles the file.
                            if (json.indexOf("comversion") > 0) {
                                unlockElementObj = new NewUnlockObject(beanName);
                            } else {
                                unlockElementObj = new OldUnlockObject(beanName);
                            }
                            if (AppFeatures.debugLog) {
                                FileLogger.debug(TAG, "mBaseElement = null ? :false");
                            }
                            unlockElementObj.setSceneListener(this);
                            unlockElementObj.setObjType(9002);
                            // Same type and depth that addElementByType gives, so onElementsLoaded
                            // finds this element as bottomElement whichever path built it.
                            unlockElementObj.setDepth(9888005);
                            this.addToScene(unlockElementObj, null);
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 载入新的动态组件
     */
    private void loadNewElements(SenceRootBean senceBean) {
        // Both arrays must be non-empty, and the loop length comes from the type array.
        // Unsupported types give null from createElement, and addToScene skips them.
        if (senceBean.getLoadNewType() == null
                || senceBean.getLoadNewType().length == 0
                || senceBean.getLoadNewFile() == null
                || senceBean.getLoadNewFile().length == 0) {
            return;
        }
        int len = senceBean.getLoadNewType().length;
        for (int i = 0; i < len; i++) {
            LockElement element = createElement(
                    senceBean.getLoadNewFile()[i],
                    senceBean.getLoadNewType()[i]);
            if (senceBean.getLoadNewType()[i] == 9504
                    && this.loadedContainers != null && this.loadedContainers.size() != 0) {
                ((ContainerElement) element).setChildren(this.loadedContainers);
            }
            this.addToScene(element, null);
            this.calcProgress(10, i + 1, len);
        }
    }

    /**
     * An empty bin name means the root has no such element, and nothing is added.
     */
    private void addElement(String binName, int type) {
        if (!TextUtils.isEmpty(binName)) {
            LockElement element = createElement(binName, type);
            this.addToScene(element, null);
        }
    }

    /**
     * Reorders only type-1000 entries. For each position i it scans later entries and stops at the
     * first one that is not type 1000. It swaps entries only when the one at i is type 1000 with a
     * layer in [100000, 10000000) and the later one has a smaller layer. For example, layers
     * 100005, 100002 become 100002, 100005. Exceptions are swallowed.
     */
    private static void sortEleListByIdAndType(List<LockElement> eleList) {
        try {
            if (eleList.size() == 0) {
                return;
            }
            for (int i = 0; i < eleList.size() - 1; i++) {
                for (int j = i + 1; j < eleList.size(); j++) {
                    LockElement element = eleList.get(j);
                    if (element.getObjType() != 1000) {
                        break;
                    }
                    if (element.getLayer() < eleList.get(i).getLayer()
                            && eleList.get(i).getObjType() == 1000
                            && eleList.get(i).getLayer() >= 100000
                            && eleList.get(i).getLayer() < 10000000) {
                        eleList.set(j, eleList.get(i));
                        eleList.set(i, element);
                    }
                }
            }
        } catch (Exception e) {
        }
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "sortEleListByIdAndType ");
        }
    }

    private void drawProgressBar(GL10 gl, GlCanvas canvas) {
        // The bar runs along the bottom edge of the screen and is 3 * widthScale high. Its
        // horizontal extent is loadPercent percent of minScreenSize: 50 percent on a 720-wide
        // screen gives 360.
        canvas.fillRect(gl, 0.0F, this.loadPercent * GlobalParam.minScreenSize / 100,
                GlobalParam.usableHeight + GlobalParam.navBarHeight - 3.0F * GlobalParam.widthScale,
                GlobalParam.usableHeight + GlobalParam.navBarHeight, -13661678);
    }

    /**
     * Returns loadPercent plus weight * step / totalStep in integer arithmetic. For example,
     * weight 10, step 3 of 5 and loadPercent 50 give 3 * 10 / 5 + 50 = 56. With totalStep 0 the
     * divisor becomes 1 and the factor stays 1, giving weight + loadPercent. loadPercent itself is
     * not changed.
     */
    final int calcProgress(int weight, int step, int totalStep) {
        int factor = 1;
        if (totalStep == 0) {
            totalStep = 1;
        } else {
            factor = step;
        }
        return factor * weight / totalStep + this.loadPercent;
    }

    /**
     * 从数据库中读取保存过的场景根配置
     */
    private static SenceRootBean readSceneRoot(int sceneId) {
        // Reads the saved JSON for the scene from SceneDao. Null content returns null. A read or
        // parse exception deletes the stored scene rows for that id, so the next load falls back
        // to the package's root.bin.
        try {
            String jsonStr = SceneDao.getSceneContent(FLockerApp.appContext, sceneId);
            if (jsonStr != null) {
                Gson gson = new Gson();
                SenceRootBean rootBean = gson.fromJson(jsonStr,
                        SenceRootBean.class);
                return rootBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "initSceneRoot rootstrSQL e:" + e);
            }
            SceneDao.deleteScenes(FLockerApp.appContext, sceneId);
        }
        return null;
    }

    /**
     * 从默认组件库里面初始化组件
     */
    private void loadDefElements(SenceRootBean senceBean) {
        // Each ElementBean creates curUseCount copies. A count of 0 is written back as 1, so one
        // copy is always made. Saved ids become layers only when there is exactly one per copy:
        // count 3 with ids [5, 7, 9] gives layers 5, 7, 9, but with only two ids all three get
        // layer 0.
        List<ElementBean> list = senceBean.getDefElementList() == null ? null
                : senceBean.getDefElementList().getList();
        int len = list == null ? 0 : list.size();
        for (int i = 0; i < len; i++) {
            ElementBean elementBean = list.get(i);
            int count = elementBean.getCurUseCount();
            if (count == 0) {
                elementBean.setCurUseCount(1);
                count = 1;
            }
            boolean checkId = elementBean.getSaveId() != null && elementBean.getSaveId().size() == count;
            LockElement ele = null;
            for (int j = 0; j < count; j++) {
                ele = createElement(elementBean.getFileName(),
                        elementBean.getType());
                if (ele != null) {
                    ele.setSortIndex(j);
                    ele.setLayer(checkId ? elementBean.getSaveId().get(j) : 0);
                    this.addToScene(ele, null);
                }
            }
            // Only the last copy built for each bean decides whether its bin name is locked. A
            // decoration element is locked unless it is a replacement or is fully editable,
            // touchable, movable and not a sprite component. Any other element is locked unless it
            // is all of those, except sprites 10001 to 10009, which are always locked when they
            // are.
            if (ele != null) {
                if (ele instanceof DecorationElement) {
                    DecorationElement unlock = (DecorationElement) ele;
                    if (!unlock.isReplacement()
                            && (!ele.isEditable()
                                    || !ele.isCanTouch()
                                    || !ele.isWasMovable()
                                    || ele.isSpriteComponent())) {
                        this.lockedEleNames.add(ele.getBinFile());
                    }
                } else if (ele.isEditable()
                        && ele.isCanTouch()
                        && ele.isWasMovable()
                        && !ele.isSpriteComponent()) {
                    //可编辑、可点击、可移动的精灵都算作自定义精灵，这些精灵在组件库中对应的ele原始bin要锁定
                    switch (ele.getObjType()) {
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                        case 10006:
                        case 10007:
                        case 10008:
                        case 10009:
                            this.lockedEleNames.add(ele.getBinFile());
                            break;
                        default:
                            break;
                    }
                } else {
                    this.lockedEleNames.add(ele.getBinFile());
                }
            }
            this.calcProgress(10, i + 1, len);
        }
    }

    /**
     * Adds the DIY embedded unlock element as type 9029 at depth 9888006, one above the scripted
     * unlock element's 9888005. draw looks it up by 9029 to deselect it before a screen capture.
     */
    private void addEmbedElement(String resBinFileName) {
        DiyUnlockObject e = new DiyUnlockObject(resBinFileName);
        e.setSkinCallback(this);
        e.setObjType(9029);
        e.setDepth(9888006);
        this.addToScene(e, null);
    }

    /**
     * Clears the screen, then draws each element in list order. An exception from one element is
     * logged and the loop moves on to the next. The top and bottom panels are drawn after all
     * elements, so they appear above them.
     */
    private void drawElements(GL10 gl, GlCanvas canvas) {
        System.currentTimeMillis();
        canvas.fillScreenWithColor(gl, 0);
        try {
            for (short index = 0; index < this.eleList.size(); index++) {
                LockElement ele = this.eleList.get(index);
                if (ele != null) {
                    try {
                        ele.onDraw(gl, canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("draw", "err=== name:" + ele.getName()
                                    + ",type:" + ele.getObjType());
                        }
                        if (AppFeatures.debugLog) {
                            FileLogger.debug("draw", "msg:" + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }

        try {
            if (this.topPanelShown && this.topPanel != null) {
                this.topPanel.onDraw(gl, canvas);
            }
            if (this.bottomPanelShown && this.bottomPanel != null) {
                this.bottomPanel.onDraw(gl, canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化场景
     */
    private static SceneRootHolder initScene(int sceneid) {
        SceneRootHolder sceneDatas = null;
        try {
            SenceRootBean rootBean = DrawUtil.readObject(
                    SceneResources.openStream(sceneid, "root.bin"),
                    SenceRootBean.class);
            if (rootBean != null) {
                if (!rootBean.isEdit() && sceneid != 1 && sceneid != 324) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(TAG, "initSence rootstr is can't edit... ");
                    }
                    sceneDatas = new SceneRootHolder();
                    sceneDatas.setSceneId(sceneid);
                    sceneDatas.sceneRoot = rootBean;
                } else {
                    sceneDatas = new SceneRootHolder();
                    sceneDatas.setSceneId(sceneid);
                    SenceRootBean rootBeanInRMS = readSceneRoot(sceneid);
                    if (rootBeanInRMS != null) {
                        sceneDatas.sceneRoot = rootBeanInRMS;
                        SenceRootBean sceneRoot = sceneDatas.sceneRoot;
                        // 用场景包中的配置覆盖部分字段
                        if (sceneRoot != null && rootBean != null) {
                            // Only the element lists, container and new-element arrays, modes,
                            // refresh time and edit flag come from the package. The other fields
                            // keep their stored values.
                            sceneRoot.setAllElementList(rootBean
                                    .getAllElementList());
                            sceneRoot.setLoadContainerFileName(rootBean
                                    .getLoadContainerFileName());
                            sceneRoot.setLoadContainerType(rootBean
                                    .getLoadContainerType());
                            sceneRoot.setLoadNewFile(rootBean
                                    .getLoadNewFile());
                            sceneRoot.setLoadNewType(rootBean.getLoadNewType());
                            sceneRoot.setScapeMode(rootBean.getScapeMode());
                            sceneRoot.setDiyMode(rootBean.getDiyMode());
                            sceneRoot.setRefreshTime(rootBean.getRefreshTime());
                            sceneRoot.setEdit(rootBean.isEdit());
                        }
                    } else {
                        sceneDatas.sceneRoot = rootBean;
                    }
                }
            } else {
                sceneDatas = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error(e);
            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "initSence FileNotFoundException e:" + e);
            }
        }
        if (sceneDatas != null && sceneDatas.sceneRoot != null) {
            GlobalParam.cellWidth = sceneDatas.sceneRoot.getDefSpriteCode();
        }
        return sceneDatas;
    }

    /**
     * Turns the root's DIY and scape modes into a loadSceneRoot mode, as described inside, and
     * returns the root that loadSceneRoot adds, which may be null.
     */
    private LockElement pickSceneMode(SenceRootBean sceneRoot) {
        int mode = 0;
        // Resulting mode: a non-zero diyMode is used as is. With diyMode 0, scapeMode 1 gives 1
        // and every other scapeMode gives 0. Mode 2 (the empty DiyScapeView) can therefore only come from
        // diyMode 2.
        int diyMode = sceneRoot.getDiyMode();
        int scapeMode = sceneRoot.getScapeMode();
        if (diyMode == 0) {
            if (scapeMode != 0) {
                if (scapeMode == 1) {
                    mode = 1;
                } else if (scapeMode != 2) {
                    mode = diyMode;
                }
            }
        } else {
            mode = diyMode;
        }
        return this.loadSceneRoot(sceneRoot, mode);
    }

    /**
     * 设置组件附加属性
     */
    private void initElement(LockElement e) {
        if (e != null) {
            e.setReady(false);
            updateCanMove(e, false);
            e.setErrorListener(this);
            e.clearRenderer();
            e.setActionHandler(StatisticsReporter.getInstance());
            e.setSubState(this.layerOffset);
            if (e.getObjType() != 9017) {
                e.setStateHolder(this);
                e.setCallback(this);
                e.setBundleListener(this);
            }
        }
    }

    /**
     * 场景切换
     */
    final SceneRootHolder switchScene(int sceneId) {
        if (AppFeatures.debugLog) {
            FileLogger.debug(TAG, "readRootBin SceneId :" + sceneId);
        }
        if (this.sceneHolder != null) {
            SceneRootHolder holder = this.sceneHolder;
            if (holder.sceneRoot != null) {
                holder.sceneRoot.onDestroy();
            }
            holder.sceneRoot = null;
        }
        this.sceneHolder = null;
        try {
            long t0 = System.currentTimeMillis();
            SceneResources.switchScene(sceneId);
            SceneResources.logRunTime("copy scene id = " + sceneId + " time = ", t0);
        } catch (Exception e1) {
            if (AppFeatures.debugLog) {
                FileLogger.error(TAG, "ResLoad.copyScene error : SceneId = "
                        + sceneId);
            }
        }
        return initScene(sceneId);
    }

    /**
     * Asks the next CONSTRUCTION frame in draw to capture the screen and save a full picture.
     */
    public static void requestPicSave() {
        pendingPicSave = true;
    }

    /**
     * Asks the next CONSTRUCTION frame in draw to save the DIY plan and a thumbnail. In draw this
     * request wins over a picture save in the same frame.
     */
    public static void requestDiySave() {
        pendingDiySave = true;
    }

    /**
     * Clears the pending DIY plan download check that draw would otherwise run.
     */
    public static void clearDiySave() {
        pendingDiyPlanSave = false;
    }

    /**
     * Starts a QR scanner: the YunOS camera scan intent when AppFeatures.yunOs is set, which also
     * hides the lock-screen activity, or otherwise the ZXing scan intent outside recent tasks. Any
     * exception, such as no app handling the intent, is swallowed.
     */
    public static void startScanQrcode() {
        if (AppFeatures.yunOs) {
            try {
                FLockerApp.appContext.startActivity(
                        new Intent("com.yunos.camera.SCAN_QRCODE")
                                .putExtra("extra_scan_prcess_result", true)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                LockscreenActivity.hide("SCAN_QRCODE");
            } catch (Exception e) {
            }
        } else {
            try {
                FLockerApp.appContext.startActivity(
                        new Intent("com.google.zxing.client.android.SCAN")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds the scene-change screen, not pressed, and moves it from state 0 to 4 while loading.
     * onElementsLoaded later sets it pressed and back to state 0. Exceptions are swallowed, which
     * can leave changeScape partly set up.
     */
    private void initChangeScape() {
        try {
            this.changeScape = new DiyScapeScreen("testChangeScape");
            this.initElement(this.changeScape);
            this.changeScape.onLoad(null);
            this.changeScape.onShow();
            if (this.changeScape != null) {
                this.changeScape.setPressed(false);
                if (this.changeScape.getState() == 0) {
                    this.changeScape.switchState(4);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 加载存储过的临时解锁组件
     */
    final void loadSavedUnlocks() {
        // Each stored resource id lists layer strings and names a folder, and every layer string
        // becomes one DecorationElement through addScapeElement. Ids with no list or no folder are
        // skipped. LockSettings is closed on both the early-return path and the normal path.
        LockSettings lockPrefs = new LockSettings();
        List<String> resIds = lockPrefs.getResIdList();
        if (resIds == null || resIds.size() == 0) {
            lockPrefs.close();
            return;
        }
        for (String resId : resIds) {
            List<String> list = lockPrefs.getResList(resId);
            String folderName = lockPrefs.getResValue(resId, "");
            if (list == null || list.size() == 0
                    || TextUtils.isEmpty(folderName)) {
                continue;
            }
            for (String str : list) {
                this.addScapeElement(folderName, resId, str);
            }
        }
        lockPrefs.close();
    }

    /**
     * 组件加载完毕
     */
    final void onElementsLoaded() {
        if (this.changeScape != null) {
            this.changeScape.setPressed(true);
            this.changeScape.switchState(0);
            this.changeScape.setHelpAllowed(this.sceneHolder.sceneRoot.isEdit());
        }
        // HouseMover bounds are cleared on every load and set again only when a type-1501 fore
        // element exists, so bounds from a previous scene never carry over.
        LockElement item = this.findElementByType(1501);
        HouseMover.clearBounds();
        if (item != null) {
            HouseMover.setBounds((SceneForeElement) item);
        }
        this.weatherEle = (BatteryWeatherClock) this.findElementByType(9008);

        // 加载文件结束后，把临时列表加入到原列表
        if (this.tempEleList != null && this.tempEleList.size() > 0) {
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG,
                        "didLoadEle mTmpEleList.size = "
                                + this.tempEleList.size());
            }
            this.eleList.addAll(this.tempEleList);
            this.tempEleList.clear();
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG,
                        "didLoadEle mTmpEleList be added into mEleList. ");
            }
            this.tempEleList = null;
        }
        // A type-9501 element supplies two skin ids: the paint id becomes each container's sort
        // priority and the lock id is passed to every element's onIndexChanged. Without it both
        // are 0.
        LockElement diePaintObj = this.findElementByType(9501);
        int paintLayer;
        int lockLayer;
        if (diePaintObj != null) {
            RippleScapeElement scapeElement = (RippleScapeElement) diePaintObj;
            paintLayer = scapeElement.getPaintSkinId();
            lockLayer = scapeElement.getLockSkinId();
        } else {
            lockLayer = 0;
            paintLayer = 0;
        }
        if (this.containerEleList != null) {
            for (LockElement eleItem : this.containerEleList) {
                if (eleItem != null) {
                    eleItem.setSortPriority(paintLayer);
                }
            }
        }
        GravitationView gElement = (GravitationView) this.findElementByType(9602);
        if (gElement != null) {
            gElement.setHost(this);
            // Loaded: it listens to the accelerometer from now on.
            gElement.onDetach();
        }
        for (LockElement eleItem : this.eleList) {
            eleItem.onIndexChanged(lockLayer);
        }

        // The cast depends on every type-9002 element being a BaseEffect, which holds for the
        // elements made by addElementByType and loadUnlockScript.
        this.bottomElement = (BaseEffect) this.findElementByType(9002);
        TMobileCountAdjuster.reset();
        TMobileCountAdjuster.apply();
        // The list is sorted after the broadcast and after all the steps above, so lookups before
        // this point found elements in load order.
        FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.chick.notification"));
        this.sortEleList("sort in didLoadEle()...");
        this.loadedContainers = null;
        if (this.lockedEleNames != null) {
            this.lockedEleNames.clear();
        }

        // The preview is no longer needed once the real elements exist, and recycling it stops
        // draw from covering the scene with it.
        if (this.staticViewPic != null) {
            this.staticViewPic.recycle();
            this.staticViewPic = null;
        }

        if (this.sceneSaveNeeded) {
            int s = GlobalParam.pageCount;
            try {
                if (FlockerUtils.isStorageAvailable()) {
                    File sdCardDir = FlockerUtils.getOrCreateDir("/DockLock_Full/Data/");
                    File SDFile = new File(sdCardDir, "scene.txt");
                    // The file holds the scene id and a line break, encoded as UTF-8 and
                    // overwritten each time. The catches only print, so a write failure does not
                    // stop the load.
                    OutputStreamWriter osw = new OutputStreamWriter(
                            new FileOutputStream(SDFile), "UTF-8");
                    BufferedWriter bw = new BufferedWriter(osw);
                    bw.write(String.valueOf(s) + "\r\n");
                    bw.flush();
                    bw.close();
                    osw.close();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.sceneSaveNeeded = false;

        // A pending notify request opens edit space and turns into a vibrate request. On scene 1
        // that request calls onEvent(102) with level 0, which switches an existing type-102
        // WidgetPanel to that level.
        if (GlobalParam.isNotifyEnabled) {
            GlobalParam.isNotifyEnabled = false;
            LockViewController.getInstance().toEditSpace(true);
            GlobalParam.isVibrate = true;
        }
        if (GlobalParam.isVibrate) {
            GlobalParam.isVibrate = false;
            if (GlobalParam.pageCount == 1) {
                this.onEvent(102, Byte.valueOf((byte) 0));
            }
        }

        if (GlobalParam.pageCount == 1 && GlobalParam.diyRms != null) {
            GlobalParam.rootDir = GlobalParam.diyRms.getCode();
        }

        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "didLoadEle end ");
        }
    }

    /**
     * Clears the shown flag before releasing, so draw, update2 and handleEvent skip the panel even
     * while it is being released. The same holds for releaseBottomPanel.
     */
    private void releaseTopPanel() {
        this.topPanelShown = false;
        if (this.topPanel != null) {
            this.topPanel.releaseAll();
            this.topPanel = null;
        }
    }

    private void releaseBottomPanel() {
        this.bottomPanelShown = false;
        if (this.bottomPanel != null) {
            this.bottomPanel.releaseAll();
            this.bottomPanel = null;
        }
    }

    /**
     * Turns the flash off without waiting, but only when it is on and FlockerUtils reports special
     * mode.
     */
    private static void stopMusicIfNeeded() {
        if (FlashController.on && FlockerUtils.isSpecialMode()) {
            FlashController.turnOffAsync();
        }
    }

    @Override
    public final int calculateIndex(int objType, int range, int subMin) {
        return this.findFreeSlotIndex(objType, range, subMin);
    }

    /**
     * 查找此类型的组件
     */
    public final LockElement findElementByType(int type) {
        if (this.eleList != null) {
            try {
                for (LockElement e : this.eleList) {
                    if (e != null && e.getObjType() == type) {
                        return e;
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据类型和图层ID查找对应的组件
     */
    public final LockElement findElementByTypeAndId(int type, int layerId) {
        if (this.eleList != null) {
            try {
                for (LockElement element : this.eleList) {
                    if (element != null && element.getObjType() == type && element.getLayer() == layerId) {
                        return element;
                    }
                }
                return null;
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public final Map<LockElement, String> resolveActionLinks(
            ActionLinkBean[] actions) {
        Map<LockElement, String> res = null;
        if (actions != null) {
            res = new HashMap<LockElement, String>();
            for (int i = 0; i < actions.length; i++) {
                LockElement element = this
                        .findElementByTypeAndId(actions[i].getObjType(), actions[i].getObjId());
                if (element != null) {
                    String msg = element.formatStrings(
                            actions[i].getActionIds(), actions[i].isRepeat());
                    if (msg != null) {
                        res.put(element, msg);
                    }
                }
            }
        }
        return res;
    }

    @Override
    public final void update2() {
        try {
            if (this.state == CONSTRUCTION) {
                if (overlayActive && overlay != null) {
                    if (overlay instanceof LockElement) {
                        ((LockElement) overlay).onInit();
                        return;
                    }
                    if (overlay instanceof ViewState) {
                        ((ViewState) overlay).update2();
                        return;
                    }
                }
                if (this.topPanelShown && this.topPanel != null) {
                    this.topPanel.onInit();
                }
                if (this.bottomPanelShown && this.bottomPanel != null) {
                    this.bottomPanel.onInit();
                }
                if (this.eleList != null) {
                    for (int i = 0; i < this.eleList.size(); i++) {
                        LockElement element = this.eleList.get(i);
                        if (element != null) {
                            try {
                                element.onInit();
                            } catch (Exception e) {
                                FileLogger.error(e);
                                e.printStackTrace();
                                if (AppFeatures.debugLog) {
                                    FileLogger.debug("update", "err=== name:" + element.getName()
                                            + ",type:" + element.getObjType());
                                }
                                if (AppFeatures.debugLog) {
                                    FileLogger.debug("update", "msg:" + e);
                                }
                            }
                        }
                    }
                }
            }
            if (this.changeScape != null) {
                this.changeScape.onInit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.error("ClockScenceMode onUpdate() error:");
            FileLogger.error(e);
        }
    }

    /**
     * Runs the side effects of the new state first and stores it last. STATE_FINALIZE calls
     * releaseScene, which sets state to STATE_TEARDOWN, but the final assignment then overwrites
     * that with STATE_FINALIZE.
     */
    public final void setState(byte state) {
        FileLogger.info(TAG, "setState = " + (int) state);
        switch (state) {
            case CONSTRUCTION:
                // Remembers which scene was running. STATE_READ_BIN compares against this value to
                // choose a fallback scene after a failed load.
                GlobalParam.lastPageCount = GlobalParam.pageCount;
                break;
            case STATE_FINALIZE:
                this.releaseScene();
                break;
            case STATE_INIT_BY_BIN:
                this.lastSceneFailed = false;
                this.loadPercent = 0;
                // The selected scene id is read here, so every later load step uses this value
                // through GlobalParam.pageCount.
                GlobalParam.pageCount = SceneDatabase.getSelectedSceneId(FLockerApp.appContext);
                try {
                    File file = ViewPictureUtils.staticViewFile(GlobalParam.pageCount);
                    if (file.exists()) {
                        DataInputStream dadis = new DataInputStream(
                                new FileInputStream(file));
                        Bitmap bmp = BitmapFactory.decodeStream(dadis);
                        dadis.close();
                        if (bmp != null) {
                            if (this.staticViewPic != null) {
                                this.staticViewPic.recycle();
                                this.staticViewPic = null;
                            }
                            this.staticViewPic = new Sprite("CREATE_STATIC_VIEW_PIC_" + GlobalParam.pageCount);
                            this.staticViewPic.setBitmap(bmp);
                            this.picAlpha = 1.0F;
                            // draw sets pendingPicSave in STATE_FINALIZE when the file is stale.
                            // The stale preview is still shown during this load, but its file is
                            // deleted so that a new capture replaces it.
                            if (pendingPicSave) {
                                ViewPictureUtils.deleteStaticView(GlobalParam.pageCount);
                            }
                        } else {
                            // The file exists but does not decode, so it is deleted and a new
                            // capture is requested.
                            pendingPicSave = true;
                            ViewPictureUtils.deleteStaticView(GlobalParam.pageCount);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                this.initChangeScape();
                // resCache receives resource events during loading. Setting it before the task
                // starts means the first resource read can already report to it.
                SceneResources.setListener(this.resCache);

                // The load runs on the shared two-thread executor with the scene id as its
                // argument. releaseScene cancels it through loadTask.
                this.loadTask = new SceneLoadTask(this)
                        .executeOnExecutor(TaskExecutor.DUAL_THREADS_EXECUTOR, Integer.valueOf(GlobalParam.pageCount));
                break;
            case STATE_READ_BIN:
                if (AppFeatures.debugLog) {
                    FileLogger.info(TAG, "GolbParam.sCurSceneId = " + GlobalParam.pageCount
                            + " , sLastSceneId = " + GlobalParam.lastPageCount);
                }
                // If the failed scene is not the last scene that reached CONSTRUCTION, the failed
                // scene is marked with state 3 and the last scene is selected again, first
                // restoring the DIY plan from rootDir when that scene was 1. If the failed scene
                // is the last scene itself, scene 324 is selected instead.
                if (GlobalParam.pageCount != GlobalParam.lastPageCount) {
                    DialogHelper.showToast(FLockerApp.appContext, FLockerApp.appContext.getString(R.string.scene_load_error));
                    SceneDatabase.setSceneState(FLockerApp.appContext, GlobalParam.pageCount, 3);
                    if (GlobalParam.lastPageCount == 1) {
                        DiySceneDao.selectScene(FLockerApp.appContext, GlobalParam.rootDir, null);
                    }
                    SceneDatabase.selectSceneAndNotify(FLockerApp.appContext, GlobalParam.lastPageCount,
                            "readLastBin");
                } else {
                    SceneDatabase.selectSceneAndNotify(FLockerApp.appContext, 324,
                            "readBin initDefaultScene");
                }
                StatisticsReporter.logCausedBy("Scene loading error returns the last scene");
                break;
            default:
                break;
        }
        this.state = state;
    }

    /**
     * 添加提醒组件
     */
    @Override
    public final void onEvent(int type, Object param) {
        try {
            switch (type) {
                case 100: {
                    int qqVersion = FlockerUtils.getWidgetType(FLockerApp.appContext);
                    if (AppFeatures.yunOs) {
                        this.addToScene(new MusicPlayerFunction("xiami.bin"), null);
                        this.sortEleList("sort in addRemindElement ...");
                        return;
                    }
                    // Once YunOS has returned above, this broadcasts and stops whenever the widget
                    // type is neither 1 nor -1. A type of -1 is first changed to 1, after which
                    // the music remind view is built.
                    if (1 != qqVersion && (AppFeatures.yunOs || qqVersion != -1)) {
                        if (FLockerApp.appContext != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.brilezo.lock.qqmusic.add");
                            FLockerApp.appContext.sendBroadcast(intent);
                        }
                        return;
                    }
                    if (qqVersion == -1) {
                        FlockerUtils.setWidgetType(FLockerApp.appContext, 1);
                    }
                    DownloadStats stats = new DownloadStats(FLockerApp.appContext);
                    PackageInfo info = PackageUtils.getPackageInfo(FLockerApp.appContext, stats.getPackageName());
                    int viewMode;
                    if (info != null) {
                        int apkVerCode;
                        try {
                            apkVerCode = PackageUtils.parseVersionCode(stats.getVersionName());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            apkVerCode = 0;
                        }
                        // The view mode compares the installed package with the recorded version
                        // name: 12 when the installed code is at most the recorded one, 0 when
                        // newer, 11 when the package is missing. For example, installed 120
                        // against a recorded version that parses to 130 gives 12. A version name
                        // that does not parse counts as 0.
                        viewMode = info.versionCode <= apkVerCode ? 12 : 0;
                    } else {
                        viewMode = 11;
                    }
                    stats.flush();
                    this.addToScene(new QQMusicRemindView("testmusic.bin", viewMode), null);
                    this.sortEleList("sort in addRemindElement ...");
                    return;
                }
                // Looks up an element of type 102 and, if it is a WidgetPanel and param is a Byte,
                // switches it to that level. onElementsLoaded and the plan download check in draw
                // use this case.
                case 102: {
                    LockElement element = this.findElementByType(type);
                    if (element != null && param instanceof Byte) {
                        byte level = (Byte) param;
                        if (element instanceof WidgetPanel) {
                            ((WidgetPanel) element).switchTo(level);
                            return;
                        }
                    }
                    return;
                }
                case 9009: {
                    if (this.findElementByType(9009) == null) {
                        Intent i = (Intent) param;
                        int objType = i.getIntExtra("objtype", 0);
                        int action = i.getIntExtra("sayType", 0);
                        // sayType 100 needs a type-9501 RippleScapeElement with a saved scape
                        // message, which becomes a ShareMessageElement at layer 10007 and depth
                        // 9888025. Without such an element nothing is added. Every other sayType
                        // builds a MessageShareBox from the intent's objtype and sayType.
                        if (action == 100) {
                            LockElement element = this.findElementByType(9501);
                            if (element != null && element instanceof RippleScapeElement) {
                                RippleScapeElement s = (RippleScapeElement) element;
                                if (s.getSaveBean() != null && s.getSaveBean().getScapeMessage() != null) {
                                    SaveScapeElementBean saveBean = s.getSaveBean();
                                    LockElement item = new ShareMessageElement("testSpriteRemind.bin", saveBean);
                                    item.setObjType(9009);
                                    item.setDepth(9888025);
                                    item.setLayer(10007);
                                    this.addToScene(item, null);
                                    this.sortEleList("sort in receiver 2...");
                                    return;
                                }
                            }
                            return;
                        }
                        LockElement ele = new MessageShareBox("testSpriteRemind.bin", objType, action);
                        ele.setObjType(9009);
                        this.addToScene(ele, null);
                        this.sortEleList("sort in receiver 1...");
                    }
                    return;
                }
                case 9015: {
                    // At most one lamp reminder exists. After addToScene has already shown it,
                    // onShow is called on it once more.
                    if (this.findElementByType(type) == null) {
                        LockElement lampRemind = new LampRemind("testLampRemind");
                        this.addToScene(lampRemind, null);
                        lampRemind.onShow();
                        this.sortEleList("sort in addRemindElement ...");
                    }
                    return;
                }
                case 9016: {
                    if (this.findElementByType(type) == null) {
                        this.addToScene(new FastAppPanel("testapp.bin", true,
                                LockscreenActivity.getInstance()), null);
                        // Touches then go to this panel first in handleEvent, until it is gone or
                        // the tracker is disabled.
                        this.remindPending = true;
                        this.sortEleList("sort in addRemindElement ...");
                    }
                    return;
                }
                case 9515: {
                    if (this.findElementByType(9515) == null) {
                        // Needs a type-9514 element. A WaveScapeElement supplies the saved file id
                        // and say tag, and sayType 501 sets the widget's boolean flag.
                        int numberType = ((Intent) param).getIntExtra("sayType", 0);
                        LockElement ele = this.findElementByType(9514);
                        if (ele != null) {
                            String saveFileId = null;
                            long saveType = 0L;
                            if (ele instanceof WaveScapeElement) {
                                saveFileId = ((WaveScapeElement) ele).baseName();
                                saveType = ((WaveScapeElement) ele).getSayTag();
                            }
                            this.addToScene(new SaySceneWidget("testSpriteRemind.bin",
                                    saveFileId, saveType, numberType == 501), null);
                            this.sortEleList("sort in receiver 1...");
                            return;
                        }
                    }
                    return;
                }
                // Both codes set the type-103 WaterfallsFlow to state 4, if one exists.
                case 9600:
                case 9601: {
                    LockElement ele = this.findElementByType(103);
                    if (ele != null && ele instanceof WaterfallsFlow) {
                        ((WaterfallsFlow) ele).setState((byte) 4);
                    }
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            FileLogger.error("CLoclScenceMode addRemindElement() has error:");
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void setThumbnail(ThumbnailBean thBean) {
    }

    /**
     * 当载入元素失败时调用此方法
     */
    @Override
    public final void onLoadResult(FileType fileType, String fileName, LoadError errType,
            LockElement element) {
        String storagePath = GlobalParam.getStoragePath();
        int sceneId = element == null ? GlobalParam.pageCount : element.getGroup();
        String msg = "loadElementFail: " + fileName + " , restype " + fileType + " , errType "
                + errType + " , scenceid " + sceneId
                + " , elename " + (element == null ? "" : element.getName() + ",sdroot=" + GlobalParam.describe());
        this.lastSceneFailed = true;
        if (AppFeatures.debugLog) {
            FileLogger.debug(TAG, "savedPath = " + storagePath + " , " + msg);
        }
    }

    public final void addElementToScene(LockElement units) {
        this.addToScene(units, null);
    }

    @Override
    public final void onResult(LockElement element, Bundle data) {
        if (AppFeatures.debugLog) {
            FileLogger.debug(TAG, "onAppTouched ....... ");
        }
        try {
            if (element != null) {
                switch (element.getTouchType()) {
                    case 1: {
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        FunctionSwitches prefs = new FunctionSwitches(FLockerApp.appContext);
                        boolean isOpen = prefs.isFourth();
                        prefs.close();
                        if (isOpen) {
                            this.requestUnlockRemind();
                        }
                        break;
                    }
                    case 2:
                        if (FlashController.supported) {
                            // With flash hardware, CoreService receives message code 196609.
                            // Without it, a "no camera" toast is shown. The tap is reported in
                            // both cases.
                            CoreService.getInstance().sendMessageWithObject(196609, null);
                        } else {
                            DialogHelper.showToast(FLockerApp.appContext, FLockerApp.appContext.getString(R.string.notcamera));
                        }
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        break;
                    case 3:
                        // When the flash is on, the tap only turns it off and returns before the
                        // lamp reminder and the statistics call.
                        if (FlashController.on) {
                            FlashController.turnOffAsync();
                            break;
                        }
                        this.onEvent(9015, this);
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        break;
                    case 4:
                        this.onEvent(100, null);
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        break;
                    case 5:
                    case 6: {
                        // Type 5 opens the first lock view with the "gotosms" extra, and type 6
                        // with "gotophone".
                        boolean bsms = element.getTouchType() == 5;
                        Intent smsIntent = new Intent();
                        smsIntent.putExtra(bsms ? "gotosms" : "gotophone", true);
                        LockViewController.getInstance().openFirstLockView(
                                smsIntent, bsms ? "gotosms OK." : "gotophone ok.");
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        break;
                    }
                    case 7: {
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        FunctionSwitches prefs = new FunctionSwitches(FLockerApp.appContext);
                        boolean isOpen = prefs.isSeventh();
                        prefs.close();
                        if (isOpen) {
                            if (AppFeatures.debugLog) {
                                FileLogger.debug(TAG,
                                        "onAppTouched TOUCH_OPEN_WEATHER, bundle == null? "
                                                + (data == null));
                            }
                            if (AppFeatures.debugLog) {
                                FileLogger.debug(TAG,
                                        "onAppTouched m is null,to find EXTER_WEATHER_IN_new ");
                            }
                            // The cast depends on createElement mapping 9014 to WeatherView.
                            LockElement m = this.findElementByType(9014);
                            if (m != null) {
                                ((WeatherView) m).loadResources();
                            }
                        }
                        break;
                    }
                    case 10: {
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        FunctionSwitches functionPrefs = new FunctionSwitches(FLockerApp.appContext);
                        boolean open = functionPrefs.isLast();
                        functionPrefs.close();
                        if (open) {
                            try {
                                startScanQrcode();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case 11: {
                        FunctionSwitches prefs = new FunctionSwitches(FLockerApp.appContext);
                        boolean isOpen = prefs.isEighth();
                        prefs.close();
                        if (isOpen) {
                            LockViewController.getInstance().openPopApp();
                        }
                        StatisticsReporter.getInstance().onResult(element.getTouchType());
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onThumbnailResult(LockElement caller, String path) {
    }

    @Override
    public final void onFrameLinked(FrameLinkBean frameLink) {
        // A whole-link notice exits every linked element.
        this.applyFrameLink(frameLink, 0, 1);
    }

    @Override
    public final void onFrameLinkedAt(FrameLinkBean frameLink, int frameId) {
        // A per-frame notice sends each linked element its action and the value for this frame
        // from the link's frame table.
        this.applyFrameLink(frameLink, frameId, 0);
    }

    /**
     * A non-empty unlock folder adds the DIY embedded unlock element. An empty one loads the
     * scripted unlock instead, using GlobalParam.unlockResId as the folder and the root's new
     * unlock file name, which is why loadScene reads unlockResId before calling this.
     */
    protected final void addUnlockEmbed(String mDiyUnLockRootBin) {
        if (AppFeatures.debugLog) {
            FileLogger.debug(TAG, "addUnlockEmbed mDiyUnLockRootBin  = " + mDiyUnLockRootBin);
        }
        if (!TextUtils.isEmpty(mDiyUnLockRootBin)) {
            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "addUnlockEmbed addOpenEmbedEle start");
            }
            this.addEmbedElement(mDiyUnLockRootBin);
            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "addUnlockEmbed addOpenEmbedEle end");
            }
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "addUnlockEmbed addOpenElement start");
            }
            this.loadUnlockScript(GlobalParam.unlockResId, this.sceneHolder.sceneRoot.getNewUnLockFileName());
            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "addUnlockEmbed addOpenElement end");
            }
        }
    }

    /**
     * Builds the unlock element for modeType and adds it as type 9002 at depth 9888005, in the
     * folder given by bundle when that is non-empty. GlobalParam.lockMode records modeType even
     * when the mode is unknown. Mode 125 adds the DIY embedded unlock element instead, and unknown
     * modes add nothing.
     */
    public final void addElementByType(GL10 gl, int modeType, String bundle, String script) {
        BaseEffect unlockElementObj = null;
        GlobalParam.lockMode = modeType;
        if (modeType == 0) {
            unlockElementObj = new NewUnlockObject(script);
            unlockElementObj.markLoaded();
        } else if (modeType == 1) {
            unlockElementObj = new UnlockFrame(script);
            ((UnlockFrame) unlockElementObj).setEventListener(this);
        } else if (modeType == 2) {
            unlockElementObj = new SlideUnlockView(script);
            ((SlideUnlockView) unlockElementObj).setUnlockListener(this);
        } else if (modeType == 3) {
            unlockElementObj = new ElementSet(script);
        } else if (modeType == 4) {
            unlockElementObj = new UnlockScene(script);
        } else if (modeType == 5) {
            unlockElementObj = new LockTabPanel(script);
        } else if (modeType == 6) {
            unlockElementObj = new GestureLockObject(script);
        } else if (modeType == 7) {
            unlockElementObj = new ChordLock(script);
        } else if (modeType == 8) {
            unlockElementObj = new BlowUnlockObject(script, this);
        } else if (modeType == 10) {
            unlockElementObj = new PasswordUnlockObject(script, this);
        } else if (modeType == 9) {
            unlockElementObj = new UnlockTip(script);
        } else if (modeType == 125) {
            this.addEmbedElement(script);
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.error(TAG, "==========================");
            }
            if (AppFeatures.debugLog) {
                FileLogger.error(TAG, "新脚本存在无法识别的解锁组件类型");
            }
            if (AppFeatures.debugLog) {
                FileLogger.error(TAG, "==========================");
            }
        }
        if (unlockElementObj != null) {
            if (!TextUtils.isEmpty(bundle)) {
                unlockElementObj.setUseFolder(true);
                unlockElementObj.setFolder(bundle);
            }
            unlockElementObj.setSceneListener(this);
            unlockElementObj.setObjType(9002);
            unlockElementObj.setDepth(9888005);
            this.addToScene(unlockElementObj, gl);
        }
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        try {
            switch (this.state) {
                case STATE_TEARDOWN:
                    this.setState(STATE_FINALIZE);
                    break;
                case CONSTRUCTION:
                    if (overlayActive && overlay != null) {
                        if (overlay instanceof LockElement) {
                            ((LockElement) overlay).onDraw(gl, canvas);
                        } else if (overlay instanceof ViewState) {
                            ((ViewState) overlay).draw(gl, canvas);
                        } else {
                            this.drawElements(gl, canvas);
                        }
                    } else {
                        this.drawElements(gl, canvas);
                    }
                    // Captures the area above the navigation bar once for either request. A DIY
                    // save stores the plan and sends the pixels to the thumbnail task; a picture
                    // save sends them to the full-image task. When both are set, the picture save
                    // waits for a later frame. Without storage both flags stay set, so the capture
                    // is tried again next frame.
                    if (pendingPicSave || pendingDiySave) {
                        // 截屏前取消解锁组件的选中状态
                        LockElement diyEle = this.findElementByType(9029);
                        if (diyEle instanceof DiyUnlockObject) {
                            ((DiyUnlockObject) diyEle).setSelected(false);
                        }
                        if (FlockerUtils.isStorageAvailable()) {
                            int[] mBitmapBuffer = ScreenCapture.capture(
                                    GlobalParam.navBarHeight,
                                    GlobalParam.minScreenSize,
                                    GlScreen.designHeight - GlobalParam.navBarHeight, gl);
                            if (pendingDiySave) {
                                pendingDiySave = false;
                                if (GlobalParam.diyRms != null) {
                                    if (AppFeatures.debugLog) {
                                        FileLogger.debug(TAG,
                                                "===>> ClockDiyScence1Mode saveScreenBmp() : ");
                                    }
                                    GlobalParam.diyRms = ScapeDiyController.saveCurDiyPlan(GlobalParam.diyRms);
                                    if (GlobalParam.downloadPool != null) {
                                        TaskArgs tqt = new TaskArgs();
                                        tqt.payload = mBitmapBuffer;
                                        GlobalParam.downloadPool.submit(tqt, null,
                                                new SaveThumbnailCallback(this, mBitmapBuffer));
                                    }
                                } else {
                                    // With no DIY plan there is nothing to save, so touch is
                                    // enabled again here.
                                    this.canTouch = true;
                                }
                            } else if (pendingPicSave) {
                                pendingPicSave = false;
                                if (GlobalParam.downloadPool != null) {
                                    TaskArgs tqt = new TaskArgs();
                                    tqt.payload = mBitmapBuffer;
                                    GlobalParam.downloadPool.submit(tqt, null,
                                            new SaveFullImageCallback(this));
                                }
                            }
                        }
                    }
                    if (pendingDiyPlanSave) {
                        pendingDiyPlanSave = false;
                        // Runs the plan download check once per request. A result of -1 means no
                        // change; any other value is passed as the level to the type-102 widget.
                        byte planState = SceneDownloadManager.checkAndDownload(GlobalParam.diyRms);
                        if (planState != -1) {
                            this.onEvent(102, Byte.valueOf(planState));
                        }
                    }
                    break;
                case STATE_FINALIZE: {
                    File file = ViewPictureUtils.staticViewFile(GlobalParam.pageCount);
                    if (file.exists()) {
                        // An existing preview is kept only while ViewPictureUtils considers it
                        // fresh; a stale or missing one schedules a new capture for the coming
                        // load.
                        pendingPicSave = !ViewPictureUtils.isFresh(file);
                    } else {
                        pendingPicSave = true;
                    }
                    this.setState(STATE_INIT_BY_BIN);
                    break;
                }
                case STATE_INIT_BY_BIN:
                    try {
                        // Elements are drawn here first and then covered by the full-screen
                        // preview, if one was decoded. Draw errors are ignored while loading.
                        for (short index = 0; index < this.eleList.size(); index++) {
                            LockElement ele = this.eleList.get(index);
                            if (ele != null) {
                                try {
                                    ele.onDraw(gl, canvas);
                                } catch (Exception e) {
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (this.staticViewPic != null) {
                        canvas.drawTexture(gl, this.staticViewPic, 0.0F, 0.0F,
                                GlobalParam.minScreenSize,
                                GlobalParam.usableHeight + GlobalParam.navBarHeight,
                                this.picAlpha);
                    } else if (this.changeScape != null) {
                        this.changeScape.onDraw(gl, canvas);
                    }
                    this.drawProgressBar(gl, canvas);
                    // Returns early so that the common changeScape draw below does not draw
                    // changeScape twice in this state.
                    return;
                case STATE_READ_BIN:
                    this.setState(STATE_TEARDOWN);
                    break;
                default:
                    break;
            }
            if (this.changeScape != null) {
                this.changeScape.onDraw(gl, canvas);
            }
            // The progress bar shows in every state except CONSTRUCTION.
            if (CONSTRUCTION != this.state) {
                this.drawProgressBar(gl, canvas);
            }
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    /** A key that LockViewController.dispatchKey hands on outside edit space: handleKey. */
    public final boolean onKeyOutsideEditSpace(int theKey, KeyEvent theEvent) {
        return handleKey(theKey, theEvent);
    }

    /**
     * Keys are handled only in CONSTRUCTION. Every key first goes to the sequence detector when
     * emergency unlock is enabled. Back then closes the top panel, then the bottom panel, then
     * offers the key to changeScape and finally to the elements from the topmost down; the first
     * one to accept it ends the search. Other keys return false.
     */
    public final boolean handleKey(int theKey, KeyEvent theEvent) {
        if (this.state != CONSTRUCTION) {
            return false;
        }
        try {
            if (this.keyHandler != null && this.keyEnabled) {
                this.keyHandler.onKey(theKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (theKey) {
            case KeyEvent.KEYCODE_BACK:
                if (this.topPanelShown) {
                    this.releaseTopPanel();
                    return true;
                }
                if (this.bottomPanelShown) {
                    this.releaseBottomPanel();
                    return true;
                }
                if (this.changeScape != null
                        && this.changeScape.onKeyDown(theKey, theEvent)) {
                    return true;
                }
                if (this.eleList != null) {
                    try {
                        for (int index = this.eleList.size() - 1; index >= 0; index--) {
                            LockElement ele = this.eleList.get(index);
                            if (ele != null && ele.onKeyDown(theKey, theEvent)) {
                                return true;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final boolean handleEvent(TouchTracker tracker) {
        try {
            if (this.state != CONSTRUCTION && this.loadPercent <= 90) {
                return false;
            }
            if (overlayActive && overlay != null) {
                if (overlay instanceof LockElement) {
                    return ((LockElement) overlay).onTouch(tracker);
                }
                if (overlay instanceof ViewState) {
                    return ((ViewState) overlay).handleEvent(tracker);
                }
            }
            if (this.remindPending) {
                LockElement item = this.findElementByType(9016);
                // The remind mode stays on only while the type-9016 panel exists and the tracker
                // is not disabled. While it is on, the touch is consumed even when the panel does
                // not take it.
                this.remindPending = item != null && !tracker.isDisabled();
                if (this.remindPending) {
                    if (item != null && item.onTouch(tracker)) {
                        tracker.setPressTime(0L);
                        return true;
                    }
                    if (tracker.isDisabled()) {
                        this.topPanelShown = false;
                    }
                    return true;
                }
            }
            if (this.changeScape != null && this.changeScape.onTouch(tracker)) {
                return true;
            }
            if (this.eleList == null) {
                return true;
            }
            this.containerTapped = false;
            for (int index = this.eleList.size() - 1; index >= 0; index--) {
                LockElement ele = this.eleList.get(index);
                if (ele == null) {
                    continue;
                }
                try {
                    if (!ele.isReady() && ele.onTouch(tracker)) {
                        // When the handling element locks movement, every element below it gets
                        // the move reset, so none of them stays in touch mode 10001.
                        if (tracker.isMoveLocked()) {
                            for (int i = index - 1; i >= 0; i--) {
                                applyMoveTouch(this.eleList.get(i), tracker, false);
                            }
                        } else if (tracker.isDisabled() && LockscreenActivity.getInstance() != null) {
                            LockscreenActivity.getInstance().hideWidget();
                        }
                        if (ele instanceof EdgeContainer || ele instanceof FunctionEdgeContainer) {
                            return true;
                        }
                        if (ele instanceof FastAppPanel || ele instanceof QQMusicRemindView) {
                            return true;
                        }
                        if (ele instanceof WeatherView || ele.getObjType() == 103) {
                            return true;
                        }
                        // For sub-states 1 and 2, a type-9002 element lets the touch pass on; a
                        // 9504 container consumes it only when expanded, and otherwise marks
                        // containerTapped for the toggle after the loop; any other element
                        // consumes it and collapses the 9504 container.
                        if (ele.getSubState() != 0 && ele.getSubState() != 3) {
                            if (ele.getSubState() == 1 || ele.getSubState() == 2) {
                                boolean collapse;
                                boolean consumed;
                                switch (ele.getObjType()) {
                                    case 9002:
                                        collapse = false;
                                        consumed = false;
                                        break;
                                    case 9504:
                                        this.containerTapped = true;
                                        if (ele instanceof ContainerElement) {
                                            if (((ContainerElement) ele).isExpanded()) {
                                                this.containerTapped = false;
                                                consumed = true;
                                            } else {
                                                consumed = false;
                                            }
                                            collapse = false;
                                            break;
                                        }
                                        collapse = false;
                                        consumed = false;
                                        break;
                                    default:
                                        this.containerTapped = false;
                                        collapse = true;
                                        consumed = true;
                                        break;
                                }
                                // 点击其他组件时收起边缘容器
                                if (consumed && collapse) {
                                    LockElement dyItem = this.findElementByType(9504);
                                    if (dyItem != null) {
                                        ((ContainerElement) dyItem).setExpanded(false);
                                    }
                                }
                                if (consumed) {
                                    if (this.bottomElement != null && ele != this.bottomElement) {
                                        if (tracker.isDisabled()) {
                                            this.bottomElement.onBundle((Bundle) null);
                                        }
                                        return true;
                                    }
                                    return true;
                                }
                            }
                        } else {
                            // For sub-states 0 and 3, on any scene but 1 the first element that
                            // takes the touch ends dispatch. On scene 1 only edge containers and
                            // type 102 do, so lower elements also see the touch.
                            if (this.bottomElement != null && ele != this.bottomElement && tracker.isDisabled()) {
                                this.bottomElement.onBundle((Bundle) null);
                            }
                            if (GlobalParam.pageCount != 1 || ele instanceof EdgeContainer) {
                                return true;
                            }
                            if (ele instanceof FunctionEdgeContainer || ele.getObjType() == 102) {
                                return true;
                            }
                        }
                    } else {
                        applyMoveTouch(ele, tracker, true);
                    }
                } catch (Exception e) {
                    FileLogger.error(e);
                    e.printStackTrace();
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("onClickDown", "err=== name:" + ele.getName()
                                + ",type:" + ele.getObjType());
                    }
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("onClickDown", "msg:" + e);
                    }
                }
            }
            if (tracker.isDisabled() && LockscreenActivity.getInstance() != null) {
                LockscreenActivity.getInstance().hideWidget();
            }
            // A tap on a collapsed container that no element above consumed flips its expanded
            // state.
            if (this.containerTapped) {
                LockElement item = this.findElementByType(9504);
                if (item != null) {
                    ContainerElement dyItem = (ContainerElement) item;
                    dyItem.setExpanded(!dyItem.isExpanded());
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public final boolean check(String msg, boolean inside) {
        GravitationView item = (GravitationView) this.findElementByType(9602);
        if (item != null) {
            item.pause();
        }
        if (inside) {
            LockViewController.leaveLockScreen(msg);
            LockViewController.getInstance().resetOpenSound(false);
            SceneCodeSettings prefs = new SceneCodeSettings(FLockerApp.appContext);
            int index = prefs.getFlagInt();
            if (index >= 999999998) {
                index = 0;
            }
            index = index + 1;
            prefs.setFlagInt(index);
            prefs.close();
            StatisticsReporter.getInstance();
            StatisticsReporter.reportLocationOnce();
        } else if (!LockViewController.getInstance().openFirstLockView(new Intent(), msg)) {
            LockViewController.getInstance().resetOpenSound(false);
        }
        return true;
    }

    /**
     * 查找[subMin, subMin + range]范围内第一个未被占用的图层ID，找不到返回-1
     */
    public final int findFreeSlotIndex(int objType, int range, int subMin) {
        // Considers only elements of objType whose layer lies in [subMin, subMin + range], bounds
        // included. With no such element the result is -1, not subMin.
        int max = subMin + range;
        List<LockElement> eleList = new ArrayList<LockElement>();
        int success = -1;
        if (this.eleList != null) {
            try {
                for (LockElement item : this.eleList) {
                    if (item != null && item.getObjType() == objType) {
                        int id = item.getLayer();
                        if (id >= subMin && id <= max) {
                            eleList.add(item);
                        }
                    }
                }
                if (eleList.size() != 0) {
                    if (GlobalParam.pageCount == 1) {
                        // On scene 1 the sort only reorders type-1000 entries with layers in
                        // [100000, 10000000); the other scenes sort with the descending
                        // comparator.
                        sortEleListByIdAndType(eleList);
                    } else {
                        try {
                            Collections.sort(eleList, ObjectComparators.descending());
                        } catch (Exception e) {
                        }
                        if (AppFeatures.debugLog) {
                            FileLogger.info(TAG, "sortEleListById ");
                        }
                    }
                    // Returns the first position whose layer differs from subMin + index. For
                    // example, subMin 100000 with sorted layers 100000, 100001, 100003 gives
                    // 100002. If the matched layers have no gap, as with 100000, 100001, 100002,
                    // the result is -1 even though 100003 may be in range.
                    int index = 0;
                    for (LockElement item : eleList) {
                        if (subMin + index != item.getLayer()) {
                            success = subMin + index;
                            break;
                        }
                        index++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = -1;
            }
        }
        eleList.clear();
        return success;
    }

    /**
     * 查找自定义组件
     */
    public final LockElement findUnlockElement(int type, int replacementCode) {
        try {
            if (this.eleList != null) {
                for (LockElement item : this.eleList) {
                    if (item == null) {
                        continue;
                    }
                    if (item.getObjType() != type) {
                        continue;
                    }
                    if (!(item instanceof DecorationElement)) {
                        continue;
                    }
                    DecorationElement unlock = (DecorationElement) item;
                    if (!unlock.isReplacement()) {
                        continue;
                    }
                    if (unlock.getReplacementCode() != replacementCode) {
                        continue;
                    }
                    return item;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public final void onResume() {
        try {
            this.keyEnabled = FlockerPreferences.isEmergencyUnlockEnabled(FLockerApp.appContext);
            if (this.topPanelShown) {
                this.releaseTopPanel();
            }
            if (this.changeScape != null) {
                this.changeScape.onShow();
            }
            if (this.weatherEle != null) {
                this.weatherEle.onDetach();
            }
            if (GlobalParam.lastTouchTime != 0 && System.currentTimeMillis() - GlobalParam.lastShowTime >= 15000L) {
                CoreService.getInstance().sendMessage(196614, DELAY_TIME_BEFORE_INSERT_FEEDBACK);
            }
            if (GlobalParam.diyType != 0 && System.currentTimeMillis() - GlobalParam.diyShowTime >= 15000L) {
                CoreService.getInstance().sendMessage(196615, DELAY_TIME_BEFORE_INSERT_FEEDBACK);
            }
            if (this.bottomElement != null) {
                this.bottomElement.onShow();
            }
            for (short index = 0; index < this.eleList.size(); index++) {
                this.eleList.get(index).onShow();
            }
        } catch (Exception e) {
            FileLogger.error("CLockScenceMode onShow() has error:");
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * The code from DiySceneDao is parsed into GlobalParam.cellHeight, with 0 as the default.
     * Setting STATE_TEARDOWN makes the next draw release the scene and load the selected one
     * again.
     */
    protected final void onReloadScene(int sceneId) {
        GlobalParam.cellHeight = PackageUtils.parseInt(DiySceneDao.getSelectedCode(FLockerApp.appContext), 0);
        this.setState(STATE_TEARDOWN);
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "onReloadScence scenceid =  " + sceneId);
        }
    }

    /**
     * 移除元素
     */
    public final void removeElement(LockElement e) {
        // The element is released even when it is not in eleList. Exceptions from the removal or
        // the release are swallowed.
        if (e != null) {
            try {
                if (this.eleList != null) {
                    this.eleList.remove(e);
                }
                e.releaseAll();
            } catch (Exception ee) {
            }
        }
    }

    /**
     * 页面组件排序（实际上是绘图的顺序）
     */
    public final void sortEleList(String message) {
        // Sorts both the drawn list and the container list by layer. Callers run this after each
        // addition or removal so that draw order and touch order follow layers.
        if (AppFeatures.debugLog) {
            FileLogger.info(TAG, "sortEleList from " + message);
        }
        sortEleListByLayer(this.eleList);
        sortEleListByLayer(this.containerEleList);
    }

    @Override
    public final void applyActionLinks(ActionLinkBean[] actions) {
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                LockElement element = this.findElementByTypeAndId(actions[i].getObjType(), actions[i].getObjId());
                if (element != null) {
                    String msg = element.formatStrings(actions[i].getActionIds(), actions[i].isRepeat());
                    if (msg != null) {
                        element.onChildBinding(msg);
                    }
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int theKey, KeyEvent theEvent) {
        try {
            if (this.state != CONSTRUCTION) {
                return false;
            }
            switch (theKey) {
                case KeyEvent.KEYCODE_BACK:
                    if (!this.topPanelShown && !this.bottomPanelShown) {
                        if (this.eleList != null) {
                            for (int index = this.eleList.size() - 1; index >= 0; index--) {
                                LockElement ele = this.eleList.get(index);
                                if (ele != null && ele.onKeyUp(theKey, theEvent)) {
                                    return true;
                                }
                            }
                        }
                        break;
                    }
                    return true;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void onPause() {
        this.releaseScene();
        if (this.keyHandler != null) {
            this.keyHandler.release();
            this.keyHandler = null;
        }
        this.listener = null;
        if (this.eventReceiver != null && FLockerApp.appContext != null) {
            FLockerApp.appContext.unregisterReceiver(this.eventReceiver);
        }
        this.resCache = null;
    }

    /**
     * 移除组件，提醒类组件关闭时发出广播
     */
    @Override
    public final void onSelected(LockElement element) {
        try {
            if (element != null) {
                switch (element.getObjType()) {
                    case 9009:
                    case 9515:
                        if (FLockerApp.appContext != null) {
                            Intent intent = new Intent("com.brilezo.close_feedback");
                            FLockerApp.appContext.sendBroadcast(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
            this.removeElement(element);
            this.sortEleList("sort in removeRemindElement ...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActionLinksAdded(ActionLinkBean[] actions) {
        this.dispatchActions(actions, 0);
    }

    @Override
    public final void onCreate() {
        this.releaseTopPanel();
        this.releaseBottomPanel();
        LockSceneMode.stopMusicIfNeeded();
    }

    @Override
    public final void onActionLinksRemoved(ActionLinkBean[] actions) {
        this.dispatchActions(actions, 1);
    }

    protected final boolean isSceneActive() {
        return this.state == CONSTRUCTION;
    }

    @Override
    public final void refresh() {
    }

    /**
     * 添加天气文本
     */
    protected final void addWeatherText() {
        // The folder name must be longer than one character, not just non-empty, before the
        // weather text element is added. Its type 9508 is set before addToScene, so initElement
        // treats it as movable.
        if (!TextUtils.isEmpty(GlobalParam.weatherTextFolder)
                && !TextUtils.isEmpty(GlobalParam.weatherTextBin)
                && GlobalParam.weatherTextFolder.length() > 1) {
            WeatherTextElement temperatureEle = new WeatherTextElement(GlobalParam.weatherTextBin);
            temperatureEle.setUseFolder(true);
            temperatureEle.setFolder(GlobalParam.weatherTextFolder);
            temperatureEle.setObjType(9508);
            this.addToScene(temperatureEle, null);
        }
    }

    protected final void addShareElement() {
        // Adds the share sprite only when both the folder and the bin name were read in loadScene.
        if (!TextUtils.isEmpty(GlobalParam.shareFolder)
                && !TextUtils.isEmpty(GlobalParam.shareBin)) {
            DiySprite mQr = new DiySprite(GlobalParam.shareBin);
            mQr.setUseFolder(true);
            mQr.setFolder(GlobalParam.shareFolder);
            this.addToScene(mQr, null);
            mQr.setObjType(10001);
        }
    }

    public final void requestUnlockRemind() {
        this.onEvent(9016, null);
    }

    public final boolean isCanTouch() {
        return this.canTouch;
    }

    public final void disableTouch() {
        this.canTouch = false;
    }

    /**
     * Static access lets code outside this class enable touch again. The result is always true.
     */
    static boolean markCanTouch(LockSceneMode mode) {
        mode.canTouch = true;
        return true;
    }

    /**
     * 释放场景
     */
    public final void releaseScene() {
        // Cancels the load task and closes the scene zip before releasing elements, then clears
        // the DIY plan, the resource caches, the overlay, both element lists, sounds, panels,
        // changeScape and the memory pool. Finally it sets state to STATE_TEARDOWN. Scene 1 also
        // clears the DIY downloader and icon loader.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.loadTask = null;
        SceneResources.closeZipFile();
        this.loadPercent = 0;
        pendingPicSave = false;
        // The check uses the scene id still set for the scene being released, since
        // setState(STATE_INIT_BY_BIN) changes it only afterwards.
        if (GlobalParam.pageCount == 1) {
            DiySceneDownloader.clearAll();
            DiySceneIconLoader.clearAll();
        }
        try {
            if (AppFeatures.debugLog) {
                FileLogger.info(TAG, " onDestroyDiyPlan ------------");
            }
            if (GlobalParam.diyRms != null) {
                GlobalParam.diyRms.onDestroy();
                GlobalParam.diyRms = null;
            }
            GlobalParam.currentTheme = null;
            ResourceCache.clear();

            if (AppFeatures.debugLog) {
                FileLogger.debug(TAG, "CLockScenceMode releaseScence------------start");
            }
            try {
                this.lastUnlockTime = 0L;
                this.lastRemindTime = 0L;
                this.dimLevel = 0.0F;
                this.sceneDir = null;
                LockSceneMode.setOverlay(null);
                if (this.eleList != null) {
                    int size = this.eleList.size();
                    // The size is read once before the loop. The list is cleared only after every
                    // element has been released.
                    for (int index = 0; index < size; index++) {
                        LockElement e = this.eleList.get(index);
                        if (e != null) {
                            e.releaseAll();
                        }
                    }
                    this.eleList.clear();
                }
                SoundManager.acquire().unloadAll();
                if (this.containerEleList != null) {
                    this.containerEleList.clear();
                }
                this.releaseTopPanel();
                this.releaseBottomPanel();
            } catch (Exception e) {
                FileLogger.error(e);
                e.printStackTrace();
            }
            if (this.changeScape != null) {
                this.changeScape.releaseAll();
            }
            this.changeScape = null;
            MemoryPool.clear();
            this.weatherEle = null;
            this.state = STATE_TEARDOWN;
        } catch (Exception e) {
            FileLogger.error(e);
            e.printStackTrace();
        }
        if (AppFeatures.debugLog) {
            FileLogger.debug(TAG, "CLockScenceMode onDestroy------------end");
        }
    }

    /**
     * Leaves edit mode: every element goes back to not ready and to its own movable flag, and the
     * list is re-sorted by layer.
     */
    protected final void resetNonEditMode() {
        if (this.eleList != null) {
            try {
                for (LockElement item : this.eleList) {
                    item.setReady(false);
                    updateCanMove(item, item.isWasMovable());
                }
                this.sortEleList("sort in resetNonEditMode ...");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 休眠
     */
    public final void onSleep() {
        // Prepares for sleep: clears the overlay, turns the flash off when needed, closes panels,
        // and pauses the unlock element and every element from the topmost down. A changeScape
        // whose frames are not all visible is released and rebuilt; otherwise it is paused.
        try {
            setOverlay(null);
            stopMusicIfNeeded();
            if (this.topPanelShown) {
                this.releaseTopPanel();
            }
            if (this.bottomPanelShown) {
                this.releaseBottomPanel();
            }
            if (AppFeatures.debugLog) {
                MemoryPool.printExistingObjects();
            }
        } catch (Exception e) {
            FileLogger.error("CLoclScenceMode onSleep() has error:");
            FileLogger.error(e);
        }

        try {
            if (this.bottomElement != null) {
                this.bottomElement.pause();
            }
            if (this.eleList != null) {
                for (int index = this.eleList.size() - 1; index >= 0; index--) {
                    LockElement ele = this.eleList.get(index);
                    if (ele != null) {
                        ele.pause();
                    }
                }
            }
            if (this.changeScape != null) {
                if (!this.changeScape.allFramesVisible()) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug(TAG, "mEleChangeScape isRecycle().");
                    }
                    this.changeScape.releaseAll();
                    this.initChangeScape();
                } else {
                    this.changeScape.pause();
                }
            }
        } catch (Exception e) {
            FileLogger.error("CLoclScenceMode onSleep() has error:");
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later adds, removals and sorts, and their
     * changes affect the scene.
     */
    public final List<LockElement> getEleList() {
        return this.eleList;
    }

    public final List<LockElement> getContainerList() {
        return this.containerEleList;
    }
}
