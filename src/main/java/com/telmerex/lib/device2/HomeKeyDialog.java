package com.telmerex.lib.device2;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Special dialog to be used as home key blocker
 */
final class HomeKeyDialog extends Dialog {

    protected HomeKeyDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A system alert window, so it can stay above other windows. Without the needed
        // permission, setAttributes may throw, which is swallowed.
        lp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // full transparent background
        lp.dimAmount = 0.f;
        // Zero size at the bottom keeps the window from covering anything visible.
        lp.width = 0;
        lp.height = 0;
        lp.gravity = Gravity.BOTTOM;
        try {
            window.setAttributes(lp);
            // The mask replaces every flag in the low 24 bits, leaving only FLAG_NOT_TOUCH_MODAL
            // there, so touches outside the window pass to the windows behind it.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0x00ffffff);
        } catch (Throwable t) {
            // ignore
        }

        // to redirect key and some other events
        setOwnerActivity(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Key, trackball and focus events go to the owner activity set in the constructor, so it
        // handles them as if the dialog were not there.
        return getOwnerActivity().dispatchKeyEvent(event);
    }

    @Override
    public final boolean onTrackballEvent (MotionEvent event) {
        return getOwnerActivity().onTrackballEvent(event);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        getOwnerActivity().onWindowFocusChanged(hasFocus);
    }
}
