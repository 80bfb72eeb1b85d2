package com.telmerex.lib.graphics.gl10.app;

import com.telmerex.lib.graphics.gl10.view.ViewState;

/**
 * The host of a GL view (the lock screen activity): it carries out what AppManager is sent.
 */
public interface AppListener {

    /**
     * @param command how many loop times make one frame interval (1 = full speed)
     */
    void onCommand(int command);

    /**
     * @param loopTimeMs the render loop's base interval in milliseconds
     */
    void onTick(long loopTimeMs);

    /**
     * @param state the state to draw from now on, or null for none
     */
    void onViewChanged(ViewState state);
}
