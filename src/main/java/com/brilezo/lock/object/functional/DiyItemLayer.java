/*
 * Keeps a set of user-placed text words for an OpenGL lock-screen layer, restores them from
 * LockSettings, lets the user drag them, and re-renders their text textures off the draw thread.
 * onLoad reads the stored id list, builds one DiyWordView per id, clamps each into the visible
 * area and sorts them by area. onTransformChanged then sizes the layer to the box around all
 * words. Text changes from applyText or selectItem go through addItem into the pendingLoads queue,
 * and submitNextLoad hands an entry to a DaemonPool task run by LoadCallback. A word made by
 * createNewItem joins the list and the stored ids only when commitNewItem runs.
 */
package com.brilezo.lock.object.functional;

import com.telmerex.lib.graphics.gl10.GlMatrix;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.diyscence1.DiyElementState;
import com.brilezo.lock.diyscence1.DiyIndexCallback;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.daemon.DaemonPool;
import com.brilezo.lock.daemon.TaskArgs;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.JsonDiyElement;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DiyItemLayer extends LockElement {
    /**
     * Set from the base element's hit test when a gesture is move-locked and cleared on release;
     * it decides whether a word may be picked and which fill colour the outline uses.
     */
    boolean dragged;
    /**
     * Render queue shared with LoadCallback on the worker thread; stays null until the first
     * addPendingLoad.
     */
    List<DiyWordState> pendingLoads;
    DiyIndexCallback listener;
    /**
     * Word being dragged or edited; after createNewItem it is a word that is not yet in items.
     */
    DiyWordView selectedItem;
    GlMatrix textureCache = new GlMatrix();
    /**
     * True while LoadCallback is rendering; addItem checks it to decide whether to submit at once
     * or only queue.
     */
    boolean loading;
    /**
     * Highest id handed out so far, stored as the first entry of the id list; createNewItem
     * increments it.
     */
    private int maxId;
    private List<DiyWordView> items;
    private DaemonPool taskExecutor;
    private boolean pressed;
    /**
     * True between createNewItem and commitNewItem or clearSelection.
     */
    private boolean pendingNew;
    /**
     * onDraw draws nothing until onLoad has finished building the list.
     */
    private boolean initialized;
    private int selectedIndex;
    /**
     * String ids kept in step with items; used to skip duplicate stored ids and to rewrite the
     * stored list.
     */
    private List<String> itemIds;

    public DiyItemLayer(String name) {
        super(name);
        this.items = new ArrayList(4);
        this.initialized = false;
        this.selectedIndex = -1;
        this.itemIds = new ArrayList();
    }

    /**
     * Locks the layer so the list is created once, then locks the list itself while adding,
     * because the worker reads and clears the same list.
     */
    private synchronized void addPendingLoad(DiyWordState state) {
        if (this.pendingLoads == null) {
            this.pendingLoads = new ArrayList();
        }
        synchronized (this.pendingLoads) {
            this.pendingLoads.add(state);
        }
        if (AppFeatures.debugLog) {
            FileLogger.debug("msg", "addLoadMsg msg size:" + this.pendingLoads.size());
        }
    }

    @Override
    public final void onLoad(GL10 gl10) {
        super.onLoad(gl10);
        this.setWasMovable(false);
        this.setCanMove(false);
        this.setCanTouch(false);
        this.setDepth(9888004);
        this.setReady(false);
        this.setUseFolder(true);
        this.initialized = false;
        // The settings object is closed at the end whether or not any words were stored.
        LockSettings prefs = new LockSettings();
        if (prefs.hasDiyItems()) {
            String opText = prefs.getItemIdList();
            this.maxId = 0;
            if (!TextUtils.isEmpty(opText)) {
                // First entry is the highest id handed out so far, the rest are the stored item ids.
                String[] indexes = opText.split(",");
                this.maxId = PackageUtils.parseInt(indexes[0]);
                this.itemIds.clear();
                this.items.clear();
                if (indexes.length > 1) {
                    for (int i = 1; i < indexes.length; ++i) {
                        // Entries that do not parse become -1 and are skipped.
                        int index = PackageUtils.toInt(indexes[i], -1);
                        if (index >= 0) {
                            String itemText = prefs.getItemText(index);
                            // An id with no stored text is dropped from settings as well as from
                            // the layer.
                            if (TextUtils.isEmpty(itemText)) {
                                this.removeItem(index);
                                prefs.removeItem(index);
                            } else if (!this.itemIds.contains(indexes[i])) {
                                this.itemIds.add(indexes[i]);
                                float size = prefs.getItemFontSize(index);
                                int alignment = prefs.getIndexValue(index);
                                int color = prefs.getIndexValue3(index);
                                int frameIndex = prefs.getIndexValue4(index);
                                float angle = prefs.getItemFloat(index);
                                int mode = prefs.getIndexValue2(index);
                                String font = prefs.getItemString(index);
                                DiyWordView draft = new DiyWordView(this);
                                draft.index = index;
                                // Marks the word as being placed from stored values; cleared once
                                // clamping is done.
                                draft.fixedPosition = true;
                                // Position is stored as JSON with x and y; when absent the word
                                // keeps its default position.
                                String string = prefs.getPrefString("DIY_ITEMVIEW_XY_KEY_" + index);
                                if (!TextUtils.isEmpty(string)) {
                                    JsonDiyElement element = new Gson().fromJson(string, JsonDiyElement.class);
                                    draft.posX = element.getX();
                                    draft.posY = element.getY();
                                }
                                draft.setFrameIndex(alignment);
                                draft.setFrameSubIndex(mode);
                                draft.scale = prefs.getFloatSetting("DIY_WORD_SCALE_KEY_" + index);
                                draft.angle = prefs.getFloatSettingV("DIY_WORD_ROTATE_KEY_" + index);
                                draft.textDrawable = draft.createTextBitmap(itemText, font, size, alignment, color, frameIndex, angle, mode);
                                this.items.add(draft);
                                // Bounds are shifted to the stored position before the checks
                                // below read them.
                                draft.bounds.offset(draft.posX, draft.posY);
                                // Keep the word inside the visible area.
                                if (draft.posX + draft.bounds.width() / 2.0f < 0.0f) {
                                    draft.posX = 0.0f - draft.bounds.width() / 2.0f;
                                } else if (draft.posX + draft.textWidth - draft.bounds.width() / 2.0f > GlobalParam.minScreenSize) {
                                    draft.posX = GlobalParam.minScreenSize - draft.textWidth + draft.bounds.width() / 2.0f;
                                }
                                // Keeps the word below a 32 dp band at the top, again allowing
                                // half the bounds above it.
                                if (draft.posY + draft.bounds.height() / 2.0f < 32.0f * this.getDensity()) {
                                    draft.posY = 32.0f * this.getDensity() - draft.bounds.height() / 2.0f;
                                } else if (draft.posY + draft.textHeight - draft.bounds.height() / 2.0f > GlobalParam.usableHeight + GlobalParam.navBarHeight - 60.0f * GlobalParam.widthScale) {
                                    draft.posY = GlobalParam.usableHeight + GlobalParam.navBarHeight - 60.0f * GlobalParam.widthScale - draft.textHeight + draft.bounds.height() / 2.0f;
                                }
                                draft.fixedPosition = false;
                            }
                        }
                        // Runs after each entry; when the loop ends the list is ordered from
                        // smallest to largest area.
                        DiyItemLayer.sortByArea(this.items);
                    }
                    // If any entry was dropped (empty text, bad or repeated id), the stored list
                    // is rewritten with only the kept ids.
                    if (this.itemIds.size() < indexes.length - 1) {
                        prefs.setListOfIds(this.maxId, this.itemIds);
                    }
                    // Recomputes the layer bounds from the restored words.
                    this.onTransformChanged();
                }
            }
        }
        prefs.close();
        this.initialized = true;
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Resumes a render that was queued while no task was running.
        if (!this.isLoadQueueEmpty() && !this.loading) {
            this.submitNextLoad();
        }
    }

    /**
     * Branches on the tracker state: move-locked, disabled, or still in progress. Returns true
     * when the layer or one of its words took the touch.
     */
    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        boolean res = false;
        if (this.isReady() && this.items != null) {
            if (touchTracker.isMoveLocked()) {
                this.pressed = false;
                this.dragged = false;
                // The base hit test decides whether the touch lands inside the layer; all words
                // are deselected first so only the word that takes the touch ends up selected.
                this.dragged = super.onTouch(touchTracker);
                for (DiyWordView item : this.items) {
                    item.selected = false;
                }
                if (this.dragged) {
                    res = true;
                    for (DiyWordView item : this.items) {
                        // The first word in list order that accepts the touch becomes the selected
                        // word.
                        if (!item.onTouch(touchTracker)) continue;
                        this.selectedItem = item;
                        break;
                    }
                } else {
                    res = this.dragged;
                }
            } else if (touchTracker.isDisabled()) {
                // Ending a gesture reports true if the whole layer was long-pressed or the touch
                // had landed on it.
                res = this.pressed || this.dragged;
                this.dragged = false;
                for (DiyWordView item : this.items) {
                    item.sendTouchEnd();
                }
                // In whole-layer mode no single word gets the final touch.
                if (!this.pressed) {
                    for (DiyWordView item : this.items) {
                        if (!item.onTouch(touchTracker)) continue;
                        res = true;
                        break;
                    }
                }
                this.pressed = false;
            } else {
                // A long press switches to whole-layer mode; resetting the press time makes it
                // fire once, and pressed stays set until the touch ends.
                if (!this.pressed && touchTracker.isLongPress(GlobalParam.widthScale, GlobalParam.heightScale)) {
                    touchTracker.resetPressTime();
                    this.pressed = true;
                }
                if (touchTracker.isPressed()) {
                    if (this.pressed) {
                        res = true;
                        // Every word moves, and the layer moves too so its outline follows.
                        for (DiyWordView item : this.items) {
                            item.move(touchTracker.getScale(), touchTracker.getDy());
                        }
                        this.move(touchTracker.getScale(), touchTracker.getDy());
                    }
                    else if (this.selectedItem != null && this.selectedItem.selected) {
                        float absoluteDx = Math.abs(touchTracker.getDeltaX());
                        float absoluteDy = Math.abs(touchTracker.getDeltaY());
                        // Deltas of 2 or less are ignored as jitter: dx 1.5 with dy 3 still moves
                        // the word, while dx 1 with dy 2 does not.
                        if (absoluteDx > 2 || absoluteDy > 2) {
                            res = true;
                            touchTracker.resetPressTime();
                            touchTracker.setDragging(true);
                            this.selectedItem.move(touchTracker.getScale(), touchTracker.getDy());
                        } else {
                            res = this.dragged;
                        }
                    } else {
                        res = this.dragged;
                    }
                } else {
                    res = this.dragged;
                }
            }
        }
        return res;
    }

    @Override
    public final void onDraw(GL10 gl10, GlCanvas canvas) {
        if (this.initialized && this.items != null) {
            // The outline shows only in whole-layer mode; the fill is dark when the touch hit the
            // layer and light otherwise, both at the same low alpha.
            if (this.isReady() && this.pressed) {
                canvas.fillRect(gl10, this.getLeft(), this.getRight(), this.getTop(), this.getBottom(), this.dragged ? 0x2A000000 : 0x2AFFFFFF);
                canvas.strokeRect(gl10, this.getLeft(), this.getRight(), this.getTop(), this.getBottom(), 2.0f * this.getDensity(), 0x80FFFFFF);
            }
            // Words are drawn in list order, so after sortByArea larger words draw over smaller
            // ones.
            for (DiyWordView item : this.items) {
                item.onDraw(gl10, canvas);
            }
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
    }

    @Override
    public final void move(float dx, float dy) {
        super.move(dx, dy);
        // Recomputes the layer bounds after the base element has moved.
        this.onTransformChanged();
    }

    @Override
    public final void onPostDraw() {
        super.onPostDraw();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void setReady(boolean ready) {
        // Applies the flag to each non-null word only; a word that is not ready also hides its
        // controls and goes back to sub-state 0.
        if (this.items != null && this.items.size() > 0) {
            for (DiyWordView item : this.items) {
                if (item == null) continue;
                item.setReady(ready);
                item.showControls = ready;
                if (item.showControls) continue;
                item.setSubState(0);
            }
        }
    }

    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
        // Starts from large sentinels so the first word sets every edge; the layer's offset, left,
        // top, width and height become the box around all words.
        float maxX = -1.0E9f;
        float minX = 1.0E8f;
        float maxY = -1.0E8f;
        float minY = 1.0E8f;
        if (this.items != null) {
            for (DiyWordView item : this.items) {
                if (minX > item.posX) {
                    minX = item.posX;
                }
                if (maxX < item.posX + item.textWidth) {
                    maxX = item.posX + item.textWidth;
                }
                if (minY > item.posY) {
                    minY = item.posY;
                }
                if (!(maxY < item.posY + item.textHeight)) continue;
                maxY = item.posY + item.textHeight;
            }
            this.setOffsetX(minX);
            this.setOffsetY(minY);
            this.setLeft(this.getOffsetX());
            this.setTop(this.getOffsetY());
            this.setWidth(maxX - minX);
            this.setHeight(maxY - minY);
        }
    }

    private void addItem(String text, String fontFamily, float textSize, int borderIndex, int orientation, int view, float rotation, int borderSubIndex, DiyWordView word) {
        // Empty text is ignored.
        if (!TextUtils.isEmpty(text)) {
            DiyWordState state = new DiyWordState(this, (byte) 0);
            state.color = orientation;
            state.alignment = borderIndex;
            state.scale = textSize;
            state.text = text;
            state.size = view;
            state.angle = rotation;
            state.mode = borderSubIndex;
            state.fontName = fontFamily;
            state.word = word;
            // Submits at once only when nothing is queued and no render is running; otherwise the
            // entry waits for the next submitNextLoad.
            if (this.isLoadQueueEmpty() && !this.loading) {
                this.addPendingLoad(state);
                this.submitNextLoad();
            } else {
                this.addPendingLoad(state);
            }
        }
    }

    /**
     * Exchange sort into ascending bounds area. Example: areas [6,2,4] become [2,6,4] on the first
     * pass and [2,4,6] on the second.
     */
    private static void sortByArea(List<DiyWordView> words) {
        try {
            if (words != null && words.size() != 0) {
                for (int i = 0; i < words.size() - 1; ++i) {
                    for (int k = i + 1; k < words.size(); ++k) {
                        DiyWordView tmp = words.get(k);
                        DiyWordView lastNodeWord = words.get(i);
                        if (!(tmp.bounds.width() * tmp.bounds.height() < lastNodeWord.bounds.width() * lastNodeWord.bounds.height())) continue;
                        words.set(k, lastNodeWord);
                        words.set(i, tmp);
                    }
                }
            }
        } catch (Exception e) {
            return;
        }
    }

    private void submitNextLoad() {
        if (!this.isLoadQueueEmpty()) {
            if (this.taskExecutor == null) {
                // The executor is created lazily on the first render.
                this.taskExecutor = new DaemonPool(1, 4);
            }
            TaskArgs request = new TaskArgs();
            // Takes the head of the queue as the task payload; the task label carries the count
            // still waiting.
            request.payload = this.pendingLoads.remove(0);
            this.taskExecutor.submit(request, "startLoad " + this.pendingLoads.size(), new LoadCallback(this));
        }
    }

    private synchronized boolean isLoadQueueEmpty() {
        return this.pendingLoads == null || this.pendingLoads.size() == 0;
    }

    /**
     * Looks up the word by id, checking selectedItem first because a new word is not yet in items.
     * Returns -1 when none is found; with empty text it only invalidates the word's texture and
     * returns the id.
     */
    public final int applyText(String text, int id) {
        DiyWordView word = null;
        if (this.selectedItem != null && this.selectedItem.index == id) {
            word = this.selectedItem;
        } else {
            if (this.items != null) {
                for (DiyWordView item : this.items) {
                    if (item.index != id) continue;
                    word = item;
                    break;
                }
            }
        }
        if (word == null) {
            return -1;
        }
        if (TextUtils.isEmpty(text)) {
            if (word != null) {
                word.textDrawable.invalidate();
            }
            return id;
        }
        // Style values come from settings under the word's id; only the text comes from the
        // caller.
        LockSettings prefs = new LockSettings();
        float textSize = prefs.getItemFontSize(id);
        int borderIndex = prefs.getIndexValue(id);
        int borderSubIndex = prefs.getIndexValue3(id);
        int view = prefs.getIndexValue4(id);
        float rotation = prefs.getItemFloat(id);
        int orientation = prefs.getIndexValue2(id);
        String fontFamily = prefs.getItemString(id);
        prefs.close();
        this.addItem(text, fontFamily, textSize, borderIndex, borderSubIndex, view, rotation, orientation, word);
        return id;
    }

    /**
     * Does nothing when the id is not in items; otherwise resets the stored position, scale to 1
     * and rotation to 0, and frees the word's resources.
     */
    public final void removeItem(int index) {
        DiyWordView word = this.findItemById(index);
        if (word != null) {
            this.items.remove(word);
            this.itemIds.remove(String.valueOf(index));
            LockSettings prefs = new LockSettings();
            prefs.setPrefString("DIY_ITEMVIEW_XY_KEY_" + index, "");
            prefs.setFloatSetting("DIY_WORD_SCALE_KEY_" + index, 1.0f);
            prefs.setFloatSetting2("DIY_WORD_ROTATE_KEY_" + index, 0.0f);
            prefs.close();
            word.releaseAll();
        }
    }

    private DiyWordView findItemById(int index) {
        if (this.items != null) {
            for (DiyWordView item : this.items) {
                if (item.index != index) continue;
                return item;
            }
        }
        return null;
    }

    public final void setListener(DiyIndexCallback listener) {
        this.listener = listener;
    }

    /**
     * Hides the controls on the layer and on every word.
     */
    public final void setPrefix(String key) {
        this.setControlsVisible(false);
        for (DiyWordView item : this.items) {
            String preKey = key + "_2";
            item.setControlsVisible(false);
        }
    }

    /**
     * Also discards a word from createNewItem that was never committed.
     */
    public final void clearSelection() {
        this.pendingNew = false;
        this.pressed = false;
        if (this.selectedItem != null) {
            this.selectedItem.selected = false;
        }
        this.selectedItem = null;
    }

    public final void cancelSelection() {
        this.dragged = false;
        this.setControlsVisible(this.dragged);
    }

    /**
     * Like applyText, but the text is read from settings; returns -1 when no word has the id, and
     * the id otherwise.
     */
    public final int selectItem(int index) {
        DiyWordView item = null;
        if (this.selectedItem != null && this.selectedItem.index == index) {
            item = this.selectedItem;
        } else {
            if (this.items != null) {
                for (DiyWordView word : this.items) {
                    if (word.index != index) continue;
                    item = word;
                    break;
                }
            }
        }
        if (item == null) {
            return -1;
        }
        LockSettings prefs = new LockSettings();
        String text = prefs.getItemText(index);
        if (TextUtils.isEmpty(text)) {
            if (item != null) {
                item.textDrawable.invalidate();
            }
            prefs.close();
            return index;
        }
        float textSize = prefs.getItemFontSize(index);
        int borderIndex = prefs.getIndexValue(index);
        int borderSubIndex = prefs.getIndexValue3(index);
        int view = prefs.getIndexValue4(index);
        float rotation = prefs.getItemFloat(index);
        int orientation = prefs.getIndexValue2(index);
        String fontFamily = prefs.getItemString(index);
        prefs.close();
        this.addItem(text, fontFamily, textSize, borderIndex, borderSubIndex, view, rotation, orientation, item);
        return index;
    }

    /**
     * Builds one state per word for the caller. Each word's bounds are first reset to its unscaled
     * text size at its position, so this changes the words' bounds.
     */
    public final List<DiyElementState> collectSnapshots() {
        ArrayList<DiyElementState> snapshots = new ArrayList<DiyElementState>();
        if (this.items != null) {
            for (DiyWordView item : this.items) {
                DiyElementState state = new DiyElementState();
                item.bounds.set(0.0f, 0.0f, item.textWidth, item.textHeight);
                item.bounds.offsetTo(item.posX, item.posY);
                item.onTransformChanged();
                state.rect = item.getBoundRect();
                state.element = item;
                state.visible = false;
                // The scale field carries the bounds area and the layer field carries the word id.
                state.scale = item.bounds.width() * item.bounds.height();
                state.layer = item.index;
                state.locked = true;
                snapshots.add(state);
            }
        }
        return snapshots;
    }

    public final int getSelectedId() {
        // -1 means no word is selected.
        return this.selectedItem == null ? -1 : this.selectedItem.index;
    }

    /**
     * Ids only grow within this class: with maxId 5 the new word gets 6. The word stays outside
     * items until commitNewItem.
     */
    public final int createNewItem() {
        ++this.maxId;
        this.pendingNew = true;
        this.selectedItem = new DiyWordView(this);
        this.selectedItem.index = this.maxId;
        return this.maxId;
    }

    /**
     * Adds the pending word and stores the list as maxId followed by the ids; the sort and bounds
     * update run even when nothing was pending.
     */
    public final void commitNewItem() {
        if (this.pendingNew) {
            this.pendingNew = false;
            this.items.add(this.selectedItem);
            this.itemIds.add(String.valueOf(this.selectedItem.index));
            LockSettings prefs = new LockSettings();
            prefs.setListOfIds(this.maxId, this.itemIds);
            prefs.close();
        }
        DiyItemLayer.sortByArea(this.items);
        this.onTransformChanged();
    }

    /**
     * After this items is null, so onDraw and onTouch skip the words, and the executor is shut
     * down.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (this.items != null) {
            for (DiyWordView item : this.items) {
                item.releaseAll();
            }
            this.items = null;
        }
        if (this.taskExecutor != null) {
            this.taskExecutor.shutdown();
            this.taskExecutor = null;
        }
        if (this.textureCache != null) {
            this.textureCache.setIdentity();
            this.textureCache = null;
        }
    }

}
