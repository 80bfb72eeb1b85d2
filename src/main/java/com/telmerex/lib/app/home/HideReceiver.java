/*
 * Ends the home-selection overlay early when the HIDE_HOME_SELECTION_OVERLAY broadcast arrives,
 * writing straight into the overlay's package-private fields. Setting dismissed stops a later poll
 * from adding the view, and a view that is already shown is removed before this receiver
 * unregisters itself.
 */
package com.telmerex.lib.app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 隐藏蒙版的广播接收器
 */
final class  HideReceiver extends BroadcastReceiver {
    final HomeSelectionOverlay outer;

    HideReceiver(HomeSelectionOverlay homeSelectionOverlay) {
        outer = homeSelectionOverlay;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context != null && intent.getAction().equals("com.telmerex.flocker.action.HIDE_HOME_SELECTION_OVERLAY")) {
            // This is set even when nothing is shown yet, so a pending message 0 in handleMessage
            // skips adding the overlay.
            outer.dismissed = true;
            if (outer.overlayShown) {
                try {
                    // The flag is cleared before removeView, so it stays false even if the removal
                    // throws.
                    outer.overlayShown = false;
                    outer.windowManager.removeView(outer.overlayView);
                    outer.unregisterHideReceiver();
                } catch (Exception e) {
                }
            }
        }
    }
}
