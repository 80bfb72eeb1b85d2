package com.telmerex.lib.graphics.gl10.view;

/**
 * Implement this interface on any class that should receive
 * a notification after the GL has finished a frame.
 */
public interface FrameListener {

    /**
     * Called at the end of every onDrawFrame, skipped frames included.
     */
    void onFrameEnd();

    /**
     * Called after more than 200 consecutive frames without a state.
     */
    void onEmptyFrames();
}
