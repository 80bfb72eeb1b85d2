/*
 * Holds the shared state for a blurred backdrop behind the lock scene. GL frame code captures the
 * screen and hands the pixels or a saved picture to a pool task. Later frames upload and draw
 * whatever sprite that task leaves in blurBitmap. The pool tasks write blurBitmap and clear
 * pendingTask from their own thread, while draw, drawWithSource and fadeIn run on the GL thread.
 * reset must run first, because ready starts false and nothing is drawn until it is set; pending
 * then allows one capture per reset.
 */
package com.brilezo.lock.blur;

import android.graphics.Bitmap;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.daemon.Task;
import com.telmerex.lib.graphics.PixelUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlScreen;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public final class GaussBlur {

    /**
     * False until reset is called; draw, drawWithSource and fadeIn do nothing while it is false.
     */
    private static boolean ready;

    /**
     * True while a capture or load is still owed; cleared once a blur job has been submitted or a
     * cached picture has been used.
     */
    private static boolean pending = true;

    /**
     * Dim level for fadeIn, raised from 0 to 0.5 in steps of 0.05.
     */
    private static float progress = 0.0f;

    /**
     * Number of frames drawWithSource still skips before it captures the screen.
     */
    private static int frameDelay = 0;

    /**
     * Set on the first drawWithSource pass that finds no saved picture, so that pass waits out
     * frameDelay frames once.
     */
    private static boolean active = false;

    /**
     * Written by the pool tasks and read by the draw methods; reset and release free it and set it
     * to null.
     */
    static Sprite blurBitmap = null;

    /**
     * Last submitted pool task, kept so release can withdraw it; each task sets it to null when it
     * starts.
     */
    static Task pendingTask = null;

    static boolean useCustomName = false;

    /**
     * Base name derived by setKey, used in saved blur file names while useCustomName is set.
     */
    static String customName;

    /**
     * When set and a static view picture exists, drawWithSource submits only the bitmap blur and
     * skips the screen capture.
     */
    private static boolean flag;
    
    public static void reset() {
        ready = true;
        pending = true;
        progress = 0.0f;
        frameDelay = 0;
        active = false;
        if (blurBitmap != null) {
            blurBitmap.release();
            blurBitmap = null;
        }
    }

    /**
     * Keeps the part after the last slash or backslash and drops the last extension. For example,
     * "photos/cat.png" gives idx 6 and idx2 -1, so the name becomes "cat.png", and dotIdx 3 then
     * gives "cat". The remaining name must contain a dot, because substring(0, -1) throws. A null
     * key gets a time-based name ending in "rnd" instead.
     */
    public static void setKey(String key) {
        GaussBlur.customName = key;
        if (GaussBlur.customName != null) {
            int idx = GaussBlur.customName.lastIndexOf("/");
            int idx2 = GaussBlur.customName.lastIndexOf("\\");
            if (idx <= idx2) {
                idx = idx2;
            }
            if (idx >= 0) {
                GaussBlur.customName = GaussBlur.customName.substring(idx + 1);
            }
            int dotIdx = GaussBlur.customName.lastIndexOf(".");
            GaussBlur.customName = GaussBlur.customName.substring(0, dotIdx);
        } else {
            GaussBlur.customName = System.currentTimeMillis() + "rnd";
        }
    }

    public static void draw(GL10 gl, GlCanvas canvas) {
        if (ready) {
            try {
                // Captures one frame per reset, starting at row navBarHeight and covering
                // designWidth by designHeight minus navBarHeight; PixelBlurTask blurs it off the
                // GL thread. pending is cleared even when no pool exists, so no retry follows.
                if (pending) {
                    int[] pixels = PixelUtils.readPixels(GlobalParam.navBarHeight,
                            GlScreen.designWidth,
                            GlScreen.designHeight - GlobalParam.navBarHeight,
                            gl);
                    int width = GlScreen.designWidth;
                    int height = GlScreen.designHeight - GlobalParam.navBarHeight;
                    if (GlobalParam.downloadPool != null) {
                        pendingTask = GlobalParam.downloadPool.submit(null,
                                "weathergauss", new PixelBlurTask(pixels,
                                        width, height));
                    }
                    pending = false;
                    progress = 0.0f;
                }
                // A newly published sprite is uploaded on the next frame and stretched from the
                // origin to minScreenSize by usableHeight plus navBarHeight.
                if (blurBitmap != null) {
                    if (!blurBitmap.isLoaded()) {
                        blurBitmap.uploadBitmap(gl, true);
                    }
                    canvas.drawTexture(gl, blurBitmap, 0.0f, 0.0f, GlobalParam.minScreenSize, GlobalParam.usableHeight + GlobalParam.navBarHeight);
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * 模糊算法是模糊当前锁屏界面 
     */
    public static void drawWithSource(GL10 gl, GlCanvas canvas, Object source) {
        File file;
        Bitmap bitmap;
        boolean drawing = ready;        
        try {            
            if (drawing) {
                // While frames are being skipped nothing is drawn, not even an existing sprite.
                if (frameDelay > 0) {
                    frameDelay--;
                } else {
                    if (pending && frameDelay == 0) {
                        if (!useCustomName) {
                            file = ViewPictureUtils.gaussFile(GlobalParam.pageCount);
                        } else {
                            file = ViewPictureUtils.gaussFileByName(GlobalParam.pageCount
                                    + "_" + customName);
                        }
                        // A saved blur younger than 30 minutes (30 * 60 * 1000 = 1,800,000 ms) is
                        // shown as it is. An older one is also shown at once, but the screen is
                        // recaptured and blurred with useCache false, so the new result only
                        // rewrites the file.
                        if (file.exists()) {
                            long now = System.currentTimeMillis();
                            long last = file.lastModified();
                            if (now - last < 30 * 60 * 1000) {
                                bitmap = ViewPictureUtils.loadBitmap(file);
                                blurBitmap = new Sprite("gl-gauss-bmp:"
                                        +System.currentTimeMillis());
                                blurBitmap.setBitmap(bitmap);
                            } else {
                                bitmap = ViewPictureUtils.loadBitmap(file);
                                blurBitmap = new Sprite("gl-gauss-bmp:"
                                        +System.currentTimeMillis());
                                blurBitmap.setBitmap(bitmap);

                                int[] pixels = PixelUtils.readPixels(GlobalParam.navBarHeight,
                                        GlScreen.designWidth,
                                        GlScreen.designHeight - GlobalParam.navBarHeight,
                                        gl);
                                int width = GlScreen.designWidth;
                                int height = GlScreen.designHeight - GlobalParam.navBarHeight;
                                scheduleBlur(pixels, width, height, false, source);

                            }
                        } else {
                            // load stays true unless a static view picture was found; it tells
                            // ScaledBlurTask whether to publish its result as the sprite.
                            boolean load = true;
                            File staticView = ViewPictureUtils.staticViewFile(GlobalParam.pageCount);
                            if (staticView.exists()) {
                                Bitmap rawbitmap = ViewPictureUtils.loadStaticView(GlobalParam.pageCount);
                                if (rawbitmap != null) {
                                    load = false;
                                    if (rawbitmap != null && GlobalParam.downloadPool != null) {
                                        pendingTask = GlobalParam.downloadPool.submit(null,
                                                "weathergauss",
                                                new BitmapBlurTask(rawbitmap, source));
                                    }
                                    // With flag set, the static view blur is the only job, and the
                                    // method returns without drawing this frame.
                                    if (flag) {
                                        LockSceneMode.setOverlay(source);
                                        pending = false;
                                        progress = 0.0f;
                                        return;
                                    }
                                    // Without flag the capture below also runs at once, so two
                                    // tasks are submitted and pendingTask keeps only the second.
                                    active = true;
                                }
                            }

                            // The first pass with no static view only arms a four-frame delay.
                            // pending stays true, so after four skipped frames the next pass
                            // returns here with active set and captures.
                            if (!active) {
                                active = true;
                                frameDelay = 4;
                                return;
                            }
                            // schedule blur task
                            int[] pixels = PixelUtils.readPixels(GlobalParam.navBarHeight,
                                    GlScreen.designWidth,
                                    GlScreen.designHeight - GlobalParam.navBarHeight,
                                    gl);
                            int width = GlScreen.designWidth;
                            int height = GlScreen.designHeight - GlobalParam.navBarHeight;
                            scheduleBlur(pixels, width, height, load, source);
                        }
                        // The overlay is set and pending cleared right after submitting, before
                        // any task finishes.
                        LockSceneMode.setOverlay(source);
                        pending = false;
                        progress = 0.0f;
                    }    
                    if (blurBitmap != null) {
                        if (!blurBitmap.isLoaded()){
                            blurBitmap.uploadBitmap(gl, false);
                        }
                        canvas.drawTexture(gl, blurBitmap, 0.0f, 0.0f, GlobalParam.minScreenSize, GlobalParam.usableHeight + GlobalParam.navBarHeight);
                    }
                }
            }
        } catch (Exception e) {
            
        }        
    }

    public static void setCustomName(boolean customName) {
        GaussBlur.useCustomName = customName;
    }

    /**
     * With null pixels or no pool nothing is submitted, yet the callers still clear pending.
     */
    private static void scheduleBlur(int[] pixels, int width, int height, boolean useCache, Object source) {
        if (pixels != null && GlobalParam.downloadPool != null) {
            pendingTask = GlobalParam.downloadPool.submit(null,
                    "weathergauss", new ScaledBlurTask(pixels, width, height, useCache, source));
        }
    }

    /**
     * Drops the overlay and the sprite and withdraws a task that has not started; a task that has
     * started has already cleared pendingTask and is not withdrawn.
     */
    public static void release() {
        LockSceneMode.setOverlay(null);
        if (blurBitmap != null) {
            blurBitmap.release();
            blurBitmap = null;
        }
        if (pendingTask != null) {
            if (GlobalParam.downloadPool != null) {
                GlobalParam.downloadPool.removeTask(pendingTask);
            }
            pendingTask = null;
        }
    }

    /**
     * Each call adds 0.05 up to 0.5 and fills the screen at that level, so about ten frames reach
     * full dimming; progress returns to 0 whenever a blur job is submitted.
     */
    public static void fadeIn(GL10 gl, GlCanvas canvas) {
        if (ready) {
            if (progress < 0.5f) {
                if ((progress += 0.05f) > 0.5f) {
                    progress = 0.5f;
                }
            }
            canvas.fillScreen(gl, progress);
        }
    }

    public static void setFlag(boolean flag) {
        GaussBlur.flag = flag;
    }
}
