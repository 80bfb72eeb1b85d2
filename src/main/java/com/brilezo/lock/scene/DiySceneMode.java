/*
 * Runs the editing mode of a lock-screen scene. It copies the scene's elements into a drawn list
 * and a touchable list, draws them in list order, routes touches and keys to them from the last
 * entry backward, and writes changed element states to the scene store. New elements arrive
 * through setThumbnail, which queues a ThumbnailLoadCallback that swaps and adds elements through
 * removeObject, both lists and the drop fields. The element of type 9013, when present, is kept as
 * plan and told of removals, touches and load errors. onPause drops the lists, the plan and the
 * scene.
 */
package com.brilezo.lock.scene;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.brilezo.lock.bean.ThumbnailBean;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.callback.ThumbnailCallback;
import com.brilezo.lock.object.diy.DiyDownBase;
import com.brilezo.lock.object.element.DecorationElement;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.RippleScapeElement;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.flocker.common.data.SceneObject;
import com.telmerex.flocker.common.provider.ElementContract;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.JsonElement;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DiySceneMode extends DefaultSceneView implements
        LoadCallback,
        ThumbnailCallback {

    /**
     * Drawn each frame and offered key events; holds the editable elements plus the non-editable
     * ones whose isNotEditShow is true.
     */
    List<LockElement> sceneObjects = new ArrayList<LockElement>();

    /**
     * Only these receive touches; reset saves each entry flagged long-pressed.
     */
    List<LockElement> editableObjects = new ArrayList<LockElement>();

    /**
     * The next draw clears this and, unless planLocked, re-sorts both lists.
     */
    boolean needsRefresh;

    DiyDownBase plan;

    LockSceneMode scene;

    /**
     * Position of a replaced element, given to its replacement while pendingDrop is true.
     */
    float dropX;

    float dropY;

    boolean pendingDrop = false;

    /**
     * True when the plan is not editable; the plan then gets first claim on touches and draw skips
     * re-sorting.
     */
    private boolean planLocked = false;

    /**
     * Armed when a dragged element overlaps the plan's band; the next touch with a disabled
     * tracker then removes that element.
     */
    private boolean pendingRemove;

    /**
     * True when the plan's index is 2; move-locked touches then request no re-sort.
     */
    private boolean fullWidthMode;

    /**
     * Constructor. Copies the editable elements of the given scene.
     *
     * @param planScene The Scene.
     */
    public DiySceneMode(LockSceneMode planScene) {
        scene = planScene;
        copyFromScene(scene);
    }

    /**
     * Inserts a new record when none matches the element's group, type and layer, and updates the
     * existing row otherwise; an exception at any step ends the save unreported.
     */
    static void saveObjectToDb(LockElement item) {
        try {
            JsonElement existElement = SceneDao.getSceneElementById(
                    FLockerApp.appContext,
                    item.getGroup(),
                    item.getObjType(),
                    item.getLayer());
            boolean isNew = existElement == null;
            if (isNew) {
                existElement = new JsonElement();
            }
            existElement.setObjType(item.getObjType());
            // The element's layer becomes the record's object id and its depth the record's layer,
            // matching the lookup key above.
            existElement.setObjId(item.getLayer());
            existElement.setLayer(item.getDepth());
            existElement.setX(item.getOffsetX());
            existElement.setY(item.getOffsetY());

            // Only decorations (skin state index) and ripple scapes (current image) carry extra
            // state.
            if (item instanceof DecorationElement) {
                existElement.setCurSkinState(((DecorationElement) item).getSkinStateIndex());
            } else if (item instanceof RippleScapeElement) {
                existElement.setCurScapeImg(((RippleScapeElement) item).getCurScapeImg());
            }

            if (isNew) {
                SceneDao.saveScene(FLockerApp.appContext, existElement, item.getGroup());
            } else {
                // An update rewrites only the content column, the Gson form of the record, on the
                // row matched by scene id, object type and object id.
                Context context = FLockerApp.appContext;
                int sceneId = item.getGroup();
                SceneObject sceneObject = new SceneObject();
                sceneObject.setSceneId(sceneId);
                sceneObject.setObjType(existElement.getObjType());
                sceneObject.setObjId(existElement.getObjId());
                sceneObject.setContent(new Gson().toJson(existElement));
                ContentValues values = new ContentValues();
                values.put("content", sceneObject.getContent());
                context.getContentResolver().update(ElementContract.contentUri, values,
                        "scene_id=? AND obj_type=? AND obj_id=?",
                        new String[] {
                                String.valueOf(sceneObject.getSceneId()),
                                String.valueOf(sceneObject.getObjType()),
                                String.valueOf(sceneObject.getObjId())
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Remove an object from current object list.
     *
     * @param removedObject The object need to be removed
     */
    final void removeObject(LockElement removedObject) {
        LockElement removedItem = removedObject;
        if (removedItem != null && sceneObjects != null) {
            if (plan != null) {
                // The plan is told before the element leaves the lists.
                plan.onChildChanged(removedItem);
            }
            sceneObjects.remove(removedItem);
            editableObjects.remove(removedItem);
            // Rolls the offset back to the last position before saving, so the stored record keeps
            // the position from before the current drag.
            removedItem.setOffsetX(removedItem.getLastX());
            removedItem.setOffsetY(removedItem.getLastY());
            saveObjectToDb(removedItem);
            needsRefresh = !removedItem.isNotSort();
            scene.removeElement(removedItem);
        }
    }

    private void copyFromScene(LockSceneMode srcScene) {
        if (srcScene != null) {
            List<LockElement> list = srcScene.getEleList();
            for (short i = 0; i < list.size(); i++) {
                LockElement element = list.get(i);
                // Types 9008, 9002 and 9504 stay out of both lists and are only logged.
                if (element != null
                        && element.getObjType() != 9008
                        && element.getObjType() != 9002
                        && element.getObjType() != 9504) {
                    // Same as isEditable() || isNotEditShow(): every element that is editable or
                    // shown while editing is drawn, but only editable ones become touchable.
                    if (element.isEditable() ||
                            !element.isEditable() && element.isNotEditShow()) {
                        sceneObjects.add(element);
                    }

                    if (element.isEditable()) {
                        editableObjects.add(element);
                    }

                    element.setReady(true);
                    element.setLongPressed(false);
                    element.setDragging(false);
                    element.setCanMove(element.isWasMovable());
                    // The last such element becomes the plan; a non-editable plan sets planLocked,
                    // and index 2 selects full-width mode.
                    if (element.getObjType() == 9013
                            && element instanceof DiyDownBase) {
                        plan = (DiyDownBase) element;
                        plan.setHost(this);
                        planLocked = !plan.isEditable();

                        fullWidthMode = plan.getIndex() == 2;
                    }
                } else {
                    if (AppFeatures.debugLog)
                        FileLogger.debug("FL.DiySceneMode", "copyFromSpace except  EXTER_WETHER_DATA....");
                }
            }
        }
    }

    @Override
    public final int calculateIndex(int type, int skinId, int lockId) {
        return scene.findFreeSlotIndex(type, skinId, lockId);
    }

    @Override
    public final void setThumbnail(ThumbnailBean thumbnail) {
        if (thumbnail != null) {
            // Clears any stale drop point so only a position captured by this load is applied.
            pendingDrop = false;
            // load image for creating a view
            ThumbnailLoadCallback callback =
                    new ThumbnailLoadCallback(this, thumbnail, this);
            // ThumbnailLoadCallback receives this mode as owner and as the new element's error
            // listener and layer resolver.
            GlobalParam.downloadPool.submit(null, "diyload", callback);
        }
    }

    @Override
    public final void update2() {
        // Initialises each drawn element, then the scene's changeScape element; an exception ends
        // the pass.
        try {
            if (sceneObjects != null)
                for (short i = 0; i < sceneObjects.size(); i++) {
                    sceneObjects.get(i).onInit();
                }

            if (scene.changeScape != null) {
                scene.changeScape.onInit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onLoadResult(FileType type, String fileName, LoadError error,
            LockElement item) {
        // Load failure: the element leaves the drawn list and the scene, and the plan shows the
        // elementerror text; type, file name and error are not read.
        try {
            if (sceneObjects != null && sceneObjects.contains(item)) {
                sceneObjects.remove(item);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (scene != null) {
            scene.removeElement(item);
        }

        if (plan != null) {
            plan.applySettingText(FlockerUtils.getStringSafe(
                    FLockerApp.appContext,
                    R.string.elementerror));
        }
    }

    @Override
    public final void onThumbnailResult(LockElement item, String fileName) {
        // Only ripple scapes get a second task, SceneLoadCallback, which switches their scape to
        // fileName.
        if (item != null && item instanceof RippleScapeElement) {
            SceneLoadCallback callback =
                    new SceneLoadCallback(this, item, fileName);
            GlobalParam.downloadPool.submit(null, "diyloadscape", callback);
        }
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        try {
            // The flag is cleared even when planLocked skips the sort, so that pending re-sort is
            // dropped.
            if (needsRefresh) {
                needsRefresh = false;
                if (!planLocked) {
                    LockSceneMode.sortEleListByLayer(sceneObjects);
                    LockSceneMode.sortEleListByLayer(editableObjects);
                }
            }
            // List order is painting order, so later entries appear above earlier ones;
            // changeScape is painted after all of them.
            try {
                if (sceneObjects != null) {
                    for (short i = 0; i < (sceneObjects == null ? 0 : sceneObjects.size()); i++)
                        sceneObjects.get(i).onDraw(gl, canvas);
                }
            } catch (Exception e) {
            }

            if (scene != null && scene.changeScape != null) {
                scene.changeScape.onDraw(gl, canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean handleEvent(TouchTracker tracker) {
        try {
            // A locked plan gets the first chance to consume the touch.
            if (planLocked && plan.onTouch(tracker)) {
                return true;
            }
            // While the plan is editing the touch stays unconsumed; all other paths return true.
            if (plan != null && plan.isEditing()) {
                return false;
            }
            int hitIndex = -1;
            if (editableObjects != null) {
                LockElement item;
                // Walks from the topmost-drawn element down; the first element whose onTouch
                // returns true decides the outcome.
                for (short i = (short) (editableObjects.size() - 1); i >= 0; i--) {
                    try {
                        item = editableObjects.get(i);
                        if (item != null && item.onTouch(tracker)) {
                            if (item.getObjType() != 9013
                                    && plan != null) {
                                plan.onEnabledChanged(!tracker.isDisabled());
                            }
                            // A disabled tracker removes the element only if an earlier drag armed
                            // pendingRemove and it is not a sprite component.
                            if (tracker.isDisabled()) {
                                if (!pendingRemove || item.isSpriteComponent()) {
                                    break;
                                }
                                removeObject(item);
                                pendingRemove = false;
                                return true;
                            } else if (tracker.isDragging()) {
                                // Sprite components, the plan's own type or a missing plan never
                                // arm removal.
                                if (item.isSpriteComponent()
                                        || plan == null
                                        || item.getObjType() == plan.getObjType()) {
                                    pendingRemove = false;
                                    break;
                                }
                                // Tests the item's box, with top scaled by 1.15 and width by 0.85,
                                // against x 0 to minScreenSize and y 0 to the plan's progress.
                                // Example: left 100, width 200, top 400, height 100 give x 100 to
                                // 270, y 460 to 560; with minScreenSize 720 and progress 500 they
                                // overlap.
                                float viewLeft = 0;
                                float viewTop = 0;
                                float viewRight = GlobalParam.minScreenSize;
                                float viewBottom = plan.getProgress();
                                float left = item.getLeft();
                                float top = item.getTop() * 1.15f;
                                float right = left + item.getWidth() * 0.85f;
                                float bottom = top + item.getHeight();
                                boolean intersects;
                                if (viewLeft >= left && viewLeft >= right) {
                                    intersects = false;
                                } else if (viewLeft <= left && viewRight + viewLeft <= left) {
                                    intersects = false;
                                } else {
                                    if (viewTop >= top && viewTop >= bottom) {
                                        intersects = false;
                                    } else if (viewTop <= top && viewTop + viewBottom <= top) {
                                        intersects = false;
                                    } else {
                                        intersects = true;
                                    }
                                }
                                if (!intersects) {
                                    pendingRemove = false;
                                    break;
                                }
                                // Types 10001 to 10009 and plan index 2 never arm removal.
                                if (item.getObjType() >= 10001
                                        && item.getObjType() <= 10009) {
                                    break;
                                }
                                if (plan.getIndex() == 2) {
                                    pendingRemove = false;
                                    break;
                                }
                                pendingRemove = true;
                                break;
                            } else if (tracker.isMoveLocked()) {
                                // Requests a re-sort unless the element opts out of sorting,
                                // full-width mode is on or it is the plan, and records the hit
                                // index.
                                needsRefresh = !item.isNotSort() && !fullWidthMode
                                        && item.getObjType() != 9013;
                                hitIndex = i;
                                break;
                            } else {
                                break;
                            }
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                } // end for

                // Gives the hit element the last element's depth while each element above it takes
                // its lower neighbour's depth. Example: depths 1,2,3,4 with hit index 1 become
                // 1,4,2,3.
                if (needsRefresh && hitIndex >= 0 && editableObjects != null
                        && editableObjects.size() > 1) {
                    int size = editableObjects.size();
                    int depth = editableObjects.get(size - 1).getDepth();
                    for (int i = size - 1; i > hitIndex; i--) {
                        editableObjects.get(i).setDepth(
                                editableObjects.get(i - 1).getDepth());
                    }
                    editableObjects.get(hitIndex).setDepth(depth);
                    // Every editable element is marked long-pressed so reset saves all the new
                    // depths.
                    for (int i = 0; i < size; i++) {
                        editableObjects.get(i).setLongPressed(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public final boolean handleKey(int keyCode, KeyEvent event) {
        if (sceneObjects != null) {
            LockElement item;
            // Offered from last to first; the first element that consumes the key ends the search.
            for (int i = sceneObjects.size() - 1; i >= 0; i--) {
                item = sceneObjects.get(i);
                if (item.onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onPause() {
        // Ends the plan's edit and drops every reference; draw and handleKey then skip the null
        // lists.
        try {
            if (AppFeatures.debugLog)
                FileLogger.error("FL.DiySceneMode", "CLockDiySceenMode onDestroy ----------");
            scene = null;
            if (sceneObjects != null) {
                sceneObjects.clear();
                sceneObjects = null;
            }
            if (editableObjects != null) {
                editableObjects.clear();
            }
            editableObjects = null;
            if (plan != null) {
                plan.endEdit();
                plan = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void reset() {
        // Saves each element flagged long-pressed, which covers move-locked touches and newly
        // added elements.
        super.reset();
        if (plan != null) {
            plan.onHide();
        }
        for (LockElement item : editableObjects) {
            if (item.isLongPressed()) {
                saveObjectToDb(item);
            }
        }
    }

    @Override
    public final void refresh() {
        // The controller's views are cleared only when deleting the current page count's scenes
        // reports success.
        try {
            boolean succ = SceneDao.deleteScenes(
                    FLockerApp.appContext,
                    GlobalParam.pageCount);
            if (succ) {
                LockViewController.getInstance().clearViews();
            }
        } catch (Exception e) {
        }
    }
}
