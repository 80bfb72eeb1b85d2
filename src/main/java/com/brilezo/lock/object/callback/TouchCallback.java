/*
 * Reports drag coordinates, touch down, touch up and a release call.
 */
package com.brilezo.lock.object.callback;

public interface TouchCallback {
    void onDrag(float x, float y);
    void onTouchDown();
    void onTouchUp();
    void release();
}
