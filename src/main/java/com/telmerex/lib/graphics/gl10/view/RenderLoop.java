/*
 * Background loop that keeps a GameView rendering while its running flag is true, sleeping between
 * ticks to match frameInterval. In render-when-dirty mode, each tick requests a render if the
 * surface exists. With keepSurface set, it watches for frames that are requested but rarely drawn,
 * and if too few complete it resets the surface and asks the restart callback to take over. If the
 * surface never appears, it restarts the surface after a fixed number of empty ticks. When the
 * loop ends, it resets and clears the surface.
 */
package com.telmerex.lib.graphics.gl10.view;

import android.os.Process;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

final class RenderLoop implements Runnable {

    final GameView view;
    /**
     * Consecutive ticks without a created surface, used for the log limit and the restart
     * threshold.
     */
    private int emptyRunCount;

    RenderLoop(GameView gameView) {
        view = gameView;
    }


    @Override
    public final void run() {
        long currentTimeMillis;
        if (LibConfig.tracing) {
            FileLogger.debug(GameView.TAG, "******** surface run start..." + Process.myTid());
        }
        // Baseline for the trace line, which is logged at most once every 6 seconds.
        currentTimeMillis = System.currentTimeMillis();
        while (view.running) {
            long delayTime;
            long beginTime = System.currentTimeMillis();
            if (LibConfig.tracing) {
                if (beginTime - currentTimeMillis >= 6000L) {
                    FileLogger.debug(GameView.TAG, "onDraw");
                    currentTimeMillis = System.currentTimeMillis();
                }
            }
            // When renderWhenDirty is false, the loop only sleeps.
            if (view.renderWhenDirty) {
                if (view.surfaceCreated) {
                    view.requestRender();
                    if (view.keepSurface) {
                        ++view.pendingFrames;
                        // Fires from the 91st requested frame if fewer than 3 frames have been
                        // counted by then. The render loop is stopped only when a callback is set;
                        // otherwise the check fires again on each later tick.
                        if (90 < view.pendingFrames && view.frameCount < 3) {
                            if (LibConfig.tracing) {
                                FileLogger.debug(GameView.TAG, "mDrawFrameCount is more than 90,mDrawFrameCallbackCount "
                                        + view.frameCount);
                            }
                            GameView.clearSurface(view);
                            GameView.resetSurface(view);
                            if (view.renderCallback != null) {
                                view.renderCallback.onRestartRequested();
                                view.stopRendering();
                            }
                        }
                    }
                } else {
                    if (LibConfig.tracing && emptyRunCount < 10) {
                        FileLogger.debug(GameView.TAG, "surface not requestRender (only show 10 logs)...");
                    }
                    emptyRunCount++;
                    // The surface is restarted on the 661st empty tick; at the 5 ms floor, that is
                    // at least about 3.3 seconds.
                    if (emptyRunCount > 660) {
                        GameView.restartSurface(view);
                        emptyRunCount = 0;
                        if (view.renderCallback != null) {
                            if (LibConfig.tracing) {
                                FileLogger.debug(GameView.TAG, "*surface after " + "empty run, SurfaceView still not be created, "
                                        + "so restart the LockScreenActivity...");
                            }
                            view.renderCallback.onRestartRequested();
                            view.stopRendering();
                        }
                        if (LibConfig.tracing) {
                            FileLogger.debug(GameView.TAG, "*surface after empty run,stop self...");
                        }
                    }
                }
            }

            try {
                // The sleep fills the rest of frameInterval, with a floor of 5 ms. For example, an
                // interval of 33 ms and a 40 ms tick give -7, so the loop sleeps 5 ms.
                delayTime = view.frameInterval - (System.currentTimeMillis() - beginTime);
                if (delayTime < 5L) {
                    delayTime = 5L;
                }
                Thread.sleep(delayTime);
            } catch (Exception e) {
            }
        }
        GameView.resetSurface(view);
        GameView.clearSurface(view);

        if (LibConfig.tracing) {
            FileLogger.debug(GameView.TAG, "surface run end... " + Process.myTid());
        }
    }
}
