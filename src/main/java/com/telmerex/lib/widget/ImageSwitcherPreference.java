package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A preference whose icon is a sequence of images (an animation drawable) that it switches
 * through while the screen shows.
 */
public class ImageSwitcherPreference extends MyPreference {

    public ImageSwitcherPreference(Context context) {
        this(context, null);
    }

    public ImageSwitcherPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts switching the icon's images. */
    public void startSwitching() {
        final Drawable icon = getIcon();
        if (icon instanceof Animatable) {
            ((Animatable) icon).start();
        }
    }

    /** Stops on the image shown. */
    public void stopSwitching() {
        final Drawable icon = getIcon();
        if (icon instanceof Animatable) {
            ((Animatable) icon).stop();
        }
    }
}
