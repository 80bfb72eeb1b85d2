/*
 * Loads a frame-based sprite animation from a paged .bin asset and its side files, then plays and
 * draws it through GL. load reads and joins the pages and parses the per-action frame records in
 * readFrames. It may also read per-image density flags (xbin) and, for engine version 32 and up,
 * polygon data (_sh.bin); subclasses supply asset opening, image creation and loadActions. Images
 * come from MemoryPool when a live entry exists and are decoded otherwise, with density-prefixed
 * variants tried first on lower-density screens. update advances the current action by a call
 * counter or by wall-clock time, and drawAt renders it with a lazily rebuilt scale-then-rotate
 * matrix. setAction, update and drawAt act only once actions exist and loaded is true, as after
 * load or copyFrom.
 */
package com.telmerex.lib.graphics.gl10.flash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.memory.MemObject;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.log.FileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * 这个类用于加载播放sp.bin文件
 */
public abstract class FlashSpriteBase {

    protected static final String TAG = LibConfig.logTagPrefix + "FlashSprite";
    /**
     * One anti-aliased Paint held in a static field and shared by every sprite; the constructor
     * flag already enables anti-aliasing, and setAntiAlias sets the same state again.
     */
    protected static Paint sPaint;

    static {
        sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sPaint.setAntiAlias(true);
    }

    protected Context context;
    protected String rootPath;
    protected String fileName;

    /**
     * Set from bit 6 of the header flag byte, or of readFrames' flag byte for engine version 31
     * and below; when true, loadZoomImage reverses the bytes of density-variant images before
     * decoding them.
     */
    protected boolean dpiPhoto;
    /**
     * Bits 4-5 of the same flag byte, 0 to 3; a value of 2 stops load from reading the xbin flags
     * for engines below version 32.
     */
    protected byte dpiCutType;
    /**
     * Density mode byte from the header: 1 and 3 make the ldpi_ variant be tried without
     * consulting dpiFlags, and 2 and 3 do the same for mdpi_; load also uses it to pick the prefix
     * of the _sh.bin file.
     */
    protected byte dpiMode;
    /**
     * Screen density compared with 720 (no variants at or above it), 480 (only mdpi_ from 480 to
     * 719) and below 480 (ldpi_ first, then mdpi_).
     */
    protected int screenDensity;
    /**
     * One int per image from the xbin file: bits 24-27 gate the mdpi_ variant and bits 28-31 the
     * ldpi_ variant, and a nibble of 1 means try it. The same array is put into every action's
     * clipRects.
     */
    protected int[] dpiFlags;

    /**
     * Engine version from the header, 0 when the header is absent; 32 and above makes the xbin
     * flags required and switches load to the _sh.bin polygon path.
     */
    protected short engineVersion;
    /**
     * Low 4 bits of the header's version int; above 0 the flag file is named _x.bin instead of
     * .xbin.
     */
    protected short engineSubVersion;

    /**
     * Set from the header and then overwritten by readFrames; when true, full-size images are read
     * whole and byte-reversed before decoding.
     */
    protected boolean photoMode;
    /**
     * Read from the _sh.bin file as a byte equal to 1; copied into each action's reverse field,
     * and its negation is passed to uploadBitmap.
     */
    protected boolean keepOriginal;

    /**
     * One texture coordinate list per image name from _sh.bin, each value divided by that image's
     * width or height.
     */
    protected float[][] vertexCoords;
    /**
     * Same length as pointTypes; both are read from _sh.bin and given unchanged to every action,
     * as paramOffsets and textureIndices respectively.
     */
    protected short[] pointIndices;
    protected byte[] pointTypes;

    final int baseOffset = 0;
    final int baseStep = 1;
    /**
     * Shared by all sprites and changed only through setGlobalScale. The values either become a
     * new sprite's own scale or, with useGlobalScale, are multiplied into the frame translations
     * read by readFrames.
     */
    protected static float globalScaleX = 1, globalScaleY = 1;//全局缩放系数

    protected String[] actionNames = null;
    /**
     * Maps the key strings read by readFrames to action indices; setActionId looks actions up by
     * the decimal string of an id, and getCurActionId parses a key back to an int.
     */
    protected HashMap<String, Integer> actionIndexMap;
    /**
     * Renderable images, possibly shared through MemoryPool; releaseImages releases each entry
     * once, and copyFrom retains every entry it takes so that both sprites can release theirs.
     */
    protected GlRenderable[] images = null;
    /**
     * One FlashAction per index below actionCount, selected by currentAction.
     */
    protected FlashAction[] actions = null;

    /**
     * Cached axis-aligned bounds [minX, minY, maxX, maxY] of the current frame after flip, scale
     * and rotation; current only while boxDirty is false.
     */
    protected float[] frameBox = null;
    protected boolean boxDirty = true;
    /**
     * Each entry is null or eight floats; this class only deep-copies it in copyFromWithIndex and
     * clears it.
     */
    protected float[][] quadCache = null;
    /**
     * Raised together with the other dirty flags on every transform or frame change; this class
     * only sets and copies it.
     */
    protected boolean transformDirty = true;

    protected int actionCount = 0;
    protected int currentAction = 0;

    //动画播放控制模式
    protected boolean timeBased = false;
    /**
     * Minimum milliseconds between frame advances when timeBased is true.
     */
    protected long frameIntervalMs = 50;
    protected long lastTickTime = 0;
    /**
     * Number of update calls per frame advance in counter mode; frameCounter counts down from it.
     */
    protected int frameDelay = 1;
    protected int frameCounter = 0;
    /** Runs the current action plays before it stops on its last frame; 0 loops it for ever. */
    protected int repeatTimes = 0;
    /** Runs of the current action completed so far. */
    protected int playedTimes = 0;
    /** Frame that update steps toward and then holds; -1 while the action plays on. */
    protected int targetFrame = -1;

    /**
     * Checked by setAction, update, drawAt, getFrame and isFinished; cleared by load failures and
     * by release.
     */
    protected boolean loaded = false;
    /**
     * When set, the next drawAt that gets through the action draw uploads every image that is
     * neither loaded nor recycled, then clears it.
     */
    protected boolean needsTextureInit;

    /**
     * Scale-then-rotate matrix passed to the current action's draw; rebuilt only when matrixDirty
     * is set.
     */
    protected Matrix drawMatrix = new Matrix();
    protected boolean matrixDirty = true;

    protected boolean flipX = false, flipY = false;
    /**
     * Degrees as normalized by setRotation; 0, 90, 180 and 270 get exact sine and cosine values in
     * the box computations.
     */
    protected float rotation = 0f;
    /**
     * Always stored as non-negative values by setScale; mirroring is held separately in flipX and
     * flipY.
     */
    protected float scaleX = 1f, scaleY = 1f;
    /**
     * Position used by draw; it is not part of drawMatrix, so changing it raises no dirty flag.
     */
    protected float offsetX = 0, offsetY = 0;
    /**
     * Checked by drawAt together with loaded; set true at construction and by copyFromWithIndex.
     */
    protected boolean ready = true;
    /**
     * Set when loadSpBin runs out of memory, so that load collects garbage and calls it once more.
     */
    protected boolean needsReload;
    /**
     * Set by the image loaders when a file is missing or fails; hasError is the flag set by
     * failures of the data files.
     */
    protected boolean loadFailed;

    /**
     * Clamped to 0..1 by setAlpha and passed to every action draw.
     */
    protected float alpha = 1;
    protected int originX = -1;
    protected int originY = -1;

    protected boolean hasError;

    /**
     * Starts with loaded set, an empty four-float box and no images or actions, so nothing plays
     * until load or copyFrom fills actions.
     */
    public FlashSpriteBase() {
        frameBox = new float[4];
        loaded = true;
        loadFailed = false;
        hasError = false;
        images = null;
        // Without useGlobalScale the global factors become this sprite's own scale; with it,
        // readFrames applies them to the frame translations instead, so they are not applied
        // twice.
        if (!useGlobalScale) {
            setScale(globalScaleX, globalScaleY);
        }
    }

    /**
     * Affects only sprites constructed, or frames read, after the call; a non-positive factor on
     * either axis leaves both values unchanged.
     */
    public static void setGlobalScale(float sx, float sy) {
        if (sx > 0 && sy > 0) {
            globalScaleX = sx;
            globalScaleY = sy;
        }
    }

    /**
     * When true, global scale goes into frame translations at load time rather than into scaleX
     * and scaleY; being static and read in the constructor, it has to be set before sprites are
     * created.
     */
    protected static boolean useGlobalScale = false;

    /**
     * 加载单个图片
     * 
     * @param name 图片名
     * @param actionIdx 图片ID
     */
    protected final synchronized GlRenderable loadImageByScale(String name, int actionIdx) {
        // Returns a texture for one image, or null. Below density 720, density-prefixed variants
        // are tried first through loadZoomImage; when none is found it falls back to the full-size
        // name, reusing a live MemoryPool entry before decoding the file. It is synchronized on
        // the sprite, as are the copy methods.
        GlRenderable texture = null;
        if (LibConfig.tracing) {
            FileLogger.verbose(TAG, "loadSingleImage: " + name + ", " + actionIdx);
        }
        // Swaps the extension for .sp, e.g. hero.png becomes hero.sp; the name must contain a dot,
        // or substring throws before the try block below.
        String rawName = name.substring(0, name.lastIndexOf("."));
        String imageName = rawName + ".sp";
        // Variants are considered only when per-image flags exist or a density mode is forced;
        // with dpiMode 0, actionIdx must also lie within dpiFlags, which the branches below check.
        if ((dpiFlags != null || dpiMode != 0) && screenDensity < 720) {
            // From density 480 to 719 only the mdpi_ variant is a candidate.
            if (screenDensity >= 480 && (dpiMode != 0 || actionIdx < dpiFlags.length)) {
                int dpi = 1;
                if (dpiFlags != null && dpiMode != 2 && dpiMode != 3) {
                    // Bits 24-27; e.g. flag 0x01000000 gives 1, so mdpi_ is tried, while
                    // 0x02000000 gives 2 and skips it. With no flags, or dpiMode 2 or 3, dpi stays
                    // 1 and it is tried.
                    dpi = (dpiFlags[actionIdx] & 0xf000000) >> 24;
                }
                if (dpi == 1) {
                    texture = loadZoomImage("mdpi_" + imageName);
                    if (texture != null) {
                        return texture;
                    }
                }
            } else if (screenDensity < 480 && (dpiMode != 0 || actionIdx < dpiFlags.length)) {
                // Below density 480 the ldpi_ variant is tried first, then mdpi_.
                int dpi = 1;
                if (dpiFlags != null && dpiMode != 1 && dpiMode != 3) {
                    // Bits 28-31. The shift is signed, so 0xF0000000 gives -1 before the mask;
                    // masking with 0x0f turns that into 15, leaving 1 only for a top nibble of
                    // exactly 1.
                    dpi = (dpiFlags[actionIdx] & 0xf0000000) >> 28;
                    dpi &= 0x0f;
                }
                if (dpi == 1) {
                    texture = loadZoomImage("ldpi_" + imageName);
                    if (texture != null) {
                        return texture;
                    }
                }
                // The mdpi_ check is redone with its own flag bits when no ldpi_ image was allowed
                // or found.
                dpi = 1;
                if (dpiFlags != null && dpiMode != 2 && dpiMode != 3) {
                    dpi = (dpiFlags[actionIdx] & 0xf000000) >> 24;
                }
                if (dpi == 1) {
                    texture = loadZoomImage("mdpi_" + imageName);
                    if (texture != null) {
                        return texture;
                    }
                }
            }
        }
        // Full-size fallback, keyed in MemoryPool by rootPath plus the .sp name.
        try {
            if (MemoryPool.contains(rootPath + imageName)) {
                MemObject mo = MemoryPool.get(rootPath + imageName);
                // A pooled entry is reused only while it is unreleased and renderable, and retain
                // gives this sprite its own share; otherwise the file is decoded again.
                if (!mo.isReleased() && mo instanceof GlRenderable) {
                    mo.retain();
                    texture = (GlRenderable) mo;
                } else {
                    texture = loadSingleImageFile(name);
                }
            } else {
                texture = loadSingleImageFile(name);
            }
        } catch (Throwable t) {
            // Any failure, Errors included, clears loaded, sets loadFailed and returns whatever
            // texture was obtained, normally null.
            FileLogger.error(TAG, "loadSingleImage() err:" + rootPath + imageName, t);
            loaded = false;
            loadFailed = true;
        }
        return texture;
    }

    /**
     * 加载单个图片的算法
     * 
     * @param name 图片名
     * @return 加载的数据的象征
     */
    private GlRenderable loadSingleImageFile(String name) {
        // Decodes the full-size .sp image and wraps it through createImage. With photoMode the
        // whole file is read and byte-reversed before decoding; otherwise it is decoded straight
        // from the stream. A missing file clears loaded and sets loadFailed, while exceptions are
        // only logged.
        if (LibConfig.tracing) {
            FileLogger.verbose(TAG, "loadNewSingleImage: " + name);
        }
        GlRenderable singleImg = null;
        try {
            String rawName = name.substring(0, name.lastIndexOf("."));
            String imageName = rawName + ".sp";
            String assetRoot = rootPath + imageName;
            String[] nameVariants = {
                    assetRoot
            };
            if (photoMode) {
                byte[] data = readAssetBytes(context, nameVariants);
                if (data != null) {
                    if (photoMode) {
                        data = reverseBytes(data);
                    }
                    Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                    singleImg = createImage(bmp, assetRoot, nameVariants[0], true);
                } else {
                    loaded = false;
                    loadFailed = true;
                    FileLogger.error(TAG, "loadNewSingleImage() failed:data is null," +
                            " the mfileRoot is:" + rootPath + ", the name is:" + imageName);
                }
            } else {
                InputStream is = openAsset(nameVariants, -1, null);
                if (is != null) {
                    DataInputStream dis = null;
                    if (is instanceof DataInputStream) {
                        dis = (DataInputStream) is;
                    } else {
                        dis = new DataInputStream(is);
                    }
                    try {
                        singleImg = createImage(BitmapFactory.decodeStream(dis), assetRoot,
                                nameVariants[0], false);
                    } finally {
                        // Closing the DataInputStream also closes the asset stream it wraps.
                        dis.close();
                    }
                } else {
                    loaded = false;
                    loadFailed = true;
                }
            }
        } catch (Throwable t) {
            FileLogger.error(TAG, "loadNewSingleImage failed: " + name, t);
        }
        return singleImg;
    }

    public final boolean getDecodePhoto() {
        return photoMode;
    }

    /**
     * 根据照片的原始文件名加载图片大小对应的图片
     * 
     * @param name 照片的原始文件名
     * @return 加载的图片数据
     */
    private GlRenderable loadZoomImage(String name) {
        // Loads a density variant such as mdpi_hero.sp. A live MemoryPool entry under the same
        // path is retained and returned first. Otherwise the file is decoded, byte-reversed
        // beforehand when dpiPhoto, not photoMode, is set. A missing file clears loaded and sets
        // loadFailed, and loadImageByScale then moves on to its next candidate.
        if (LibConfig.tracing) {
            FileLogger.verbose(TAG, "loadNewZoomImage: " + name);
        }
        GlRenderable image = null;
        try {
            String imageName = name;
            // Names already ending in .sp are used as given; others get their extension replaced,
            // e.g. mdpi_hero.png becomes mdpi_hero.sp.
            if (!name.endsWith(".sp")) {
                imageName = name.substring(0, name.lastIndexOf(".")) + ".sp";
            }
            String assetRoot = rootPath + imageName;
            if (MemoryPool.contains(assetRoot)) {
                MemObject mo = MemoryPool.get(assetRoot);
                if (!mo.isReleased() && mo instanceof GlRenderable) {
                    mo.retain();
                    return (GlRenderable) mo;
                }
            }
            String[] nameVariants = {
                    assetRoot
            };
            if (dpiPhoto) {
                byte[] data = readAssetBytes(context, nameVariants);
                if (data != null) {
                    byte[] reversed = reverseBytes(data);
                    Bitmap bmp = BitmapFactory.decodeByteArray(reversed, 0, reversed.length);
                    image = createImage(bmp, assetRoot, nameVariants[0], true);
                } else {
                    loaded = false;
                    loadFailed = true;
                    FileLogger.error(TAG, "loadNewZoomImage() failed:data is null," +
                            " the mfileRoot is:" + rootPath + ", the name is:" + imageName);
                }
            } else {
                InputStream is = openAsset(nameVariants, -1, null);
                if (is != null) {
                    DataInputStream dis = null;
                    if (is instanceof DataInputStream) {
                        dis = (DataInputStream) is;
                    } else {
                        dis = new DataInputStream(is);
                    }
                    try {
                        image = createImage(BitmapFactory.decodeStream(dis), assetRoot,
                                nameVariants[0], false);
                    } finally {
                        dis.close();
                    }
                } else {
                    loaded = false;
                    loadFailed = true;
                }
            }
        } catch (Throwable t) {
            FileLogger.error(TAG, "loadNewZoomImage () failed: " + name, t);
        }
        return image;
    }

    /**
     * Wraps a decoded bitmap as a renderable; path is the MemoryPool-style key, and the flag is
     * true on the byte-array decode paths and false on the stream paths.
     */
    protected abstract GlRenderable createImage(Bitmap bmp, String path, String pathVariant,
            boolean fullyLoaded);

    /**
     * Opens an asset by the given names; pageNo is -1 for unpaged files or the page index when
     * loadSpBin joins pages, and suffix is null or the file kind. Every caller here treats a null
     * return as not found.
     */
    protected abstract InputStream openAsset(String[] names, int pageNo, String suffix);

    /**
     * Reads a whole asset into memory in 512-byte chunks. Returns null when context is null, the
     * asset cannot be opened or reading fails; the streams are closed in every case.
     */
    private byte[] readAssetBytes(Context context, String[] nameVariants) {
        if (context == null) {
            FileLogger.warn(TAG, "path is null or mContext is null");
        } else {
            DataInputStream dis = null;
            ByteArrayOutputStream baos = null;
            try {
                InputStream is = openAsset(nameVariants, -1, null);
                if (is != null) {
                    if (is instanceof DataInputStream) {
                        dis = (DataInputStream) is;
                    } else {
                        dis = new DataInputStream(is);
                    }
                    baos = new ByteArrayOutputStream();
                    byte[] buff = new byte[512];
                    int len = 0;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((len = dis.read(buff, 0, 512)) > 0) {
                        baos.write(buff, 0, len);
                    }
                    return baos.toByteArray();
                }
            } catch (Exception e) {
                FileLogger.warn(TAG, "error when read assets file: " + nameVariants[0], e);
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                }
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Releases each non-null image once and drops the array, so a second call does nothing.
     */
    private void releaseImages() {
        if (images != null) {
            for (int i = 0; images != null && i < images.length; i++) {
                if (images[i] != null) {
                    ((MemObject) images[i]).release();
                }
            }
            images = null;
        }
    }

    /**
     * Reverses the array in place and returns the same array; e.g. {1,2,3,4,5} has mid 2, swaps
     * positions 0/4 and 1/3 and becomes {5,4,3,2,1}, the middle byte staying put.
     */
    private static byte[] reverseBytes(byte[] in) {
        int n = in.length;
        int mid = n >> 1;
        for (int i = 0; i < mid; i++) {
            byte tmp = in[i];
            in[i] = in[n - i - 1];
            in[n - i - 1] = tmp;
        }
        return in;
    }

    /**
     * Drops all parsed data, highest action first, and releases the images, so that the retry
     * after running out of memory starts empty. Exceptions are swallowed.
     */
    private void releaseActions() {
        try {
            for (int i = actionCount - 1; i >= 0; i--) {
                if (actions != null && actions[i] != null) {
                    actions[i].release();
                    actions[i] = null;
                }
            }
            dpiFlags = null;
            actions = null;
            frameBox = null;
            quadCache = null;
            releaseImages();
        } catch (Exception e) {
        }
    }

    /**
     * 加载一个sp bin文件
     * 
     * @param spFile 文件名
     */
    private void loadSpBin(String spFile) {
        // Reads the header from the unpaged file, then joins pages 0 to pageCount-1 into one
        // in-memory stream for readFrames. OutOfMemoryError frees parsed data and sets needsReload
        // for load to retry; other exceptions clear loaded and set hasError; any other Throwable
        // is rethrown after the stream is closed.
        if (LibConfig.tracing) {
            FileLogger.verbose(TAG, "loadSPBinF " + spFile);
        }

        DataInputStream dis = null;
        try {
            InputStream is = openAsset(new String[] {
                spFile
            }, -1, null);
            // Missing file: not loaded, with hasError set.
            if (is == null) {
                loaded = false;
                hasError = true;
                return;
            }
            if (is instanceof DataInputStream) {
                dis = (DataInputStream) is;
            } else {
                dis = new DataInputStream(is);
            }
            // 1. 判断是否带有版本号
            int pageCount = dis.read();//分页数
            // More than four bytes after the page count are taken as a versioned header: a short
            // engine version, a flag byte, the dpiMode byte, then an int whose low nibble is the
            // sub version. Without it engineVersion stays 0.
            if (dis.available() > 4) {
                engineVersion = dis.readShort();//引擎版本号
                byte flagByte = dis.readByte();
                // Flag byte bits: 6 dpiPhoto, 4-5 dpiCutType, 2 photoMode. E.g. 0x54 gives
                // dpiPhoto true, dpiCutType 1 and photoMode true.
                dpiPhoto = (flagByte >> 6 & 1) == 1;
                dpiCutType = (byte) (flagByte >> 4 & 0x3);
                photoMode = (flagByte >> 2 & 1) == 1;
                dpiMode = dis.readByte();
                int versionBits = dis.readInt();
                engineSubVersion = (short) (versionBits & 0xF);
                if (LibConfig.tracing) {
                    FileLogger.debug(TAG, "enginVer: " + engineVersion);
                    FileLogger.debug(TAG, "enginSubVer: " + engineSubVersion);
                    FileLogger.debug(TAG, "isDecodePhoto: " + photoMode);
                    FileLogger.debug(TAG, "isDecodeDpiPhoto: " + dpiPhoto);
                    FileLogger.debug(TAG, "dpiCutType: " + dpiCutType);
                    FileLogger.debug(TAG, "dpiMode: " + dpiMode);
                    FileLogger.debug(TAG, "-------------------------- ");
                }
            }
            // The header stream is closed before the pages are opened; only the page count and
            // header fields carry over.
            dis.close();
            is.close();
            // 2. 把所有分页的数据读到内存中
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte[] buff = new byte[512];
            int len = 0;
            // Pages 0 to pageCount-1 are joined in order into one buffer, so readFrames parses them as
            // a single stream. A record may cross a page boundary, so the page order must be kept.
            for (int page = 0; page < pageCount; page++) {
                is = openStream(spFile, page, ".bin");
                if (is instanceof DataInputStream) {
                    dis = (DataInputStream) is;
                } else {
                    dis = new DataInputStream(is);
                }
                while ((len = dis.read(buff)) > 0) {
                    dos.write(buff, 0, len);
                }
                is.close();
                dis.close();
            }
            // All pages now sit in one array, read back through a new stream.
            buff = baos.toByteArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(buff);
            dis = new DataInputStream(bais);
            dos.close();
            baos.close();
            // 3. 读所有frame数据
            readFrames(dis);
            try {
                dis.close();
            } catch (IOException e) {
            }
        } catch (OutOfMemoryError oom) {
            // Out of memory: parsed data and images are freed, and needsReload makes load collect
            // garbage and call this method again.
            try {
                releaseActions();
                needsReload = true;
                loaded = false;
                FileLogger.error(TAG, "loadSpBinF has error: " + spFile, oom);
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (FileNotFoundException filenullE) {
            // FileNotFoundException has to be caught before IOException, its superclass, or the
            // compiler rejects the later catch; both lead to the same state.
            try {
                FileLogger.error(TAG, "loadSpBinF has error: " + spFile, filenullE);
                loaded = false;
                hasError = true;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (IOException ioe) {
            try {
                FileLogger.error(TAG, "loadSpBinF has error: " + spFile, ioe);
                loaded = false;
                hasError = true;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                }
            }
        } catch (Exception e) {
            try {
                //加载出现异常
                FileLogger.error(TAG, "FlashSprite loadSpBinF has error: " + spFile, e);
                //置为加载失败
                loaded = false;
                hasError = true;
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e0) {
                    }
                }
            }
        } catch (Throwable t) {
            // Errors other than OutOfMemoryError still close the stream and are then rethrown.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                }
            }
            throw t;
        }
    }

    /**
     * Reads the per-image density flags: a short count, then that many ints. The name replaces the
     * last four characters of the .bin path, e.g. anim/hero.bin becomes anim/hero_x.bin when
     * engineSubVersion is above 0 and anim/hero.xbin otherwise. Read errors are ignored, leaving
     * dpiFlags filled as far as reading got, or unchanged.
     */
    private void loadXbin(String file) {
        StringBuilder fname = new StringBuilder();
        fname.append(file.substring(0, file.length() - 4));
        fname.append(engineSubVersion > 0 ? "_x.bin" : ".xbin");
        String xframe = fname.toString();
        if (LibConfig.tracing) {
            FileLogger.verbose(TAG, "loadSpXbinF: " + xframe);
        }

        DataInputStream dis = null;
        InputStream is = openStream(xframe, -1, ".xbin");
        if (is != null) {
            try {
                if (is instanceof DataInputStream) {
                    dis = (DataInputStream) is;
                } else {
                    dis = new DataInputStream(is);
                }
                int len = dis.readShort();
                dpiFlags = new int[len];
                for (int i = 0; i < len; i++) {
                    dpiFlags[i] = dis.readInt();
                }
            } catch (Exception e) {
            } finally {
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            // Every action gets the same array; the actions must already exist, so this runs only
            // after readFrames.
            for (int i = 0; i < actionCount; i++) {
                actions[i].clipRects = dpiFlags;
            }
        }
    }

    /**
     * Opens one named asset; pageNo and suffix pass straight to openAsset.
     */
    private InputStream openStream(String file, int pageNo, String suffix) {
        InputStream is = openAsset(new String[] {
            file
        }, pageNo, suffix);
        return is;
    }

    /**
     * 读frame数据
     * 
     * @param dis
     * @throws IOException
     */

    private void readFrames(DataInputStream dis) throws IOException {
        // Parses the joined page data: a flag byte, the photoMode boolean, action names, a skipped
        // block of short lists, the key-to-index map, then per action its frames and point groups.
        // Per-frame sprite data is flattened into each action's spriteIds, frameStarts, alphas and
        // matrixData arrays. A short read throws IOException up to loadSpBin.
        int frameCount = 0;
        short[] spIndex;
        //lenFlag
        byte lenFlag = dis.readByte();
        // The flag overrides the header's density bits only for engine version 31 and below and
        // only when positive, so a flag with bit 7 set, negative as a byte, changes nothing.
        if (lenFlag > 0 && engineVersion <= 31) {
            dpiPhoto = (lenFlag >> 6 & 1) == 1;
            dpiCutType = (byte) (lenFlag >> 4 & 0x3);
        }
        //photoMode
        photoMode = dis.readBoolean();
        //actionNames
        int actNameCount = dis.readShort();
        if (actNameCount > 0) {
            actionNames = new String[actNameCount];
            for (int i = 0; i < actNameCount; i++) {
                actionNames[i] = dis.readUTF();
            }
        }
        // Count of short lists whose contents are read and discarded to keep the stream aligned.
        int g = dis.readShort();
        for (int i = 0; i < g; i++) {
            int length = dis.readShort();
            for (int j = 0; j < length; j++) {
                dis.readShort();
            }
        }
        // actionCount sizes both the actions array and the number of key/index pairs that follow.
        actionCount = dis.readInt();
        actions = new FlashAction[actionCount];
        actionIndexMap = new HashMap<String, Integer>();
        for (int i = 0; i < actionCount; i++) {
            String key = dis.readUTF();
            int value = dis.readInt();
            actionIndexMap.put(key, value);
        }

        for (int i = 0; i < actionCount; i++) {
            // Per action: the frame count, then two floats subtracted from every x and y in the
            // action, making its coordinates relative to that start point.
            int actionFrameCount = dis.readInt();
            if (actionFrameCount < 0) {
                System.out.println("Flash bin文件无法解释：filePath");
            }
            // frameOffsets has actionFrameCount+1 entries, and the last one holds the running total. The
            // sprites of frame j are [frameOffsets[j], frameOffsets[j+1]). frameCount is not reset
            // between actions, so a later action's offsets start after the earlier actions'
            // totals, and its flat arrays are sized to that running total.
            int[] frameOffsets = new int[actionFrameCount + 1];
            actions[i] = new FlashAction();
            actions[i].initFrames(actionFrameCount);
            double[][][] v = new double[actionFrameCount][][];
            float[][][] points = new float[actionFrameCount][][];
            float[][] frameBounds = new float[actionFrameCount][4];
            int[] pointGroupCounts = new int[actionFrameCount];
            short[][] spriteIndicesByFrame = new short[actionFrameCount][];
            float[][] alphaByFrame = new float[actionFrameCount][];
            float[][] matrixByFrame = new float[actionFrameCount][];
            double startMinX = dis.readFloat();
            double startMinY = dis.readFloat();
            //读取完基础的数据后，开始读取帧数据
            for (int j = 0; j < actionFrameCount; j++) {
                // m sprites in this frame, each with n floats; n must be at least 8 for the fields
                // read below.
                int m = dis.readInt();
                frameOffsets[j] = frameCount;
                frameCount += m;
                int n = dis.readInt();
                v[j] = new double[m][n];
                // Frame bounds: x and y made relative to the start point, then two values kept as
                // read; computeFrameBox reads action points in this x, y, width, height order.
                frameBounds[j][0] = (float) (dis.readFloat() - startMinX);
                frameBounds[j][1] = (float) (dis.readFloat() - startMinY);
                frameBounds[j][2] = dis.readFloat();
                frameBounds[j][3] = dis.readFloat();
                for (int a = 0; a < m; a++) {
                    for (int c = 0; c < n; c++) {
                        v[j][a][c] = dis.readFloat();
                    }
                }
                spriteIndicesByFrame[j] = new short[m];
                alphaByFrame[j] = new float[m];
                matrixByFrame[j] = new float[m * 6];
                int matrixOffset = 0;
                for (int a = 0; a < m; a++) {
                    // Sprite record: p[0] sprite id, p[1] to p[4] the linear part, p[5] and p[6]
                    // the translation, p[7] the alpha. The six matrix floats are stored row-major
                    // as [p1 p3 tx; p2 p4 ty].
                    double[] p = v[j][a];
                    spriteIndicesByFrame[j][a] = (short) p[0];
                    matrixByFrame[j][matrixOffset + 0] = (float) p[1];
                    matrixByFrame[j][matrixOffset + 3] = (float) p[2];
                    matrixByFrame[j][matrixOffset + 1] = (float) p[3];
                    matrixByFrame[j][matrixOffset + 4] = (float) p[4];
                    matrixByFrame[j][matrixOffset + 2] = (float) (p[5] - startMinX);
                    matrixByFrame[j][matrixOffset + 5] = (float) (p[6] - startMinY);
                    // With useGlobalScale only the translations are scaled; the constructor then
                    // does not put the global factors into scaleX and scaleY.
                    if (useGlobalScale) {
                        matrixByFrame[j][matrixOffset + 2] *= globalScaleX;
                        matrixByFrame[j][matrixOffset + 5] *= globalScaleY;
                    }
                    matrixOffset += 6;
                    alphaByFrame[j][a] = (float) p[7];
                }
                actions[i].setPoint(j, frameBounds[j]);
            }
            actions[i].clipRects = dpiFlags;
            frameOffsets[actionFrameCount] = frameCount;
            // E.g. action 0 with frames of 3 and 2 sprites gets frameStarts {0,3,5}; action 1 with
            // one frame of 4 sprites gets {5,9} and a spIndex of 9 entries, of which 5 to 8 are
            // filled.
            spIndex = new short[frameCount];
            //对所有索引图取下标
            for (int t = 0; t < actionFrameCount; t++) {
                System.arraycopy(spriteIndicesByFrame[t], 0, spIndex, frameOffsets[t],
                        spriteIndicesByFrame[t].length);
            }
            actions[i].spriteIds = spIndex;
            actions[i].frameStarts = frameOffsets;
            // alphas stays null when every sprite of every frame has alpha exactly 1; otherwise it
            // is flattened the same way as the ids.
            boolean isFull = true;
            for (int t = 0; t < actionFrameCount && isFull; t++) {
                for (float alpha : alphaByFrame[t]) {
                    if (alpha != 1) {
                        isFull = false;
                        break;
                    }
                }
            }
            float[] alphas = null;
            if (!isFull) {
                alphas = new float[frameCount];
                for (int t = 0; t < actionFrameCount; t++) {
                    System.arraycopy(alphaByFrame[t], 0, alphas, frameOffsets[t],
                            alphaByFrame[t].length);
                }
            }
            actions[i].alphas = alphas;
            // Six floats per sprite, each frame's block starting at frameStarts[t] * 6.
            float[] matrixData = new float[frameCount * 6];
            for (int t = 0; t < actionFrameCount; t++) {
                System.arraycopy(matrixByFrame[t], 0, matrixData, frameOffsets[t] * 6,
                        matrixByFrame[t].length);
            }
            actions[i].matrixData = matrixData;
            for (int j = 0; j < actionFrameCount; j++) {
                // Point groups per frame: a count and a stride; four floats are read per group
                // whatever the stride, so stride must be at least 4. A count of 0 leaves that
                // frame's entry null.
                int pointCount = dis.readInt();
                int pointStride = dis.readInt();
                pointGroupCounts[j] = pointCount;
                if (pointCount > 0) {
                    points[j] = new float[pointCount][pointStride];
                }
                for (int a = 0; a < pointCount; a++) {
                    points[j][a][0] = (float) (dis.readFloat() - startMinX);
                    points[j][a][1] = (float) (dis.readFloat() - startMinY);
                    points[j][a][2] = dis.readFloat();
                    points[j][a][3] = dis.readFloat();
                }
                actions[i].setPointGroup(j, points[j]);
            }
        }
    }

    private static float roundTo4(final double value) {
        BigDecimal b = new BigDecimal(value);
        b.setScale(4, BigDecimal.ROUND_DOWN);
        return b.floatValue();
    }

    /**
     * 获得新帧的包围盒（相对坐标）
     * 
     * @return 新帧的包围盒
     */
    private float[] computeFrameBox() {
        // Returns the cached bounds of the current frame after flip, scale and rotation,
        // recomputing them only when boxDirty is set and actions exist. Each corner (px, py) of
        // the frame box becomes (sx·px·cos − sy·py·sin, sx·px·sin + sy·py·cos), sx and sy negated
        // by the flips, and the result is the min and max over the four corners. On error the old
        // box is returned and boxDirty stays set.
        if (boxDirty && actions != null) {
            try {
                int frame = actions[currentAction].frameIndex;
                float[] tmpBox = actions[currentAction].points[frame];
                float minX = tmpBox[0];
                float minY = tmpBox[1];
                float maxX = minX + tmpBox[2];
                float maxY = minY + tmpBox[3];
                double radL, radV;
                // Right angles use exact values so that sine and cosine rounding does not shift
                // the box.
                if (rotation == 0) {
                    radL = 0.0d;
                    radV = 1.0d;
                } else if (rotation == 90) {
                    radL = 1.0d;
                    radV = 0.0d;
                } else if (rotation == 180) {
                    radL = 0.0d;
                    radV = -1.0d;
                } else if (rotation == 270) {
                    radL = -1.0d;
                    radV = 0.0d;
                } else {
                    radL = Math.sin(Math.PI * rotation / 180);
                    radV = Math.cos(Math.PI * rotation / 180);
                }
                float x, y;
                if (flipX) {
                    x = -scaleX;
                } else {
                    x = scaleX;
                }
                if (flipY) {
                    y = -scaleY;
                } else {
                    y = scaleY;
                }
                float x1 = x * (float) (minX * radV);
                float x4 = x * (float) (minX * radL);
                float x2 = x * (float) (maxX * radV);
                float x3 = (float) (maxX * radL) * x;
                float y3 = y * (float) (radV * maxY);
                float y2 = y * (float) (radL * maxY);
                float y1 = y * (float) (minY * radV);
                float y4 = (float) (minY * radL) * y;
                // E.g. box (0, 0, 10, 20) at 90 degrees and scale 1: the corners map to (0,0),
                // (−20,0), (−20,10) and (0,10), giving [−20, 0, 0, 10], so width 20 and height 10.
                float[] xs = {
                        x1 - y4, x1 - y2, x2 - y2, x2 - y4
                };
                float[] ys = {
                        x4 + y1, x4 + y3, y3 + x3, x3 + y1
                };
                float sx0 = xs[0];
                float sy0 = ys[0];
                float sx1 = xs[0];
                float sy1 = ys[0];
                // A value is tested as a new maximum only when it is not a new minimum, which is
                // enough because both start at the first corner.
                for (int i = 1; i < xs.length; i++) {
                    if (sx0 > xs[i]) {
                        sx0 = xs[i];
                    } else if (sx1 < xs[i]) {
                        sx1 = xs[i];
                    }
                    if (sy0 > ys[i]) {
                        sy0 = ys[i];
                    } else if (sy1 < ys[i]) {
                        sy1 = ys[i];
                    }
                }
                frameBox[0] = sx0;
                frameBox[1] = sy0;
                frameBox[2] = sx1;
                frameBox[3] = sy1;
                boxDirty = false;
            } catch (Exception e) {
                FileLogger.warn(TAG, "getFrameBoxAsOrigin", e);
            }
        }
        return frameBox;
    }

    /**
     * Same transform as computeFrameBox, but always for frame 0 of action 0, into a new array with
     * no caching. Returns null when there is no action or frame, or on error.
     */
    private float[] computeActFrameBox() {
        float[] res = null;
        try {
            if (actions == null || actions.length <= 0 || actions[0].getFrameCount() <= 0)
                return null;
            res = new float[4];
            int frame = 0;
            float[] tmpBox = actions[0].points[frame];
            float minX = tmpBox[0];
            float minY = tmpBox[1];
            float maxX = minX + tmpBox[2];
            float maxY = minY + tmpBox[3];
            double radL, radV;
            if (rotation == 0) {
                radL = 0.0d;
                radV = 1.0d;
            } else if (rotation == 90) {
                radL = 1.0d;
                radV = 0.0d;
            } else if (rotation == 180) {
                radL = 0.0d;
                radV = -1.0d;
            } else if (rotation == 270) {
                radL = -1.0d;
                radV = 0.0d;
            } else {
                radL = Math.sin(Math.PI * rotation / 180);
                radV = Math.cos(Math.PI * rotation / 180);
            }
            float x, y;
            if (flipX) {
                x = -scaleX;
            } else {
                x = scaleX;
            }
            if (flipY) {
                y = -scaleY;
            } else {
                y = scaleY;
            }
            float x1 = x * (float) (minX * radV);
            float x4 = x * (float) (minX * radL);
            float x2 = x * (float) (maxX * radV);
            float x3 = (float) (maxX * radL) * x;
            float y3 = y * (float) (radV * maxY);
            float y2 = y * (float) (radL * maxY);
            float y1 = y * (float) (minY * radV);
            float y4 = (float) (minY * radL) * y;
            float[] xs = {
                    x1 - y4, x1 - y2, x2 - y2, x2 - y4
            };
            float[] ys = {
                    x4 + y1, x4 + y3, y3 + x3, x3 + y1
            };
            float sx0 = xs[0];
            float sy0 = ys[0];
            float sx1 = xs[0];
            float sy1 = ys[0];
            for (int i = 1; i < xs.length; i++) {
                if (sx0 > xs[i]) {
                    sx0 = xs[i];
                } else if (sx1 < xs[i]) {
                    sx1 = xs[i];
                }
                if (sy0 > ys[i]) {
                    sy0 = ys[i];
                } else if (sy1 < ys[i]) {
                    sy1 = ys[i];
                }
            }
            res[0] = sx0;
            res[1] = sy0;
            res[2] = sx1;
            res[3] = sy1;
        } catch (Exception e) {
            FileLogger.warn(TAG, "getActFrameBoxAsOrigin", e);
            return null;
        }
        return res;
    }

    public final synchronized void copyFrom(FlashSpriteBase obj) {
        copyFromWithIndex(obj, null);
    }

    /**
     * Makes this sprite a playable copy of obj without reading files. Images, names, flags, maps
     * and context are shared by reference, each image retained once more; actions are copied into
     * new FlashAction objects, and quadCache and frameBox into new arrays. obj must not have been
     * released, since its frameBox and actions are read.
     */
    public synchronized void copyFromWithIndex(FlashSpriteBase obj, int[][] inds) {
        GlRenderable[] tImages = obj.images;
        if (tImages != null) {
            images = new GlRenderable[tImages.length];
            for (int i = 0; i < images.length; i++) {
                images[i] = tImages[i];
                ((MemObject) images[i]).retain();
            }
        } else {
            images = tImages;
        }
        context = obj.context;
        rootPath = obj.rootPath;
        actionNames = obj.actionNames;
        fileName = obj.fileName;
        dpiFlags = obj.dpiFlags;
        engineVersion = obj.engineVersion;
        engineSubVersion = obj.engineSubVersion;
        actionIndexMap = obj.actionIndexMap;
        photoMode = obj.photoMode;
        dpiPhoto = obj.dpiPhoto;
        dpiCutType = obj.dpiCutType;
        originX = obj.originX;
        originY = obj.originY;
        actionCount = obj.actionCount;
        // actionCount comes from obj, so obj.actions must hold that many entries.
        actions = new FlashAction[actionCount];
        for (int i = actionCount - 1; i >= 0; i--) {
            actions[i] = new FlashAction();
            actions[i].copyFrom(obj.actions[i]);
        }
        currentAction = obj.currentAction;
        frameBox = new float[4];
        System.arraycopy(obj.frameBox, 0, frameBox, 0, 4);
        float[][] tQuadCache = obj.quadCache;
        if (tQuadCache != null) {
            int len = tQuadCache.length;
            quadCache = new float[len][];
            for (int j = len - 1; j >= 0; j--) {
                if (tQuadCache[j] != null) {
                    quadCache[j] = new float[8];
                    System.arraycopy(tQuadCache[j], 0, quadCache[j], 0, 8);
                }
            }
        }
        timeBased = obj.timeBased;
        frameIntervalMs = obj.frameIntervalMs;
        lastTickTime = obj.lastTickTime;
        frameDelay = obj.frameDelay;
        frameCounter = obj.frameCounter;
        if (obj.drawMatrix != null) {
            drawMatrix = new Matrix(obj.drawMatrix);
        } else {
            drawMatrix = new Matrix();
        }
        matrixDirty = obj.matrixDirty;
        transformDirty = obj.transformDirty;
        boxDirty = obj.boxDirty;
        flipX = obj.flipX;
        flipY = obj.flipY;
        rotation = obj.rotation;
        alpha = obj.alpha;
        // Goes through setScale so the dirty flags are raised when the scale differs.
        setScale(obj.scaleX, obj.scaleY);
        offsetX = obj.offsetX;
        offsetY = obj.offsetY;
        ready = true;
        loaded = true;
        // Restarts the copied action at frame 0, clears repeat and target state and resets the
        // tick counter or time just copied, so obj's frame position is not carried over.
        setAction(currentAction);
    }

    /**
     * 载入sp文件
     * 
     * @param root
     * @param file
     */
    public final void load(String root, String file) {
        // Loads the data files in order: the paged .bin, at most one out-of-memory retry, the xbin
        // flags when needed, then either loadActions directly (engine below 32) or the _sh.bin
        // polygon data, which calls loadActions itself. It ends by computing the first frame box;
        // failures leave loaded false.
        fileName = file;
        rootPath = root;
        loadSpBin(rootPath + file);
        if (needsReload) {
            final int count = 10;
            int times = 0;
            // ++times < 10 runs nine rounds of collection with a 100 ms sleep each, about 0.9 s,
            // before the single retry.
            while (++times < count) {
                System.gc();
                System.runFinalization();
                System.gc();
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
            }
            needsReload = false;
            // loaded is set before the retry so only that attempt's outcome counts.
            loaded = true;
            loadSpBin(rootPath + file);
        }
        // Engine 32 and up always reads the flags and fails without them; older engines read them
        // only below density 720 and when dpiCutType is not 2.
        if (loaded && (engineVersion >= 32 || (screenDensity < 720 && dpiCutType != 2))) {
            loadXbin(rootPath + file);
            if (engineVersion >= 32) {
                loaded = (dpiFlags != null);
            }
        }
        if (loaded) {
            if (engineVersion < 32) {
                loadActions();
            } else {
                String path = rootPath;
                try {
                    // The polygon file follows the density mode: e.g. root anim/, file hero.bin,
                    // density 400 and dpiMode 1 give anim/ldpi_hero_sh.bin. The prefix changes
                    // only this local name, not fileName.
                    if (screenDensity < 480 && (dpiMode == 1 || dpiMode == 3)) {
                        file = "ldpi_" + file;
                    } else if (screenDensity < 720 && (dpiMode == 2 || dpiMode == 3)) {
                        file = "mdpi_" + file;
                    }
                    path += file;
                    String fullPath = path.substring(0, path.length() - 4) + "_sh.bin";
                    InputStream is = openStream(fullPath, -1, "_sh.bin");
                    DataInputStream dis = null;
                    if (is instanceof DataInputStream) {
                        dis = (DataInputStream) is;
                    } else {
                        dis = new DataInputStream(is);
                    }
                    if (dis != null) {
                        readPolyData(dis);
                    }
                } catch (Exception e) {
                    // Failures opening the file are only printed and leave loaded as it was;
                    // readPolyData handles its own parse failures.
                    e.printStackTrace();
                }
            }
        }
        if (loaded) {
            computeFrameBox();
        }
    }

    /**
     * Supplied by subclasses; called by load for engines below 32 and by readPolyData for 32 and
     * up, where images must be filled by the time it returns.
     */
    protected abstract void loadActions();

    /**
     * Parses the _sh.bin polygon file: a skipped short, the keepOriginal byte, the image names,
     * type and index lists of one shared count, then one texture coordinate list per name.
     * loadActions runs right after the names, before the vertex lists that divide by images[i]
     * sizes. Only a fully parsed file reaches the actions; on error loaded is cleared and the
     * actions keep their previous fields.
     */
    private void readPolyData(DataInputStream dis) {
        try {
            dis.readShort();
            keepOriginal = dis.readByte() == 1;
            int len = dis.readShort();
            actionNames = new String[len];
            for (int i = 0; i < len; i++) {
                actionNames[i] = dis.readUTF();
            }
            loadActions();
            int count = dis.readShort();
            pointTypes = new byte[count];
            pointIndices = new short[count];
            for (int i = 0; i < count; i++) {
                pointTypes[i] = dis.readByte();
            }
            for (int i = 0; i < count; i++) {
                pointIndices[i] = dis.readShort();
            }
            vertexCoords = new float[len][];
            for (int i = 0; i < len; i++) {
                int d = dis.readShort();
                vertexCoords[i] = new float[d];
                // Vertex shorts are read in groups of 4 and divided by the image's width and
                // height, so each list length must be a multiple of 4. images needs at least one
                // entry per name.
                float imageWidth = images[i].getWidth();
                float imageHeight = images[i].getHeight();
                // E.g. an image of 256 by 128 with shorts 64, 32, 128, 96 gives 0.25, 0.25, 0.5,
                // 0.75.
                for (int j = 0; j < d; j += 4) {
                    vertexCoords[i][j + 0] = dis.readShort() / imageWidth;
                    vertexCoords[i][j + 1] = dis.readShort() / imageHeight;
                    vertexCoords[i][j + 2] = dis.readShort() / imageWidth;
                    vertexCoords[i][j + 3] = dis.readShort() / imageHeight;
                }
            }
        } catch (Exception e) {
            FileLogger.error(TAG, "readPolyData has error", e);
            loaded = false;
            hasError = true;
            return;
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
        }
        for (int i = 0; i < actionCount; i++) {
            // drawMode receives the engine version, which load guarantees is at least 32 on this
            // path.
            actions[i].drawMode = engineVersion;
            actions[i].textureIndices = pointTypes;
            actions[i].paramOffsets = pointIndices;
            actions[i].params = vertexCoords;
            actions[i].reverse = keepOriginal;
        }
    }

    /**
     * 设置缩放
     * 
     * @param sx
     * @param sy
     */
    private void setScale(float sx, float sy) {
        // Stores absolute values, so a negative scale does not mirror; setFlip does that. Dirty
        // flags are raised only when a value changes.
        if (sx < 0) {
            sx = -sx;
        }
        if (sy < 0) {
            sy = -sy;
        }
        if (sx != scaleX || sy != scaleY) {
            scaleX = sx;
            scaleY = sy;
            matrixDirty = true;
            boxDirty = true;
            transformDirty = true;
        }
    }

    /**
     * 设置旋转
     * 
     * @param r 角度
     */
    public final void setRotation(float r) {
        // Normalizes degrees with one modulo and one +360, e.g. 450 becomes 90 and −90 becomes
        // 270, and raises the dirty flags only on change.
        if (r >= 360) {
            r = r % 360;
        }
        if (r < 0) {
            r += 360;
        }
        if (r != rotation) {
            rotation = r;
            matrixDirty = true;
            boxDirty = true;
            transformDirty = true;
        }
    }

    /**
     * Changes only offsetX and offsetY, which draw passes separately from drawMatrix, so no dirty
     * flag is needed.
     */
    public final void setPosition(float offsetX, float offsetY) {
        if (offsetX != this.offsetX || offsetY != this.offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    /**
     * 绘制
     */
    public final void load(GL10 gl) {
        // Calls render on every image with the given GL context, so every entry must be non-null;
        // does nothing without a context or images.
        if (gl != null && images != null) {
            for (int i = 0; i < images.length; i++) {
                images[i].render(gl);
            }
        }
    }

    /**
     * 绘制
     * 
     * @param gl
     */
    public final void draw(GL10 gl, GlCanvas canvas) {
        // Draws at the position last set by setPosition.
        drawAt(gl, canvas, offsetX, offsetY);
    }

    /**
     * 绘制
     * 
     * @param gl
     */
    public final void drawAt(GL10 gl, GlCanvas canvas, float x, float y) {
        // Draws the current action at (x, y) when loaded and ready. drawMatrix scales, negating
        // for each flip, then rotates, so mirroring happens before rotation. After the action
        // draws, a pending needsTextureInit uploads the images not yet loaded; errors are logged
        // and the sprite stays drawable.
        if (loaded && ready && actions != null) {
            if (matrixDirty) {
                drawMatrix.reset();
                drawMatrix.setScale(flipX ? -scaleX : scaleX, flipY ? -scaleY : scaleY);
                drawMatrix.postRotate(rotation);
                matrixDirty = false;
            }
            try {
                actions[currentAction].draw(gl, canvas, images, drawMatrix, alpha, x, y);
                if (needsTextureInit && images != null) {
                    for (GlRenderable image : images) {
                        if (!image.isLoaded() && !image.isRecycled()) {
                            image.uploadBitmap(gl, !keepOriginal);
                        }
                    }
                    needsTextureInit = false;
                }
            } catch (Exception e) {
                FileLogger.warn(TAG, "onDraw", e);
            }
        }
    }

    /**
     * 设置镜像
     * 
     * @param flipx 左右镜像
     * @param flipy 上下镜像
     */
    public final void setFlip(boolean flipx, boolean flipy) {
        // Raises dirty flags only when a flip changes; each flip is applied as a negative scale in
        // drawMatrix and in the box computations.
        if (flipx != flipX || flipy != flipY) {
            flipX = flipx;
            flipY = flipy;
            matrixDirty = true;
            boxDirty = true;
            transformDirty = true;
        }
    }

    /**
     * 设置动作索引
     * 
     * @param i
     * @return 数据下标是否有效
     */
    public final boolean setAction(int i) {
        // Switches to action i at frame 0 and resets looping to endless (repeatTimes 0), the
        // played runs and the target frame. The tick timer restarts, so the first advance comes a
        // full interval or frameDelay updates later. An index outside 0..actionCount−1, or no
        // actions, returns false and changes nothing.
        if (loaded && i >= 0 && i < actionCount && actions != null) {
            currentAction = i;
            repeatTimes = 0;
            playedTimes = 0;
            targetFrame = -1;
            actions[i].setFrame(0);
            if (timeBased) {
                lastTickTime = System.currentTimeMillis();
            } else {
                frameCounter = frameDelay;
            }
            matrixDirty = true;
            boxDirty = true;
            transformDirty = true;
            return true;
        }
        return false;
    }

    /**
     * Plays action index times in a row (0 or 1: once) and then stays on its last frame, where
     * isFinished becomes true.
     *
     * @return whether the index is valid
     */
    public final boolean playAction(int index, int times) {
        if (setAction(index)) {
            // Any count below 2 becomes one run, e.g. times 0 plays once.
            repeatTimes = times > 1 ? times : 1;
            return true;
        }
        return false;
    }

    /**
     * Advances the current action one frame. With a target frame it steps toward it instead; an
     * action played a number of times wraps to its first frame until the last run has reached its
     * last frame.
     */
    private void advanceFrame() {
        // Called only from update, which has already checked that actions exist.
        FlashAction action = actions[currentAction];
        // Target mode ignores repeat counting and stops changing the frame once the target is
        // reached.
        if (targetFrame >= 0) {
            int frame = action.getFrame();
            if (frame < targetFrame) {
                action.setFrame(frame + 1);
            } else if (frame > targetFrame) {
                action.setFrame(frame - 1);
            }
            return;
        }
        // E.g. repeatTimes 2 over 3 frames: reaching frame 2 the first time raises playedTimes to
        // 1 and wraps; reaching it again, playedTimes 1 ≥ 1, so the frame holds. With repeatTimes
        // 0 this block is skipped and the action loops.
        if (repeatTimes > 0 && action.getFrame() >= action.getFrameCount() - 1) {
            if (playedTimes >= repeatTimes - 1) {
                return;
            }
            playedTimes++;
        }
        action.nextFrame();
    }

    /**
     * Looks the name up in actionIndexMap; an unknown name or an unloaded sprite returns false.
     */
    public final boolean playAction(String actionName) {
        if (loaded && actionIndexMap != null && actionIndexMap.containsKey(actionName)) {
            return setAction(actionIndexMap.get(actionName));
        }
        return false;
    }

    /**
     * Uses the id's decimal string as the map key, e.g. 7 looks up "7".
     */
    public final boolean setActionId(int actionId) {
        return playAction(String.valueOf(actionId));
    }

    public final void setAlpha(float a) {
        if (a >= 1) {
            alpha = 1;
        } else if (a <= 0) {
            alpha = 0;
        } else {
            alpha = a;
        }
    }

    /**
     * 帧移动
     */
    public void update() {
        // Advances at most one frame per call. In time mode lastTickTime becomes the current time
        // rather than growing by the interval, so a late call does not make up missed frames. In
        // counter mode with frameDelay 3, every third call advances. Box and transform are marked
        // dirty on every call, even with no frame change; exceptions are swallowed.
        if (loaded && actions != null) {
            try {
                if (timeBased) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastTickTime >= frameIntervalMs) {
                        advanceFrame();
                        lastTickTime = currentTime;
                    }
                } else {
                    if (--frameCounter <= 0) {
                        advanceFrame();
                        frameCounter = frameDelay;
                    }
                }
                boxDirty = true;
                transformDirty = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * From now on each update steps the current frame one toward frame (clamped to the action)
     * and then holds it, until setFrame or setAction.
     */
    public final void setTargetFrame(int frame) {
        if (loaded && actions != null) {
            int last = actions[currentAction].getFrameCount() - 1;
            // E.g. with 10 frames, 15 becomes 9 and −3 becomes 0.
            targetFrame = frame < 0 ? 0 : (frame > last ? last : frame);
        }
    }

    /**
     * @param delay the number of update calls per frame (0 or 1: every call)
     */
    public final void setTick(int delay) {
        frameDelay = delay;
    }

    /**
     * Jumps to frame n of the current action, ends target mode and restarts the tick timer; the
     * range of n is left to the action's setFrame.
     */
    public final void setFrame(int n) {
        if (loaded && actions != null) {
            targetFrame = -1;
            actions[currentAction].setFrame(n);
            if (timeBased) {
                lastTickTime = System.currentTimeMillis();
            } else {
                frameCounter = frameDelay;
            }
            matrixDirty = true;
            boxDirty = true;
            transformDirty = true;
        }
    }

    public final String getFileName() {
        return fileName;
    }

    /**
     * 销毁
     */
    public final void release() {
        // Releases every action and image share and drops all references, drawMatrix and context
        // included. A released sprite must not be a copyFrom source, as its frameBox is null.
        try {
            // loaded is cleared first so that draw and update skip the sprite from here on.
            loaded = false;
            for (int i = actionCount - 1; i >= 0; i--) {
                if (actions != null && actions[i] != null) {
                    actions[i].release();
                    actions[i] = null;
                }
            }
            vertexCoords = null;
            pointTypes = null;
            pointIndices = null;
            dpiFlags = null;
            actions = null;
            frameBox = null;
            quadCache = null;
            releaseImages();
            images = null;
            drawMatrix = null;
            actionIndexMap = null;
            actionNames = null;
            context = null;
            rootPath = null;
        } catch (Exception e) {
            FileLogger.warn(TAG, "onDestroy", e);
        }
    }

    public final GlRenderable[] getElements() {
        return images;
    }

    public final int getActionCount() {
        return actionCount;
    }

    /**
     * Searches the map for a key whose index is currentAction and parses that key as an int.
     * Returns −1 with no map or no match, and also when the key is not numeric, after logging the
     * parse failure. If several keys share the index, HashMap iteration order decides which is
     * found.
     */
    public final int getCurActionId() {
        if (actionIndexMap == null) {
            return -1;
        }
        try {
            Iterator<Map.Entry<String, Integer>> iterator = actionIndexMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                if (entry.getValue().intValue() == currentAction) {
                    return Integer.parseInt(entry.getKey());
                }
            }
        } catch (Exception e) {
            FileLogger.warn(TAG, "getCurActionIdx", e);
        }
        return -1;
    }

    /**
     * Same search as getCurActionId, but returns the key string itself, or null.
     */
    public final String getActionName() {
        if (actionIndexMap == null) {
            return null;
        }
        try {
            Iterator<Map.Entry<String, Integer>> iterator = actionIndexMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Integer> entry = iterator.next();
                if (entry.getValue().intValue() == currentAction) {
                    return entry.getKey();
                }
            }
        } catch (Exception e) {
            FileLogger.warn(TAG, "getCurActionIdx(no args)", e);
        }
        return null;
    }

    public final int getAction() {
        return currentAction;
    }

    /**
     * Returns −1 when there are no actions, where getCurFrameCount returns 0.
     */
    public final int getFrameCount() {
        int frameCount = -1;
        if (actions != null && 0 < actionCount) {
            frameCount = actions[currentAction].getFrameCount();
        }
        return frameCount;
    }

    public final int getCurFrameCount() {
        return (actions != null) ? actions[currentAction].getFrameCount() : 0;
    }

    public final int getFrame() {
        return (loaded && actions != null) ? actions[currentAction].getFrame() : 0;
    }

    public final boolean getDecodeDipPhoto() {
        return dpiPhoto;
    }

    /**
     * With repeatTimes 0 it is true on every pass through the last frame; otherwise only on the
     * last run, e.g. repeatTimes 2 needs playedTimes of at least 1.
     */
    public final boolean isFinished() {
        return loaded && (getFrame() == getCurFrameCount() - 1)
                && (repeatTimes == 0 || playedTimes >= repeatTimes - 1);
    }

    /**
     * 获得包围盒宽度
     * 
     * @return 包围盒宽度
     */
    public final float getWidth() {
        // Width from the raw box edges; getHeight instead takes the ceiling of each edge.
        float[] box = computeFrameBox();
        return (box != null) ? roundTo4((double) box[2] - box[0]) : 0;
    }

    /**
     * 获得包围盒高度
     * 
     * @return 包围盒高度
     */
    public final float getHeight() {
        // E.g. edges 0.3 and 10.2 give ceil 11 − ceil 1 = 10.
        float[] box = computeFrameBox();
        return (box != null) ? roundTo4(Math.ceil(box[3]) - Math.ceil(box[1])) : 0;
    }

    /**
     * Width of frame 0 of action 0 under the current transform, 0 when unavailable.
     */
    public final float getActBoxWidth() {
        float[] box = computeActFrameBox();
        return box == null ? 0 : roundTo4((double) box[2] - box[0]);
    }

    public final float getActBoxHeight() {
        float[] box = computeActFrameBox();
        return box == null ? 0 : roundTo4(Math.ceil(box[3]) - Math.ceil(box[1]));
    }

    /**
     * Returns the current X coordinate of the flash object as an absolute
     * number
     * 
     * @return x 指定的对象从父对象注册点的水平坐标
     */
    public final float getX() {
        // Offset set by setPosition, with no transform applied.
        return offsetX;
    }

    /**
     * Returns the current Y coordinate of the flash object as an absolute
     * number
     * 
     * @return y 指定的对象从父对象注册点的垂直坐标
     */
    public final float getY() {
        return offsetY;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final String getRootPath() {
        return rootPath;
    }

}
