/*
 * Provides a do-nothing ViewState. Every lifecycle, update and draw hook is empty, and the touch
 * and key handlers and isBlocking all return false, so no event is consumed. Subclasses override
 * only the hooks they need.
 */
package com.brilezo.lock.scene;

import android.view.KeyEvent;

import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.graphics.gl10.view.ViewState;

import javax.microedition.khronos.opengles.GL10;

public class DefaultSceneView extends ViewState {

    @Override
    public boolean handleEvent(TouchTracker tracker) {
        return false;
    }

    @Override
    public void update2() {
    }

    @Override
    public void onCreate() {
    }

    public boolean isBlocking() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Not an override here; DiySceneMode overrides it to route keys to its elements.
     */
    public boolean handleKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void draw(GL10 gl, GlCanvas canvas) {
    }

    public void reset() {
    }
}
