/*
 * Base for a screen that GameRenderer drives: setState calls onCreate then onResume, each frame
 * calls draw then update2, and dispatchEvent passes touches to handleEvent.
 */
package com.telmerex.lib.graphics.gl10.view;

import android.view.KeyEvent;

import com.telmerex.lib.graphics.gl10.GlCanvas;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base class for the states drawn by the GameRenderer.
 */
public abstract class ViewState {

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract boolean handleEvent(TouchTracker event);

    public abstract void draw(GL10 g, GlCanvas canvas);

    public abstract void update2();

    public abstract boolean onKeyDown(final int keyCode, final KeyEvent keyEvent);
}
