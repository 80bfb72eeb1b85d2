/*
 * Touch listener on the article WebView that hides the action bar after an upward swipe and shows
 * it after a downward one. It compares the finger's start and end Y against the fragment's touch
 * slop.
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.view.MotionEvent;
import android.view.View;

final class OnWebTouchListener implements View.OnTouchListener {
    final ArticleDetailFragment fragment;

    OnWebTouchListener(ArticleDetailFragment articleDetailFragment) {
        fragment = articleDetailFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                fragment.touchStartY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Hides the action bar when swiping up and shows it when swiping down
                int y = (int) (motionEvent.getY() - fragment.touchStartY);
                if (((float) Math.abs(y)) > fragment.touchSlop) {
                    if (y < 0) {
                        fragment.actionBar.hide();
                        break;
                    }
                    fragment.actionBar.show(true);
                    break;
                }
                break;
        }
        // Always false, so the WebView still scrolls and handles taps.
        return false;
    }
}
