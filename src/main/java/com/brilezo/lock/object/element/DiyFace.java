/*
 * Shows one user-customisable photo face: applyBin sets its geometry and edit options, draw paints
 * the sprite with a fade while pressed, and onTouch opens the DIY editor when the face is tapped.
 * Loading happens in two steps. First loadSprite, run from applyBin or from DiyFaceReceiver when a
 * loading broadcast matches faceId, looks up a texture and sets loaded. Then the next draw calls
 * finishLoading, which uploads the texture once it is ready and clears the flag. The constructor
 * registers the receiver, and release unregisters it and frees the sprite.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.taltenia.Sprite;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.object.music.DrawUtil;
import com.brilezo.lock.resource2.SceneResources;
import com.brilezo.lock.scene.LockViewController;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.device2.FileUtils;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.DiySpFaceBin;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

public final class DiyFace {
    private Sprite sprite;
    private Sprite loadedSprite;
    /**
     * Volatile because loadSprite sets it from the receiver while draw reads it on the GL thread.
     */
    private volatile boolean loaded;
    /**
     * Written by DiyFaceReceiver from the "Resume" extra; finishLoading uses it to choose the
     * upload directory.
     */
    boolean resumed;
    private BroadcastReceiver loadingReceiver;
    private float alpha;
    private boolean pressed;
    private boolean fadingOut;
    private boolean fadingIn;
    public String fileName;
    private float faceX;
    private float faceY;
    private float faceWidth;
    private float faceHeight;
    private int zoom;
    private String clipFile;
    private String spFile;
    private String maskFile;
    public boolean decodePhoto;
    public boolean decodeDipPhoto;
    /**
     * Creation time in milliseconds, used as the id that loading broadcasts and the editor bundle
     * carry to address this face.
     */
    long faceId;
    private float showZoom;
    private String[] defFiles;
    private String[] defTexts;

    private String spriteDir;
    private String imageDir;
    private String currentDir;

    public DiyFace() {
        super();
        this.loadingReceiver = new DiyFaceReceiver(this);
        this.alpha = 1f;
        this.pressed = false;
        this.fadingOut = false;
        this.fadingIn = false;
        this.faceId = System.currentTimeMillis();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brilezo.lock.diy.face.loading");
        if (FLockerApp.appContext != null) {
            try {
                FLockerApp.appContext.registerReceiver(loadingReceiver, filter);
            } catch (Exception ignored) {
            }
        }
        // The directories depend on the page number; for example, page 3 gives ZIP3/SPRITE/ and
        // ZIP3/IMAGE/.
        String prefix = "ZIP" + GlobalParam.pageCount + "/";
        this.spriteDir = prefix + "SPRITE/";
        this.imageDir = prefix + "IMAGE/";
        this.currentDir = spriteDir;
    }

    /**
     * Inclusive rectangle shifted by the caller's offset: a face at (10, 20) sized 100 by 50, with
     * offset (5, 5), accepts x from 15 to 115 and y from 25 to 75.
     */
    private boolean hitTest(float x, float y, float dx, float dy) {
        float minX = faceX + dx;
        float maxX = minX + faceWidth;
        float minY = faceY + dy;
        float maxY = minY + faceHeight;
        return x >= minX &&
                x <= maxX &&
                y >= minY &&
                y <= maxY;
    }

    /**
     * Synchronized with finishLoading so that loadedSprite and loaded change together; loaded
     * stays false when no texture is found.
     */
    final synchronized void loadSprite() {
        loadedSprite = DrawUtil.findTexture(spriteDir, this.spFile);
        loaded = loadedSprite != null;
    }

    public final void setSprite(Sprite face) {
        this.sprite = face;
    }

    /**
     * Any exception, such as mFiles having fewer entries than the chosen index, is swallowed and
     * leaves the fields after it unchanged.
     */
    public final void applyBin(DiySpFaceBin bean) {
        try {
            // Index 0 is used when the screen's smaller side is 480 or less, and index 1
            // otherwise.
            this.fileName = GlobalParam.minScreenSize <= 480 ?
                    bean.getmFiles()[0] : bean.getmFiles()[1];
            this.faceX = bean.getmRltX() * GlobalParam.widthScale;
            this.faceY = bean.getmRltY() * GlobalParam.widthScale;
            this.faceWidth = bean.getmWidth() * GlobalParam.widthScale;
            this.faceHeight = bean.getmHeight() * GlobalParam.widthScale;
            this.zoom = bean.getmSpZoom();
            this.spFile = bean.getmSpFile();
            this.maskFile = bean.getmSpMask();
            this.clipFile = bean.getmSpClip();
            this.showZoom = bean.getFloatShowZoom();
            // A show zoom of 0 counts as unset and becomes 1.
            this.showZoom = (this.showZoom == 0f) ? 1f : this.showZoom;
            this.defFiles = bean.getDefFiles();
            this.defTexts = bean.getDefTexts();

            String fileName = spFile;
            File userDataDir = SceneResources.getUserDataDir(FLockerApp.appContext);
            File file = new File(userDataDir, fileName);
            // The sprite is looked up right away only when a file named spFile exists in the user
            // data directory.
            if (file.exists())
                this.loadSprite();
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from draw on the GL thread. The upload waits until the texture is ready, and loaded
     * stays set until then, so a later draw tries again.
     */
    public final synchronized void finishLoading(GL10 gl) {
        if (this.loadedSprite != null && this.loadedSprite.isLoaded()) {
            Sprite texture = this.loadedSprite;
            boolean resumed = this.resumed;
            if (texture != null) {
                if (resumed) {
                    // A resumed load uploads under the page's sprite directory and any other load
                    // under scene_user_data/; spFile takes the loaded texture's file name, so the
                    // editor bundle refers to it afterwards.
                    currentDir = this.spriteDir;
                } else {
                    currentDir = "scene_user_data/";
                }
                this.spFile = FileUtils.getFileName(texture.getPath());
                texture.upload(gl, currentDir + spFile);
            }

            this.loadedSprite = null;
            // Broadcasts the close-loading action once the upload is done, then clears loaded so
            // draw stops calling this method.
            FLockerApp.appContext.sendBroadcast(new Intent("com.brilezo.lock.diy.face.close.loading"));
            this.loaded = false;
        }
    }

    public final void draw(GL10 gl, GlCanvas canvas, float x, float y) {
        if (this.sprite != null) {
            // Loading finishes before drawing, so a newly uploaded texture can appear in this same
            // frame.
            if (this.loaded)
                this.finishLoading(gl);
            canvas.drawTexture(gl, this.sprite, x + this.faceX, y + this.faceY, this.faceWidth, this.faceHeight, this.alpha);
            // Alpha changes after drawing, so each step shows in the next frame: fading out lowers
            // it by 0.1 until it is no longer above 0.5, and fading in raises it by 0.1 and clamps
            // it at 1.
            if (this.fadingOut) {
                if (this.alpha > 0.5f) {
                    this.alpha -= 0.1f;
                } else {
                    this.fadingOut = false;
                }
            } else if (this.fadingIn) {
                if (this.alpha < 1f) {
                    this.alpha += 0.1f;
                } else {
                    this.alpha = 1f;
                    this.fadingIn = false;
                }
            }
        }
    }

    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * The return value tells the caller whether this face owns the gesture; f and f1 are the
     * offsets passed on to hitTest.
     */
    public final boolean onTouch(TouchTracker tracker, float f, float f1) {
        boolean result;
        if (tracker.isMoveLocked()) {
            // While the gesture is move-locked, the press is judged at its starting point, and a
            // hit starts a fade out from full opacity.
            this.pressed = hitTest(tracker.getStartPos().x, tracker.getStartPos().y, f, f1);
            if (pressed) {
                fadingIn = false;
                fadingOut = true;
                alpha = 1f;
            }
            result = this.pressed;
        } else if (tracker.isDisabled()) {
            result = this.pressed;
            this.pressed = false;
            this.fadingOut = false;
            if (result) {
                this.fadingIn = true;
                if (!tracker.isDragging() && hitTest(tracker.getLastTouchPos().x, tracker.getLastTouchPos().y, f, f1)) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("decodephoto", this.decodePhoto);
                    bundle.putBoolean("decodedipphoto", this.decodeDipPhoto);
                    bundle.putString("sppath", "scene_user_data/");
                    bundle.putString("imagepath", this.imageDir);
                    bundle.putString("spfile", this.spFile);
                    bundle.putString("maskfile", this.maskFile);
                    bundle.putString("clipfile", this.clipFile);
                    bundle.putInt("zoom", this.zoom);
                    bundle.putLong("id", this.faceId);
                    bundle.putStringArray("deffiles", this.defFiles);
                    bundle.putStringArray("deftexts", this.defTexts);
                    bundle.putFloat("showzoom", this.showZoom);
                    bundle.putLong("sceneId", GlobalParam.pageCount);
                    intent.putExtras(bundle);
                    LockViewController.getInstance().openDiyEdit(intent);
                }
            }
        } else {
            result = this.pressed;
        }
        return result;
    }

    public final void release() {
        if (this.sprite != null) {
            this.sprite.release();
        }
        this.sprite = null;
        if (FLockerApp.appContext != null && this.loadingReceiver != null) {
            try {
                FLockerApp.appContext.unregisterReceiver(this.loadingReceiver);
                // The reference is cleared only after a successful unregister, so a later release
                // tries again.
                this.loadingReceiver = null;
            } catch (Exception ignored) {
            }
        }
    }
}
