/*
 * Runs on the thread started by turnOffAsync. Under FlashController.lock it switches the flash
 * off, applies it, stops the preview, releases the shared camera and clears the field. It then
 * sets on from isFlashOn, broadcasts a lamp-change intent and unlocks.
 */
package com.brilezo.lock.device;

import android.content.Intent;
import android.hardware.Camera;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.log.FileLogger;

final class TurnOffTask implements Runnable {
    @Override
    public final void run() {
        try {
            try {
                try {
                    FlashController.lock.lock();
                    if (FlashController.camera == null) {
                        FileLogger.warn("LEN", "No cameras! turnOff camera is Null");
                    } else {
                        Camera.Parameters param = FlashController.camera.getParameters();
                        if (param != null) {
                            FlashController.setFlashMode(param, false);
                            FlashController.camera.setParameters(param);
                            FlashController.camera.stopPreview();
                            FlashController.camera.release();
                            // Clearing the field after release is what makes the following
                            // isFlashOn report off.
                            FlashController.camera = null;
                        } else {
                            // With no parameters the camera stays open and on keeps its current
                            // flash mode.
                            FileLogger.error("LEN", "turnOff parameters is Null");
                        }
                    }
                    try {
                        // The same state update, broadcast and unlock are repeated on the success,
                        // Exception and Throwable paths.
                        FlashController.on = FlashController.isFlashOn(FlashController.camera);
                        FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.lamp.change"));
                        FlashController.lock.unlock();
                    } catch (Exception e) {
                    }
                } catch (Exception e2) {
                    FileLogger.error("LEN", "turnOff error " + e2.toString());
                    try {
                        FlashController.on = FlashController.isFlashOn(FlashController.camera);
                        FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.lamp.change"));
                        FlashController.lock.unlock();
                    } catch (Exception e3) {
                    }
                }
            } catch (Throwable th) {
                try {
                    FlashController.on = FlashController.isFlashOn(FlashController.camera);
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.lamp.change"));
                    FlashController.lock.unlock();
                } catch (Exception e5) {
                }
                // Rethrown after cleanup; the outer catch drops it only if it is an Exception.
                throw th;
            }
        } catch (Exception e4) {
        }
    }
}
