package com.telmerex.flocker.lockscreen;

import android.os.Handler;

/**
 * A runnable posted to a handler that can be called off: cancel removes it from the handler and
 * makes a run that is already under way do nothing.
 */
abstract class PendingRunnable implements Runnable {
    private final Handler handler;
    private volatile boolean cancelled;

    PendingRunnable(Handler handler) {
        this.handler = handler;
    }

    /**
     * Runs the work unless the runnable was cancelled.
     */
    protected abstract void execute();

    @Override
    public final void run() {
        if (!cancelled) {
            execute();
        }
    }

    final void cancel() {
        cancelled = true;
        if (handler != null) {
            handler.removeCallbacks(this);
        }
    }
}
