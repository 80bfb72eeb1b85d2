package com.telmerex.lib.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that tells listeners when its image changes, and restarts an animated image on
 * {@link #refreshImage()} (the progress view of {@link EmptyView}).
 */
public class MyImageView extends ImageView {

    private OnImageChangedListener imageChangedListener;
    private OnImageLoadedListener imageLoadedListener;
    private OnScreenChangedListener screenChangedListener;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageChangedListener(OnImageChangedListener listener) {
        imageChangedListener = listener;
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        imageLoadedListener = listener;
    }

    public void setOnScreenChangedListener(OnScreenChangedListener listener) {
        screenChangedListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Drawable old = getDrawable();
        super.setImageDrawable(drawable);
        if (drawable == old) {
            return;
        }
        if (imageChangedListener != null) {
            imageChangedListener.onImageChanged();
        }
        // A loaded image is one that holds a bitmap (the loading image of ImageWorker holds
        // none until one is set).
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            if (imageLoadedListener != null) {
                imageLoadedListener.onImageLoaded();
            }
            if (screenChangedListener != null) {
                screenChangedListener.onScreenChanged();
            }
        }
    }

    /** Shows the image again: an animated one starts over. */
    public void refreshImage() {
        final Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
            ((Animatable) drawable).start();
        }
        invalidate();
    }
}
