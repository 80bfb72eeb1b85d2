/*
 * Draws the current ViewState onto an OpenGL ES 1.0 surface, one call to onDrawFrame per frame.
 * onSurfaceCreated sets up an orthographic projection and premultiplied-alpha blending, and
 * onSurfaceChanged passes the real surface size to GlScreen. Each frame first deletes textures
 * that other code queued in the static lists. If requestReset has armed a reset, it then spends
 * frames regenerating and releasing textures through MemoryPool before drawing resumes. When no
 * state is set, it counts idle frames and notifies the FrameListener, which also gets onFrameEnd
 * after every frame.
 */
package com.telmerex.lib.graphics.gl10.view;

import android.opengl.GLSurfaceView;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlScreen;
import com.telmerex.lib.graphics.gl10.GlTextureUtil;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.memory.ReleaseCallback;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renders the current view state on the GL surface.
 * 渲染各个view类
 */
public final class GameRenderer implements GLSurfaceView.Renderer, ReleaseCallback {
    private static final String logTag = LibConfig.logTagPrefix + "GLRender";
    
    /**
     * Set to true if the View should have a transparent background.
     */
    private boolean transparent;
    /**
     * Counts frames drawn without a state; the frame listener is notified after 200 of them.
     */
    private int idleFrames;
    /**
     * Current screen; setState calls its onCreate and onResume, and each frame calls its draw then
     * its update2.
     */
    private ViewState state;
    private GlCanvas scene;
    private FrameListener frameListener;
    private boolean enabled;
    /**
     * Frames spent in the current reset. Frames 1 to 3 return before drawing, with texture ids
     * generated on frame 2; from frame 4 on, pending textures are released each frame until the
     * pool is empty.
     */
    private static int resetCount;
    /**
     * Armed by requestReset and cleared once MemoryPool reports no pending textures; read and
     * written only while holding lock.
     */
    private static boolean recreatePending;
    /**
     * Set at the start of each onDrawFrame so other code can reach the GL context of the frame
     * being drawn.
     */
    public static GL10 currentGL = null;
    public static long renderThreadId = 0;
    /**
     * Guards recreatePending and resetCount between requestReset and the render thread.
     */
    public static Object lock = new Object();
    /**
     * Single texture ids waiting for deletion; onDrawFrame drains this list while holding the
     * list's own monitor.
     */
    public static ArrayList<Integer> texturesToDelete = new ArrayList<Integer>();
    /**
     * Whole id arrays queued by deferDeleteTextures, deleted at the start of the next frame.
     */
    public static ArrayList<int[]> textureArraysToDelete = new ArrayList<int[]>();

    /**
     * Constructs a GameRenderer with given width and height
     */
    public GameRenderer(int width, int height) {
        this.scene = new GlCanvas();
        // The size is set before updateScale so the scale is computed from it.
        GlScreen.setScreenSize(width, height);
        GlScreen.updateScale();

        this.transparent = false;
        this.enabled = true;
        // Registers this renderer so MemoryPool hands deferred texture deletions to it.
        MemoryPool.setReleaseCallback(this);
    }

    /**
     * Sets up the projection, shading and blending state.
     *
     * @param gl
     * @param config
     */
    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        try {
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glViewport(0, 0, 480, 800);
            if (LibConfig.tracing) {
                FileLogger.debug(logTag,
                        "########## onSurfaceCreated OrthoHalfWd = " + (int) GlScreen.orthoHalfWidth + ", OrthoHalfHt = "
                                + (int) GlScreen.orthoHalfHeight);
            }
            // The projection is centred on the origin, so (0,0) is the middle of the screen and
            // the visible area spans plus and minus the half extents; depth runs from -10 to 10.
            gl.glOrthof(-GlScreen.orthoHalfWidth, GlScreen.orthoHalfWidth, -GlScreen.orthoHalfHeight,
                    GlScreen.orthoHalfHeight, -10.0f, 10.0f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glShadeModel(GL10.GL_SMOOTH);
            gl.glEnable(GL10.GL_BLEND);
            // ONE with ONE_MINUS_SRC_ALPHA expects colours that are already premultiplied by
            // alpha.
            gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        } catch (Exception e) {
            FileLogger.debug(logTag, "onSurfaceCreated", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onSurfaceChanged(
     * javax.microedition.khronos.opengles.GL10, int, int)
     */
    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // The clear colour is transparent black or opaque white, so makeTransparent must be called
        // before the surface changes for it to count here.
        if (transparent) {
            gl.glClearColor(0f, 0f, 0f, 0f);
        } else {
            gl.glClearColor(1f, 1f, 1f, 1f);
        }
        try {
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glViewport(0, 0, width, height);
            // Stored as short, so sizes above 32767 would wrap.
            GlScreen.screenWidth = (short) width;
            GlScreen.screenHeight = (short) height;
            // Recomputes the scale factors, such as heightZoom, from the new size.
            GlScreen.updateScale();
            if (LibConfig.tracing) {
                FileLogger.debug(logTag, "########## onSurfaceChanged       width:" + width);
                FileLogger.debug(logTag, "########## onSurfaceChanged      height:" + height);
                FileLogger.debug(logTag, "########## onSurfaceChanged sHeightZoom:" + GlScreen.heightZoom);
            }
        } catch (Exception e) {
            FileLogger.debug(logTag, "onSurfaceChanged", e);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.opengl.GLSurfaceView.Renderer#onDrawFrame(javax.microedition.khronos.opengles.GL10)
     */
    @Override
    public final void onDrawFrame(GL10 gl) {
        try {
            currentGL = gl;
            renderThreadId = Thread.currentThread().getId();
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            // Reset the model view matrix
            gl.glLoadIdentity();
            if (transparent) {
                gl.glColor4f(0.0f, 0.0f, 0.0f, 0.0f);
            } else {
                gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            }

            // The size check outside the lock is only a cheap skip; the list is walked and cleared
            // while it is locked.
            if (textureArraysToDelete.size() > 0) {
                synchronized (textureArraysToDelete) {
                    for (int[] list : textureArraysToDelete) {
                        gl.glDeleteTextures(list.length, list, 0);
                        // for debug
                        FileLogger.debug(logTag, "------------------------------");
                        FileLogger.debug(logTag, "del left texture size:" + list.length);
                        for (int i : list) {
                            FileLogger.debug(logTag, "del id :" + i);
                        }
                        FileLogger.debug(logTag, "------------------------------");
                    }
                    textureArraysToDelete.clear();
                }
            }
            // The ids are copied to an int[] and the list is cleared under the lock, while the GL
            // delete runs after the lock is released. For example, a queue of 5 and 9 gives {5,
            // 9}, and glDeleteTextures(2, ...) is called.
            if (texturesToDelete.size() > 0) {
                int[] sDeleteTextureArray = null;
                int size = 0;
                synchronized (texturesToDelete) {
                    size = texturesToDelete.size();
                    sDeleteTextureArray = new int[size];
                    int index = 0;
                    Iterator<Integer> iter = texturesToDelete.iterator();
                    while (iter.hasNext()) {
                        sDeleteTextureArray[index] = iter.next();
                        index++;
                    }
                    texturesToDelete.clear();
                    GlTextureUtil.removeAllocTextureIds(sDeleteTextureArray);
                }
                // Checked again because the list may have been emptied between the unlocked size
                // check and taking the lock.
                if (size > 0) {
                    gl.glDeleteTextures(size, sDeleteTextureArray, 0);
                    if (LibConfig.tracing) {
                        FileLogger.debug(logTag, "------------------------------");
                        FileLogger.debug(logTag, "del texture of sDeleteTextureArray size:" + size);
                        for (int index = 0; index < size; index++) {
                            int delIndex = sDeleteTextureArray[index];
                            FileLogger.debug(logTag, "del id :" + delIndex);
                        }
                        FileLogger.debug(logTag, "------------------------------");
                    }
                }
            }

            if (scene != null) {
                // Translation, alpha and stencil are reset every frame so nothing carries over
                // from the previous frame's drawing.
                scene.resetTranslation();
                scene.resetAlpha();
                GlCanvas.endStencil(gl);

                if (state != null) {
                    // Was set in case of a previous not-render
                    if (idleFrames > 0) {
                        idleFrames = 0;
                    }
                    synchronized (GameRenderer.lock) {
                        // Each early return skips drawing for this frame, but the finally block
                        // still calls onFrameEnd.
                        if (recreatePending) {
                            if (resetCount < 3) {
                                try {
                                    resetCount++;
                                    if (resetCount == 2) {
                                        MemoryPool.generateTextureIds(gl);
                                    }
                                    return;
                                } catch (Exception e) {
                                }
                            }
                            MemoryPool.releasePendingTextures(gl);
                            if (MemoryPool.isPendingEmpty()) {
                                recreatePending = false;
                            } else {
                                return;
                            }
                        }
                    }
                    // reset mCanvas here!
                    GlCanvas.disableScissor(gl);
                    scene.clearMatrixStack();
                    if (state != null) {
                        state.draw(gl, scene);
                    }
                    if (state != null) {
                        state.update2();
                    }
                } else {
                    // We currently are in NOT-RENDER-mode
                    idleFrames++;
                    scene.fillScreenRed(gl);
                    if (idleFrames > 200) { // NOT-RENDER-mode
                        idleFrames = 0;
                        if (frameListener != null) {
                            frameListener.onEmptyFrames();
                        }
                    }
                }
            } else {
                idleFrames++;
                // A missing canvas is recreated, and these frames count toward the same idle
                // threshold.
                scene = new GlCanvas();
                if (idleFrames > 200) {
                    idleFrames = 0;
                    if (frameListener != null) {
                        frameListener.onEmptyFrames();
                    }
                }
            }
        } catch (Exception e) {
            FileLogger.debug(logTag, "onDrawFrame", e);
        } finally {
            // Runs after every frame, including frames that threw or returned early during a
            // reset.
            if (frameListener != null) {
                frameListener.onFrameEnd();
            }
        }
        currentGL = null;
    }

    /**
     * release texture delayed
     */
    @Override
    public final void deferDeleteTextures(int[] deferDeleteTexturesArray) {
        // The array is queued as given; GL deletes it at the start of the next frame.
        textureArraysToDelete.add(deferDeleteTexturesArray);
    }

    /**
     * Make the OpenGLSurfaceView transparent
     */
    public final void makeTransparent() {
        transparent = true;
    }


    /**
     * Marks the renderer as disabled.
     */
    public final void pause() {
        enabled = false;
    }

    /**
     * The state stays set even if onCreate or onResume throws; the error is only logged.
     */
    public final void setState(ViewState state) {
        this.state = state;
        if (this.state != null) {
            try {
                state.onCreate();
                state.onResume();
            } catch (Exception e) {
                FileLogger.error(logTag, "setViewStateMode", e);
            }
        }
    }

    /**
     * Setting resetCount back to 0 means a call in the middle of a reset starts the sequence
     * again.
     */
    public static void requestReset() {
        synchronized (GameRenderer.lock) {
            recreatePending = true;
            resetCount = 0;
        }
    }

    public final ViewState getState() {
        return state;
    }

    public final void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * Events are dropped when no state is set, and the state's return value is ignored.
     */
    public final void dispatchEvent(TouchTracker event) {
        if (state != null) {
            state.handleEvent(event);
        }
    }

    public final void refresh() {
        if (state != null) {
            ViewState s = state;
        }
    }
}
