package com.telmerex.lib.device2;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Shows an empty overlay window over the status bar area and collapses the SystemUI panels.
 */
public final class StatusBarOverlay {
    /**
     * The tag text differs from the class name, so log filters must match "SystemBarsHelper".
     */
    private static final String TAG = LibConfig.logTagPrefix + "SystemBarsHelper";

    /**
     * While true, show() uses PixelFormat.TRANSPARENT, otherwise TRANSLUCENT.
     */
    private boolean translucent = true;
    private boolean softKeysPresent;
    private WindowManager.LayoutParams layoutParams;
    private boolean shown;
    private Context context;
    private WindowManager windowManager;
    private View overlayView;

    /**
     * Creates a new system bars helper.
     *
     * @param context the current context.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public StatusBarOverlay(Context context) {
        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        try {
            // hasPermanentMenuKey() exists only from API 14, so the SDK check must run first. Any
            // failure leaves softKeysPresent false.
            softKeysPresent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) &&
                    !ViewConfiguration.get(context).hasPermanentMenuKey();
        } catch (Throwable t) {
            softKeysPresent = false;
        }
    }

    /**
     * Returns the platform status bar height in pixels, read by reflection from the internal dimen
     * resource. If that fails, it falls back to 25dp rounded to the nearest pixel: density 1.5
     * gives 25 * 1.5 + 0.5 = 38.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.getField("status_bar_height").get(null);
            int resId = Integer.parseInt(obj.toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            final float STATUSBAR_HEIGHT = 25;
            // use constant in case no such a resource
            statusBarHeight = (int) (STATUSBAR_HEIGHT * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        return statusBarHeight;
    }

    /**
     * Collapses the notification panels through the "statusbar" service. Below API 17 the method
     * is collapse(); from API 17 it is collapsePanels(). A null service or a missing method ends
     * in the Throwable branch and is only logged.
     */
    public static void collapseStatusBar(Context context) {
        Object statusBarService = context.getSystemService("statusbar");
        try {
            Method collapse;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (InvocationTargetException e) {
            // Log the exception the target threw, not the reflection wrapper.
            FileLogger.error(TAG, "Failed to collapse SystemUI panels", e.getTargetException());
        } catch (Throwable e) {
            FileLogger.error(TAG, "Failed to collapse SystemUI panele ", e);
        }
    }

    /**
     * Returns true if the device runs API 14 or later and has no permanent menu key.
     */
    public final boolean isSoftKeysPresent() { return softKeysPresent; }

    /**
     * Displays the status bar overlay.
     */
    public final void show() {
        if (shown) {
            // do nothing
            return;
        }

        // Params and view are built once, on the first show(). The width is widthPixels at that
        // moment and is never refreshed.
        if (layoutParams == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = getStatusBarHeight(context);

            layoutParams = new WindowManager.LayoutParams();
            // status bar is WindowManager.LayoutParams.TYPE_STATUS_BAR, but apps can't manage this
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            // NOT_FOCUSABLE passes key input to the windows below. LAYOUT_IN_SCREEN lets y = 0 sit
            // on the status bar rather than under it.
            layoutParams.flags =  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.y = layoutParams.x = 0;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.format = translucent ? PixelFormat.TRANSPARENT : PixelFormat.TRANSLUCENT;

            if (LibConfig.tracing) {
                Log.d(TAG, "Status bar overlay size: " + width + "*" + height);
            }

            overlayView = new View(context);
        }

        if (LibConfig.tracing) {
            Log.d(TAG, "Showing status bar overlay...");
        }

        // The overlay is marked shown even if addView fails, so a later show() will not retry
        // until hide() runs.
        try {
            windowManager.addView(overlayView, layoutParams);
        } catch (Throwable e) {
            FileLogger.warn(TAG, "Failed to show the status bar overlay", e);
        }

        shown = true;
    }

    /**
     * Hides the status bar overlay.
     */
    public final void hide() {
        // A hide() before any show() finds no view and does nothing.
        if (!shown || (overlayView == null)) {
            // do nothing
            return;
        }

        if (LibConfig.tracing) {
            Log.d(TAG, "Hiding status bar overlay...");
        }

        try {
            windowManager.removeView(overlayView);
        } catch (Throwable e) {
            FileLogger.warn(TAG, "Failed to hide the status bar overlay", e);
        }

        shown = false;
    }

    public static void noOpD() { }

    public static void noOpE() { }
}
