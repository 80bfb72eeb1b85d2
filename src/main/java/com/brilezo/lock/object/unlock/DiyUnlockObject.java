/*
 * Hosts an editable, composite unlock widget on a GL lock screen. onLoad reads a JSON descriptor
 * from a binary stream chosen by the default scene code, asks the scene loader to add the main
 * unlock element (then fetched as type 9002) and builds layer-sorted children from the
 * descriptor's parallel file-name and type arrays. Position, scale, rotation and color index are
 * restored from LockSettings on load and written back by onTouch and onUpdate. move and
 * onTransformChanged push this object's offset, scale, angle and hit/bound rects down to the main
 * element and every child. Link callbacks find children by object type and layer, and
 * setSkinCallback must precede onLoad because onLoad dereferences sceneLoader.
 */
package com.brilezo.lock.object.unlock;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.data.DiySceneDao;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlMatrix;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.ActionLinkBean;
import com.telmerex.lib.locker.object.json.DiyUnlockV10Bean;
import com.telmerex.lib.locker.object.json.FrameLinkBean;
import com.telmerex.lib.locker.object.json.JsonDiyElement;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diy.SliderPanel;
import com.brilezo.lock.diy.UnlockButtonScene;
import com.brilezo.lock.diyscence1.OnIndexCheckListener;
import com.brilezo.lock.object.callback.ActionLinkCallback;
import com.brilezo.lock.object.callback.FrameLinkCallback;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.FileType;
import com.brilezo.lock.scene.LoadError;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.scene.LockViewController;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public final class DiyUnlockObject extends LockElement implements ActionLinkCallback, FrameLinkCallback {
    /**
     * Settings keys under which the rotation, scale and color index are stored and read back in
     * onLoad, onTouch and onUpdate.
     */
    public static String rotateKey = "DIY_UNLOCK_ROTATE_KEY";
    public static String scaleKey = "DIY_UNLOCK_SCALE_KEY";
    public static String colorKey = "DIY_UNLOCK_COLOR_KEY";
    /**
     * Supplied through setSkinCallback; onLoad uses it to add the main unlock element and look it
     * up by type.
     */
    private LockSceneMode sceneLoader;
    /**
     * The unlock element that the scene loader adds during onLoad; it receives this object's
     * scale, angle and rects on every transform change, and its UnlockTip subtype switches color
     * handling to the tip's panel.
     */
    BaseEffect mainElement;
    /**
     * Descriptor spacing values multiplied by screen density in onLoad.
     */
    private float spacingLeft;
    private float spacingRight;
    private float spacingTop;
    private float spacingBottom;
    /**
     * True only while the current touch is handled by this object; selects the fill color of the
     * selection box in onDraw.
     */
    private boolean touching;
    private OnIndexCheckListener listener;
    /**
     * Null until onLoad finds at least one element file name; released and set back to null in
     * releaseAll.
     */
    private ArrayList<LockElement> children = null;
    /**
     * Set true only after onLoad finishes without an exception.
     */
    private boolean loaded = false;
    /**
     * Reused each frame for the rotation about the center; nulled in releaseAll.
     */
    GlMatrix transform = new GlMatrix();

    public DiyUnlockObject(String imageName) {
        super(imageName);
        setImage("ui_diy_function_music.png");
    }

    /**
     * Returns the first child whose object type and layer both match, or null when there are no
     * children or none match. Callers pass a link's object id as the layer value.
     */
    private LockElement findChild(int objType, int layer) {
        if (children != null) {
            try {
                Iterator<LockElement> iterator = children.iterator();
                while (iterator.hasNext()) {
                    LockElement ele = iterator.next();
                    // Elements must match on both type and layer; a null entry in the list is
                    // skipped.
                    if (ele != null && ele.getObjType() == objType && ele.getLayer() == layer) {
                        return ele;
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public final Map<LockElement, String> resolveActionLinks(ActionLinkBean[] actionLinks) {
        // Stays null when actionLinks is null, so callers get null rather than an empty map in
        // that case.
        HashMap<LockElement, String> map = null;
        if (actionLinks != null) {
            map = new HashMap<>();
            for (int i = 0; i < actionLinks.length; i++) {
                LockElement ele = findChild(actionLinks[i].getObjType(), actionLinks[i].getObjId());
                if (ele != null) {
                    // Links whose child is missing or whose formatted code is null are left out of
                    // the map.
                    String code = ele.formatStrings(actionLinks[i].getActionIds(), actionLinks[i].isRepeat());
                    if (code != null) {
                        map.put(ele, code);
                    }
                }
            }
        }
        return map;
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Children are initialised after the base element so they see its state.
        if (this.children != null && this.children.size() > 0) {
            Iterator<LockElement> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                iterator.next().onInit();
            }
        }
    }

    @Override
    public final void move(float dis_x, float dis_y) {
        // The int casts drop sub-pixel moves: a delta of (0.7, -0.4) truncates to (0, 0) and does
        // nothing, while (1.2, 0) moves.
        if (((int) dis_x) != 0 || ((int) dis_y) != 0) {
            float oldoffset_x = getOffsetX();
            float oldoffset_y = getOffsetY();
            super.move(dis_x, dis_y);
            // The clamp lets the widget hang at most half its width past either side. Example:
            // width 200 and offset -150 after the move gives -100.
            if (getOffsetX() < -getWidth() / 2.0f) {
                setOffsetX(-getWidth() / 2.0f);
            } else if (getRight() > GlobalParam.minScreenSize + (getWidth() / 2.0f)) {
                setOffsetX((GlobalParam.minScreenSize - (getWidth() / 2.0f)));
            }
            if (getOffsetY() < (-getHeight()) / 2.0f) {
                setOffsetY((-getHeight()) / 2.0f);
            } else if (getOffsetY() > ((GlobalParam.usableHeight + GlobalParam.navBarHeight) - (getHeight() / 2.0f)) - (GlobalParam.widthScale * 60.0f)) {
                setOffsetY(((GlobalParam.usableHeight + GlobalParam.navBarHeight) - (getHeight() / 2.0f)) - (GlobalParam.widthScale * 60.0f));
            }
            // The delta passed on is the clamped change, not the requested one, so children and
            // the main element stay aligned with this object.
            float f2 = getOffsetX() - oldoffset_x;
            float f3 = getOffsetY() - oldoffset_y;
            if (this.children != null) {
                Iterator<LockElement> iterator = this.children.iterator();
                while (iterator.hasNext()) {
                    iterator.next().move(f2, f3);
                }
            }
            if (this.mainElement != null) {
                this.mainElement.move(f2, f3);
            }
            // Recomputes the hit and bound rects after the offset has changed.
            onTransformChanged();
        }
    }

    public final void setListener(OnIndexCheckListener indexCheckListener) {
        this.listener = indexCheckListener;
    }

    public final void setSkinCallback(LockSceneMode skinCallback) {
        this.sceneLoader = skinCallback;
    }

    @Override
    public final void onFrameLinked(FrameLinkBean frameLink) {
        // Each linked child whose type and id match is told to exit; the type and id arrays are
        // read at the same index.
        if (frameLink != null && frameLink.getObjType() != null) {
            for (int i = 0; i < frameLink.getObjType().length; i++) {
                LockElement ele = findChild(frameLink.getObjType()[i], frameLink.getObjId()[i]);
                if (ele != null) {
                    ele.onExit();
                }
            }
        }
    }

    @Override
    public final void onFrameLinkedAt(FrameLinkBean frameLink, int frameIndex) {
        if (frameLink != null && frameLink.getObjType() != null) {
            for (int i = 0; i < frameLink.getObjType().length; i++) {
                LockElement ele = findChild(frameLink.getObjType()[i], frameLink.getObjId()[i]);
                if (ele != null) {
                    // A frameIndex of -1 sends the action with value 0. Otherwise the value comes
                    // from the link's per-object frame table at that column.
                    if (frameIndex == -1) {
                        ele.onExtraEvent(frameLink.getAction()[i], 0);
                    } else {
                        ele.onExtraEvent(frameLink.getAction()[i], frameLink.getFrame()[i][frameIndex]);
                    }
                }
            }
        }
    }

    @Override
    public final void onLoad(GL10 gl) {
        super.onLoad(gl);
        DataInputStream dis = null;
        LockSettings settings = null;
        try {
            // Cleared first so a failed reload leaves isLoaded false.
            this.loaded = false;
            settings = new LockSettings();
            // The default scene code names the resource folder, both for this object and for each
            // child.
            String folder = settings.getDefaultCode();
            setUseFolder(true);
            setFolder(folder);
            Context context;
            // This one code reads the script binary through SceneResources.openScriptBin with the
            // app context; any other code opens the stream by group, folder and path.
            if (folder.equals("210000")) {
                context = FLockerApp.appContext;
                dis = SceneResources.openScriptBin(context, getGroup(), folder, getBinFile());
            } else {
                context = FLockerApp.appContext;
                dis = SceneResources.openStreamByPath(getGroup(), folder, getBinFile());
            }
            // The stream begins with a modified-UTF string holding the JSON descriptor.
            String root = dis.readUTF();
            if (root != null) {
                DiyUnlockV10Bean bean = new Gson().fromJson(root, DiyUnlockV10Bean.class);
                applyBean(bean);
                setLeft(getOffsetX());
                setTop(getOffsetY());
                // Descriptor sizes are in density-independent units; multiplying by getDensity
                // gives pixels.
                setWidth(bean.getmWidth() * getDensity());
                setHeight(bean.getmHeight() * getDensity());
                setSize(getWidth(), getHeight());
                // The stored color index, scale and angle are read here, but the frame index is
                // only applied through setFrameIndex after the children exist.
                frameIndex = settings.getIntSetting(colorKey);
                scale = settings.getFloatSetting(scaleKey);
                angle = settings.getFloatSettingV(rotateKey);
                if (!isTopDown()) {
                    int usableHeight = GlobalParam.usableHeight;
                    int navBarHeight = GlobalParam.navBarHeight;
                    int longSide = GlobalParam.longSide;
                    getDensity();
                }
                this.spacingLeft = bean.getmSpacingLeft() * getDensity();
                this.spacingRight = bean.getmSpacingRight() * getDensity();
                this.spacingTop = (bean.getmSpacingTop() * getDensity()) + 0.0f;
                this.spacingBottom = (bean.getmSpacingBottom() * getDensity()) + 0.0f;
                // sceneLoader must already be set; the main element is created by the loader and
                // then fetched by type.
                this.sceneLoader.addElementByType(gl, bean.getMode(), getFolder(), bean.getmUnlockFileName());
                this.mainElement = (BaseEffect) this.sceneLoader.findElementByType(9002);
                if (this.mainElement != null) {
                    // The main element follows this object through move and onTransformChanged, so
                    // it is not moved on its own.
                    this.mainElement.setCanMove(false);
                    this.mainElement.setWasMovable(false);
                    // An UnlockTip is made editable and moved to this object's offset at once.
                    if (this.mainElement instanceof UnlockTip) {
                        this.mainElement.setEditable(true);
                        this.mainElement.setOffsetX(getOffsetX());
                        this.mainElement.setOffsetY(getOffsetY());
                        this.mainElement.onTransformChanged();
                    }
                    // Registers this object as the holder of the element's state.
                    this.mainElement.setStateHolder(this);
                    if (this.mainElement instanceof UnlockFrame) {
                        ((UnlockFrame) this.mainElement).setEventListener((FrameLinkCallback) this);
                    }
                }
                String[] fileNames = bean.getmEleFileNames();
                int[] types = bean.getmEleTypes();
                if (fileNames != null && fileNames.length > 0) {
                    // types is read at the same index as fileNames, so it must be at least as
                    // long.
                    this.children = new ArrayList<>(fileNames.length);
                    for (int i = 0; i < fileNames.length; i++) {
                        // Entries for which createElement returns null are skipped, so the list
                        // can be shorter than the descriptor arrays.
                        LockElement tempEle = LockSceneMode.createElement(fileNames[i], types[i]);
                        if (tempEle != null) {
                            tempEle.setUseFolder(true);
                            tempEle.setFolder(folder);
                            tempEle.setCanMove(false);
                            tempEle.setWasMovable(false);
                            this.children.add(tempEle);
                            // Each child loads its own resources from the shared folder, is
                            // detached at once, then gets this object as its state holder.
                            tempEle.onLoad(gl);
                            tempEle.onDetach();
                            tempEle.setStateHolder(this);
                        }
                    }
                    LockSceneMode.sortEleListByLayer(this.children);
                    // After sorting by layer, this object takes the depth of the last child. The
                    // call goes to super to skip this class's override.
                    super.setDepth(this.children.get(this.children.size() - 1).getDepth());
                }
                // A saved position is stored as JSON under the folder's name; moving by the
                // difference goes through move's clamping.
                String json = settings.getPrefString(folder);
                if (!TextUtils.isEmpty(json)) {
                    JsonDiyElement element = new Gson().fromJson(json, JsonDiyElement.class);
                    float off_x = element.getX();
                    float off_y = element.getY();
                    // If the saved and current offsets differ by less than one pixel on both axes,
                    // move does nothing, onTransformChanged included.
                    move(off_x - getOffsetX(), off_y - getOffsetY());
                } else {
                    onTransformChanged();
                }
                // Applied now so the main element and all children receive the saved color index.
                setFrameIndex(settings.getIntSetting(colorKey));
                bean.onDestroy();
                this.loaded = true;
            }
        } catch (IOException e) {
            if (getErrorListener() != null) {
                getErrorListener().onLoadResult(FileType.scriptefile, getBinFile(), LoadError.unkownerror, this);
            }
        } catch (Exception er) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MUnLockEmbed");
            FileLogger.error(er);
        } finally {
            // The stream and the settings are closed on every exit, including after a failure.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (settings != null) {
                settings.close();
            }
        }
    }

    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        // The center is taken before any drawing and is the rotation pivot for the selection box.
        float centerX = getLeft() + (getWidth() / 2.0f);
        float centerY = getTop() + (getHeight() / 2.0f);
        if (this.mainElement != null) {
            try {
                RectF tempRect = this.mainElement.getHitRect();
                // The hit rects of the main element and each child are reset to this object's
                // unrotated bounds every frame.
                if (tempRect != null) {
                    tempRect.set(getLeft(), getTop(), getRight(), getBottom());
                }
                if (this.children != null && this.children.size() > 0) {
                    Iterator<LockElement> iterator = this.children.iterator();
                    while (iterator.hasNext()) {
                        LockElement elem = iterator.next();
                        RectF r = elem.getHitRect();
                        if (r != null) {
                            r.set(getLeft(), getTop(), getRight(), getBottom());
                        }
                        // While the main element shows its image, children are drawn unrotated at
                        // scale 1. Otherwise they take this object's angle and scale.
                        if (this.mainElement.isImageShowing()) {
                            elem.angle = 0.0f;
                            elem.scale = 1.0f;
                        } else {
                            elem.angle = this.angle;
                            elem.scale = this.scale;
                        }
                        elem.onDraw(gl, canvas);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The selection box, resize, close and image handles are drawn only when ready and
        // controls are visible.
        if (isReady()) {
            boolean pushed = false;
            try {
                if (isControlsVisible()) {
                    this.transform.setIdentity();
                    GlCanvas.rotateAbout(this.transform, centerX, centerY, this.angle, 1.0f, 1.0f);
                    gl.glPushMatrix();
                    canvas.pushMatrix(gl, this.transform);
                    pushed = true;
                    // The half-handle inset on each side undoes the padding added in
                    // onTransformChanged, so the box matches the scaled hit rect.
                    canvas.fillRect(gl, this.boundRect.left + (this.handleWidth / 2.0f), this.boundRect.right - (this.handleWidth / 2.0f), this.boundRect.top + (this.handleHeight / 2.0f), this.boundRect.bottom - (this.handleHeight / 2.0f), this.touching ? 704643072 : 721420287);
                    canvas.strokeRect(gl, this.boundRect.left + (this.handleWidth / 2.0f), this.boundRect.right - (this.handleWidth / 2.0f), this.boundRect.top + (this.handleHeight / 2.0f), this.boundRect.bottom - (this.handleHeight / 2.0f), 2.0f * getDensity(), -2130706433);
                    drawHandle(gl, canvas, this.boundRect.right, this.boundRect.bottom);
                    drawCloseHandle(gl, canvas, this.boundRect.left, this.boundRect.top);
                    drawImage(gl, canvas, this.boundRect.right, this.boundRect.top);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                // Both matrix stacks are popped only if they were pushed, even when drawing
                // throws.
                if (pushed) {
                    canvas.popMatrix(gl);
                    gl.glPopMatrix();
                }
            }
        }
    }

    @Override
    public final boolean onTouch(TouchTracker touch) {
        boolean b = false;
        // When ready, the base class handles the gesture. Otherwise the touch goes to the children
        // in list order and the first that consumes it wins.
        if (isReady()) {
            this.touching = false;
            if (super.onTouch(touch)) {
                this.touching = true;
                setControlsVisible(this.touching);
                // While the move is locked, the listener gets -100 for an UnlockTip main element
                // and -1 otherwise.
                if (this.listener != null && touch.isMoveLocked()) {
                    int k = -1;
                    if (this.mainElement instanceof UnlockTip) {
                        k = -100;
                    }
                    this.listener.onIndexCheck(k);
                }
                // Once the touch is disabled, the offset, scale and angle are persisted: the
                // position as JSON under the default code, scale and rotation through their
                // versioned setters.
                if (touch.isDisabled()) {
                    this.touching = false;
                    try {
                        LockSettings settings = new LockSettings();
                        String folder = settings.getDefaultCode();
                        JsonDiyElement element = new JsonDiyElement();
                        element.setX(getOffsetX());
                        element.setY(getOffsetY());
                        settings.setPrefString(folder, new Gson().toJson(element));
                        settings.setFloatSettingWithVersion(scaleKey, this.scale, 13);
                        settings.setFloatSettingWithVersion2(rotateKey, this.angle, 13);
                        settings.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every handled touch so rects follow any drag, scale or rotation.
                onTransformChanged();
                b = true;
            }
            return b;
        } else if (this.children == null || this.children.size() <= 0) {
            onTransformChanged();
            return false;
        } else {
            Iterator<LockElement> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().onTouch(touch)) {
                    onTransformChanged();
                    return true;
                }
            }
            onTransformChanged();
            return false;
        }
    }

    @Override
    public final int getFrameIndex() {
        // For an UnlockTip, the color comes from its panel, and which one depends on the edit
        // scene's overlay: the button color under a SliderPanel, the word color under an
        // UnlockButtonScene, and 0 for any other case.
        if (this.mainElement instanceof UnlockTip) {
            UnlockTip element = (UnlockTip) this.mainElement;
            if (!(LockViewController.getInstance().editController == null || !(LockViewController.getInstance().editController instanceof LockScene) || ((LockScene) LockViewController.getInstance().editController).overlayWidget == null)) {
                LockScene scene = (LockScene) LockViewController.getInstance().editController;
                if (scene.overlayWidget instanceof SliderPanel) {
                    return element.getPanel().defButtonColor;
                }
                if (scene.overlayWidget instanceof UnlockButtonScene) {
                    return element.getPanel().getDefWordColor();
                }
            }
            return 0;
        }
        return super.getFrameIndex();
    }

    /**
     * Only an UnlockTip main element follows the selection, becoming editable and ready together.
     */
    public final void setSelected(boolean selected) {
        if (this.mainElement instanceof UnlockTip) {
            this.mainElement.setEditable(selected);
            this.mainElement.setReady(selected);
        }
    }

    @Override
    public final void applyActionLinks(ActionLinkBean[] actionLinks) {
        if (actionLinks != null) {
            for (int i = 0; i < actionLinks.length; i++) {
                LockElement ele = findChild(actionLinks[i].getObjType(), actionLinks[i].getObjId());
                if (ele != null) {
                    // Each found child binds the code from its own formatStrings; a null code
                    // binds nothing.
                    String code = ele.formatStrings(actionLinks[i].getActionIds(), actionLinks[i].isRepeat());
                    if (code != null) {
                        ele.onChildBinding(code);
                    }
                }
            }
        }
    }

    @Override
    public final void onTransformChanged() {
        float cx;
        float cy;
        float w;
        float h;
        // The base update runs first; the rest then derives everything from the offsets.
        super.onTransformChanged();
        try {
            setLeft(getOffsetX());
            setTop(getOffsetY());
            RectF r = getHitRect();
            if (r != null) {
                r.set(getLeft(), getTop(), getRight(), getBottom());
            }
            // The bound rect is the hit rect scaled about its center plus half a handle on each
            // side. Example: a 100x50 hit rect centered at (200,300) with scale 2 and handle 40x40
            // gives left 80, right 320, top 230, bottom 370.
            cx = getHitRect().centerX();
            cy = getHitRect().centerY();
            w = getHitRect().width();
            h = getHitRect().height();
            setBoundLeft(cx - ((this.scale * w) / 2.0f) - (this.handleWidth / 2.0f));
            setBoundTop(cy - ((this.scale * h) / 2.0f) - (this.handleHeight / 2.0f));
            setBoundRight(cx + ((w * this.scale) / 2.0f) + (this.handleWidth / 2.0f));
            setBoundBottom(((this.scale * h) / 2.0f) + cy + (this.handleHeight / 2.0f));
            if (this.mainElement != null) {
                this.mainElement.scale = this.scale;
                this.mainElement.angle = this.angle;
                RectF mainRect = this.mainElement.getHitRect();
                if (mainRect != null) {
                    mainRect.set(getLeft(), getTop(), getRight(), getBottom());
                }
                // r now refers to the main element's bound rect; it is filled from this object's
                // bound rect only when both exist.
                r = this.mainElement.getBoundRect();
            }
            if (this.mainElement != null && r != null) {
                r.set(getBoundRect());
            }
            // Every child gets the same scale, angle, hit rect and bound rect, so all layers
            // overlap this object.
            if (this.children != null) {
                Iterator<LockElement> iterator = this.children.iterator();
                while (iterator.hasNext()) {
                    LockElement element = iterator.next();
                    element.scale = this.scale;
                    element.angle = this.angle;
                    RectF hitRect = element.getHitRect();
                    if (hitRect != null) {
                        hitRect.set(getLeft(), getTop(), getRight(), getBottom());
                    }
                    RectF boundRect = element.getBoundRect();
                    if (boundRect != null) {
                        boundRect.set(getBoundRect());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActionLinksAdded(ActionLinkBean[] actionLinks) {
        if (actionLinks != null) {
            for (int i = 0; i < actionLinks.length; i++) {
                LockElement ele = findChild(actionLinks[i].getObjType(), actionLinks[i].getObjId());
                if (ele != null) {
                    // Each matched child is handed the link's action ids and repeat flag.
                    ele.onSoundsReady(actionLinks[i].getActionIds(), actionLinks[i].isRepeat());
                }
            }
        }
    }

    @Override
    public final void onCloseHandleRelease() {
        // Closing runs as a CloseHandleAction on the shared pool rather than on the calling
        // thread.
        GlobalParam.mainPool.submit(null, null, new CloseHandleAction(this));
    }

    @Override
    public final void setDepth(int depth) {
        super.setDepth(depth);
    }

    @Override
    public final void onActionLinksRemoved(ActionLinkBean[] actionLinks) {
        if (actionLinks != null) {
            int i = 0;
            // i advances only after a successful step; an exception stops the loop, leaving later
            // links unprocessed.
            while (i < actionLinks.length) {
                try {
                    LockElement ele = findChild(actionLinks[i].getObjType(), actionLinks[i].getObjId());
                    if (ele != null) {
                        String[] is = actionLinks[i].getActionIds();
                        // Each matched child re-enters.
                        ele.onEnter();
                    }
                    i++;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    protected final void onFlipHandleRelease() {
        // Acts only when the edit controller is a LockScene: it shows layer 7 and releases the
        // toolbar.
        if (!(LockViewController.getInstance().editController == null || !(LockViewController.getInstance().editController instanceof LockScene))) {
            LockScene scene = (LockScene) LockViewController.getInstance().editController;
            scene.showLayer((byte) 7);
            scene.releaseToolbar();
        }
    }

    @Override
    public final void updateBoundRect() {
    }

    @Override
    public final void onShow() {
        super.onShow();
    }

    @Override
    public final void onPostDraw() {
        super.onPostDraw();
    }

    @Override
    public final void onUpdate() {
        String code;
        LockSettings settings = new LockSettings();
        // For an UnlockTip, the index is stored against the selected scene code, with the setter
        // chosen by the overlay type. Otherwise it is stored under colorKey.
        if (this.mainElement instanceof UnlockTip) {
            code = DiySceneDao.getSelectedCode(FLockerApp.appContext);
            if (!(LockViewController.getInstance().editController == null || !(LockViewController.getInstance().editController instanceof LockScene) || ((LockScene) LockViewController.getInstance().editController).overlayWidget == null)) {
                LockScene scene = (LockScene) LockViewController.getInstance().editController;
                if (scene.overlayWidget instanceof SliderPanel) {
                    settings.setScaleIndex(frameIndex, code);
                } else if (scene.overlayWidget instanceof UnlockButtonScene) {
                    settings.setIndexScale(frameIndex, code);
                }
            }
        } else {
            settings.setIntSetting(colorKey, frameIndex);
        }
        // The settings are closed at the end; an exception before this line skips it.
        settings.close();
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        // Children are released before the list is dropped, so onTouch and onDraw then see null
        // children.
        if (this.children != null && this.children.size() > 0) {
            Iterator<LockElement> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                iterator.next().releaseAll();
            }
            this.children.clear();
            this.children = null;
        }
        if (this.transform != null) {
            this.transform.setIdentity();
            this.transform = null;
        }
        this.sceneLoader = null;
        this.listener = null;
    }

    @Override
    public final void setFrameIndex(int frameindex) {
        // The base index is set first. The value then goes to the tip's panel (UnlockTip) or to
        // the main element, and always to each child.
        super.setFrameIndex(frameindex);
        if (this.mainElement instanceof UnlockTip) {
            UnlockTip element = (UnlockTip) this.mainElement;
            if (!(LockViewController.getInstance().editController == null || !(LockViewController.getInstance().editController instanceof LockScene) || ((LockScene) LockViewController.getInstance().editController).overlayWidget == null)) {
                LockScene scene = (LockScene) LockViewController.getInstance().editController;
                // Which panel field takes the index depends on the overlay, as in getFrameIndex;
                // with no matching overlay the tip is left unchanged.
                if (scene.overlayWidget instanceof SliderPanel) {
                    element.getPanel().defButtonColor = frameindex;
                } else if (scene.overlayWidget instanceof UnlockButtonScene) {
                    element.getPanel().setDefWordColor(frameindex);
                }
            }
        } else if (this.mainElement != null) {
            this.mainElement.setFrameIndex(frameindex);
        }
        if (this.children != null) {
            Iterator<LockElement> iterator = this.children.iterator();
            while (iterator.hasNext()) {
                iterator.next().setFrameIndex(frameindex);
            }
        }
    }

    public final LockElement getMainElement() {
        return this.mainElement;
    }

    /**
     * Clears the touch flag and hides the controls together.
     */
    public final void resetTouch() {
        this.touching = false;
        setControlsVisible(this.touching);
    }

    public final void finishMain() {
        if (this.mainElement != null) {
            this.mainElement.onLoadStart();
        }
    }

    public final void activateMain() {
        if (this.mainElement != null) {
            this.mainElement.setActive(true);
        }
    }
}
