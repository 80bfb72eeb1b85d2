/*
 * Shows a short toast using the view that DialogHelper.showToast prepared and posted to the main
 * looper.
 */
package com.telmerex.flocker.settings.function;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brilezo.lock.config.GlobalParam;

final class ToastRunnable implements Runnable {
    final Context context;
    final int duration;
    final View view;

    ToastRunnable(Context context, View view) {
        this.context = context;
        duration = Toast.LENGTH_SHORT;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            Toast oToast = new Toast(context);
            // The offset is a quarter of GlobalParam.usableHeight; for example, a height of 1600
            // places the toast 400 pixels below the vertical centre.
            oToast.setGravity(Gravity.CENTER_VERTICAL, 0, GlobalParam.usableHeight / 4);
            oToast.setDuration(duration);
            oToast.setView(view);
            // Any failure while building or showing the toast is dropped silently.
            oToast.show();
        } catch (Exception e) {
        }
    }
}
