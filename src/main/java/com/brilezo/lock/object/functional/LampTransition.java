/*
 * Places a flashlight item on the lock screen that switches the device flash through
 * FlashController when tapped. onTouch turns a qualifying tap into onBundle, which moves the touch
 * mode forward and calls toggleFlash. toggleFlash either switches the flash itself or, when a
 * bundle listener is attached, hands the event to the callback instead. updateState,
 * setSortPriority and onLoad bring the touch mode back in line with FlashController.on. A
 * broadcast receiver is registered at construction and unregistered in releaseAll.
 */
package com.brilezo.lock.object.functional;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.LampTransitionBean;
import com.telmerex.lib.log.FileLogger;
import com.brilezo.lock.device.FlashController;
import com.brilezo.lock.prefs.FunctionSwitches;

import javax.microedition.khronos.opengles.GL10;

/**
 * 待机手电筒.
 */
public final class LampTransition
extends FunctionalItem {
    /**
     * Set when this item asked the flash to turn on; onDraw turns it off again once the item is
     * ready.
     */
    private boolean switchPending;
    /**
     * Millisecond time of the last toggle; toggles closer together than 500 ms are dropped.
     */
    private long lastToggleTime;
    private BroadcastReceiver receiver;
    private String currentFile;
    /**
     * Read from the third function switch at construction; when false, onTouch never starts a
     * toggle.
     */
    boolean featureEnabled;

    public LampTransition(String string) {
        super(string);
        this.switchPending = false;
        this.receiver = null;
        if (this.receiver == null) {
            this.receiver = new LampTransitionReceiver(this);
        }
        this.featureEnabled = LampTransition.isSwitchedOn();
        // A registration failure is only printed, so the item is still built without broadcasts.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brilezo.lock.function.change");
            intentFilter.addAction("com.brilezo.lock.lamp.change");
            FLockerApp.appContext.registerReceiver(this.receiver, intentFilter);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Clears switchPending first so onDraw does not try to switch the flash off a second time.
     */
    private void turnOffFlash() {
        this.switchPending = false;
        FlashController.turnOffAsync();
    }

    private void toggleFlash() {
        try {
            // A second tap 400 ms after the first is ignored; one 600 ms later toggles.
            if (System.currentTimeMillis() - this.lastToggleTime > 500) {
                this.lastToggleTime = System.currentTimeMillis();
                // Without a bundle listener the item drives the flash directly. With one, it only
                // reports the tap as event 9015 and leaves the flash alone.
                if (this.getBundleListener() == null) {
                    if (FlashController.on) {
                        this.turnOffFlash();
                    } else {
                        this.switchPending = true;
                        FlashController.turnOnAsync();
                        super.sendTouch();
                    }
                } else if (this.getCallback() != null) {
                    super.sendTouchEnd();
                    this.getCallback().onEvent(9015, this);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Opens the switches store only for this read and closes it before returning.
     */
    static boolean isSwitchedOn() {
        FunctionSwitches functionSwitches = new FunctionSwitches(FLockerApp.appContext);
        boolean bl = functionSwitches.isThird();
        functionSwitches.close();
        return bl;
    }

    @Override
    public final void onBundle(Bundle bundle) {
        // Mode 0 moves to 10003 without toggling. Modes 10004 and 10007 toggle and then move to
        // 10006 and 10008. Any other mode changes nothing here, but the bundle is still forwarded.
        switch (this.getTouchMode()) {
            case 0: {
                this.setTouchMode(10003);
                break;
            }
            case 10004: {
                this.toggleFlash();
                this.setTouchMode(10006);
                break;
            }
            case 10007: {
                this.toggleFlash();
                this.setTouchMode(10008);
            }
        }
        if (this.getBundleListener() != null) {
            this.getBundleListener().onResult(this, bundle);
        }
    }

    @Override
    public final void onLoad(GL10 gL10) {
        if (AppFeatures.debugLog) {
            FileLogger.debug("load", "runLoad = " + this.getBinFile());
        }
        try {
            LampTransitionBean lampTransitionBean = this.loadBin(LampTransitionBean.class);
            // A missing bean stops loading before onTransformChanged, so the item keeps its
            // previous bounds.
            if (lampTransitionBean == null) return;
            this.loadBeanState(lampTransitionBean);
            if (lampTransitionBean != null) {
                this.setPositiveFileName(lampTransitionBean.getFileName());
                this.currentFile = lampTransitionBean.getFileName();
                this.setSpritePositiveDx(lampTransitionBean.getSpritePositiveDx());
                this.setSpritePositiveDy(lampTransitionBean.getSpritePositiveDy());
                this.loadConfig(lampTransitionBean);
                this.setIconOffsetX(this.getTipsX());
                this.setIconOffsetY(this.getTipsY());
                this.setImage(this.loadImage(this.getTipsFileName()));
                // Only a file name containing ".bin" loads a sprite and sets the touch mode;
                // otherwise only the tips image is used.
                if (this.currentFile != null && this.currentFile.contains(".bin")) {
                    this.setUseBinFile(true);
                    this.loadSprite(this.currentFile, this.getActionId());
                    // Mode 10007 marks the flash as already lit, and mode 0 marks it idle.
                    if (FlashController.on) {
                        this.setTouchMode(10007);
                    } else {
                        this.setTouchMode(0);
                    }
                }
            }
            this.onTransformChanged();
            return;
        }
        catch (Exception exception) {
            FileLogger.logError("loadRootBin failed,type:" + this.getObjType());
            FileLogger.logError("loadRootBin failed,name:" + this.getName());
            FileLogger.logError("loadRootBin failed, bin:" + this.getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleLampTransition");
            FileLogger.error(exception);
            return;
        }
    }

    @Override
    public final void onDraw(GL10 gL10, GlCanvas glCanvas) {
        // Checked on every draw, so a pending switch-on is undone on the first frame after isReady
        // becomes true, moving to mode 10008.
        if (this.isReady() && this.switchPending && FlashController.on) {
            this.setTouchMode(10008);
            this.turnOffFlash();
        }
        super.onDraw(gL10, glCanvas);
    }

    @Override
    public final boolean onTouch(TouchTracker touchTracker) {
        boolean bl;
        block5 : {
            bl = super.onTouch(touchTracker);
            // Touches are handled only while the item is not ready and the feature switch is on;
            // otherwise the superclass result is returned unchanged.
            if (this.isReady() || !this.featureEnabled) break block5;
            switch (this.getTouchMode()) {
                case 0: 
                case 10004: 
                case 10007: {
                    if (!bl) break;
                    // A hit where the tracker is not disabled, or is dragging, returns false. Only
                    // a disabled, non-dragging hit reaches onBundle, with a null bundle.
                    if (!touchTracker.isDisabled() || touchTracker.isDragging()) {
                        bl = false;
                        break block5;
                    }
                    this.onBundle(null);
                    break;
                }
                // Any other mode rejects the touch.
                default: {
                    bl = false;
                }
            }
        }
        return bl;
    }

    /**
     * Acts only when the priority changes, and n picks the skin file. With three skins, n=1 uses
     * the second one and n=5 keeps the current file; the sprite is reloaded either way.
     */
    @Override
    public final void setSortPriority(int n) {
        if (this.getPriority() != n) {
            super.setSortPriority(n);
            if (this.getSkinFileNames() != null && this.getSkinFileNames().length != 0 && n >= 0 && n < this.getSkinFileNames().length) {
                this.currentFile = this.getSkinFileNames()[n];
            }
            this.setImage(this.loadImage(this.getTipsFileName()));
            this.loadSprite(this.currentFile, this.getActionId());
            if (FlashController.on) {
                this.setTouchMode(10007);
            } else {
                this.setTouchMode(0);
            }
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        this.updateState();
    }

    /**
     * unregisterReceiver throws if the receiver was never registered, so that failure is caught
     * and the flash is released regardless.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (this.receiver != null) {
            try {
                FLockerApp.appContext.unregisterReceiver(this.receiver);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        this.receiver = null;
        FlashController.releaseFlash();
    }

    /**
     * Maps the current mode to one that matches the flash. With the flash off, 10004 becomes
     * 10005, 10007 becomes 10008, 10008 stays, and any other mode becomes 0. With the flash on, 0
     * becomes 10009, 10004 becomes 10006, and any other mode becomes 10007.
     */
    public final void updateState() {
        if (!FlashController.on) {
            switch (this.getTouchMode()) {
                case 10004: {
                    this.setTouchMode(10005);
                    return;
                }
                case 10007: {
                    this.setTouchMode(10008);
                    return;
                }
                case 10008: {
                    return;
                }

            }
            this.setTouchMode(0);
            return;
        }
        switch (this.getTouchMode()) {
            case 0: {
                this.setTouchMode(10009);
                return;
            }
            case 10004: {
                this.setTouchMode(10006);
                return;
            }
        }
        this.setTouchMode(10007);
    }
}
