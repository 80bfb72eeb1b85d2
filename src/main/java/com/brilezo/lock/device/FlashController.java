/*
 * Drives the camera flash as a torch through static state shared with TurnOnTask and TurnOffTask.
 * checkFeatures must run first: it records once whether a flash and a camera exist, and a turn-on
 * request does nothing until it has run. Each turn-on or turn-off call starts a new thread whose
 * task holds lock while it opens or releases the shared camera. The task then sets on from the
 * camera's actual flash mode and broadcasts a change.
 */
package com.brilezo.lock.device;

import android.annotation.SuppressLint;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.telmerex.flocker.FLockerApp;

import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 对灯的控制功能
 *
 */
@SuppressLint("NewApi")
public final class FlashController {

    /**
     * Opened by TurnOnTask and released by TurnOffTask, both only while holding lock; null after a
     * release or a failed open.
     */
    static Camera camera;
    static boolean hasFlash;
    static boolean featuresChecked;
    /**
     * Starts true and is cleared only by checkFeatures, when the device reports no camera feature.
     */
    public static boolean supported = true;
    /**
     * Written by the tasks after each switch attempt, from the flash mode the camera actually
     * reports.
     */
    public static boolean on = false;
    /**
     * Orders the turn-on and turn-off work, since every async call starts its own thread.
     */
    static Lock lock = new ReentrantLock();

    static {
        camera = null;
        hasFlash = false;
        featuresChecked = false;
    }

    /**
     * 返回 ors 中第一个包含在 SupportedFlashModes 里的值
     */
    private static String findSupportedMode(Collection<String> supportedModes, String... ors) {
        try {
            if (supportedModes == null) {
                return null;
            }
            // ors is a preference order: given TORCH then ON, torch wins when both are supported;
            // null when the list is null or nothing matches.
            for (String mod : ors) {
                if (supportedModes.contains(mod)) {
                    return mod;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * see if it has flash and can be on
     */
    public static void checkFeatures() {
        try {
            if (FLockerApp.appContext != null && !featuresChecked) {
                // Set before the scan, so the checks run at most once even if the scan throws.
                featuresChecked = true;
                FeatureInfo[] fs = FLockerApp.appContext
                        .getPackageManager().getSystemAvailableFeatures();

                for (FeatureInfo f : fs) {
                    if ("android.hardware.camera.flash".equals(f.name)) {
                        hasFlash = true; // has flash?
                        break;
                    }
                }
                // Camera
                if (FLockerApp.appContext.getPackageManager()
                        .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                } else {
                    supported = false;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置 flashlight 模式
     *
     * @param param     Camera parameters
     * @param lightOn true 打开（torch 或 on）， false 关闭（off）
     */
    static void setFlashMode(Camera.Parameters param, boolean lightOn) {
        try {
            if (param == null) {
                return;
            }
            Collection<String> modes = param.getSupportedFlashModes();
            String flagmode = null;
            if (lightOn) {
                flagmode = findSupportedMode(modes, Camera.Parameters.FLASH_MODE_TORCH,
                        Camera.Parameters.FLASH_MODE_ON);
            } else {
                flagmode = findSupportedMode(modes, Camera.Parameters.FLASH_MODE_OFF);
            }
            // With no matching mode, param keeps its old mode; callers still apply it with
            // setParameters.
            if (flagmode != null) {
                param.setFlashMode(flagmode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 相机的闪光灯模式是否为 torch 或 on
     */
    static boolean isFlashOn(Camera camera) {
        // A null camera counts as off, so on becomes false once TurnOffTask releases and clears
        // the camera.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (params != null) {
                String flashMode = params.getFlashMode();
                if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                        || Camera.Parameters.FLASH_MODE_ON.equals(flashMode)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void turnOnAsync() {
        Thread startThread = new Thread(new TurnOnTask());
        startThread.start();
    }

    public static void turnOffAsync() {
        Thread stopThread = new Thread(new TurnOffTask());
        stopThread.start();
    }

    public static void closeFlash() {
        turnOffAsync();
    }

    public static void releaseFlash() {
        turnOffAsync();
    }
}
