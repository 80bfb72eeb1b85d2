package com.telmerex.lib.graphics.gl10.app;

import com.telmerex.lib.graphics.gl10.view.ViewState;

/**
 * Passes requests from the drawn states (which run on the GL thread and know no view) to the
 * host that shows them. One manager and host are current at a time; with none, requests are
 * dropped.
 */
public class AppManager {
    private static AppManager instance;
    private static AppListener listener;

    /**
     * Makes manager current, with host as the one that carries out its requests. (null, null)
     * ends the current one.
     */
    public static synchronized void init(AppManager manager, AppListener host) {
        instance = manager;
        listener = host;
    }

    /**
     * Hands state to the host to be drawn.
     */
    public static void init(ViewState state) {
        AppListener host = listener;
        if (host != null) {
            host.onViewChanged(state);
        }
    }

    /**
     * The host draws no state until the next init(ViewState).
     */
    public static void clear() {
        init((ViewState) null);
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Slows the frames down (or back to full speed with 1): the frame interval becomes
     * command times the loop time.
     */
    public static void sendCommand(int command) {
        AppListener host = listener;
        if (host != null) {
            host.onCommand(command);
        }
    }

    /**
     * Sets the render loop's base interval.
     */
    public final void sendTick(long loopTimeMs) {
        AppListener host = listener;
        if (host != null) {
            host.onTick(loopTimeMs);
        }
    }
}
