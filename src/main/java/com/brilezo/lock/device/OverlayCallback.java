/*
 * Callbacks to handle a tracked touch with a touch-enabled flag, plus start, stop and destroy.
 */
package com.brilezo.lock.device;

import com.telmerex.lib.graphics.gl10.view.TouchTracker;

public interface OverlayCallback {

    boolean onDispatch(TouchTracker tracker, boolean isEnabledTouch);

    void onStart();

    void onStop();

    void onDestroy();

}
