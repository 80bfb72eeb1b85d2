package com.telmerex.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * An ImageView that turns its image round its centre, one turn a second, while started.
 */
public class RotateImageView extends ImageView {

    private static final long TURN_MILLIS = 1000L;

    private boolean rotating;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isRotating() {
        return rotating;
    }

    public void startRotate() {
        RotateAnimation turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(TURN_MILLIS);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        startAnimation(turn);
        rotating = true;
    }

    public void stopRotate() {
        clearAnimation();
        rotating = false;
    }
}
