/*
 * Places a tappable, animated decoration on the GL lock screen and forwards a tap to its callback
 * as event 100. The constructor seeds musicActive from the fifth function switch and registers a
 * broadcast receiver for two actions, giving it this element. onLoad copies the open and close
 * sprite actions from the loaded bean. onDraw picks between those actions each frame from the
 * ready state and GlobalParam.isAutoStart. releaseAll unregisters the receiver.
 */
package com.brilezo.lock.object.functional;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.QQMusicBean;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.element.DecorationElement;
import com.brilezo.lock.prefs.FunctionSwitches;

import javax.microedition.khronos.opengles.GL10;

@SuppressLint("WrongCall")
public final class QQMusicFunction extends DecorationElement {
    private long lastCheckTime = 0;
    /**
     * Sprite action ids copied from the bean in onLoad; both stay 0 when no bean loads.
     */
    private int openMusicAction;
    private int closeMusicAction;
    private BroadcastReceiver musicReceiver = null;
    boolean musicActive;

    public QQMusicFunction(String id) {
        super(id);
        // Field initializers run before this body, so the field is still null here and a receiver
        // is created on every construction.
        if (musicReceiver == null) {
            musicReceiver = new QQMusicFunctionReceiver(this);
        }
        // Snapshot of the switch at construction; onTouch only fires the event while this is true.
        musicActive = isSwitchedOn();

        // A registration failure is printed and swallowed, so construction still completes.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brilezo.lock.qqmusic.uninstall");
            intentFilter.addAction("com.brilezo.lock.function.change");
            FLockerApp.appContext.registerReceiver(musicReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a fresh FunctionSwitches for each call and closes it before returning the fifth
     * switch's value.
     */
    static boolean isSwitchedOn() {
        FunctionSwitches functionSwitches = new FunctionSwitches(FLockerApp.appContext);
        boolean enable = functionSwitches.isFifth();
        functionSwitches.close();
        return enable;
    }

    @Override
    public void onBundle(Bundle bundle) {
        // Without a callback nothing is sent, but super.onBundle still runs in both cases.
        if (getCallback() != null) {
            super.sendTouch();
            getCallback().onEvent(100, null);

        }
        super.onBundle(bundle);
    }

    @Override
    public void onLoad(GL10 gl) {
        super.onLoad(gl);

        // loadBin can return null; the actions then keep their previous values.
        QQMusicBean bean = loadBin(QQMusicBean.class);
        if (bean != null) {
            loadBeanState(bean);
            loadFromBean(bean);
            openMusicAction = bean.getOpenMusicAction();
            closeMusicAction = bean.getCloseMusicAction();
        }
    }

    @Override
    public void onDraw(GL10 gl, GlCanvas canvas) {
        // The static sprite is drawn at left/top, scaled by density on both axes, before the node
        // so the node draws on top of it.
        if (sprite != null) {
            canvas.drawTextureScaled(gl, sprite, getLeft(), getTop(), getDensity(), getDensity());
        }

        if (spriteNode != null) {
            // When ready, the node follows the element's alpha and moves from the open action to
            // the close action. Otherwise it is fully opaque and its action follows isAutoStart:
            // open when true, close when false. It is set only when it differs, so the action is
            // not reassigned every frame.
            if (isReady()) {
                spriteNode.setAlpha(getAlpha());
                if (spriteNode.getAction() == openMusicAction) {
                    spriteNode.setAction(closeMusicAction);
                }
            } else {
                spriteNode.setAlpha(1.0f);
                try {
                    if (GlobalParam.isAutoStart && spriteNode.getAction() != openMusicAction) {
                        spriteNode.setAction(openMusicAction);
                    } else if (!GlobalParam.isAutoStart && spriteNode.getAction() != closeMusicAction) {
                        spriteNode.setAction(closeMusicAction);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Draws the current frame, then advances the node for the next one.
            spriteNode.drawAt(gl, canvas, getOffsetX(), getOffsetY());
            spriteNode.update();
        }
    }

    @Override
    public boolean onTouch(TouchTracker tracker) {
        // The result starts true and is ANDed once, so it always equals super.onTouch.
        boolean onTouch = true;
        onTouch &= super.onTouch(tracker);

        if (!isReady()) {
            // Fires only when the element is not ready, the switch was on, super accepted the
            // touch, the tracker reports disabled, and no drag is in progress.
            if (musicActive && onTouch && tracker.isDisabled() && !tracker.isDragging()) {
                onBundle(null);
            }
        }

        return onTouch;
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
    }

    @Override
    public void releaseAll() {
        super.releaseAll();
        try {
            // Nulling after unregistering makes a second release skip the call; unregister errors
            // are printed.
            if (musicReceiver != null) {
                FLockerApp.appContext.unregisterReceiver(musicReceiver);
            }
            musicReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
