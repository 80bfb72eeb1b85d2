/*
 * Edits a lock screen layout: it holds a list of lock elements, draws them over the base item row,
 * and decides which element a touch goes to. setObjects puts each element type into its editing
 * mode and builds hitEntries, a list of hit rectangles sorted from smallest to largest area;
 * onPause undoes these settings and clears the list. While no element is captured, the start of a
 * gesture refreshes every rectangle, gives the touch to the first element that contains it and
 * accepts it, and hides the controls of the rest. The captured element then receives the whole
 * gesture until release. Element callbacks are turned into category and selected-id pairs on the
 * engine.
 */
package com.brilezo.lock.diy;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.KeyEvent;

import com.brilezo.lock.diyscence1.DiyElementState;
import com.brilezo.lock.diyscence1.DiyIndexCallback;
import com.brilezo.lock.diyscence1.OnIndexCheckListener;
import com.brilezo.lock.diyscence1.OnItemIndexListener;
import com.brilezo.lock.object.element.DecorationElement;
import com.brilezo.lock.object.element.DiyGroup;
import com.brilezo.lock.object.element.DiySprite;
import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.object.element.RippleScapeElement;
import com.brilezo.lock.object.element.TimeDateScene;
import com.brilezo.lock.object.diy.widget.WidgetPanel;
import com.brilezo.lock.object.unlock.DiyUnlockObject;
import com.brilezo.lock.object.functional.DiyItemLayer;
import com.brilezo.lock.object.functional.DiyWordView;
import com.brilezo.lock.object.functional.MessageCountObject;
import com.brilezo.lock.object.functional.PhoneSmsRemindBox;
import com.brilezo.lock.object.functional.SmsPhoneRemind;
import com.brilezo.lock.scene.LockScene;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class ObjectScene extends BaseScene implements OnItemIndexListener, OnIndexCheckListener,
        DiyIndexCallback {
    /**
     * Widget panel found by setObjects; it receives touches that no element captured, and also
     * receives the release of a captured gesture.
     */
    public LockElement overlay;
    /**
     * Receives touches that no element captured, but only when there is no overlay; onResume sets
     * it from the engine's clock object, and setObjects replaces it if the list holds a
     * RippleScapeElement.
     */
    public LockElement tool;
    private List<LockElement> objects;
    /**
     * Hit-test entries kept in ascending order of area, so the smallest element under a touch is
     * tried first.
     */
    private List<DiyElementState> hitEntries;
    /**
     * Element that accepted the start of the current gesture; while it is set, every touch event
     * goes to it alone.
     */
    public LockElement touched;

    public ObjectScene(LockScene engine) {
        super(engine, (byte) 1);
    }

    /**
     * Adds a hit-testing entry for the given element by collecting its
     * bounds and relevant flags into a DiyElementState.
     *
     * @param element the element to register for touch hit-testing
     */
    private void addHitEntry(LockElement element) {
        // The rect is built at the origin with the element's bound width and height and then moved
        // to its left and top. For bounds at left 10, top 20, width 100 and height 50, this gives
        // the rect (10, 20, 110, 70) with scale 5000.
        DiyElementState elementState = new DiyElementState();
        if (element instanceof DiySprite) {
            DiySprite sprite = (DiySprite) element;
            elementState.rect = new RectF(0.0f, 0.0f, sprite.getBoundRect().width(),
                    sprite.getBoundRect().height());
            elementState.rect.offsetTo(sprite.getBoundRect().left, sprite.getBoundRect().top);
            elementState.scale = elementState.rect.width() * elementState.rect.height();
            elementState.element = element;
            elementState.visible = true;
        } else if (element instanceof DecorationElement && element.getLayer() >= 100000
                && element.getLayer() < 10000000) {
            DecorationElement decorationElement = (DecorationElement) element;
            elementState.rect = new RectF(0.0f, 0.0f, decorationElement.getBoundRect().width(),
                    decorationElement.getBoundRect().height());
            elementState.rect.offsetTo(decorationElement.getBoundRect().left,
                    decorationElement.getBoundRect().top);
            elementState.scale = elementState.rect.width() * elementState.rect.height();
            elementState.element = element;
            elementState.visible = true;
            // Decorations carry their own layer, which handleEvent does not compare with the
            // engine's selected id; sprites and other elements keep the default layer.
            elementState.layer = decorationElement.getLayer();
        } else if (element instanceof DiyUnlockObject) {
            elementState.rect = new RectF(0.0f, 0.0f, element.getWidth(), element.getHeight());
            elementState.rect.offsetTo(element.getLeft(), element.getTop());
            elementState.scale = element.getWidth() * element.getHeight();
            elementState.element = element;
            elementState.visible = true;
            // Unlock objects use layer -100. When a touch misses this entry, handleEvent compares
            // the engine's selected id with this layer, and onIndexCheck selects id -100, so these
            // values must stay equal.
            elementState.layer = -100;
        } else {
            elementState.rect = new RectF(0.0f, 0.0f, element.getWidth(), element.getHeight());
            elementState.rect.offsetTo(element.getLeft(), element.getTop());
            elementState.scale = element.getWidth() * element.getHeight();
            elementState.element = element;
            elementState.visible = true;
        }
        hitEntries.add(elementState);
    }

    /**
     * Sorts a list of DiyElementState by ascending area so that smaller
     * elements are tested first for hit detection.
     *
     * @param list the list of element states to sort in-place
     */
    private static void sortByArea(List<DiyElementState> list) {
        try {
            if (list == null || list.size() == 0) {
                return;
            }
            // For each position, every later entry with a smaller current rect area is swapped
            // into it, giving ascending order. Areas 300, 100, 200 become 100, 300, 200 and then
            // 100, 200, 300. Equal areas are not guaranteed to keep their order.
            for (int i = 0; i < list.size() - 1; i++) {
                for (int j = i + 1; j < list.size(); j++) {
                    DiyElementState a = list.get(j);
                    boolean smaller = a.rect.width() * a.rect.height() < list.get(i).rect.width()
                            * list.get(i).rect.height();
                    if (smaller) {
                        DiyElementState tmp = list.get(i);
                        list.set(i, a);
                        list.set(j, tmp);
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Overrides the base step without calling it, so the inherited scroller is not animated here;
     * each element instead gets onInit on every step.
     */
    @Override
    public final void update2() {
        if (objects != null) {
            for (LockElement element : objects) {
                element.onInit();
            }
        }
    }

    @Override
    public final void onItemSelected(int index) {
        // Any exception, for example after onPause has nulled the engine, is printed and
        // swallowed.
        try {
            if (this.engine.getCategory() != 0) {
                this.engine.getSelectedId();
            }
            // An item index reported by a time/date scene is stored as selected id under category
            // 12.
            this.engine.setCategory((byte) 12);
            this.engine.setSelectedId(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the objects to be displayed in this scene. Initializes
     * each object, registers hit-testing entries, and sorts them
     * by area for touch priority.
     *
     * @param objects the list of scene objects
     */
    public final void setObjects(List<LockElement> objects) {
        // The scene keeps the caller's list itself, so onPause's clear() also empties the list the
        // caller passed in.
        this.objects = objects;
        if (this.hitEntries == null) {
            this.hitEntries = new ArrayList<>();
        } else {
            // Rebuilding from scratch keeps onResume's repeated call from adding each entry twice.
            this.hitEntries.clear();
        }
        if (this.objects != null) {
            for (LockElement element : objects) {
                if (element instanceof TimeDateScene) {
                    element.setReady(true);
                    TimeDateScene clockElement = (TimeDateScene) element;
                    clockElement.setSceneListener(this);
                    // A time/date scene and an item layer supply their own hit entries. SMS, phone
                    // and message-count objects only get a flag and no entry, so handleEvent never
                    // hit-tests them.
                    this.hitEntries.addAll(clockElement.onLoadStart());
                } else if (element instanceof DiyUnlockObject) {
                    element.setReady(true);
                    ((DiyUnlockObject) element).setListener(this);
                    addHitEntry(element);
                } else if (element instanceof SmsPhoneRemind) {
                    ((SmsPhoneRemind) element).setKeepVisible(true);
                } else if (element instanceof PhoneSmsRemindBox) {
                    ((PhoneSmsRemindBox) element).setPaused(true);
                } else if (element instanceof MessageCountObject) {
                    ((MessageCountObject) element).setInverted(true);
                } else if (element instanceof DiyItemLayer) {
                    element.setReady(true);
                    element.setCanTouch(true);
                    element.setCanMove(true);
                    DiyItemLayer itemLayer = (DiyItemLayer) element;
                    itemLayer.setListener(this);
                    this.hitEntries.addAll(itemLayer.collectSnapshots());
                } else if (element instanceof DiySprite) {
                    element.setReady(true);
                    element.setCanMove(true);
                    addHitEntry(element);
                } else if (element instanceof DecorationElement && element.getLayer() >= 100000
                        && element.getLayer() < 10000000) {
                    element.setReady(true);
                    element.setCanMove(true);
                    addHitEntry(element);
                } else if (element instanceof WidgetPanel) {
                    // If the list holds several widget panels or ripple elements, the last one of
                    // each kind is kept.
                    this.overlay = element;
                } else if (element instanceof RippleScapeElement) {
                    this.tool = element;
                }
                // Every element, whatever its type, gets onPostDraw once it has been configured.
                element.onPostDraw();
            }
        }
        sortByArea(this.hitEntries);
    }

    @Override
    public final void draw(GL10 gl, GlCanvas canvas) {
        // The base item row is drawn first; elements follow in list order, so later elements cover
        // earlier ones.
        super.draw(gl, canvas);
        if (this.objects != null) {
            for (LockElement element : this.objects) {
                element.onDraw(gl, canvas);
            }
        }
    }

    @Override
    public final boolean onKeyDown2(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public final boolean handleEvent(TouchTracker tracker) {
        try {
            if (this.objects != null) {
                // A captured element gets the whole gesture, including the release, which is also
                // passed to the overlay.
                if (this.touched != null) {
                    for (DiyElementState elementState : this.hitEntries) {
                        if (elementState.equals(this.touched)) {
                            elementState.element.setControlsVisible(false);
                        }
                    }
                    // When the captured element consumes a release, it is cleared and the entries
                    // are sorted again, because moving or scaling may have changed their areas.
                    boolean dispatched = this.touched.onTouch(tracker);
                    if (!dispatched) {
                        if (tracker.isDisabled()) {
                            if (this.overlay != null) {
                                this.overlay.onTouch(tracker);
                            }
                            this.touched = null;
                        }
                    } else {
                        if (tracker.isDisabled()) {
                            if (this.overlay != null) {
                                this.overlay.onTouch(tracker);
                            }
                            this.touched = null;
                            sortByArea(this.hitEntries);
                        }
                        // This is the only path that reports the touch as consumed; every other
                        // path, including a caught exception, returns false.
                        return true;
                    }
                } else {
                    // Hit-testing happens only at the start of a gesture and uses its start
                    // position.
                    if (tracker.isMoveLocked()) {
                        float touchX = tracker.getStartPos().x;
                        float touchY = tracker.getStartPos().y;
                        // Remembered before the current object is cleared, so that after the loop
                        // a switch from a word view to another element can change the widget
                        // panel.
                        boolean wasWordEdit = this.engine.currentObject != null && (this.engine.currentObject instanceof DiyWordView);
                        this.engine.setCurrentObject(null);
                        for (DiyElementState elementState : this.hitEntries) {
                            // Sprites and decorations recompute their transform before their
                            // bounds are copied, and only sprites refresh scale. Entries marked
                            // invisible keep their old rect.
                            if (elementState.visible) {
                                if (elementState.element instanceof DiySprite) {
                                    DiySprite sprite = (DiySprite) elementState.element;
                                    elementState.element.onTransformChanged();
                                    elementState.rect.left = sprite.getBoundRect().left;
                                    elementState.rect.top = sprite.getBoundRect().top;
                                    elementState.rect.right = sprite.getBoundRect().right;
                                    elementState.rect.bottom = sprite.getBoundRect().bottom;
                                    elementState.scale = elementState.rect.width() * elementState.rect.height();
                                } else if (elementState.element instanceof DecorationElement) {
                                    DecorationElement decorationElement = (DecorationElement) elementState.element;
                                    elementState.element.onTransformChanged();
                                    elementState.rect.left = decorationElement.getBoundRect().left;
                                    elementState.rect.top = decorationElement.getBoundRect().top;
                                    elementState.rect.right = decorationElement.getBoundRect().right;
                                    elementState.rect.bottom = decorationElement.getBoundRect().bottom;
                                } else {
                                    elementState.rect.left = elementState.element.getBoundRect().left;
                                    elementState.rect.top = elementState.element.getBoundRect().top;
                                    elementState.rect.right = elementState.element.getBoundRect().right;
                                    elementState.rect.bottom = elementState.element.getBoundRect().bottom;
                                }
                            }
                            // The touch is turned by the element's angle around its bound centre,
                            // which lets the rect, kept unrotated, be tested against rotated
                            // elements.
                            PointF rotatedPoint = FlockerUtils.transformPoint(
                                    touchX, touchY, elementState.element.getBoundRect().centerX(),
                                    elementState.element.getBoundRect().centerY(),
                                    elementState.element.angle, 1.0f, 1.0f);
                            // Only the first accepting entry is captured, because touched stops
                            // being null; since entries are in ascending area, the smallest
                            // overlapping element wins.
                            if (elementState.rect.contains(rotatedPoint.x, rotatedPoint.y) && this.touched == null) {
                                boolean isSelected = elementState.element.onTouch(tracker);
                                if (isSelected) {
                                    this.touched = elementState.element;
                                    this.engine.setCurrentObject(elementState.element);
                                } else {
                                    // An element that contains the touch but refuses it has its
                                    // controls reset rather than hidden.
                                    elementState.element.resetControls();
                                }
                            } else {
                                if (elementState.element instanceof DecorationElement) {
                                    elementState.element.setControlsVisible(false);
                                } else if (!(elementState.element instanceof DiyUnlockObject)) {
                                    if (elementState.element instanceof DiyGroup) {
                                        // Groups, word views and unlock objects that lose the
                                        // touch also clear the engine selection to category -1 and
                                        // id -1 when the selected id equals their layer.
                                        if (this.engine.getSelectedId() == elementState.layer) {
                                            this.engine.setCategory((byte) -1);
                                            this.engine.setSelectedId(-1);
                                        }
                                        elementState.element.setControlsVisible(false);
                                    } else if (!(elementState.element instanceof DiyWordView)) {
                                        if (elementState.element.isControlsVisible() && !elementState.locked) {
                                        }
                                        elementState.element.setControlsVisible(false);
                                    } else {
                                        DiyWordView wordView = (DiyWordView) elementState.element;
                                        if (this.engine.getSelectedId() == elementState.layer) {
                                            this.engine.setCategory((byte) -1);
                                            this.engine.setSelectedId(-1);
                                        }
                                        wordView.setControlsVisible(false);
                                    }
                                } else {
                                    if (this.engine.getSelectedId() == elementState.layer) {
                                        this.engine.setCategory((byte) -1);
                                        this.engine.setSelectedId(-1);
                                    }
                                    elementState.element.setControlsVisible(false);
                                }
                            }
                        }
                        if (wasWordEdit && this.engine.currentObject != null && !(this.engine.currentObject instanceof DiyWordView)) {
                            this.engine.switchWidget((byte) 1);
                        }
                    }
                    // When no element captured the touch, it goes to the overlay, or to the tool
                    // only when there is no overlay; this applies to every phase, not only the
                    // start.
                    if (this.overlay != null && this.touched == null) {
                        this.overlay.onTouch(tracker);
                    } else if (this.tool != null && this.touched == null) {
                        this.tool.onTouch(tracker);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The clock object is taken from the engine first, so setObjects can still replace it with
        // a ripple element from the list.
        this.tool = this.engine.getClockObject();
        if (this.objects != null) {
            setObjects(this.objects);
        }
    }

    @Override
    public final void onElementSelected(int diyEventID) {
        try {
            // Event 9033 selects category 10 and event 9034 selects category 11; the event id
            // itself becomes the selected id, and other ids are ignored.
            if (diyEventID == 9033) {
                this.engine.setCategory((byte) 10);
                this.engine.setSelectedId(diyEventID);
            } else if (diyEventID == 9034) {
                this.engine.setCategory((byte) 11);
                this.engine.setSelectedId(diyEventID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        // super.onPause releases the item textures and nulls the engine, so nothing below may use
        // the engine.
        super.onPause();
        this.touched = null;
        this.overlay = null;
        this.tool = null;
        if (this.hitEntries != null) {
            this.hitEntries.clear();
            this.hitEntries = null;
        }
        // overlay is already null here, so only onCreate's per-element touch resets take effect.
        onCreate();
        if (this.objects != null) {
            for (LockElement element : this.objects) {
                // Each branch undoes the flag or listener that setObjects set for that type; every
                // other type only has its ready flag cleared.
                if (element instanceof TimeDateScene) {
                    element.setReady(false);
                    ((TimeDateScene) element).setSceneListener((OnItemIndexListener) null);
                } else if (element instanceof PhoneSmsRemindBox) {
                    ((PhoneSmsRemindBox) element).setPaused(false);
                } else if (element instanceof MessageCountObject) {
                    ((MessageCountObject) element).setInverted(false);
                } else if (element instanceof DiyItemLayer) {
                    element.setReady(false);
                    element.setCanTouch(false);
                    element.setCanMove(false);
                    ((DiyItemLayer) element).setListener((DiyIndexCallback) null);
                } else if (element instanceof DiyUnlockObject) {
                    element.setReady(false);
                    ((DiyUnlockObject) element).setListener(null);
                } else if (element instanceof SmsPhoneRemind) {
                    ((SmsPhoneRemind) element).setKeepVisible(false);
                } else {
                    element.setReady(false);
                }
            }
            this.objects.clear();
            this.objects = null;
        }
    }

    @Override
    public final boolean onIndexCheck(int background) {
        // Only the unlock object's layer -100 is acted on, and only when it is not already
        // selected; the call always returns false.
        if (background == -100 && this.engine.getSelectedId() != background) {
            this.engine.setCategory((byte) 17);
            this.engine.setSelectedId(background);
        }
        return false;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        if (this.objects != null) {
            for (LockElement element : this.objects) {
                // Every time/date scene, item layer and unlock object in the list is reset.
                if (element instanceof TimeDateScene) {
                    ((TimeDateScene) element).resetTouch();
                } else if (element instanceof DiyItemLayer) {
                    ((DiyItemLayer) element).cancelSelection();
                } else if (element instanceof DiyUnlockObject) {
                    ((DiyUnlockObject) element).resetTouch();
                }
            }
        }
        // Shows the overlay again when one has been found.
        if (this.overlay != null) {
            this.overlay.onShow();
        }
    }
}
