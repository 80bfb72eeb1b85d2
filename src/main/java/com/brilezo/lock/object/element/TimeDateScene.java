/*
 * Builds a composite time/date lock element from a JSON bean read out of a binary resource in the
 * folder named by LockSettings. onLoad creates one DiyGroup per level index in the bean and places
 * it with density-scaled geometry and saved positions. Each group holds DiyChild entries that wrap
 * child LockElements made by LockSceneMode. Groups are then sorted by ascending area, and draw,
 * touch, init and reset calls fan out over that list, mostly only to groups whose pendingUpdate
 * flag is set. onLoad must run before the other calls have anything to act on, and releaseAll
 * empties the list and sets it to null.
 */
package com.brilezo.lock.object.element;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyElementState;
import com.brilezo.lock.diyscence1.OnItemIndexListener;
import com.brilezo.lock.object.callback.ObjectCallback;
import com.brilezo.lock.object.json.TimeDateLevelBean;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.FileType;
import com.brilezo.lock.scene.LoadError;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlMatrix;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.DiyTimeDateV10Bean;
import com.telmerex.lib.locker.object.json.DiyTimeDateV10ElementBean;
import com.telmerex.lib.locker.object.json.JsonDiyElement;
import com.telmerex.lib.log.FileLogger;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class TimeDateScene extends LockElement {
    /**
     * Set through setSkinCallback. When it is null, onLoad skips the mode checks, so anyActive
     * stays false and every group stays inactive for drawing and touch.
     */
    private LockSceneMode sceneManager;

    /**
     * True once a group has claimed the touch in the current onTouch pass; groups visited later in
     * that pass are deselected.
     */
    boolean touched;

    /**
     * Stored by setSceneListener and cleared in releaseAll.
     */
    OnItemIndexListener sceneListener;

    /**
     * Set back to identity and dropped in releaseAll.
     */
    GlMatrix resourceCache = new GlMatrix();

    /**
     * One group per level index from the loaded bean, kept in ascending area order after onLoad;
     * set to null by releaseAll.
     */
    private List<DiyGroup> elements = new ArrayList<>(6);

    /**
     * The name goes to LockElement; the groups are built later in onLoad.
     */
    public TimeDateScene(String str) {
        super(str);
        try {
            new IntentFilter().addAction("com.brilezo.lock.diy.scene1.end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按深度升序排序
    private static void sortChildrenByDepth(List<DiyChild> list) {
        try {
            if (list.size() != 0) {
                for (int i = 0; i < list.size() - 1; i++) {
                    for (int i2 = i + 1; i2 < list.size(); i2++) {
                        DiyChild child = list.get(i2);
                        // Children with a null drawable lose every comparison and sink to the end.
                        // Example: depths [5, null, 2] become [2, null, 5] after the i=0 pass and
                        // [2, 5, null] after the i=1 pass. Any exception is swallowed, which can
                        // leave the order partial.
                        if (child.drawable != null && (list.get(i).drawable == null || child.drawable.getDepth() < list.get(i).drawable.getDepth())) {
                            list.set(i2, list.get(i));
                            list.set(i, child);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // 按面积升序排序
    private static void sortGroupsByArea(List<DiyGroup> list) {
        try {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size() - 1; i++) {
                    for (int i2 = i + 1; i2 < list.size(); i2++) {
                        DiyGroup group = list.get(i2);
                        float width = group.getBounds().width();
                        float height = group.getBounds().height();
                        float width2 = list.get(i).getBounds().width();
                        float height2 = list.get(i).getBounds().height();
                        // Swaps when the later group is smaller. Example: 100x50 (5000) at i2
                        // against 80x80 (6400) at i puts the 5000 group first.
                        if (width * height < width2 * height2) {
                            list.set(i2, list.get(i));
                            list.set(i, group);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On an exception the list stays in whatever order the passes had reached.
            FileLogger.error(e);
            e.printStackTrace();
        }
    }

    @Override
    public final void onInit() {
        super.onInit();
        if (this.elements != null && this.elements.size() > 0) {
            for (DiyGroup next : this.elements) {
                // Only groups marked active at load time are initialised.
                if (next.pendingUpdate) {
                    next.onInit();
                }
            }
        }
    }

    @Override
    public final void move(float f, float f2) {
        // Moves only this element; the groups keep their own positions.
        super.move(f, f2);
    }

    public final void setSceneListener(OnItemIndexListener onItemIndexListener) {
        this.sceneListener = onItemIndexListener;
    }

    public final void setSkinCallback(LockSceneMode sceneMode) {
        this.sceneManager = sceneMode;
    }

    @Override
    public final void setCallback(ObjectCallback objectCallback) {
        super.setCallback(objectCallback);
        // Pushes the callback to every existing child drawable. Children built later in onLoad get
        // this.callback there, so either call order reaches them.
        if (this.elements != null && this.elements.size() > 0) {
            Iterator<DiyGroup> it = this.elements.iterator();
            while (it.hasNext()) {
                DiyGroup next = it.next();
                if (next.children != null && next.children.size() > 0) {
                    Iterator<DiyChild> it2 = next.children.iterator();
                    while (it2.hasNext()) {
                        DiyChild child = it2.next();
                        if (child.drawable != null) {
                            child.drawable.setCallback(objectCallback);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onLoad(GL10 gl10) {
        super.onLoad(gl10);
        DataInputStream dataInputStream = null;
        LockSettings settings = null;
        try {
            settings = new LockSettings();
            // This value is both the resource folder and the prefix of every per-slot settings key
            // (value + "_" + index).
            String string = settings.getDefaultCode2();
            setFolder(string);
            setUseFolder(true);
            Context context = FLockerApp.appContext;
            dataInputStream = SceneResources.openStreamByPath(getGroup(), string, getBinFile());
            // The first UTF string of the stream is the whole JSON description; an empty string
            // leaves the element with no groups.
            String readUTF = dataInputStream.readUTF();
            if (!TextUtils.isEmpty(readUTF)) {
                DiyTimeDateV10Bean diyTimeDateV10Bean = new Gson().fromJson(readUTF, DiyTimeDateV10Bean.class);
                applyBean(diyTimeDateV10Bean);
                setCanTouch(true);
                setCanMove(true);
                setEditable(true);
                setDepth(9888004);
                int[] levels = diyTimeDateV10Bean.getmEleMoveLevels();
                // With no level list the method returns with the flags already set and no groups
                // built; the finally block still closes the stream and settings.
                if (levels == null) {
                    if (AppFeatures.debugLog) {
                        FileLogger.debug("loadRootBin", "loadRootBin failed, bean.getmEleMoveLevels() is null:");
                        FileLogger.debug("loadRootBin", "loadRootBin failed, bean json:" + readUTF);
                    }
                    return;
                } else {
                    TimeDateLevelBean levelBean = new TimeDateLevelBean();
                    levelBean.setmLevels(diyTimeDateV10Bean.getmEleMoveLevels());
                    // The level list is saved as JSON before any group is built.
                    settings.setTextH(new Gson().toJson(levelBean));
                    // Each level value indexes every per-slot array of the bean and also forms the
                    // settings key suffix. An out-of-range value throws, and the general catch
                    // then logs it while keeping the groups added so far.
                    for (int i : levels) {
                        DiyGroup group = new DiyGroup(this);
                        group.slotIndex = i;
                        boolean anyActive = false;
                        boolean fromBottom = !diyTimeDateV10Bean.getIsTopDowns()[i];
                        float f = 0.0f;
                        // Bottom-anchored slots shift down by the screen height minus the scaled
                        // design height. Example: usableHeight 2000, navBarHeight 120, longSide
                        // 640, density 3 gives f = 2120 - 1920 = 200.
                        if (fromBottom) {
                            f = (GlobalParam.usableHeight + GlobalParam.navBarHeight) - (((float) GlobalParam.longSide) * getDensity());
                        }
                        float density = diyTimeDateV10Bean.getmLeft()[i] * getDensity();
                        float density2 = f + (diyTimeDateV10Bean.getmTop()[i] * getDensity());
                        // Scale, angle and frame index come from settings under the same
                        // folder_index key.
                        group.scale = settings.getFloatSetting(string + "_" + i);
                        group.angle = settings.getFloatSettingV(string + "_" + i);
                        group.frameIndex = settings.getIntSetting(string + "_" + i);
                        // Example: left 10, top 20, width 100, height 50 at density 2 with f = 0
                        // gives bounds (20, 40, 220, 140).
                        group.setBounds(new RectF(density, density2, (diyTimeDateV10Bean.getmWidth()[i] * getDensity()) + density, (diyTimeDateV10Bean.getmHeight()[i] * getDensity()) + density2));
                        group.setLeftMargin(diyTimeDateV10Bean.getmLeftSpacing()[i] * getDensity());
                        group.setRightMargin(diyTimeDateV10Bean.getmRightSpacing()[i] * getDensity());
                        group.setTopMargin(diyTimeDateV10Bean.getmTopSpacing()[i] * getDensity());
                        group.setBottomMargin(diyTimeDateV10Bean.getmBottomSpacing()[i] * getDensity());
                        ArrayList<DiyChild> arrayList = new ArrayList<>();
                        DiyTimeDateV10ElementBean diyTimeDateV10ElementBean = diyTimeDateV10Bean.getmBean()[i];
                        int length = diyTimeDateV10ElementBean.getmMode().length;
                        for (int i2 = 0; i2 < length; i2++) {
                            DiyChild child = new DiyChild(this);
                            int i3 = diyTimeDateV10ElementBean.getmType()[i2];
                            String timeDataBin;
                            // For types 9033 and 9034 a stored file name from settings takes
                            // priority, with the bean's name used only when the stored one is
                            // empty.
                            if (9033 == i3 || 9034 == i3) {
                                LockSettings settings2 = new LockSettings();
                                timeDataBin = settings2.getTimeDataBin(i3);
                                settings2.close();
                                if (TextUtils.isEmpty(timeDataBin)) {
                                    timeDataBin = diyTimeDateV10ElementBean.getmFileName()[i2];
                                }
                            } else {
                                timeDataBin = diyTimeDateV10ElementBean.getmFileName()[i2];
                            }
                            // A null result leaves the child with no drawable, but it is still
                            // added with its kind set and sorts to the end.
                            LockElement childElement = LockSceneMode.createElement(timeDataBin, i3);
                            if (childElement != null) {
                                if (this.sceneManager != null) {
                                    LockSettings lockSettings = new LockSettings();
                                    // Modes 0 to 3 each follow one settings flag. Any other mode
                                    // marks the group active without calling setActive on the
                                    // child.
                                    switch (diyTimeDateV10ElementBean.getmMode()[i2]) {
                                        case 0:
                                            if (!lockSettings.getFlagA()) {
                                                child.setActive(false);
                                                break;
                                            } else {
                                                child.setActive(true);
                                                anyActive = true;
                                                break;
                                            }
                                        case 1:
                                            if (!lockSettings.getFlagB()) {
                                                child.setActive(false);
                                                break;
                                            } else {
                                                child.setActive(true);
                                                anyActive = true;
                                                break;
                                            }
                                        case 2:
                                            if (!lockSettings.getFlagC()) {
                                                child.setActive(false);
                                                break;
                                            } else {
                                                child.setActive(true);
                                                anyActive = true;
                                                break;
                                            }
                                        case 3:
                                            if (!lockSettings.getFlagD()) {
                                                child.setActive(false);
                                                break;
                                            } else {
                                                child.setActive(true);
                                                anyActive = true;
                                                break;
                                            }
                                        default:
                                            anyActive = true;
                                            break;
                                    }
                                    lockSettings.close();
                                }
                                // The child shares the group's frame index and this element's
                                // folder, is fixed in place, and is loaded with the same GL
                                // context before being detached.
                                childElement.setFrameIndex(group.frameIndex);
                                childElement.setUseFolder(true);
                                childElement.setFolder(string);
                                childElement.setCanMove(false);
                                childElement.setWasMovable(false);
                                childElement.onLoad(gl10);
                                childElement.onDetach();
                                if (this.callback != null) {
                                    childElement.setCallback(this.callback);
                                }
                                child.drawable = childElement;
                            }
                            child.kind = diyTimeDateV10ElementBean.getmMode()[i2];
                            arrayList.add(child);
                        }
                        // A group counts as active if any child was activated or had a mode
                        // outside 0 to 3.
                        group.pendingUpdate = anyActive;
                        TimeDateScene.sortChildrenByDepth(arrayList);
                        group.children = arrayList;
                        this.elements.add(group);
                        // A saved JSON position for this slot, if any, overrides the bean layout.
                        String prefString = settings.getPrefString(string + "_" + i);
                        if (!TextUtils.isEmpty(prefString)) {
                            JsonDiyElement jsonDiyElement = new Gson().fromJson(prefString, JsonDiyElement.class);
                            float x = jsonDiyElement.getX();
                            float y = jsonDiyElement.getY();
                            // A lone week group is positioned by its child's offset rather than
                            // the group bounds. Coordinates outside ±minScreenSize for x or
                            // ±usableHeight for y fall back to the current value, so that axis
                            // moves by 0. Example: a saved x of 5000 with minScreenSize 1080 is
                            // ignored.
                            if (group.children.size() == 1 && (group.children.get(0).drawable instanceof TimeDateWeekGroup)) {
                                if (x < (-GlobalParam.minScreenSize) || x > GlobalParam.minScreenSize) {
                                    x = group.children.get(0).drawable.getOffsetX();
                                }
                                if (y < (-GlobalParam.usableHeight) || y > GlobalParam.usableHeight) {
                                    y = group.children.get(0).drawable.getOffsetY();
                                }
                                group.moveBy(x - group.children.get(0).drawable.getOffsetX(), y - group.children.get(0).drawable.getOffsetY(), true);
                            } else {
                                if (x < (-GlobalParam.minScreenSize) || x > GlobalParam.minScreenSize) {
                                    x = group.getBounds().left;
                                }
                                if (y < (-GlobalParam.usableHeight) || y > GlobalParam.usableHeight) {
                                    y = group.getBounds().top;
                                }
                                group.moveBy(x - group.getBounds().left, y - group.getBounds().top, false);
                            }
                            // f2 records the top after moveBy, and f3 is the remaining gap to the
                            // saved y that the block below applies.
                            float f2 = group.bounds.top;
                            float f3 = y - group.getBounds().top;
                            if (group.children.size() != 1 || !(group.children.get(0).drawable instanceof TimeDateWeekGroup)) {
                                // 纵向偏移后限制在上下边距之内
                                group.bounds.offset(0.0f, f3);
                                // If the centre rises above topMargin, it is placed exactly on
                                // topMargin. The lower limit is the screen height minus
                                // bottomMargin minus 60 * widthScale, and the second branch puts
                                // the centre exactly on it. Example: height 1920, widthScale 1,
                                // bottomMargin 100, group height 200 gives top 1660 and centre
                                // 1760.
                                if (group.bounds.centerY() < group.topMargin) {
                                    group.bounds.offsetTo(group.bounds.left, group.topMargin - (group.bounds.height() / 2.0f));
                                } else if (group.bounds.centerY() > ((GlobalParam.usableHeight + GlobalParam.navBarHeight) - group.bottomMargin) - (GlobalParam.widthScale * 60.0f)) {
                                    group.bounds.offsetTo(group.bounds.left, (((GlobalParam.usableHeight + GlobalParam.navBarHeight) - (GlobalParam.widthScale * 60.0f)) - (group.bottomMargin - (group.bounds.height() / 2.0f))) - group.bounds.height());
                                }
                                if (group.children.size() != 1 || !(group.children.get(0).drawable instanceof TimeDateWeekGroup)) {
                                    // The children are moved by the whole vertical shift of the
                                    // bounds from f2, clamping included, so they stay with the
                                    // group.
                                    f3 = group.bounds.top - f2;
                                }
                                if (!(group.children == null || group.children.size() == 0)) {
                                    Iterator<DiyChild> it = group.children.iterator();
                                    while (it.hasNext()) {
                                        DiyChild movedChild = it.next();
                                        if (movedChild.drawable != null) {
                                            movedChild.drawable.move(0.0f, f3);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs after every placement step for this group; the slot's bean data is
                        // released right after.
                        group.onTransformChanged();
                        diyTimeDateV10ElementBean.onDestroy();
                    }
                    // Sorting happens once, after all groups exist; draw and touch order depend on
                    // it.
                    TimeDateScene.sortGroupsByArea(this.elements);
                    diyTimeDateV10Bean.onDestroy();
                }
            }
        } catch (IOException e) {
            if (getErrorListener() != null) {
                getErrorListener().onLoadResult(FileType.scriptefile, getBinFile(), LoadError.unkownerror, this);
            }
        } catch (Exception exc) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleTimeDateEmbed");
            FileLogger.error(exc);
        } finally {
            // The finally block runs on every exit path, the early return included.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (settings != null) {
                settings.close();
            }
        }
    }

    @Override
    public final void onDraw(GL10 gl10, GlCanvas squareCanvas) {
        super.onDraw(gl10, squareCanvas);
        if (this.elements != null && this.elements.size() > 0) {
            // Walks from the last index, so the largest groups draw first and smaller ones end up
            // on top.
            for (int size = this.elements.size() - 1; size >= 0; size--) {
                if (this.elements.get(size).pendingUpdate) {
                    this.elements.get(size).onDraw(gl10, squareCanvas);
                }
            }
        }
    }

    @Override
    public final void setReady(boolean ready) {
        super.setReady(ready);
        if (this.elements != null && this.elements.size() > 0) {
            for (DiyGroup next : this.elements) {
                next.setReady(ready);
            }
        }
    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        // When ready, the first active group whose onTouch returns true claims the touch and shows
        // the controls. Later groups are deselected without onTouch being called. A disabled
        // tracker resets touched so another group may claim. The method returns true whenever any
        // groups exist.
        if (isReady()) {
            this.touched = false;
            if (this.elements != null && this.elements.size() > 0) {
                Iterator<DiyGroup> it = this.elements.iterator();
                while (it.hasNext()) {
                    DiyGroup next = it.next();
                    if (next.pendingUpdate) {
                        if (this.touched || !next.onTouch(touchTracker)) {
                            next.selected = false;
                        } else {
                            this.touched = true;
                            setControlsVisible(this.touched);
                        }
                        if (touchTracker.isDisabled()) {
                            this.touched = false;
                        }
                    }
                }
                return true;
            }
        } else if (this.elements != null && this.elements.size() > 0) {
            Iterator<DiyGroup> it2 = this.elements.iterator();
            while (it2.hasNext()) {
                DiyGroup next2 = it2.next();
                if (next2.pendingUpdate) {
                    next2.onTouch(touchTracker);
                }
            }
        }
        return false;
    }

    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
    }

    @Override
    public final void onShow() {
        super.onShow();
    }

    @Override
    public final void onPostDraw() {
        // Post-draw reaches every group, whether active or not.
        super.onPostDraw();
        if (this.elements != null && this.elements.size() > 0) {
            Iterator<DiyGroup> it = this.elements.iterator();
            while (it.hasNext()) {
                it.next().onPostDraw();
            }
        }
    }

    /**
     * Builds one state per active group, recording its area as scale and starting hidden. For a
     * lone week group the state is locked, its layer is taken from the week group's type, and the
     * group bounds are copied from the week group before the rect is recorded.
     */
    public final List<DiyElementState> onLoadStart() {
        ArrayList<DiyElementState> arrayList = new ArrayList<>(6);
        if (this.elements != null) {
            Iterator<DiyGroup> it = this.elements.iterator();
            while (it.hasNext()) {
                DiyGroup next = it.next();
                if (next.pendingUpdate) {
                    DiyElementState state = new DiyElementState();
                    if (next.children.size() == 1 && (next.children.get(0).drawable instanceof TimeDateWeekGroup)) {
                        state.locked = true;
                        state.layer = ((TimeDateWeekGroup) next.children.get(0).drawable).getObjType();
                        next.setBounds(((TimeDateWeekGroup) next.children.get(0).drawable).getBounds());
                    }
                    state.rect = next.boundRect;
                    state.element = next;
                    state.visible = false;
                    state.scale = next.bounds.width() * next.bounds.height();
                    arrayList.add(state);
                }
            }
        }
        return arrayList;
    }

    @Override
    public final void releaseAll() {
        // Drawables of inactive children are released here first, then each group releases itself.
        // The list is then cleared and nulled, so the null-checked methods do nothing afterward.
        super.releaseAll();
        Iterator<DiyGroup> it = this.elements.iterator();
        while (it.hasNext()) {
            Iterator<DiyChild> it2 = it.next().children.iterator();
            while (it2.hasNext()) {
                DiyChild next = it2.next();
                if (!next.isActive() && next.drawable != null) {
                    next.drawable.releaseAll();
                }
            }
        }
        for (DiyGroup next2 : this.elements) {
            next2.releaseAll();
        }
        this.elements.clear();
        this.elements = null;
        this.sceneListener = null;
        if (this.resourceCache != null) {
            this.resourceCache.setIdentity();
            this.resourceCache = null;
        }
    }

    /**
     * Clears this element's touch flag, hides the controls and clears every group's touch flags.
     */
    public final void resetTouch() {
        this.touched = false;
        setControlsVisible(this.touched);
        if (this.elements != null && this.elements.size() > 0) {
            Iterator<DiyGroup> it = this.elements.iterator();
            while (it.hasNext()) {
                DiyGroup next = it.next();
                next.touchInside = false;
                next.touchHeld = false;
            }
        }
    }

    @Override
    public final void resetControls() {
        // Forwards the reset to every group.
        if (this.elements != null && this.elements.size() > 0) {
            for (DiyGroup next : this.elements) {
                next.resetControls();
            }
        }
    }
}
