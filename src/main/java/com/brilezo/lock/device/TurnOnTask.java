/*
 * Runs on the thread started by turnOnAsync. When checkFeatures found no flash it only posts a
 * toast to the main thread. When checks ran and a flash exists it opens a camera under
 * FlashController.lock, stores it in the shared field, switches the flash to torch or on and
 * starts the preview. Its finally block sets on, broadcasts a lamp-change intent and unlocks. If
 * checkFeatures never ran, it does nothing.
 */
package com.brilezo.lock.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.FileLogger;

final class TurnOnTask implements Runnable {
    @Override
    public final void run() {
        try {
            if (!FlashController.hasFlash && FlashController.featuresChecked) {
                try {
                    if (FLockerApp.appContext != null) {
                        final Context context = FLockerApp.appContext;
                        // Toast 只能在有 Looper 的线程上显示
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(context, FlockerUtils.getStringSafe(context, R.string.lightsensor_main_Prompt20), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (FlashController.featuresChecked) {
                // Reached only with hasFlash true, because the first branch takes every checked
                // device without a flash.
                FlashController.lock.lock();
                try {
                    Camera camera;
                    // Below API 9 there is no camera enumeration, so the default camera is opened.
                    if (Build.VERSION.SDK_INT < 9) {
                        FileLogger.info("LEN", "Opening camera #0");
                        camera = Camera.open();
                    } else {
                        int numCameras = Camera.getNumberOfCameras();
                        if (numCameras == 0) {
                            FileLogger.error("LEN", "No cameras!");
                            camera = null;
                        } else {
                            Camera.CameraInfo info = new Camera.CameraInfo();
                            int i = 0;
                            // Stops at the first camera whose facing is 0, the back-facing value;
                            // if none, i ends at numCameras and camera 0 is opened.
                            while (i < numCameras) {
                                Camera.getCameraInfo(i, info);
                                if (info.facing == 0) {
                                    break;
                                }
                                i++;
                            }
                            if (i < numCameras) {
                                FileLogger.info("LEN", "Opening camera #" + i);
                                camera = Camera.open(i);
                            } else {
                                FileLogger.info("LEN", "No camera facing back; returning camera #0");
                                camera = Camera.open(0);
                            }
                        }
                    }
                    // Stored even when null so the finally block and TurnOffTask see the current
                    // state.
                    FlashController.camera = camera;
                    if (FlashController.camera == null) {
                        FileLogger.error("LEN", "No cameras! mCamera is Null");
                    } else {
                        Camera.Parameters param = FlashController.camera.getParameters();
                        if (param == null) {
                            FileLogger.error("LEN", "parameters is Null");
                        } else {
                            if (Build.VERSION.SDK_INT > 11) {
                                // Gives the preview a texture target, since startPreview needs a
                                // surface or texture before it runs.
                                FlashController.camera.setPreviewTexture(new SurfaceTexture(0));
                                param.getSupportedPreviewSizes();
                                param.getSupportedPreviewFrameRates();
                                param.setFocusMode("auto");
                            }
                            // The mode is written into param and applied before startPreview; if
                            // neither torch nor on is supported, the mode stays as it was.
                            FlashController.setFlashMode(param, true);
                            FlashController.camera.setParameters(param);
                            FlashController.camera.startPreview();
                        }
                    }
                } catch (Exception e2) {
                    FileLogger.error("LEN", "turnOn error " + e2.toString());
                } finally {
                    // Runs after success or failure: on is read from the camera's actual mode,
                    // listeners get the change broadcast, then the lock is freed.
                    FlashController.on = FlashController.isFlashOn(FlashController.camera);
                    FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.lamp.change"));
                    FlashController.lock.unlock();
                }
            }
        } catch (Exception e2) {
        }
    }
}
