/*
 * Lock-screen element hosting at most two sliding panels. current receives touches and keys, while
 * previous only finishes its slide-out. switchTo builds the new panel by type, lays it out and
 * starts its slide-in, while dismissing the old one. onInit advances both panels one animate step
 * and frees any that reached state 0, and onDraw draws them. Both run only while
 * LockViewController has a main view and is in edit space.
 */
package com.brilezo.lock.object.diy.widget;

import android.view.KeyEvent;

import com.brilezo.lock.object.element.LockElement;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;

import javax.microedition.khronos.opengles.GL10;

public final class WidgetPanel extends LockElement {
    private AnimatedWidget previous, current;

    public WidgetPanel(final String objName) {
        super(objName);
    }

    /**
     * After one step, a widget that has reached state 0 is released and null is returned, so
     * callers reassign their field from the result.
     */
    private static AnimatedWidget updateWidget(AnimatedWidget widget) {
        if (widget != null) {
            widget.animate();
            if (widget.state == 0) {
                widget.release();
                widget = null;
            }
        }
        return widget;
    }

    private static void drawWidget(final GL10 gl, final GlCanvas glCanvas, final AnimatedWidget widget) {
        if (widget != null) {
            widget.draw(gl, glCanvas);
        }
    }

    /**
     * Puts the widget in state 0, so the next onInit pass releases it unless its animate leaves
     * that state.
     */
    private static void setLayerResolver(AnimatedWidget widget) {
        if (widget != null) {
            widget.reset();
        }
    }

    private static boolean onLoadStart() {
        return LockViewController.getInstance().mainView != null
                && LockViewController.getInstance().inEditSpace;
    }

    @Override
    public final void onInit() {
        if (onLoadStart()) {
            super.onInit();
            previous = updateWidget(previous);
            current = updateWidget(current);
        }
    }

    public final void switchTo(final byte type) {
        // A widget still sliding out from an earlier switch is dropped at once.
        if (previous != null) {
            previous.release();
        }
        previous = current;
        if (previous != null) {
            previous.dismiss();
        }
        // An unknown type leaves no current widget while the old one still hides.
        current = null;
        switch (type) {
            case 0:
                current = new UploadWidget(getDensity(), getCallback());
                break;
            case 1:
                current = new DiyAuthorEditor(getDensity(), getCallback());
                break;
            case 2:
                current = new DiyShareLayer(getDensity(), getCallback());
                break;
            case 3:
                current = new ShareInfoWidget(getDensity(), getCallback());
                break;
            case 4:
            case 5:
                current = new ShareButtonWidget(getDensity(), getCallback());
                break;
            default:
                break;
        }
        if (current != null) {
            // layout comes before setState(1) because animate needs the scaled height and draw
            // needs bounds.
            current.layout();
            current.setState((byte) 1);
        }
    }

    @Override
    public final void onLoad(final GL10 gl) {
        setEditable(false);
        setDepth(9888055);
        // 102 is also the id AnimatedWidget.sendEvent passes to the listener.
        setObjType(102);
    }

    @Override
    public final void onDraw(final GL10 gl, final GlCanvas glCanvas) {
        if (onLoadStart()) {
            super.onDraw(gl, glCanvas);
            drawWidget(gl, glCanvas, previous);
            // current is drawn after previous.
            drawWidget(gl, glCanvas, current);
        }
    }

    @Override
    public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The base onKey starts hiding and returns false, so for such widgets the key still
        // reaches super.
        if (current != null && current.onKey(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final boolean onTouch(final TouchTracker touchTracker) {
        boolean isTouched = false;
        if (current != null) {
            if (current.isTouched(touchTracker)) {
                isTouched = true;
            } else {
                // A touch outside the current panel starts hiding it and is not consumed.
                current.dismiss();
            }
        }
        return isTouched;
    }

    @Override
    public final void onShow() {
        super.onShow();
        // Both panels drop to state 0 at once, with no slide-out.
        setLayerResolver(previous);
        setLayerResolver(current);
    }

    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (previous != null) {
            previous.release();
            previous = null;
        }
        if (current != null) {
            current.release();
            current = null;
        }
    }

}
