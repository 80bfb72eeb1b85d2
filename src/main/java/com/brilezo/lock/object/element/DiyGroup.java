/*
 * Wraps a list of DiyChild elements in one box that can be dragged, scaled, rotated and closed in
 * edit mode, and forwards draw, ready state, color index and touch to the children. In edit
 * (ready) mode, touch moves the box itself, and moves are clamped so the box center stays within
 * the screen margins. Otherwise each event is mapped into the box's unrotated, unscaled space and
 * offered to the children in order. Position, scale, angle and frame index are stored in
 * LockSettings under the key lockId + "_" + slotIndex. When the only child is a TimeDateWeekGroup,
 * the box follows that child's bounds and the color-index calls go to per-object-type settings.
 * children and bounds must be set before init, draw, touch or moves, and most methods use children
 * without a null check, so none of those may run after releaseAll.
 */
package com.brilezo.lock.object.element;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;

import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.functional.MessageCountObject;
import com.brilezo.lock.object.functional.PhoneSmsRemindBox;
import com.brilezo.lock.object.functional.SmsPhoneRemind;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.scene.LockScene;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.JsonDiyElement;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class DiyGroup extends LockElement {
    /**
     * Wrapped elements in draw and touch order; the first one receives the selection touch in edit
     * mode; null after releaseAll.
     */
    List<DiyChild> children;
    /**
     * Unscaled, unrotated box in screen coordinates; updateHitRect makes hitRect this same object,
     * so offsetting it also moves the hit area.
     */
    RectF bounds;
    /**
     * Minimum distance of the box center from the left screen edge; rightMargin, topMargin and
     * bottomMargin limit the other edges the same way in moveBy.
     */
    private float leftMargin;
    private float rightMargin;
    float topMargin;
    float bottomMargin;
    boolean pendingUpdate;
    /**
     * Whether the gesture that locked into a move started inside the box; only then is the first
     * child selected and told about the touch.
     */
    boolean touchInside;
    /**
     * Set once a pressed gesture has dragged the box, so later events keep dragging without
     * testing the start point again.
     */
    boolean touchHeld;
    final TimeDateScene screen;
    /**
     * Suffix of every settings key this group writes, so each group keeps its own stored transform
     * and color.
     */
    int slotIndex;
    boolean selected = false;

    public DiyGroup(TimeDateScene screen) {
        super(null);
        this.screen = screen;
    }

    /**
     * Stores x/y as JSON plus scale and angle, all under lockId_slotIndex; called when a handle
     * gesture or a drag ends.
     */
    private void saveState() {
        LockSettings prefs = new LockSettings();
        final String lockId = prefs.getDefaultCode2();
        JsonDiyElement e = new JsonDiyElement();
        // A lone week group is stored by its own offsets rather than the box corner, since its
        // position is tracked by the child.
        if (children.size() == 1 && children.get(0).drawable instanceof TimeDateWeekGroup) {
            TimeDateWeekGroup weekGroup = (TimeDateWeekGroup) children.get(0).drawable;
            e.setX(weekGroup.getOffsetX());
            e.setY(weekGroup.getOffsetY());
        } else {
            e.setX(bounds.left);
            e.setY(bounds.top);
        }
        prefs.setPrefString(lockId + "_" + slotIndex, new Gson().toJson(e));
        prefs.setFloatSetting(lockId + "_" + slotIndex, scale);
        prefs.setFloatSetting2(lockId + "_" + slotIndex, angle);
        prefs.close();
    }

    @Override
    public void onInit() {
        super.onInit();
        // children must already be assigned; each child is initialised after the group.
        for (DiyChild child : children) {
            child.drawable.onInit();
        }
    }

    public void moveBy(float dx, float dy, boolean keepMoving) {
        // Deltas are truncated, so a move under one pixel on both axes, e.g. (0.6, -0.9), is
        // dropped entirely and does not accumulate.
        if ((int) dx != 0 || (int) dy != 0) {
            float preLeft = bounds.left;
            float preTop = bounds.top;
            bounds.offset(dx, dy);
            // Clamps the center, not the edges: with minScreenSize 1080, rightMargin 100 and width
            // 200, a center past 980 gives left = 1080 - (100 - 100) - 200 = 880, so the center
            // lands at exactly 980.
            if (bounds.centerX() < leftMargin) {
                bounds.offsetTo(leftMargin - bounds.width() / 2f, bounds.top);
            } else if (bounds.centerX() > GlobalParam.minScreenSize - rightMargin) {
                bounds.offsetTo(GlobalParam.minScreenSize - (rightMargin - bounds.width() / 2f) - bounds.width(), bounds.top);
            }
            if (bounds.centerY() <= topMargin) {
                bounds.offsetTo(bounds.left, topMargin - bounds.height() / 2f);
            } else if (bounds.centerY() >= GlobalParam.usableHeight + GlobalParam.navBarHeight - bottomMargin - GlobalParam.widthScale * 60) {
                bounds.offsetTo(bounds.left, GlobalParam.usableHeight + GlobalParam.navBarHeight - GlobalParam.widthScale * 60 - (bottomMargin - bounds.height() / 2f) - bounds.height());
            }
            // With keepMoving false, children move by the clamped displacement, so they stay
            // aligned with the box; with true, they get the raw delta even when the box was
            // stopped.
            if (!keepMoving) {
                dx = bounds.left - preLeft;
                dy = bounds.top - preTop;
            }
            if (children != null && children.size() != 0) {
                for (DiyChild child : children) {
                    child.drawable.move(dx, dy);
                }
            }
            // Recomputes the frame rectangle from the new bounds.
            onTransformChanged();
        }
    }

    /**
     * Keeps the given rect object itself, which also becomes hitRect; setSize is applied after the
     * frame has been rebuilt.
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
        updateHitRect();
        onTransformChanged();
        setSize(bounds.width(), bounds.height());
    }

    @Override
    public void onDraw(GL10 gl, GlCanvas canvas) {
        super.onDraw(gl, canvas);
        // Children are drawn under a matrix that rotates by angle and scales by scale about the
        // box center, so they render in unscaled box coordinates.
        screen.resourceCache.setIdentity();
        GlCanvas.rotateAbout(screen.resourceCache, bounds.centerX(), bounds.centerY(), angle, scale, scale);
        gl.glPushMatrix();
        canvas.pushMatrix(gl, screen.resourceCache);
        try {
            if (children != null) {
                for (DiyChild child : children) {
                    canvas.setTint(frameIndex);
                    // The box counts as out of step when it is empty or its left edge is more than
                    // 50 density units from the frame's left edge; a lone week group with a
                    // non-zero width then resizes the box to match.
                    boolean moving = bounds.width() == 0 ? true : false;
                    moving = moving || Math.abs(bounds.left - boundRect.left) > 50f * getDensity() ? true : false;
                    if (child.drawable != null) {
                        child.drawable.onDraw(gl, canvas);
                        if (moving && children.size() == 1) {
                            if (child.drawable instanceof TimeDateWeekGroup) {
                                TimeDateWeekGroup weekGroup = (TimeDateWeekGroup) child.drawable;
                                if (weekGroup.getBounds().width() != 0f) {
                                    setBounds(weekGroup.getBounds());
                                }
                            }
                        }
                    }
                    canvas.clearTint();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            canvas.popMatrix(gl);
            gl.glPopMatrix();
        }

        if (isReady() && isControlsVisible()) {
            screen.resourceCache.setIdentity();
            // Scale is 1 here because boundRect already includes scale from onTransformChanged;
            // scaling again would enlarge the frame twice.
            GlCanvas.rotateAbout(screen.resourceCache, bounds.centerX(), bounds.centerY(), angle, 1.0f, 1.0f);
            gl.glPushMatrix();
            canvas.pushMatrix(gl, screen.resourceCache);
            try {
                // The frame is inset by half a handle on each side so the handles sit centered on
                // its corners; the fill is darker while the screen is touched.
                canvas.fillRect(gl, boundRect.left + handleWidth / 2f, boundRect.right - handleWidth / 2f,
                        boundRect.top + handleHeight / 2f, boundRect.bottom - handleHeight / 2f, screen.touched ? 0x2A000000 : 0x2AFFFFFF);
                canvas.strokeRect(gl, boundRect.left + handleWidth / 2f, boundRect.right - handleWidth / 2f,
                        boundRect.top + handleHeight / 2f, boundRect.bottom - handleHeight / 2f, 2 * getDensity(), 0x80FFFFFF);
                // The resize handle goes on the bottom-right corner and the close handle on the
                // top-left.
                drawHandle(gl, canvas, boundRect.right, boundRect.bottom);
                drawCloseHandle(gl, canvas, boundRect.left, boundRect.top);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                canvas.popMatrix(gl);
                gl.glPopMatrix();
            }
        }
    }

    @Override
    public void setReady(boolean ready) {
        super.setReady(ready);
        // Controls are only toggled on API 11 and later; hiding them clears any pressed handle so
        // a later touch cannot continue an old handle drag.
        if (Build.VERSION.SDK_INT >= 11) {
            showControls = ready;
            if (!showControls)
                pressedHandle = 0;
        }
        // Each child gets the same ready flag, and three functional types also get a matching
        // type-specific flag.
        if (children != null && children.size() > 0) {
            for (DiyChild child : children) {
                child.drawable.setReady(ready);
                if (child.drawable instanceof SmsPhoneRemind) {
                    SmsPhoneRemind r = (SmsPhoneRemind) child.drawable;
                    r.setKeepVisible(ready);
                } else if (child.drawable instanceof PhoneSmsRemindBox) {
                    PhoneSmsRemindBox b = (PhoneSmsRemindBox) child.drawable;
                    b.setPaused(ready);
                } else if (child.drawable instanceof MessageCountObject) {
                    MessageCountObject messageCount = (MessageCountObject) child.drawable;
                    messageCount.setInverted(ready);
                }
            }
        }
    }

    @Override
    public boolean onTouch(TouchTracker tracker) {
        // Ready means edit mode: touches move or select the whole box; otherwise they are passed
        // to the children.
        if (isReady()) {
            if (!isCanTouch()) return false;

            // Handles get the first chance; a consumed event on a live gesture ends here, while a
            // finished handle gesture saves the new scale and angle and then continues.
            if (showControls && isControlsVisible()) {
                if (onHandleTouch(tracker))
                    if (!tracker.isDisabled())
                        return true;
                    else
                        saveState();
            }

            // The start point is mapped into the box's unrotated space; it stays null only when a
            // drag is held and the move is not locked, and then the short-circuit on touchHeld
            // skips the hit test.
            PointF pt = null;
            if (!touchHeld || tracker.isMoveLocked())
                pt = FlockerUtils.transformPoint(tracker.getStartPos().x, tracker.getStartPos().y, bounds.centerX(), bounds.centerY(), angle, scale, scale);

            if (touchHeld || bounds.contains(pt.x, pt.y)) {
                // When the gesture locks into a move, selection and control visibility follow
                // whether it started inside the box, and the first child is made ready and given
                // the touch.
                if (tracker.isMoveLocked()) {
                    touchHeld = false;
                    touchInside = bounds.contains(pt.x, pt.y);
                    selected = touchInside;
                    setControlsVisible(selected);
                    if (touchInside) {
                        LockElement drawable = children.get(0).drawable;
                        drawable.setReady(true);
                        drawable.onTouch(tracker);
                        drawable.setEditable(false);
                        screen.sceneListener.onElementSelected(drawable.getObjType());
                    }
                } else if (tracker.isDisabled()) {
                    if (touchInside) {
                        LockElement drawable = children.get(0).drawable;
                        drawable.setReady(true);
                        drawable.onTouch(tracker);
                        drawable.setEditable(false);
                    }
                    touchHeld = false;
                    touchInside = false;
                    saveState();
                }

                // The tracker's getScale() and getDy() values are used as the x and y drag deltas,
                // clamped to the margins.
                if (tracker.isPressed()) {
                    if (touchInside && children.size() == 1) {
                        if (children.get(0).drawable instanceof TimeDateWeekGroup) {
                            // Marks the tracker as dragging only for a lone week group with a
                            // non-zero whole-pixel delta.
                            if ((int) tracker.getScale() != 0 || (int) tracker.getDy() != 0) {
                                tracker.setDragging(true);
                            }
                        }
                    }
                    moveBy(tracker.getScale(), tracker.getDy(), false);
                    touchHeld = true;
                }
                // Any event on a held drag or one starting inside the box is consumed, even if
                // nothing moved.
                return true;
            }
        } else if (children != null && children.size() > 0) {
            TouchTracker tt;
            for (DiyChild child : children) {
                // Each child gets its own copy, so the mapping below never alters the caller's
                // tracker.
                tt = new TouchTracker();
                tracker.copyTo(tt);
                float sx = tracker.getStartPos().x;
                float sy = tracker.getStartPos().y;
                float lx = tracker.getLastTouchPos().x;
                float ly = tracker.getLastTouchPos().y;
                float cx = tracker.getCurPos().x;
                float cy = tracker.getCurPos().y;

                // convert touch to draw matrix
                PointF pt = FlockerUtils.transformPoint(sx, sy, getHitRect().centerX(), getHitRect().centerY(), angle, scale, scale);
                tt.setStartPos(pt);
                pt = FlockerUtils.transformPoint(lx, ly, getHitRect().centerX(), getHitRect().centerY(), angle, scale, scale);
                tt.setLastTouchPos(pt);
                pt = FlockerUtils.transformPoint(cx, cy, getHitRect().centerX(), getHitRect().centerY(), angle, scale, scale);
                tt.setCurPos(pt);
                // Deltas are mapped about the origin, so only rotation and scale apply and no
                // translation.
                pt = FlockerUtils.transformPoint(tracker.getScale(), tracker.getDy(), 0, 0, angle, scale, scale);
                tt.setDx(pt.x);
                tt.setDy(pt.y);

                // The first child that consumes the mapped event ends the loop; later children
                // never see it.
                if (child.drawable.onTouch(tt)) {
                    return true;
                }

                tt.startTouch(sx, sy, 0L);
                tt.updateVelocity(lx, ly);
            }
        }
        return false;
    }

    @Override
    public int getFrameIndex() {
        int ret;
        // For a lone week group, the color is read from settings for its object type on every call
        // rather than from the group's own frame index.
        if (children.size() == 1 && children.get(0).drawable instanceof TimeDateWeekGroup) {
            TimeDateWeekGroup weekGroup = (TimeDateWeekGroup) children.get(0).drawable;
            LockSettings prefs = new LockSettings();
            ret = prefs.getTimeFontColor(weekGroup.getObjType());
            prefs.close();
        } else {
            ret = super.getFrameIndex();
        }
        return ret;
    }

    @Override
    public int getFrameSubIndex() {
        int ret;
        if (children.size() == 1 && children.get(0).drawable instanceof TimeDateWeekGroup) {
            TimeDateWeekGroup weekGroup = (TimeDateWeekGroup) children.get(0).drawable;
            LockSettings prefs = new LockSettings();
            ret = prefs.getTimeFontLightColor(weekGroup.getObjType());
            prefs.close();
        } else {
            ret = super.getFrameSubIndex();
        }
        return ret;
    }

    @Override
    public void onTransformChanged() {
        super.onTransformChanged();
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        float w = bounds.width();
        float h = bounds.height();
        // The frame is the box scaled about its center plus half a handle on each side: a 100x50
        // box centered at (300,400) with scale 2 and 40x40 handles gives left 180, right 420, top
        // 330, bottom 470.
        setBoundLeft(cx - w * scale / 2 - handleWidth / 2f);
        setBoundTop(cy - h * scale / 2 - handleHeight / 2f);
        setBoundRight(cx + w * scale / 2 + handleWidth / 2f);
        setBoundBottom(cy + h * scale / 2 + handleHeight / 2f);
    }

    @Override
    public void onCloseHandleRelease() {
        synchronized (children) {
            if (children != null && children.size() > 0) {
                pendingUpdate = false;
                // Removal only happens when the current edit controller is a LockScene; otherwise
                // closing does nothing beyond locking the list.
                if (LockViewController.getInstance().editController != null && LockViewController.getInstance().editController instanceof LockScene) {
                    LockScene scene = (LockScene) LockViewController.getInstance().editController;
                    scene.releaseToolbar();
                    try {
                        for (DiyChild child : children) {
                            if (child == null) continue;
                            try {
                                // Kinds 0 to 3 each clear their own settings flag; any other kind
                                // clears no flag but is still removed from the scene.
                                int category = child.kind;
                                LockSettings setting = new LockSettings();
                                switch (category) {
                                    case 0:
                                        setting.setFlagA(false);
                                        break;
                                    case 1:
                                        setting.setFlagB(false);
                                        break;
                                    case 2:
                                        setting.setFlagC(false);
                                        break;
                                    case 3:
                                        setting.setFlagD(false);
                                        break;
                                }
                                setting.close();
                                if (child.drawable != null) {
                                    scene.removeObject(child.drawable);
                                }
                                scene.setCurrentObject(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // After removal, a scene category of 10 or 11 is reset to -1 and widget 1
                        // is switched in.
                        if (scene.getCategory() == 10 || scene.getCategory() == 11) {
                            scene.setCategory((byte) -1);
                            scene.switchWidget((byte) 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void updateHitRect() {
        // Shares the bounds object, so hit testing always uses the current unscaled box without
        // copying.
        hitRect = bounds;
    }

    @Override
    public void updateBoundRect() {
    }

    @Override
    public void onPostDraw() {
        super.onPostDraw();
        // After each draw, a lone week group's bounds are adopted without the size checks used in
        // onDraw, then the frame is rebuilt.
        if (children.size() == 1) {
            if (children.get(0).drawable instanceof TimeDateWeekGroup) {
                TimeDateWeekGroup weekGroup = (TimeDateWeekGroup) children.get(0).drawable;
                setBounds(weekGroup.getBounds());
            }
        }
        onTransformChanged();
    }

    @Override
    public void onUpdate() {
        LockSettings prefs = new LockSettings();
        final String lockId = prefs.getDefaultCode2();
        // Persists the frame index as an int under lockId_slotIndex, then pushes it to every
        // child.
        prefs.setIntSetting(lockId + "_" + slotIndex, frameIndex);
        prefs.close();
        if (children != null && children.size() > 0) {
            for (DiyChild child : children) {
                child.drawable.setFrameIndex(frameIndex);
            }
        }
    }

    public List<DiyChild> onLoadStart() {
        // Returns the live list, so changes by the caller affect this group directly.
        return children;
    }

    public void setLeftMargin(float leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    @Override
    public void releaseAll() {
        // Each child is deactivated and its drawable released and nulled; the list is then cleared
        // and dropped.
        for (DiyChild child : children) {
            child.setActive(false);
            child.release();
        }
        children.clear();
        children = null;
    }

    @Override
    public void setFrameIndex(int index) {
        // For a lone week group, the index is written to settings for its object type and the
        // child refreshes; the group's own frame index is left unchanged.
        if (children.size() == 1 && children.get(0).drawable instanceof TimeDateWeekGroup) {
            TimeDateWeekGroup weekGroup = (TimeDateWeekGroup) children.get(0).drawable;
            LockSettings prefs = new LockSettings();
            prefs.setIndexValue(weekGroup.getObjType(), index);
            prefs.close();
            weekGroup.requestRefresh();
        } else {
            super.setFrameIndex(index);
        }
    }

    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void setFrameSubIndex(int index) {
        // Same routing as setFrameIndex, but it stores the light font color for the week group's
        // object type.
        if (children.size() == 1 && children.get(0).drawable instanceof TimeDateWeekGroup) {
            TimeDateWeekGroup weekGroup = (TimeDateWeekGroup) children.get(0).drawable;
            LockSettings prefs = new LockSettings();
            prefs.setTimeFontLightColor(weekGroup.getObjType(), index);
            prefs.close();
            weekGroup.requestRefresh();
        } else {
            super.setFrameSubIndex(index);
        }
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
}
