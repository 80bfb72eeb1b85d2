/*
 * Runs the lock-screen editor. It picks the editable elements out of the scene manager into a
 * layer-sorted list that it shares with the object HUD, and it swaps a main widget, an overlay
 * widget and a modal layer on top of that list. Widgets are built on first use and cached, by byte
 * type in sceneWidgets or by resource id in widgetsByName. Each frame's update, draw, touch and
 * key calls go out to the HUD, widgets, layer and colour toolbar, and an active layer takes over
 * input and drawing. loadSceneObjects creates the caches, HUD and toolbar that most other methods
 * need, and onPause tears them down and requests a save. Several add and replace methods rebuild
 * one scene element by pointing GlobalParam fields at new resources.
 */
package com.brilezo.lock.scene;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.brilezo.lock.bean.DiySelfDateBean;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diy.BaseScene;
import com.brilezo.lock.diy.CategoryBar;
import com.brilezo.lock.diy.ColorBar;
import com.brilezo.lock.diy.DiyCategoryRequest;
import com.brilezo.lock.diy.DiyDateSelector;
import com.brilezo.lock.diy.DiyItemPanel;
import com.brilezo.lock.diy.DiyMusicScene;
import com.brilezo.lock.diy.DiyNumberLockMode;
import com.brilezo.lock.diy.DiyPlainItem;
import com.brilezo.lock.diy.DiyWallpaperPage;
import com.brilezo.lock.diy.FontListView;
import com.brilezo.lock.diy.FontSelectPage;
import com.brilezo.lock.diy.FontStylePage;
import com.brilezo.lock.diy.IndexedScene;
import com.brilezo.lock.diy.ObjectScene;
import com.brilezo.lock.diy.SliderPanel;
import com.brilezo.lock.diy.TimeStyleBar;
import com.brilezo.lock.diy.UnlockButtonScene;
import com.brilezo.lock.diy.UnlockStyleBar;
import com.brilezo.lock.diy.WidgetCategoryCallback;
import com.brilezo.lock.diy.WidgetListScene;
import com.brilezo.lock.diyscence1.DiyElementView;
import com.brilezo.lock.diyscence1.NamePairPredicate;
import com.brilezo.lock.recent.ChickPhonAndSms;
import com.brilezo.lock.object.element.DecorationElement;
import com.brilezo.lock.object.element.DiyChild;
import com.brilezo.lock.object.element.DiyGroup;
import com.brilezo.lock.object.element.DiySprite;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.RippleScapeElement;
import com.brilezo.lock.object.element.TimeDateScene;
import com.brilezo.lock.object.element.TimeDateWeekGroup;
import com.brilezo.lock.object.functional.DiyItemLayer;
import com.brilezo.lock.object.functional.DiyWordView;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.object.unlock.UnlockTip;
import com.brilezo.lock.object.unlock.WeatherTextElement;
import com.brilezo.lock.prefs.DiyPrefs;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.StorageHelper;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.flocker.common.data.WidgetCategoryTable;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.locker.api.dtd.diy.WidgetCategoryData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements WidgetCategoryCallback so the DiyCategoryRequest started in onResume can hand back
 * categories. It implements NamePairPredicate so that matches can handle the ids its SliderPanel
 * widgets are built with (word_holo, time_holo, date_holo, unlock_button) and also
 * unlock_button_2.
 */
public final class LockScene extends DefaultSceneView implements WidgetCategoryCallback, NamePairPredicate {
    /**
     * Sixteen colour ints that applyColors hands to the toolbar for the word_style and
     * time_date_color widgets. The other widgets pass null, so the toolbar shows its empty state.
     */
    private static final int[] palette = new int[]{
            0XFF000000,
            0XFFFC9D9D,
            0XFFF45C5C,
            0XFFFCA37C,
            0XFFFFCB81,
            0XFFFFEF82,
            0XFFFBFFBF,
            0XFFBFFFB0,
            0XFF97E2AF,
            0XFF6BFFE1,
            0XFFBFFDFF,
            0XFFB3D0FF,
            0XFFB3BCFF,
            0XFFEEDFFF,
            0XFFFFFBFD,
            0XFFFFFFFF
    };

    /**
     * mainWidget is the panel chosen by switchMainWidget. overlayWidget is set by setWidget from
     * openWidget. getTotalHeight adds both content heights.
     */
    public BaseScene mainWidget, overlayWidget;
    /**
     * Editable elements in layer order. The HUD receives this list through setObjects after every
     * change, and onPause clears it and sets it to null.
     */
    List<LockElement> objects;
    /**
     * The type-9501 element found while loading. draw paints it before everything else, and the
     * unlock-effect methods test it for the ripple class.
     */
    LockElement clockObject;

    public ColorBar toolbar;

    /**
     * Scene manager passed to the constructor. Every element lookup, add and remove goes through
     * it, and onPause sets it to null.
     */
    LockSceneMode objectManager;
    public DiyItemLayer diyTexture;
    public LockElement currentObject;
    public ObjectScene hud;
    public DiyUnlockObject ringObject;
    /**
     * Category request that onResume starts at most once until onPause detaches and drops it.
     */
    private DiyCategoryRequest updateChecker;

    /**
     * Overlay widgets built by openWidget, keyed by resource id and reused on later opens.
     */
    HashMap<String, BaseScene> widgetsByName;

    /**
     * Widgets built by createWidget, keyed by byte type. Its monitor guards creation and switching
     * in switchWidget, setItemIndex and handleEvent.
     */
    SparseArray<BaseScene> sceneWidgets;

    private int pageIndex = 0;
    /**
     * 60 scaled by the width scale, set once in the constructor.
     */
    private float sizeUnit = 0;

    /**
     * Editing category stored by setCategory. Values 10, 11 and 17 decide which widget a tap on
     * the current object reopens, and 17 also drops a non-unlock object in switchWidget.
     */
    private byte category = 0;

    /**
     * Id of the selected item, with -1 meaning none. -100 makes setWidget load the time-date scale
     * pair. 9033 and 9034 are the ids under which matches stores the time_holo and date_holo light
     * sizes.
     */
    private int selectedId = -1;

    /**
     * Modal layers built by showLayer, keyed by type.
     */
    SparseArray<DiyElementView> sceneLayers;

    /**
     * Layer shown above everything else. While it is set it takes every touch, and it is drawn
     * alone over a filled screen.
     */
    private DiyElementView activeLayer;
    /**
     * Static style lists filled by loadTimeDateStyles and loadUnlockStyles. Each load clears its
     * lists first, so loading again doesn't duplicate entries.
     */
    public static List<DiySelfDateBean> timeStyles = new ArrayList<DiySelfDateBean>(8);
    public static List<DiySelfDateBean> dateStyles = new ArrayList<DiySelfDateBean>(8);
    public static List<DiySelfDateBean> unlockStyles = new ArrayList<DiySelfDateBean>();

    // Prefers the style list on external storage and falls back to the bundled asset.
    static void loadTimeDateStyles() {
        // Stays null when the external copy is missing or fails to open, and that sends the read
        // to the asset fallback below.
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            if (StorageHelper.isSdCardReady()) {
                File dir = StorageHelper.getSdDir("/DockLock_Full/");
                if (dir.exists()) {
                    File file = new File(dir, "Scene1/110000/TimeStyle.txt");
                    if (file.exists()) {
                        try {
                            // An open failure is swallowed here so that the bundled asset is still
                            // tried.
                            inputStream = new FileInputStream(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            inputStream = null;
                        }
                    }
                }
            }
            if (inputStream == null) {
                // If the asset open throws as well, the outer catch logs it and the method returns
                // with both lists unchanged.
                inputStream = FLockerApp.appContext.getAssets().open("Scene1/110000/TimeStyle.txt");
            }
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            // The lists are cleared only once a stream is open, so a failed open keeps the
            // previous entries.
            dateStyles.clear();
            timeStyles.clear();
            String line;
            while ((line = reader.readLine()) != null) {
                // Skips empty lines, lines starting with '#', and lines with no comma or with the
                // comma first. indexOf > 0 needs at least one character before the first comma.
                if (!TextUtils.isEmpty(line)
                        && !line.startsWith("#")
                        && line.indexOf(",") > 0) {
                    String[] enen = line.split(",");
                    // Only lines with exactly four fields count. For example
                    // "big_time,a.bin,a.png,7" splits into four parts, and because the lowered
                    // first field ends with "time" it lands in timeStyles. String.split drops
                    // trailing empty fields, so "x,a,b," gives three parts and is skipped.
                    if (enen.length == 4) {
                        DiySelfDateBean bean = new DiySelfDateBean();
                        bean.filebin = enen[1];
                        bean.iconname = enen[2];
                        bean.id = enen[3];
                        // The kind is matched by suffix and without regard to case. A kind ending
                        // in neither "time" nor "date" is dropped.
                        if (enen[0].toLowerCase().endsWith("time")) {
                            timeStyles.add(bean);
                        } else if (enen[0].toLowerCase().endsWith("date")) {
                            dateStyles.add(bean);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader wraps inputStream, so closing the reader closes the stream too. A close
            // failure is only logged.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the same four-field format as loadTimeDateStyles, but reads only the bundled asset.
     * It keeps lines whose lowered first field ends with "n_unlock".
     */
    static void loadUnlockStyles() {
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            // There is no external copy here. If the asset is missing, the IOException is logged
            // and unlockStyles keeps its old contents.
            inputStream = FLockerApp.appContext.getAssets().open("Scene1/210000/numberunlockstyle.txt");
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            unlockStyles.clear();
            String line;
            while ((line = reader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)
                        && !line.startsWith("#")
                        && line.indexOf(",") > 0) {
                    String[] enen = line.split(",");
                    if (enen.length == 4) {
                        DiySelfDateBean bean = new DiySelfDateBean();
                        bean.filebin = enen[1];
                        bean.iconname = enen[2];
                        bean.id = enen[3];
                        if (enen[0].toLowerCase().endsWith("n_unlock")) {
                            unlockStyles.add(bean);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the editor state for scene. It collects editable elements from the manager's list and
     * loads both style files. It then creates the widget and layer caches, opens widget type 1,
     * selects the type-9029 unlock object, and finally creates the HUD and toolbar.
     */
    static void loadSceneObjects(LockScene scene) {
        LockSceneMode objectManager = scene.objectManager;
        // The element pass runs only when the scene has a manager.
        if (objectManager != null) {
            List<LockElement> elements = objectManager.getEleList();
            for (short index = 0; index < elements.size(); index++) {
                LockElement element = elements.get(index);
                // Looked up on every pass, so clockObject ends up as the manager's type-9501
                // element, or null when there is none.
                scene.clockObject = objectManager.findElementByType(9501);
                // An unlock object adds its main element first and then itself, both with controls
                // reset. ringObject keeps the last unlock object seen.
                if (element instanceof DiyUnlockObject) {
                    scene.ringObject = (DiyUnlockObject) element;
                    scene.ringObject.resetControls();
                    LockElement mainElement = scene.ringObject.getMainElement();
                    if (mainElement != null) {
                        mainElement.resetControls();
                        scene.objects.add(mainElement);
                    }
                    element.resetControls();
                    scene.objects.add(element);
                }
                if (element instanceof TimeDateScene) {
                    TimeDateScene timeDateScene = (TimeDateScene) element;
                    timeDateScene.resetControls();
                    scene.objects.add(timeDateScene);
                }
                if (element instanceof DiySprite) {
                    element.resetControls();
                    scene.objects.add(element);
                }
                // A decoration counts only with a layer in [100000, 10000000). For example, a
                // decoration on layer 50000 stays out of the editable list.
                if (element instanceof DecorationElement && element.getLayer() >= 100000 && element.getLayer() < 10000000) {
                    element.resetControls();
                    scene.objects.add(element);
                }
                if (element instanceof WeatherTextElement) {
                    element.resetControls();
                    scene.objects.add(element);
                }
                // The item layer is remembered in diyTexture and added without a control reset.
                if (element instanceof DiyItemLayer) {
                    scene.diyTexture = (DiyItemLayer) element;
                    scene.diyTexture.setPrefix("copyFromSpace MEleDiyTexture setSelect");
                    scene.objects.add(scene.diyTexture);
                }
                // Re-sorted after each element, so the list stays in layer order throughout. hud
                // is created further down, so this push only has an effect when a HUD already
                // exists.
                LockSceneMode.sortEleListByLayer(scene.objects);
                if (scene.hud != null) {
                    scene.hud.setObjects(scene.objects);
                }
            }
        }
        // Both style lists are reloaded on every scene load.
        loadTimeDateStyles();
        loadUnlockStyles();
        // Fresh caches. They must exist before switchWidget, which synchronizes on sceneWidgets,
        // and before openWidget and showLayer.
        scene.sceneWidgets = new SparseArray<BaseScene>();
        scene.widgetsByName = new HashMap<String, BaseScene>();
        scene.sceneLayers = new SparseArray<DiyElementView>();
        // Opens the type-1 item panel as the first main widget. hud doesn't exist yet at this
        // point, so switchMainWidget skips its resume.
        scene.switchWidget((byte) 1);
        // The type-9029 element starts out selected when it is an unlock object.
        LockElement unlockElement = scene.objectManager.findElementByType(9029);
        if (unlockElement instanceof DiyUnlockObject) {
            ((DiyUnlockObject) unlockElement).setSelected(true);
        }
        // The HUD is created after the list is complete and gets the final list.
        scene.hud = new ObjectScene(scene);
        scene.hud.setObjects(scene.objects);
        // onCreate runs right after construction. releaseToolbar and releaseWidget use the same
        // call to reset the toolbar.
        scene.toolbar = new ColorBar(scene);
        scene.toolbar.onCreate();
    }

    /**
     * Keeps the scene manager and starts an empty element list. When the download pool exists, it
     * queues a SceneRunLoadCallback for this scene; with no pool, nothing is queued here.
     */
    public LockScene(LockSceneMode objectFactory) {
        objectManager = objectFactory;
        objects = new ArrayList<LockElement>(8);
        // For example, a width scale of 1.5 gives 90.
        sizeUnit = 60 * GlobalParam.widthScale;
        if (GlobalParam.downloadPool != null) GlobalParam.downloadPool.submit(null, null, new SceneRunLoadCallback(this));
    }

    /**
     * Positions the toolbar under the widgets and sets its mode, highlight and colours. A null
     * colours array shows the toolbar's empty state. Nothing happens until loadSceneObjects has
     * created the toolbar.
     */
    private void applyColors(int mode, int[] colors, boolean touched) {
        if (toolbar != null) {
            // The position is longSide minus the total widget height divided by widthScale. For
            // example, longSide 1280, total height 300 and scale 1.5 give 1280 - 200 = 1080.
            toolbar.updateTarget(GlobalParam.longSide - getTotalHeight() / GlobalParam.widthScale, currentObject);
            toolbar.setHighlighted(touched);
            // The colour mode is static on ColorBar, so it holds until changed again. onPause
            // resets it to 0.
            ColorBar.setColorMode(mode);
            if (colors != null) {
                toolbar.setColors(colors);
            } else {
                toolbar.onEmpty();
            }
            toolbar.onResume();
        }
    }

    /**
     * Makes scene the overlay widget. The previous overlay gets onCreate, and slider and indexed
     * scenes are primed from selectedId before onResume. A null scene changes nothing.
     */
    private synchronized void setWidget(BaseScene scene) {
        if (scene != null) {
            if (overlayWidget != null) {
                overlayWidget.onCreate();
            }
            overlayWidget = scene;

            // Slider values are read from the stored settings, so the slider opens at the saved
            // value. The settings object is closed after reading.
            if (overlayWidget instanceof SliderPanel) {
                LockSettings lockSettings = new LockSettings();
                // 9033 and 9034 read the font light size stored under the same id, which is where
                // matches writes time_holo and date_holo.
                if (selectedId == 9033) {
                    ((SliderPanel) overlayWidget).setPrimaryValue(lockSettings.getTimeFontLightSize(9033));
                    ColorBar.setColorMode(1);
                    toolbar.setTarget(currentObject);
                } else if (selectedId == 9034) {
                    ((SliderPanel) overlayWidget).setPrimaryValue(lockSettings.getTimeFontLightSize(9034));
                    ColorBar.setColorMode(1);
                    toolbar.setTarget(currentObject);
                } else if (selectedId == -100) {
                    String timeDateName = DiySceneDao.getSelectedCode(FLockerApp.appContext);
                    ((SliderPanel) overlayWidget).setPrimaryValue(lockSettings.getScaleFloat(timeDateName));
                    ((SliderPanel) overlayWidget).setSecondaryValue(lockSettings.getScaleFloat(1.0f, timeDateName));
                    toolbar.setTarget(currentObject);
                } else if (selectedId != -1) {
                    ((SliderPanel) overlayWidget).setPrimaryValue(lockSettings.getItemFloat(selectedId));
                    ColorBar.setColorMode(1);
                    toolbar.setTarget(currentObject);
                }
                lockSettings.close();
            } else if (overlayWidget instanceof IndexedScene) {
                if (selectedId != -1) {
                    ((IndexedScene) overlayWidget).setIndex(selectedId);
                }
            }
            // Resumed last, after its values have been primed.
            overlayWidget.onResume();
        }
    }

    /**
     * Pauses the old layer, then resumes the new one and calls startClosing on it. Passing the
     * already active layer pauses and resumes that same layer. A null layer changes nothing.
     */
    private synchronized void setLayer(DiyElementView layer) {
        if (layer != null) {
            if (activeLayer != null) {
                activeLayer.onPause();
            }
            activeLayer = layer;
            activeLayer.onResume();
            activeLayer.startClosing();
        }
    }

    /**
     * Installs scene as the main widget only when its type differs from the current one, releasing
     * the overlay and toolbar first. The active layer is cleared in both branches; with the same
     * type, clearing it is all that happens. A null scene changes nothing.
     */
    private synchronized void switchMainWidget(BaseScene scene) {
        if (scene != null) {
            if (mainWidget != null) {
                if (mainWidget.getType() != scene.getType()) {
                    releaseWidget();
                    // The old widget gets onCreate, the reset call this class also uses on a
                    // released overlay, before the new widget resumes.
                    mainWidget.onCreate();
                    scene.onResume();
                    mainWidget = scene;
                    if (hud != null) {
                        hud.onResume();
                    }
                }
                clearLayer();
            } else {
                // The first main widget is installed without an onResume call; only the HUD is
                // resumed.
                releaseWidget();
                clearLayer();
                mainWidget = scene;
                if (hud != null) {
                    hud.onResume();
                }
            }
        }
    }

    /**
     * Resets the toolbar and drops the overlay after calling its onCreate. The main widget stays.
     */
    private synchronized void releaseWidget() {
        if (toolbar != null) {
            toolbar.onCreate();
        }
        if (overlayWidget != null) {
            overlayWidget.onCreate();
            overlayWidget = null;
        }
    }

    //Widget
    private BaseScene createWidget(byte type) {
        // Maps a byte type to a new widget. Types 4, 5, 13, 14 and 16 are category bars with extra
        // argument 2, 1, 4, 3 and 5. 6 and 12 are font select pages, 10 and 11 time style bars,
        // and 17 the unlock style bar. Any other type, such as 2, returns null.
        BaseScene result = null;
        switch (type) {
            case 1:
                result = new DiyItemPanel(this, type);
                break;
            case 3:
                result = new DiyWallpaperPage(this, type);
                break;
            case 4:
                result = new CategoryBar(this, type, 2);
                break;
            case 5:
                result = new CategoryBar(this, type, 1);
                break;
            case 6:
                result = new FontSelectPage(this, type);
                break;
            case 10:
                result = new TimeStyleBar(this, type);
                break;
            case 11:
                result = new TimeStyleBar(this, type);
                break;
            case 12:
                result = new FontSelectPage(this, type);
                break;
            case 13:
                result = new CategoryBar(this, type, 4);
                break;
            case 14:
                result = new CategoryBar(this, type, 3);
                break;
            case 16:
                result = new CategoryBar(this, type, 5);
                break;
            case 17:
                result = new UnlockStyleBar(this, type);
                break;
        }

        return result;
    }

    //Layer
    public final void showLayer(byte type) {
        // Layers are cached per type under the cache's own lock. Types 7 and 17 build the music
        // layer and the number-lock layer.
        synchronized (sceneLayers) {
            DiyElementView layer = sceneLayers.get(type);
            if (layer == null) {
                layer = null;
                switch (type) {
                    case 7:
                        layer = new DiyMusicScene(this, type);
                        break;
                    case 17:
                        layer = new DiyNumberLockMode(this, type);
                        break;
                }

                // Any other type caches null, and setLayer then ignores it.
                sceneLayers.append(type, layer);
            }
            setLayer(layer);
        }
    }

    /**
     * Pauses and drops the active layer, so draw, update2 and touch handling return to the HUD and
     * widgets.
     */
    public final synchronized void clearLayer() {
        if (activeLayer != null) {
            activeLayer.onPause();
            activeLayer = null;
        }
    }

    /**
     * Opens the type-12 font select page as the main widget, creating and caching it on first use.
     * It then asks the page to edit the item at index.
     */
    public final void setItemIndex(int index) {
        BaseScene widget;
        synchronized (sceneWidgets) {
            widget = sceneWidgets.get(12);
            if (widget == null) {
                widget = createWidget((byte) 12);
                sceneWidgets.append((byte) 12, widget);
            }
            switchMainWidget(widget);
            if (widget instanceof FontSelectPage) {

                ((FontSelectPage) widget).editItem(index);
            }
        }
    }

    /**
     * Opens the overlay widget for resId, building it on first use and caching it in
     * widgetsByName, then sets up the toolbar for that id. The slider ids lay out their bars from
     * mainWidget's content height, so a main widget must be present when they are first built.
     */
    public final void openWidget(final int folderType, final String resId) {
        BaseScene widget;
        synchronized (widgetsByName) {
            // For the font and style lists, the toolbar is reset before the widget opens.
            if (resId.equals("word_font") || resId.equals("unlock_font") || resId.equals("time_style") || resId.equals("date_style") || resId.equals("time_date_font")) {

                releaseToolbar();
            }

            widget = widgetsByName.get(resId);
            if (widget == null) {
                // "290000" and the two style ids share DiyDateSelector, in modes 1, 2 and 3.
                if (resId.equals("290000")) {
                    widget = new DiyDateSelector(this, (byte) 1);
                } else if (resId.equals("word_font")) {

                    widget = new FontListView(this, "");//word_font
                } else if (resId.equals("word_style")) {
                    widget = new FontStylePage(this);
                } else if (resId.equals("word_holo")) {
                    widget = new SliderPanel(this, this, resId);
                    // The three *_holo sliders share one layout: 14-unit margins, a 6-unit bar at
                    // y = main height + half the panel height + 6 units, and values from 0.5 to
                    // 20. With scale 2 and minScreenSize 720, the bar starts at x 28 and is 720 -
                    // 56 = 664 wide.
                    float sliderOffset = 76 * GlobalParam.widthScale;
                    ((SliderPanel)widget).setOffset(sliderOffset);
                    float l = 14 * GlobalParam.widthScale;
                    float r = 14 * GlobalParam.widthScale;
                    float propterY = mainWidget.getContentHeight() + widget.getContentHeight()/2.0f + GlobalParam.widthScale * 6;
                    float width = GlobalParam.minScreenSize - l - r;
                    float height = 6 * GlobalParam.widthScale;
                    ((SliderPanel)widget).setPrimaryBar(l, propterY, width, height, 0.5f, 20.0f);
                } else if (resId.equals("unlock_button")) {
                    // unlock_button has two labelled bars starting 145 units in. The primary bar
                    // (0 to 1) sits at main height + panel height - 39 units, and the secondary
                    // bar 45 units less in y. With scale 1 and minScreenSize 720, each bar is 720
                    // - 145 - 14 = 561 wide.
                    widget = new SliderPanel(this, this, resId);
                    ((SliderPanel) widget).setOffset(135 * GlobalParam.widthScale);
                    ((SliderPanel) widget).setPrimaryLabel(FLockerApp.appContext.getResources().getString(R.string.txt_unlock_pos), 14 * GlobalParam.widthScale, 45 * GlobalParam.widthScale);
                    ((SliderPanel) widget).setSecondaryLabel(FLockerApp.appContext.getResources().getString(R.string.txt_unlock_size), 14 * GlobalParam.widthScale, 90 * GlobalParam.widthScale);
                    float left = 145 * GlobalParam.widthScale;
                    float right = 14 * GlobalParam.widthScale;
                    float l2 = 45 * GlobalParam.widthScale;
                    float propterY = mainWidget.getContentHeight() + widget.getContentHeight() - 39 * GlobalParam.widthScale;
                    float propterY2 = propterY - l2;
                    float width = GlobalParam.minScreenSize - left - right;
                    float height = 6 * GlobalParam.widthScale;
                    ((SliderPanel) widget).setPrimaryBar(left, propterY, width, height, 0.0f, 1.0f);
                    ((SliderPanel) widget).setSecondaryBar(left, propterY2, width, height);
                } else if (resId.equals("unlock_word")) {
                    widget = new UnlockButtonScene(this);
                } else if (resId.equals("unlock_font")) {
                    widget = new FontListView(this, "");//unlock_font
                } else if (resId.equals("time_style")) {
                    widget = new DiyDateSelector(this, (byte) 2); //time_style
                } else if (resId.equals("date_style")) {
                    widget = new DiyDateSelector(this, (byte) 3);//date_style
                } else if (resId.equals("time_date_font")) {
                    widget = new FontListView(this, ""); //time_date_font
                } else if (resId.equals("time_date_color")) {
                    widget = new DiyPlainItem(this);    //time_date_color
                } else if (resId.equals("time_holo")) {
                    widget = new SliderPanel(this, this, resId);
                    float sliderOffset = 76 * GlobalParam.widthScale;
                    ((SliderPanel)widget).setOffset(sliderOffset);
                    float l = 14 * GlobalParam.widthScale;
                    float r = 14 * GlobalParam.widthScale;
                    float propterY = mainWidget.getContentHeight() + widget.getContentHeight()/2.0f + GlobalParam.widthScale * 6;
                    float width = GlobalParam.minScreenSize - l - r;
                    float height = 6 * GlobalParam.widthScale;
                    ((SliderPanel)widget).setPrimaryBar(l, propterY, width, height, 0.5f, 20.0f);
                } else if (resId.equals("date_holo")) {
                    widget = new SliderPanel(this, this, resId);
                    float sliderOffset = 76 * GlobalParam.widthScale;
                    ((SliderPanel)widget).setOffset(sliderOffset);
                    float l = 14 * GlobalParam.widthScale;
                    float r = 14 * GlobalParam.widthScale;
                    float propterY = mainWidget.getContentHeight() + widget.getContentHeight()/2.0f + GlobalParam.widthScale * 6;
                    float width = GlobalParam.minScreenSize - l - r;
                    float height = 6 * GlobalParam.widthScale;
                    ((SliderPanel)widget).setPrimaryBar(l, propterY, width, height, 0.5f, 20.0f);
                } else {
                    // Any other id becomes a widget list for that folder type and id.
                    widget = new WidgetListScene(this, folderType, resId);
                }
                // Cached for every id, so each resId builds its widget only once until onPause
                // clears the map.
                widgetsByName.put(resId, widget);
            }
            // The toolbar is set up after setWidget because applyColors places it using
            // getTotalHeight, which includes the new overlay.
            setWidget(widget);
            if (resId.equals("word_style")) {
                // word_style and time_date_color get the palette, and time_date_color is also
                // highlighted. unlock_button and unlock_word get mode 0 with no colours, and the
                // *_holo sliders mode 1 with no colours. Any other id leaves the toolbar as it is.
                applyColors(0, palette, false);
            } else if (resId.equals("unlock_button")) {
                applyColors(0, null, false);
            } else if (resId.equals("unlock_word")) {
                applyColors(0, null, false);
            } else if (resId.equals("word_holo")) {
                applyColors(1, null, false);
            } else if (resId.equals("time_holo")) {
                applyColors(1, null, false);
            } else if (resId.equals("date_holo")) {
                applyColors(1, null, false);
            } else if (resId.equals("time_date_color")) {
                applyColors(0, palette, true);
            }
        }
    }

    /**
     * Drops element from the editable list and pushes the list to the HUD. A null element does
     * nothing, and any exception is swallowed. The element stays in the scene manager.
     */
    public final void removeObject(final LockElement element) {
        if (element != null) {
            try {
                if (objects != null) {
                    objects.remove(element);
                }
                if (hud != null) {
                    hud.setObjects(objects);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Makes the cached or newly built widget of resType the main widget. It then drops the current
     * object when it doesn't fit. Types 3 and 14 always drop it; a word view is dropped unless the
     * type is 6, and category 17 drops anything but an unlock object. Types 5, 4, 16, 13 and 17
     * keep only a group, unlock object, decoration, sprite and unlock object respectively.
     */
    public final void switchWidget(final byte resType) {
        synchronized (sceneWidgets) {
            BaseScene scene = sceneWidgets.get(resType);
            if (scene == null) {
                scene = createWidget(resType);
                sceneWidgets.append(resType, scene);
            }

            switchMainWidget(scene);
            if (currentObject != null) {
                if (scene.getType() == 3
                        ||
                        scene.getType() == 14 || (scene.getType() != 6 &&
                        currentObject instanceof DiyWordView) ||
                        (category == 17 && !(currentObject instanceof DiyUnlockObject))) {
                    // The dropped object's controls are reset before it is deselected.
                    currentObject.resetControls();
                    currentObject = null;
                } else if (scene.getType() == 5 &&
                        !(currentObject instanceof DiyGroup)) {
                    currentObject.resetControls();
                    currentObject = null;
                } else if (scene.getType() == 4 &&
                        !(currentObject instanceof DiyUnlockObject)) {
                    currentObject.resetControls();
                    currentObject = null;
                } else if (scene.getType() == 16 &&
                        !(currentObject instanceof DecorationElement)) {
                    currentObject.resetControls();
                    currentObject = null;
                } else if (scene.getType() == 13 &&
                        !(currentObject instanceof DiySprite)) {
                    currentObject.resetControls();
                    currentObject = null;
                } else if (scene.getType() == 17 &&
                        !(currentObject instanceof DiyUnlockObject)) {
                    currentObject.resetControls();
                    currentObject = null;
                } else if (category != 17 &&
                        category != 10) {
                }
            }

        }
    }

    /**
     * Read by setWidget the next time an overlay opens, and by the font page when a word view is
     * tapped.
     */
    public final void setSelectedId(final int id) {
        selectedId = id;
    }

    public final void update() {

    }

    /**
     * Per-frame update in this order: HUD, main widget (only with no active layer), overlay, layer
     * (its animation advanced first), toolbar.
     */
    @Override
    public final void update2() {
        super.update2();
        if (hud != null) {
            hud.update2();
        }
        if (mainWidget != null) {
            if (activeLayer == null) {
                mainWidget.update2();
            }
        }
        if (overlayWidget != null) {
            overlayWidget.update2();
        }
        if (activeLayer != null) {
            activeLayer.advanceAnimation();
            activeLayer.update2();
        }
        if (toolbar != null) {
            toolbar.update2();
        }
    }

    /**
     * Sets the object being edited. Clearing it also clears the HUD's touched reference, so the
     * HUD holds no stale selection.
     */
    public final void setCurrentObject(final LockElement element) {
        currentObject = element;
        if (element == null) {
            if (hud != null) {
                if (hud.touched != null) {
                    hud.touched = null;
                }
            }
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Back goes to the active layer when one is shown. Otherwise every key goes to the main
     * widget's onKeyDown2. Either way the result comes from the parent's handleKey, not from these
     * calls.
     */
    @Override
    public final boolean handleKey(int keyCode, KeyEvent keyEvent) {

        boolean result = false;
        if (activeLayer != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                activeLayer.onKeyDown(keyCode, keyEvent);
                result = true;
            }
        }
        if (!result && mainWidget != null) {
            mainWidget.onKeyDown2(keyCode, keyEvent);
        }
        return super.handleKey(keyCode, keyEvent);
    }

    /**
     * Draws the parent scene and the clock element first. With a layer active, the screen is
     * filled at 0.6, then the layer's transform, body and touch regions are drawn, and the HUD,
     * toolbar and widgets are skipped. Otherwise the order is HUD, toolbar, main widget, overlay,
     * so later items paint over earlier ones.
     */
    @Override
    public final void draw(final GL10 gl, final GlCanvas canvas) {
        super.draw(gl, canvas);

        if (clockObject != null) {
            clockObject.onDraw(gl,canvas);
        }
        if (activeLayer != null) {
            canvas.fillScreen(gl, 0.6f);
            activeLayer.applyTransform(canvas);
            activeLayer.draw(gl, canvas);
            activeLayer.drawRegions(gl, canvas);
        } else {
            if (hud != null) {
                hud.draw(gl, canvas);
            }

            if (toolbar != null) {
                toolbar.draw(gl, canvas);
            }

            if (mainWidget != null) {
                if (activeLayer == null) {
                    mainWidget.draw(gl, canvas);
                }
            }

            if (overlayWidget != null) {
                overlayWidget.draw(gl, canvas);
            }
        }
    }

    /**
     * Offers the touch to the overlay, then the main widget, then the toolbar, and skips all three
     * while a layer is active. A layer takes every touch, trying its regions first. The HUD sees
     * the touch only when nothing else took it.
     */
    @Override
    public final boolean handleEvent(final TouchTracker touchTracker) {
        boolean touched = false;
        if (overlayWidget != null) {
            if (activeLayer == null) {
                touched = overlayWidget.handleEvent(touchTracker);
            }
        }
        if (mainWidget != null) {
            if (activeLayer == null) {
                // The || short-circuits, so the main widget isn't called once the overlay has
                // taken the event; the toolbar check below works the same way.
                if (touched || mainWidget.handleEvent(touchTracker)) {
                    touched = true;
                }
            }
        }
        if (toolbar != null) {
            if (activeLayer == null) {
                if (touched || toolbar.handleEvent(touchTracker)) {
                    touched = true;
                }
            }
        }

        if (activeLayer != null) {
            if (!activeLayer.handleTouchRegions(touchTracker)) {
                activeLayer.handleEvent(touchTracker);
            }
            touched = true;
        }

        if (!touched && hud != null) {
            hud.handleEvent(touchTracker);
        }

        // When nothing took the touch and the tracker reports isMoveLocked, the main widget is
        // switched to match the current object. A group under category 10 or 11 reopens that style
        // bar, and an unlock object under 17 opens type 17. A word view opens the type-12 font
        // page at selectedId. With no object, type 1 opens.
        if (!touched && touchTracker.isMoveLocked()) {
            if (currentObject != null) {
                if (currentObject instanceof DiyGroup && category == 10) {
                    switchWidget((byte) 10);
                } else if (currentObject instanceof DiyGroup && category == 11) {
                    switchWidget((byte) 11);
                } else if (currentObject instanceof DiyUnlockObject && category == 17) {
                    switchWidget((byte) 17);
                } else if (currentObject instanceof DiyWordView) {
                    // selectedId is read once before the lock, so the page selects the id current
                    // at tap time.
                    final int id = selectedId;
                    synchronized (sceneWidgets) {
                        BaseScene scene = sceneWidgets.get(12);
                        if (scene == null) {
                            scene = createWidget((byte) 12);
                            sceneWidgets.append(12, scene);
                        }
                        switchMainWidget(scene);
                        // The cast holds because createWidget builds type 12 as a FontSelectPage.
                        FontSelectPage widget = (FontSelectPage) scene;
                        widget.selectItem(id);
                    }
                } else {
                    // Types 3 and 14 always give way to the type-1 item panel.
                    if (mainWidget.getType() == 3 || mainWidget.getType() == 14) {
                        switchWidget((byte) 1);
                    } else if ((mainWidget.getType() != 5 || currentObject instanceof DiyGroup)
                            && (mainWidget.getType() != 4 || currentObject instanceof DiyUnlockObject)
                            && (mainWidget.getType() != 16 || currentObject instanceof DecorationElement)
                            && (mainWidget.getType() != 13 || currentObject instanceof DiySprite)
                            && mainWidget.getType() != 17) {
                        if (mainWidget.getType() == 10 || mainWidget.getType() == 11) {
                            switchWidget((byte) 1);
                        }
                    } else {
                        switchWidget((byte) 1);
                    }

                }
            } else {
                switchWidget((byte) 1);
            }
        }
        // On an isDisabled touch that nothing took, the toolbar is shown highlighted in mode 0
        // with no colours. That doesn't happen for a word view, or for a group or unlock object
        // under its matching category. With no current object, the toolbar is reset instead.
        if (!touched && touchTracker.isDisabled()) {
            if (currentObject != null) {
                if (currentObject instanceof DiyGroup && category == 10) {

                } else if (currentObject instanceof DiyGroup && category == 11) {

                } else if (currentObject instanceof DiyUnlockObject && category == 17) {

                } else if (currentObject instanceof DiyWordView) {

                } else if (mainWidget.getType() == 3 || mainWidget.getType() == 14) {
                    applyColors(0, null, true);
                } else if (mainWidget.getType() == 5 && !(currentObject instanceof DiyGroup)) {
                    applyColors(0, null, true);
                } else if (mainWidget.getType() == 4 && !(currentObject instanceof DiyUnlockObject)) {
                    applyColors(0, null, true);
                } else if (mainWidget.getType() == 16 && !(currentObject instanceof DecorationElement)) {
                    applyColors(0, null, true);
                } else if (mainWidget.getType() == 13 && !(currentObject instanceof DiySprite)) {
                    applyColors(0, null, true);
                } else {
                    applyColors(0, null, true);
                }
            } else {
                releaseToolbar();
            }
            return touched;

        }
        return touched;
    }

    /**
     * Applies a slider value by name and stores it. value is parsed as a float, so a non-numeric
     * string throws NumberFormatException. Returns true for word_holo, unlock_button and
     * unlock_button_2, and false for time_holo, date_holo and unknown names, even when a value was
     * applied.
     */
    @Override
    public final boolean matches(final String string, final String value) {
        boolean result = false;
        LockSettings lockSettings = new LockSettings();
        if (string.equals("time_holo")) {
            if (currentObject instanceof DiyGroup) {
                DiyGroup object = (DiyGroup) currentObject;
                // Acts only on a group whose single child draws a TimeDateWeekGroup. The size is
                // stored under 9033, and the drawable is re-anchored at the centre of the group's
                // bounds and refreshed.
                if (object.onLoadStart().size() == 1 && object.onLoadStart().get(0).getDrawable() instanceof TimeDateWeekGroup) {
                    lockSettings.setTimeFontLightSize(9033, Float.valueOf(value));
                    TimeDateWeekGroup drawable = (TimeDateWeekGroup) object.onLoadStart().get(0).getDrawable();
                    final float centerX = object.getBounds().centerX();
                    final float centerY = object.getBounds().centerY();
                    drawable.onLoadStart();
                    drawable.setAlignMode();
                    drawable.setAnchorX(centerX);
                    drawable.setAnchorY(centerY);
                    drawable.requestRefresh();
                }
            }
        } else if (string.equals("date_holo")) {
            if (currentObject instanceof DiyGroup) {
                DiyGroup object = (DiyGroup) currentObject;
                // Same as time_holo, but the size is stored under 9034.
                if (object.onLoadStart().size() == 1 && object.onLoadStart().get(0).getDrawable() instanceof TimeDateWeekGroup) {
                    lockSettings.setTimeFontLightSize(9034, Float.valueOf(value));
                    TimeDateWeekGroup drawable = (TimeDateWeekGroup) object.onLoadStart().get(0).getDrawable();
                    final float centerX = object.getBounds().centerX();
                    final float centerY = object.getBounds().centerY();
                    drawable.onLoadStart();
                    drawable.setAlignMode();
                    drawable.setAnchorX(centerX);
                    drawable.setAnchorY(centerY);
                    drawable.requestRefresh();
                }
            }
        } else if (string.equals("word_holo")) {
            result = true;
            // word_holo scales whatever current object is set and updates it. Nothing is stored in
            // settings here.
            currentObject.setScaleFactor(Float.valueOf(value));
            currentObject.onUpdate();
        } else if (string.equals("unlock_button")) {
            result = true;
            if (currentObject instanceof DiyUnlockObject) {
                DiyUnlockObject object = (DiyUnlockObject) currentObject;
                if (object.getMainElement() instanceof UnlockTip) {
                    // unlock_button sets the button alpha and stores it with setScaleFloat2.
                    // unlock_button_2 sets the size and stores it with setScaleFloat. Both are
                    // stored under the selected DAO code that setWidget reads for selectedId -100.
                    String timeDateName = DiySceneDao.getSelectedCode(FLockerApp.appContext);
                    ((UnlockTip) object.getMainElement()).getPanel().setButtonAlpha(Float.valueOf(value));
                    lockSettings.setScaleFloat2(Float.valueOf(value), timeDateName);
                }
            }
        } else if (string.equals("unlock_button_2")) {
            result = true;
            if (currentObject instanceof DiyUnlockObject) {
                DiyUnlockObject object = (DiyUnlockObject) currentObject;
                if (object.getMainElement() instanceof UnlockTip) {
                    String timeDateName = DiySceneDao.getSelectedCode(FLockerApp.appContext);
                    ((UnlockTip) object.getMainElement()).getPanel().setButtonSize(Float.valueOf(value));
                    lockSettings.setScaleFloat(Float.valueOf(value), timeDateName);
                }
            }

        }

        // Closed on every path that returns normally.
        lockSettings.close();
        return result;
    }

    /**
     * Only stores the value; switchWidget and handleEvent read it on their next call.
     */
    public final void setCategory(byte category) {
        this.category = category;
    }

    /**
     * When the fetched categories are stored, the request time is saved, so onResume waits three
     * days before asking again. A failed insert leaves the time unchanged, so the next resume with
     * network asks again.
     */
    @Override
    public final void onCategoriesLoaded(final List<WidgetCategoryData> list) {
        if (AppFeatures.debugLog)
            FileLogger.info("Zero", "didRequestEle.............");
        if (WidgetCategoryTable.insertCategories(FLockerApp.appContext, list)) {
            if (AppFeatures.debugLog)
                FileLogger.info("Zero", "didRequestEle insert success");
            DiyPrefs diyPrefs = new DiyPrefs();
            diyPrefs.setLastRequestCategorysTime(System.currentTimeMillis());
            diyPrefs.flush();

        }

    }

    /**
     * Clears ripple waves on the clock. With a network available, it starts one category request
     * when more than three days have passed since the last stored request.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (clockObject != null && clockObject instanceof RippleScapeElement) {
            ((RippleScapeElement) clockObject).clearWaves();
        }
        DiyPrefs pref = new DiyPrefs();
        if (AppUtils.isNetworkAvailable(FLockerApp.appContext)) {
            long t1 = System.currentTimeMillis();
            long t2 = pref.getLastRequestCategorysTime();
            if (AppFeatures.debugLog) {
                FileLogger.info("Zero", "t2:" + t2);
            }
            // 3 * 24 * 3600 * 1000 is 259,200,000, within int range, so the int product doesn't
            // overflow before the comparison widens it to long.
            if (t1 - t2 > 3 * 24 * 3600 * 1000) {
                // Only one request per resume cycle; onPause sets it to null so the next resume
                // can start another.
                if (updateChecker == null) {
                    updateChecker = new DiyCategoryRequest();
                    updateChecker.setListener(this);
                    updateChecker.start2();
                }
            }
        }
        pref.flush();
    }

    /**
     * Tears the editor down. It detaches the request, pauses and drops the toolbar, cached
     * widgets, layers and HUD, and resets the editable elements. It then nulls the list, manager
     * and selection and requests a save. Caches that held entries end up null, so loadSceneObjects
     * has to run again before the widget methods are used.
     */
    @Override
    public final void onPause() {
        super.onPause();

        if (updateChecker != null) {
            updateChecker.clearListener();
            updateChecker = null;
        }
        clockObject = null;
        if (mainWidget != null) {
            mainWidget = null;
        }
        if (toolbar != null) {
            toolbar.onPause();
            toolbar=null;
        }

        if (sceneWidgets != null) {
            // Only a non-empty cache is paused and set to null; an empty one is kept.
            if (sceneWidgets.size() > 0) {
                for (int i = sceneWidgets.size() - 1; i >= 0; i--) {
                    final BaseScene widget = sceneWidgets.valueAt(i);
                    widget.onPause();
                }
                sceneWidgets.clear();
                sceneWidgets = null;
            }
        }
        if (sceneLayers != null) {
            if (sceneLayers.size() > 0) {
                for (int i = sceneLayers.size() - 1; i >= 0; i--) {
                    final DiyElementView layer = sceneLayers.valueAt(i);
                    layer.onPause();
                }
                sceneLayers.clear();
                sceneLayers = null;
            }
        }
        if (widgetsByName != null) {
            if (widgetsByName.size() > 0) {
                try {
                    for (BaseScene widget : widgetsByName.values()) {
                        if (widget != null) {
                            widget.onPause();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The colour mode is static, so it is reset to 0 here.
                ColorBar.setColorMode(0);
                widgetsByName.clear();
                widgetsByName = null;
            }
        }
        if (hud != null) {
            hud.onPause();
            hud=null;
        }
        // Each element is reset by the same class tests used when loading. Anything else,
        // including a decoration outside the layer range, only has its controls hidden.
        if (objects != null) {
            for (LockElement element : objects) {
                element.setReady(false);
                if (element != null) {
                    if (element instanceof DiyUnlockObject) {
                        LockElement mainElement = ((DiyUnlockObject) element).getMainElement();
                        if (mainElement != null) {
                            mainElement.resetControls();
                        }
                        element.resetControls();
                        continue;
                    }
                    if (element instanceof TimeDateScene) {
                        ((TimeDateScene) element).resetControls();
                        continue;
                    }

                    if (element instanceof DiySprite) {
                        element.resetControls();
                        continue;
                    }
                    if (element instanceof DecorationElement) {

                        if (element.getLayer() >= 100000 && element.getLayer() < 10000000) {
                            element.resetControls();
                            continue;
                        }
                    }
                    if (element instanceof WeatherTextElement) {
                        element.resetControls();
                        continue;
                    }

                    if (element instanceof DiyItemLayer) {
                        diyTexture = (DiyItemLayer) element;
                        diyTexture.resetControls();
                        continue;
                    }
                    element.setControlsVisible(false);
                }
            }
            objects.clear();
            objects = null;
        }
        objectManager = null;
        diyTexture = null;
        if (ringObject != null) {
            ringObject = null;
        }
        currentObject = null;
        // The save is requested last, after the editor state is gone.
        LockSceneMode.requestDiySave();
    }

    /**
     * Replaces the type-10001 sprite. The old one's folder is deleted and it leaves both lists; a
     * new share element is added only when both ids are non-empty. Returns true only when a
     * DiySprite of type 10001 exists afterwards.
     */
    public final boolean setTimeDecor(String planFontId, String imei) {
        boolean result = false;
        LockElement decor = objectManager.findElementByType(10001);
        if (decor != null) {
            // Deleted before the new one is tried, so on failure the scene has no type-10001
            // element.
            SceneResources.deleteWidget(decor.getFolder());
            objects.remove(decor);
            objectManager.removeElement(decor);
        }
        String oldBaseId = GlobalParam.fontIdBase;
        String oldServer = GlobalParam.imei;
        // imei and fontIdBase keep the new sprite, and shareBin and shareFolder (what
        // addShareElement reads) are set to it. imei and fontIdBase are restored only when no
        // DiySprite results, so on success the new values remain.
        if (!TextUtils.isEmpty(planFontId) && !TextUtils.isEmpty(imei)) {
            GlobalParam.imei = imei;
            GlobalParam.fontIdBase = planFontId;
            GlobalParam.shareBin = imei;
            GlobalParam.shareFolder = planFontId;
            objectManager.addShareElement();
        }
        decor = objectManager.findElementByType(10001);
        if (decor != null && decor instanceof DiySprite) {
            objects.add(decor);
            if (hud != null) {
                hud.setObjects(objects);
            }
            result = true;
        } else {
            GlobalParam.imei = oldServer;
            GlobalParam.fontIdBase = oldBaseId;
        }
        return result;
    }

    /**
     * Same pattern as setTimeDecor for type 9508, but it returns true only for a
     * WeatherTextElement. It pushes the list to the HUD on both outcomes.
     */
    public final boolean setDateDecor(String wallText, String cityid) {
        boolean result = false;
        // Same replacement for the type-9508 weather text: appVersionName and wallIdBase keep
        // it, and weatherTextBin and weatherTextFolder (what addWeatherText reads) are set to it.
        LockElement decor = objectManager.findElementByType(9508);
        if (decor != null) {
            SceneResources.deleteWidget(decor.getFolder());
            objects.remove(decor);
            objectManager.removeElement(decor);
        }
        String oldWallBaseId = GlobalParam.wallIdBase;
        String oldAppVersion = GlobalParam.appVersionName;
        if (!TextUtils.isEmpty(wallText) && !TextUtils.isEmpty(cityid)) {
            GlobalParam.appVersionName = cityid;
            GlobalParam.wallIdBase = wallText;
            GlobalParam.weatherTextBin = cityid;
            GlobalParam.weatherTextFolder = wallText;
            objectManager.addWeatherText();
        }
        decor = objectManager.findElementByType(9508);
        if (decor != null && decor instanceof WeatherTextElement) {
            objects.add(decor);
            if (hud != null) {
                hud.setObjects(objects);
            }
            result = true;
        } else {
            if (hud != null) {
                hud.setObjects(objects);
            }
            GlobalParam.appVersionName = oldAppVersion;
            GlobalParam.wallIdBase = oldWallBaseId;
        }
        return result;
    }

    /**
     * Rebuilds the type-9029 unlock object and returns its isLoaded result. A failure toast is
     * shown when the object isn't loaded or isn't found.
     */
    public final boolean replaceClockElement() {
        boolean result = false;
        // Both the embedded unlock object and its main element are removed, and they are re-added
        // from the unlock root bin in the settings (getResIdText).
        LockElement decor = objectManager.findElementByType(9029);
        if (decor != null) {
            if (decor instanceof DiyUnlockObject) {
                LockElement mainElement = ((DiyUnlockObject) decor).getMainElement();
                if (mainElement != null) {
                    objects.remove(mainElement);
                    objectManager.removeElement(mainElement);
                }
            }
            SceneResources.deleteWidget(decor.getFolder());
            objects.remove(decor);
            objectManager.removeElement(decor);
        }
        LockSettings lockSettings = new LockSettings();
        String resId = lockSettings.getResIdText();
        lockSettings.close();
        objectManager.addUnlockEmbed(resId);
        decor = objectManager.findElementByType(9029);
        if (decor != null) {
            if (decor instanceof DiyUnlockObject) {
                DiyUnlockObject object1 = (DiyUnlockObject) decor;
                result = object1.isLoaded();
                LockElement mainElement = object1.getMainElement();
                if (mainElement != null) {
                    objects.add(mainElement);
                }
            }
            // An object that isn't loaded still has its main element added to the list, but not
            // itself; the scene manager keeps it either way.
            if (result) {
                objects.add(decor);
                LockSceneMode.sortEleListByLayer(objects);
            } else {
                DialogHelper.showToastResource(FLockerApp.appContext, R.string.add_default_time_date_fail);
            }

            if (hud != null) {
                hud.setObjects(objects);
            }
        } else {
            DialogHelper.showToastResource(FLockerApp.appContext, R.string.add_default_time_date_fail);
        }
        return result;
    }

    /**
     * Replaces the time-date element (9030) by one built from the time-date bin now stored in
     * the settings, in the scene and in this editor's list, as the scene load builds it.
     */
    public final void reloadTimeDate() {
        LockSettings lockSettings = new LockSettings();
        String timeDateName = lockSettings.getBinText();
        lockSettings.close();
        LockElement old = objectManager.findElementByType(9030);
        if (old != null) {
            objects.remove(old);
            objectManager.removeElement(old);
        }
        // The old element is removed before this check, so an empty stored bin leaves the scene
        // with no type-9030 element.
        if (TextUtils.isEmpty(timeDateName)) {
            return;
        }
        // The name is put in GlobalParam before createElement runs.
        GlobalParam.timeDateName = timeDateName;
        LockElement item = LockSceneMode.createElement(timeDateName, 9030);
        if (item != null) {
            objectManager.addElementToScene(item);
            // Both the manager's list and this editor's list are re-sorted.
            objectManager.sortEleList("reloadTimeDate");
            item.resetControls();
            objects.add(item);
            LockSceneMode.sortEleListByLayer(objects);
            if (hud != null) {
                hud.setObjects(objects);
            }
        }
    }

    /**
     * Removes the type-9508 element from both lists without deleting its folder, unlike
     * setDateDecor.
     */
    public final void removeCenterElement() {
        LockElement decor = objectManager.findElementByType(9508);
        if (decor != null) {
            objects.remove(decor);
            objectManager.removeElement(decor);
            if (hud != null) {
                hud.setObjects(objects);
            }
        }
    }

    @Override
    public final boolean isBlocking() {
        return super.isBlocking();
    }

    public final LockElement getClockObject() {
        return clockObject;
    }

    public final int getSelectedId() {
        return selectedId;
    }

    public final byte getCategory() {
        return category;
    }

    /**
     * Sum of the main and overlay content heights, or 0 when neither is set. applyColors uses it
     * to place the toolbar.
     */
    public final float getTotalHeight() {
        float h = 0;
        if (mainWidget != null) {
            h += mainWidget.getContentHeight();
        }
        if (overlayWidget != null) {
            h += overlayWidget.getContentHeight();
        }
        return h;
    }

    /**
     * Resets the toolbar with onCreate and leaves the overlay alone, unlike releaseWidget.
     */
    public final void releaseToolbar() {
        if (toolbar != null) {
            toolbar.onCreate();
        }
    }

    public final void enableUnlockEffect() {
        // Acts only when the clock is a RippleScapeElement: initRipple builds its wave grid, as the
        // unlock effect flag is on.
        if (clockObject != null && clockObject instanceof RippleScapeElement) {
            ((RippleScapeElement) clockObject).initRipple();
        }
    }

    public final void disableUnlockEffect() {
        // Acts only when the clock is a RippleScapeElement: releaseBuffers drops its wave grid.
        if (clockObject != null && clockObject instanceof RippleScapeElement) {
            ((RippleScapeElement) clockObject).releaseBuffers();
        }
    }

    /**
     * Replaces the element whose type is GlobalParam.serverPort with one built from the stored
     * bin, or from GlobalParam.channel when that is empty. The old folder is deleted whatever the
     * element's class, but the element leaves the lists only when it is a TimeDateScene.
     */
    public final boolean addClockElement() {
        boolean result = false;
        LockElement decor = objectManager.findElementByType(GlobalParam.serverPort);
        if (decor != null) {
            SceneResources.deleteWidget(decor.getFolder());
            if (decor instanceof TimeDateScene) {
                objects.remove(decor);
                objectManager.removeElement(decor);
            }
        }
        LockSettings lockSettings = new LockSettings();
        String resId = lockSettings.getBinText();
        lockSettings.close();
        if (TextUtils.isEmpty(resId)) {
            resId = GlobalParam.channel;
        }
        LockElement element = LockSceneMode.createElement(resId, GlobalParam.serverPort);
        objectManager.addElementToScene(element);
        decor = objectManager.findElementByType(GlobalParam.serverPort);
        if (decor != null) {
            // On success, phone and SMS checks are requested, and the list is re-sorted and pushed
            // to the HUD.
            objects.add(decor);
            ChickPhonAndSms.requestPhoneChick();
            ChickPhonAndSms.requestSmsChick();
            LockSceneMode.sortEleListByLayer(objects);
            if (hud != null) {
                hud.setObjects(objects);
            }
            result = true;
        }
        return result;
    }

    /**
     * Adds a decoration element and returns its layer. It returns -1 when an argument is empty,
     * and -2 when the element is refused for a stored text count of 20 or more or a sort index of
     * 10 or more. The GlobalParam ids keep the new values only on success.
     */
    public final int addTextElement(String iconId, String appVersion) {
        int result = -1;
        String oldId = GlobalParam.iconIdBase;
        String oldEffectName = GlobalParam.effectName;

        if (!TextUtils.isEmpty(iconId) && !TextUtils.isEmpty(appVersion)) {
            GlobalParam.effectName = appVersion;
            GlobalParam.iconIdBase = iconId;
        } else {
            GlobalParam.effectName = oldEffectName;
            GlobalParam.iconIdBase = oldId;
            return result;
        }
        LockSceneMode factory = this.objectManager;
        String iconIdBase = GlobalParam.iconIdBase;
        String effectName = GlobalParam.effectName;
        DecorationElement element = null;
        if (!TextUtils.isEmpty(iconIdBase) && !TextUtils.isEmpty(effectName)) {
            // The element gets object type 1000, takes its folder from iconIdBase, uses the
            // manager as its layer resolver, and joins the scene before the limits are checked.
            element = new DecorationElement(effectName);
            element.setLayerResolver(factory);
            element.setUseFolder(true);
            element.setFolder(iconIdBase);
            element.setObjType(1000);
            factory.addElementToScene(element);
        }
        if (element != null) {
            LockSettings lockSettings = new LockSettings();
            List<String> effectIds = lockSettings.getResIdList();
            // Counts stored texts across every id in the settings. For example, ids holding 12 and
            // 8 texts give 20, which reaches the limit.
            int count = 0;
            if (effectIds != null) {
                if (effectIds.size() != 0) {
                    for (String id : effectIds) {
                        List<String> effectText = lockSettings.getResList(id);
                        if (effectText != null) {
                            if (effectText.size() > 0) {
                                count += effectText.size();
                            }
                        }
                    }
                }
            }

            if (count >= 20) {
                // Over the limit, the new element is taken back out of the scene and a hint is
                // shown.
                this.objectManager.removeElement(element);
                DialogHelper.showToast(FLockerApp.appContext, FLockerApp.appContext.getString(R.string.max_effect_hint));
            } else {
                // A sort index below 10 is accepted: the element joins the editable list and its
                // layer is returned.
                if (element.getSortIndex()<10) {
                    result = element.getLayer();
                    objects.add(element);
                    if (hud != null) {
                        hud.setObjects(objects);
                    }
                    lockSettings.close();
                    return result;
                }
                // A sort index of 10 or more removes the element again and shows the decoration
                // hint.
                this.objectManager.removeElement(element);
                DialogHelper.showToast(FLockerApp.appContext, FLockerApp.appContext.getString(R.string.txt_decoration_hint));
            }
            lockSettings.close();
            result = -2;
        }
        // Refused elements restore both GlobalParam values before returning -2.
        GlobalParam.effectName = oldEffectName;
        GlobalParam.iconIdBase = oldId;
        return result;
    }

}
