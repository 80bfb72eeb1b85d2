/*
 * Declares start, pause and reset controls for something that plays.
 */
package com.brilezo.lock.object.callback;

public interface PlaybackControl {
    void start();
    void pause();
    void reset();
}
