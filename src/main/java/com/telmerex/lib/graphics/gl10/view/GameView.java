/*
 * A GLSurfaceView that, in when-dirty render mode, runs a RenderLoop task on its own single-thread
 * executor. It also turns raw MotionEvents into one shared TouchTracker state that it dispatches
 * to the GameRenderer. startRendering and stopRendering create and shut down that executor,
 * onResume and onPause call them, and destroy also pauses and detaches the renderer's state.
 * onFrameEnd and onEmptyFrames are the FrameListener callbacks: the first counts frames, and the
 * second asks the restart listener to rebuild and then stops rendering. Static helpers reset the
 * frame counters and recreate the surface by toggling visibility.
 */
package com.telmerex.lib.graphics.gl10.view;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.device2.TaskExecutor;
import com.telmerex.lib.graphics.gl10.GlScreen;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameView extends GLSurfaceView implements FrameListener {
    static final String TAG = LibConfig.logTagPrefix + "GLSurfaceView";

    /**
     * Base loop period. frameInterval is loopTime times frameMultiplier, e.g. 40 × 1 = 40, or 40 ×
     * 3 = 120 after setFrameMultiplier(3).
     */
    private long loopTime = 40;
    private int frameMultiplier = 1;
    /**
     * Kept in step by updateInterval whenever loopTime or frameMultiplier changes.
     */
    long frameInterval = loopTime * frameMultiplier;
    private GameRenderer renderer;
    private ExecutorService executor;
    /**
     * Time of the previous down. It is passed to startTouch before being updated, so the tracker's
     * hold duration spans from the previous down to this one.
     */
    private long lastEventTime = System.currentTimeMillis();

    private RenderLoop renderLoop;
    boolean surfaceCreated;
    boolean running;
    /**
     * Only in this mode does startRendering start its own loop; it is set solely by setRenderMode.
     */
    boolean renderWhenDirty;

    /**
     * One tracker instance is reused for every event and handed to the renderer each time.
     */
    private TouchTracker touchTracker = new TouchTracker();

    /**
     * Last down position, with y multiplied by GlScreen.scale; it becomes the tracker's previous
     * position on the next down.
     */
    private float touchX, touchY;
    // Touch Control: 0 无触摸, 1 单指按下, 2 多指按下
    private int touchState = 0;

    private float touchSlopX, touchSlopY;

    // Pinch
    private PointF pinchCenter = new PointF();
    // Spacing between touchpoints when the pinch gesture is started
    float pinchDistance = 1.0f;
    /**
     * Set when a pointer lifts during a multi-touch gesture, so that the next move with one
     * pointer left restarts the touch at that pointer.
     */
    private boolean pinchEnded;

    /**
     * With this set, onEmptyFrames both requests a restart and stops rendering.
     */
    RestartListener renderCallback;

    /**
     * 渲染循环的帧计数
     */
    int frameCount, pendingFrames;
    /**
     * When true, destroy skips the state's onPause.
     */
    boolean keepSurface = false;

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is ignored; construction goes through the two-argument form.
        this(context, attrs);
    }

    public GameView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the count of render requests again.
     */
    static void clearSurface(GameView view) {
        view.pendingFrames = 0;
    }

    /**
     * Starts the count of drawn frames again.
     */
    static void resetSurface(GameView view) {
        view.frameCount = 0;
    }

    /**
     * Hides and shows the view on the UI thread, so the system makes its surface again.
     */
    static void restartSurface(final GameView view) {
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
                view.setVisibility(VISIBLE);
            }
        });
    }

    private void updateInterval() {
        frameInterval = loopTime * frameMultiplier;
    }

    /**
     * 保持当前surface：销毁时不再暂停当前状态
     */
    public final void setKeepSurface() {
        keepSurface = true;
    }

    /**
     * Scale factors for the drag threshold: exceedsThreshold compares the movement from the start
     * against 12 × x horizontally and 15 × y vertically, e.g. a slop of 2 gives 24 and 30.
     */
    public final void setTouchSlop(float x, float y) {
        touchSlopX = x;
        touchSlopY = y;
    }

    public final void setFrameMultiplier(int multiplier) {
        // Zero or negative multipliers are ignored and the previous interval is kept.
        if (multiplier > 0) {
            frameMultiplier = multiplier;
            updateInterval();
        }
    }

    public final void setLoopTime(long time) {
        // Negative times are ignored; zero is accepted and makes frameInterval 0.
        if (time >= 0) {
            if (LibConfig.tracing) {
                FileLogger.debug(TAG, "***** setLoopTime: " + time);
            }
            loopTime = time;
            updateInterval();
        }
    }

    public final void setRenderCallback(RestartListener callback) {
        this.renderCallback = callback;
    }

    public final void startRendering() {
        // Does nothing unless the render mode is when-dirty.
        if (renderWhenDirty) {
            try {
                if (LibConfig.tracing) {
                    FileLogger.debug(TAG, "***** startRun... ");
                }

                // Counters restart at zero so that onFrameEnd counts from this start.
                pendingFrames = 0;
                frameCount = 0;
                // The loop object is reused across restarts; stopRendering nulls it, so the next
                // start builds a new one.
                if (renderLoop == null) {
                    renderLoop = new RenderLoop(this);
                }
                running = true;
                // An earlier executor is interrupted with shutdownNow before a new single-thread
                // executor replaces it.
                if (executor != null) {
                    running = false;
                    executor.shutdownNow();
                }
                running = true;
                executor = Executors.newSingleThreadExecutor();
                if (renderer != null) {
                    // The renderer is refreshed before the loop task is submitted.
                    renderer.refresh();
                }
                TaskExecutor.executeOnExecutor(executor, renderLoop);
            } catch (Throwable t) {
                FileLogger.warn(TAG, "startRun", t);
            }
        }
    }

    public final void stopRendering() {
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "***** stopRun... ");
        }
        // Counters and the loop are dropped, and the executor is interrupted and discarded; a
        // second call finds executor null and only resets the fields.
        running = false;
        pendingFrames = 0;
        frameCount = 0;
        renderLoop = null;

        running = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public final void destroy() {
        try {
            stopRendering();
            if (LibConfig.tracing) {
                FileLogger.debug(TAG, "GameView.onDestroy ... ");
            }
            // The renderer's state is paused unless keepSurface is set, then detached, and the
            // renderer reference is dropped, so later touch events are no longer dispatched.
            if (renderer != null && renderer.getState() != null) {
                if (!keepSurface) {
                    renderer.getState().onPause();
                }
                renderer.setState((ViewState) null);
                renderer = null;
            }

            if (executor != null) {
                running = false;
                executor.shutdownNow();
                executor = null;
            }
        } catch (Throwable e) {
            FileLogger.error(TAG, "onDestroy", e);
        }
    }

    @Override
    public final void onFrameEnd() {
        // pendingFrames has no floor. frameCount stops at 10, so after 25 frames it reads 10.
        pendingFrames--;
        if (frameCount < 10) {
            frameCount++;
        }
    }

    @Override
    public final void onEmptyFrames() {
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "******** surface callWhite...");
        }

        // Without a restart listener nothing is stopped; the case is only logged, and only when
        // keepSurface is set.
        if (renderCallback != null) {
            renderCallback.onRestartRequested();
            stopRendering();
        } else if (keepSurface) {
            FileLogger.info(TAG, "callWhite: mRenderCallback is null");
        }
    }

    @Override
    public void onPause() {
        // The loop is stopped before GLSurfaceView pauses its own thread.
        stopRendering();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The interval goes back to plain loopTime, and rendering starts only if it is not already
        // running.
        setFrameMultiplier(1);
        if (!running) {
            startRendering();
        }
    }

    /**
     * Calculates the spacing between two points on the screen
     * 
     * @param event
     *            the current touch event
     * @return the distance between the points
     */
    private static float spacing(MotionEvent event) {
        // Distance between the first two pointers, so the event needs at least two; e.g. (0,0) and
        // (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // ACTION_MASK strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // pointer.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        try {
            float touchYReversP;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    pinchEnded = false;
                    // A new press resets the tracker: the point lists are recreated for the
                    // pointer count, movement is locked so no drag can start, and the previous
                    // down position becomes prevPos.
                    touchTracker.setPointerCount(event.getPointerCount());
                    touchTracker.recordCurrentPoints(event, 0);
                    touchTracker.setMoveLocked(true);
                    touchTracker.setPressed(false);
                    touchTracker.setDisabled(false);
                    touchTracker.setDragging(false);
                    touchTracker.setPrevPos(touchX, touchY);
                    touchX = event.getX();
                    touchY = event.getY();
                    // Only y is scaled, e.g. y 800 with scale 0.5 is stored as 400.
                    touchY *= GlScreen.scale;
                    touchTracker.startTouch(touchX, touchY, lastEventTime);
                    touchTracker.updatePositions(touchX, touchY);

                    lastEventTime = System.currentTimeMillis();
                    // The first pointer gives state 1 and clears multi-touch. A further pointer
                    // gives state 2, and only the first such pointer resets the scale to 1 and
                    // records the baseline spacing.
                    if (action == MotionEvent.ACTION_DOWN) {
                        touchState = 1;
                        touchTracker.setMultiTouch(false);
                    } else {
                        touchState = 2;
                        if (!touchTracker.isMultiTouch()) {
                            touchTracker.setMultiTouch(true);
                            touchTracker.setScale(1.0f);
                            pinchDistance = spacing(event);
                            // If the distance between the two events was greater than 10...
                            if (pinchDistance > 10f) {
                                // Set the center of the pinch to the average of the two events
                                pinchCenter.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1))
                                        / 2.0f);
                            }
                        }
                    }
                    // The tracker receives the event only on a down; up and move dispatch whatever
                    // event was last set.
                    if (renderer != null) {
                        touchTracker.setEvent(event);
                        renderer.dispatchEvent(touchTracker);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    // Lifting a pointer during multi-touch keeps state 2; state returns to 0 only
                    // when a single touch lifts.
                    if (touchState == 2) {
                        touchTracker.updatePositions(touchX, touchY);
                        touchTracker.setPointerCount(event.getPointerCount());
                        pinchEnded = true;
                    } else {
                        touchState = 0;
                    }
                    // After a lift the tracker is disabled, so isLongPress reports false while
                    // isLongPressed can still be read.
                    touchTracker.setDisabled(true);
                    touchTracker.setMoveLocked(false);
                    touchTracker.setPressed(false);

                    touchYReversP = event.getY() * GlScreen.scale;
                    // Velocity is the start-to-end displacement × 130 divided by the milliseconds
                    // since the touch started, in integer math; e.g. 260 over 200 ms gives 169.
                    touchTracker.updateVelocity(event.getX(), touchYReversP);
                    touchTracker.recordPrevPoints(event, 0);
                    if (renderer != null) {
                        renderer.dispatchEvent(touchTracker);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move unlocks movement so that exceedsThreshold can fire.
                    touchTracker.setPressed(true);
                    touchTracker.setMoveLocked(false);
                    touchTracker.recordLastPoints(event, 0);

                    touchYReversP = event.getY() * GlScreen.scale;
                    if (touchState == 1) {
                        float oldX = touchTracker.getCurPos().x;
                        float oldY = touchTracker.getCurPos().y;
                        // Movement under 1 on both axes counts as holding still: the tracker is
                        // updated but pressed is cleared.
                        if (Math.abs(oldX - event.getX()) < 1.0f && Math.abs(oldY - touchYReversP) < 1.0f) {
                            touchTracker.updateMove(event.getX(), touchYReversP);
                            touchTracker.setPressed(false);
                        } else {
                            touchTracker.updateMove(event.getX(), touchYReversP);
                        }

                        // 长按的情况
                        if (touchTracker.isPressHeld()) {
                            // 超出拖动阈值则进入拖动状态
                            if (touchTracker.exceedsThreshold(touchSlopX, touchSlopY)) {
                                // Leaving the slop while a press is held zeroes the press timing
                                // and starts a drag. Staying inside extends pressCurrentTime, so a
                                // move 600 after the press start makes isLongPressed true, because
                                // 600 is at least 500.
                                touchTracker.resetPressTime();
                                touchTracker.setDragging(true);
                            } else {
                                touchTracker.setPressTime(System.currentTimeMillis());
                            }
                        } else if (!touchTracker.isDragging()) {
                            // Once the press timing has been cleared, a touch that is not yet
                            // dragging becomes a drag as soon as it exceeds the slop.
                            if (touchTracker.exceedsThreshold(touchSlopX, touchSlopY)) {
                                touchTracker.setDragging(true);
                            }
                        }
                    } else if (touchState == 2) {
                        touchTracker.setPointerCount(event.getPointerCount());
                        if (event.getPointerCount() == 1) {
                            if (pinchEnded) {
                                // With one finger left after a pinch, the touch restarts there, so
                                // deltas are measured from that finger instead of the pinch start.
                                pinchEnded = false;
                                // Only one finger is left: start a new touch at its location
                                touchX = event.getX();
                                touchY = touchYReversP;
                                touchTracker.startTouch(touchX, touchY, lastEventTime);
                                touchTracker.updatePositions(touchX, touchY);
                                lastEventTime = System.currentTimeMillis();
                            }
                            // Still treat it like a touch move event
                            touchTracker.updateMove(event.getX(), touchYReversP);
                        } else {// 多根手指，计算缩放
                            // 计算两根手指之间的距离
                            float distance = spacing(event);
                            // Make sure it's greater than 10, otherwise it's an accident
                            if (distance > 10f) {
                                // A baseline of 10 or less is taken again from this distance.
                                if (pinchDistance <= 10f) {
                                    // A baseline of 10 or less is replaced by the first spacing
                                    // over 10, which makes that move's scale exactly 1.
                                    pinchDistance = distance;
                                }

                                // Scale is newDistance / originalDistance
                                float scale = (distance / pinchDistance);
                                // Scale is the current spacing over the baseline, e.g. a baseline
                                // of 100 and a spacing of 150 give 1.5.
                                touchTracker.setScale(scale);
                            }
                        }
                    }
                    if (renderer != null) {
                        renderer.dispatchEvent(touchTracker);
                    }
                    break;
                default: {
                    // Other actions, such as cancel, repeat the long-press and drag check and
                    // dispatch only during a single touch; a multi-touch gesture dispatches
                    // nothing here.
                    if (touchState == 1) {
                        if (touchTracker.isPressHeld()) {
                            if (touchTracker.exceedsThreshold(touchSlopX, touchSlopY)) {
                                touchTracker.resetPressTime();
                                touchTracker.setDragging(true);
                            } else {
                                touchTracker.setPressTime(System.currentTimeMillis());
                            }
                        }
                        if (renderer != null) {
                            renderer.dispatchEvent(touchTracker);
                        }
                    }
                }
                    break;
            }
        } catch (final Exception e) {
            // Failures are logged with the action name and the event is still consumed.
            FileLogger.error(TAG, "onTouchEvent " + PackageUtils.actionToString(action), e);
        }
        // Always true, so the view keeps receiving the rest of every gesture.
        return true;
    }

    /**
     * Set the rendering mode. When renderMode is RENDERMODE_CONTINUOUSLY, the renderer is called repeatedly to
     * re-render the scene. When renderMode is RENDERMODE_WHEN_DIRTY, the renderer only rendered when the surface is
     * created, or when requestRender is called. Defaults to RENDERMODE_CONTINUOUSLY.
     * <p>
     * Using RENDERMODE_WHEN_DIRTY can improve battery life and overall system performance by allowing the GPU and CPU
     * to idle when the view does not need to be updated.
     * 
     * @param renderMode
     *            one of the RENDERMODE_X constants
     * @see #RENDERMODE_CONTINUOUSLY
     * @see #RENDERMODE_WHEN_DIRTY
     */
    @Override
    public void setRenderMode(final int renderMode) {
        super.setRenderMode(renderMode);
        // This override is the only place renderWhenDirty is set, which decides whether
        // startRendering does anything.
        renderWhenDirty = renderMode == RENDERMODE_WHEN_DIRTY;
    }

    @Override
    public void setRenderer(final GLSurfaceView.Renderer renderer) {
        super.setRenderer(renderer);
        // Other renderers still reach GLSurfaceView but get no touch dispatch or state handling
        // here.
        if (renderer instanceof GameRenderer) {
            this.renderer = (GameRenderer) renderer;
        }
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        super.surfaceChanged(holder, format, width, height);
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "surfaceChanged - mSurfaceViewCreated: " + surfaceCreated);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // The flag is true between surfaceCreated and surfaceDestroyed and is only logged here.
        surfaceCreated = true;
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "surfaceCreated - mSurfaceViewCreated: " + surfaceCreated);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        surfaceCreated = false;
        if (LibConfig.tracing) {
            FileLogger.debug(TAG, "surfaceDestroyed - mSurfaceViewCreated: " + surfaceCreated);
        }
    }

}
