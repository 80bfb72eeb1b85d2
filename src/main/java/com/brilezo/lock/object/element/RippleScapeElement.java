/*
 * Shows one wallpaper image, taken from the scene's built-in list or from a stored scenery entry,
 * and crossfades to a new image when the selection changes. It can overlay a touch-driven water
 * ripple drawn through OpenGL ES 1.0. onLoad reads the scene bean, builds the image path list and
 * restores the saved choice through loadScape. onShow may pick a random new image and pass it to
 * changeScape, whose result decides whether saveElement stores it. Every image load that succeeds
 * calls initRipple, which sizes a grid from the screen and the scene's wave mode, then onTouch
 * drops into the shared height fields, onDraw steps and draws them, and onInit moves the fade.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.brilezo.lock.object.json.TabSceneryBean;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.device.SafeArrayAccess;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.LockerSettings;
import com.brilezo.lock.scene.LockSceneMode;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.flocker.common.data.SceneryTable;
import com.telmerex.flocker.common.provider.ElementContract;
import com.telmerex.flocker.settings.function.DialogHelper;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.GlRenderable;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.bean.SaveScapeElementBean;
import com.telmerex.lib.locker.object.json.CssBean;
import com.telmerex.lib.locker.object.json.JsonElement;
import com.telmerex.lib.locker.object.json.ScapeElementBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.taltenia.Sprite;
import com.taltenia.loader.TextureLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * During a switch two sprites are held at once: currentImage is the one being shown or faded in,
 * and previousImage is the one fading out.
 */
public final class RippleScapeElement extends LockElement {
    /**
     * Change-skin id of the selected built-in scene, reset to 0 for images from the scenery table.
     * getPriority and setPriority read and write it, and onShow broadcasts it.
     */
    private int skinId;
    private int lockSkinId;
    private int paintSkinId;
    /**
     * Full image paths built by buildImagePath from the bean's non-empty file names. curScapeImg
     * is matched against these entries with equals, so both must use the same path form.
     */
    private List<String> fileNames;
    /**
     * Position of the current image in the bean's per-scene arrays, or 0 for scenery-table images.
     * initRipple uses it to pick the wave mode and the reflection flag.
     */
    private int sceneIndex;
    /**
     * True when curScapeImg matched an entry of fileNames. This selects the built-in load path
     * instead of the scenery-table lookup.
     */
    private boolean inSceneList;
    /**
     * Image being shown or faded in. scale3 and the element's size follow it.
     */
    Sprite currentImage;
    /**
     * Path or scenery key of the selected image. saveElement stores it and onLoad restores it.
     */
    private String curScapeImg;
    private float scale3; // scale of current image.

    /**
     * Scene definition read in onLoad. Its arrays are indexed by sceneIndex for skin ids and file
     * names, and by paintSkinId for CSS entries.
     */
    private ScapeElementBean scapeBean;

    /**
     * Image faded out during a switch. onInit recycles it once its alpha reaches zero.
     */
    private Sprite previousImage;
    /**
     * While this is true, each onInit call moves the two fade alphas by 15.
     */
    private boolean transitioning = false;
    // transitioning alpha
    private int fadeInAlpha = 255;
    private int fadeOutAlpha = 0;
    private Paint fadeInPaint = null;
    private Paint fadeOutPaint = null;
    private float previousScale; // scale of previous image.
    /**
     * Per-scene flags from the bean. When the current scene's entry is true, buildMesh keeps
     * texture v rising with the row instead of flipping it.
     */
    private boolean[] reflectionFlags;
    private boolean reflecting = false;
    /**
     * Pixels per grid cell. initRipple sets it per wave mode and screen size, and touch positions
     * are divided by it to find cells. Non-zero modes other than 1, 2 and 4 keep the last value.
     */
    private int cellSize = 10;
    /**
     * 0 draws the image without ripple. 1 and 4 refract texture coordinates, and 2 displaces mesh
     * vertices. initRipple sets it from waveModes.
     */
    private int waveMode = 2;
    /**
     * Cells per row and column of the wave grid. In mode 2 initRipple adds one to both after
     * building the mesh, so they equal the mesh's vertex counts. In modes 1 and 4 the mesh has one
     * vertex more per row and per column than the grid.
     */
    private int gridWidth = 0;
    private int gridHeight = 0;
    /**
     * Number of indices passed to glDrawElements, equal to the full index array length.
     */
    private int indexCount;
    /**
     * Native-order direct storage behind vertexBuffer. buildMesh must allocate it before
     * fillVertices first wraps it.
     */
    private ByteBuffer vertexByteBuffer;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Rest positions of the mesh. Mode 2 adds wave offsets to these each frame instead of adding
     * to the previous frame's vertices.
     */
    private float[] baseVertices;
    private float[] vertices;
    private float[] texCoords;
    /**
     * Rest texture coordinates that refractTexCoords copies from, so each frame's distortion is
     * taken from the undistorted mesh.
     */
    private float[] baseTexCoords;
    /**
     * Time of the last touch drop. Both branches of onTouch use it to space drops apart.
     */
    private long lastTouchTime;
    /**
     * Registered only for group 1 in the constructor and unregistered in releaseAll.
     */
    private BroadcastReceiver skinChangeReceiver = null;
    /**
     * Two height fields of gridWidth*gridHeight shorts, indexed row by row as gridWidth*y+x. In
     * modes 1 and 2 stepWave swaps them on each step so that waveCurrent holds the newest heights.
     */
    private short[] wavePrevious;
    private short[] waveCurrent;
    /**
     * Used only in mode 4, indexed [row][column]. It holds a per-cell rate that is added to the
     * height on each step, and in mode 4 addDrop writes here instead of into the heights.
     */
    private short[][] waveDamping;

    /**
     * touching flag.
     */
    private boolean touching;
    /**
     * Set when initRipple runs out of memory. While recoverPending is true, onDraw retries
     * initRipple once 2000 ms have passed.
     */
    private long recoverTime;
    /**
     * Column and row, in grid cells, of the last start-position drop in mode 2. The next start
     * drop is compared against them.
     */
    private float touchX;
    private float touchY;

    private boolean recoverPending;
    /** 
     * scene param for save.
     */
    private SaveScapeElementBean saveElementBean;
    /**
     * Per-scene wave modes from the bean, indexed by sceneIndex.
     */
    private int[] waveModes;
    
    /**
     * When set, the next onShow call clears it and returns without a switch, a wave clear or a
     * settings flush.
     */
    boolean skipNextReload;

    /**
     * The incoming paint starts fully opaque and the outgoing one transparent, so nothing fades
     * until changeScape starts a transition.
     */
    public RippleScapeElement(String name) {
        super(name);
        fadeInPaint = new Paint();
        fadeInPaint.setAntiAlias(true);
        fadeInPaint.setAlpha(fadeInAlpha);

        fadeOutPaint = new Paint();
        fadeOutPaint.setAlpha(fadeOutAlpha);
        fadeOutPaint.setAntiAlias(true);

        // Only group 1 listens for the broadcast. If registration fails, the error is printed and
        // the element works without the receiver.
        if (getGroup() == 1) {
            if (skinChangeReceiver == null) {
                skinChangeReceiver = new DiyReplaceReceiver(this);
            }
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.brilezo.lock.scence.diy.replace");
                FLockerApp.appContext.registerReceiver(skinChangeReceiver, filter);
            } catch (Exception e) {
                // Ignore. cannot register receiver.
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds the saved snapshot of one built-in scene. Each per-scene array gives its sceneIndex
     * entry through SafeArrayAccess, and the file and icon names become full paths. The CSS
     * entries are picked by paintSkinId, or set to null when paintSkinId is outside the list. A
     * null scapeBean yields an empty bean.
     */
    private SaveScapeElementBean toSaveBean(ScapeElementBean scapeBean, int sceneIndex, int paintSkinId,
            int group) {
        SaveScapeElementBean saveElementBean = new SaveScapeElementBean();
        if (scapeBean != null) {
            saveElementBean = new SaveScapeElementBean();
            saveElementBean.setScapeMessage(SafeArrayAccess.getStringArrayAt(scapeBean.getScapeMessage(), sceneIndex));
            saveElementBean.setLineSpacing(SafeArrayAccess.getAt(scapeBean.getLineSpacing(), sceneIndex));
            saveElementBean.setPartSpacing(SafeArrayAccess.getAt(scapeBean.getPartSpacing(), sceneIndex));
            saveElementBean.setScapeUrl(SafeArrayAccess.getAt(scapeBean.getScapeUrl(), sceneIndex));
            saveElementBean.setChangeSkinId(SafeArrayAccess.getAt(scapeBean.getChangeSkinId(), sceneIndex));
            saveElementBean.setPaintSkinId(SafeArrayAccess.getAt(scapeBean.getPaintSkinId(), sceneIndex));
            saveElementBean.setLockSkinId(SafeArrayAccess.getAt(scapeBean.getLockSkinId(), sceneIndex));
            // This icon path uses getGroup(). The icon is set again at the end with the group
            // argument, and that later value is the one kept.
            saveElementBean.setIconFileName(buildImagePath(getGroup(),
                    SafeArrayAccess.getAt(scapeBean.getIconFileName(), sceneIndex)));
            saveElementBean.setFileName(buildImagePath(getGroup(),
                    SafeArrayAccess.getAt(scapeBean.getFileName(), sceneIndex)));
            saveElementBean.setUrlMessage(SafeArrayAccess.getAt(scapeBean.getUrlMessage(), sceneIndex));
            CssBean[] cssButton = scapeBean.getCssButton();
            // Example: with three CSS buttons, paintSkinId 3 gives null and paintSkinId 2 gives
            // the last button.
            saveElementBean.setCssButton(cssButton != null && cssButton.length != 0
                    && paintSkinId < cssButton.length && paintSkinId >= 0 ? cssButton[paintSkinId] : null);
            List cssMessage = scapeBean.getCssMessage();
            saveElementBean.setCssMessage(cssMessage != null && cssMessage.size() != 0
                    && paintSkinId < cssMessage.size() && paintSkinId >= 0 && cssMessage.get(paintSkinId) != null
                    ? (CssBean[]) cssMessage.get(paintSkinId) : null);
            // Marks the snapshot as a built-in scene of this group. Only beans read from the
            // scenery table get diy set to true, in loadScape and changeScape.
            saveElementBean.setSenceid(group);
            saveElementBean.setDiy(false);
            saveElementBean.setIconFileName(buildImagePath(group,
                    SafeArrayAccess.getAt(scapeBean.getIconFileName(), sceneIndex)));
        }
        return saveElementBean;
    }

    /**
     * Lays an (xsegments+1) by (ysegments+1) vertex grid over a totalwidth by totalheight area
     * centred on the origin, with two floats per vertex. Texture coordinates run from 0 to 1, and
     * each cell gets two triangles. The method fills direct native-order buffers and keeps rest
     * copies for the per-frame distortion. Example: a 1108 by 1948 area with 79 by 139 segments
     * gives 80*140 = 11200 vertices, spaced about 14.03 by 14.01 apart.
     */
    private void buildMesh(final float totalwidth, final float totalheight, int xsegments, int ysegments) {
        final int size = (xsegments + 1) * (ysegments + 1);
        vertices = new float[size * 2];
        // Sized for six indices per vertex, but only the xsegments*ysegments cells fill six each.
        // The remaining entries stay 0, and indexCount covers the whole array, so those extra
        // triangles all reference vertex 0 and have no area.
        short[] indices = new short[size * 6];
        texCoords = new float[size * 2];

        final float xstep = totalwidth / xsegments;
        final float ystep = totalheight / ysegments;
        float xstart = -totalwidth / 2;
        // Rows start one step below the lower edge, so they span from -h/2-ystep up to h/2-ystep
        // instead of symmetrically.
        float ystart = -totalheight / 2 - ystep;
        int vbase = 0;
        int ibase = 0;
        int ubase = 0;
        final short v_left = (short) (xsegments + 1);
        for (int y = 0; y < ysegments + 1; y++) {
            for (int x = 0; x < xsegments + 1; x++) {
                vertices[vbase] = xstart + x * xstep;
                vertices[vbase + 1] = ystart + (y * ystep);

                // u runs from 0 to 1, left to right. v comes from the row's offset from ystart:
                // when reflecting it rises with y, and otherwise it is flipped so that row 0 gets
                // v = 1.
                texCoords[ubase] = (vertices[vbase] - xstart) / totalwidth;
                if (reflecting) {
                    texCoords[ubase + 1] = (vertices[vbase + 1] - ystart) / totalheight;
                } else {
                    texCoords[ubase + 1] = 1 - (vertices[vbase + 1] - ystart) / totalheight;
                }
                ubase += 2;

                vbase += 2;
                // Number of the current vertex. Each cell's triangles are (i, i+1, i+row) and
                // (i+1, i+1+row, i+row), where row is xsegments+1. Example: with 3 segments per
                // row, cell 0 uses vertices 0,1,4 and 1,5,4.
                final int inext = (xsegments + 1) * y + x;
                if ((y < ysegments) && (x < xsegments)) {
                    indices[ibase] = (short) (inext);
                    indices[ibase + 1] = (short) (inext + 1);
                    indices[ibase + 2] = (short) (inext + v_left);
                    indices[ibase + 3] = (short) (inext + 1);
                    indices[ibase + 4] = (short) (inext + 1 + v_left);
                    indices[ibase + 5] = (short) (inext + 1 + v_left - 1);
                    ibase += 6;
                }
            }
        }

        // This must exist before fillVertices runs, because fillVertices wraps this buffer the
        // first time vertexBuffer is null.
        vertexByteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);

        ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
        // GL reads client arrays in native byte order, so each direct buffer here is set to native
        // order before being viewed as shorts or floats.
        ibb.order(ByteOrder.nativeOrder());
        indexBuffer = ibb.asShortBuffer();
        indexBuffer.put(indices);
        indexBuffer.position(0);
        indexCount = indices.length;

        fillVertices(vertices);
        fillTexCoords(texCoords);

        // Rest copies are taken from the arrays just uploaded. Mode 2 and refractTexCoords rebuild
        // each frame from these copies, not from the previous frame's values.
        baseVertices = new float[vertices.length];
        System.arraycopy(vertices, 0, baseVertices, 0, baseVertices.length);

        ByteBuffer vvb = ByteBuffer.allocateDirect(baseVertices.length * 4);
        vvb.order(ByteOrder.nativeOrder());

        baseTexCoords = new float[vertices.length];
        System.arraycopy(texCoords, 0, baseTexCoords, 0, baseTexCoords.length);
    }

    /**
     * Disturbs a disc of the wave grid centred on column mx and row my. The whole square from
     * mx-radius to mx+radius and my-radius to my+radius must lie inside the grid, otherwise
     * nothing changes. Mode 4 sets the rate to twice -strength. Mode 2 writes a cone that fades
     * from the centre to the rim, and other modes write a flat -strength. Example for mode 2 with
     * radius 15 and strength 64: the centre gets -64, and squared distance 112 gives
     * -64*(1-112/225), truncated to -32.
     */
    private void addDrop(int mx, int my, int radius, int strength) {
        if (mx + radius <= gridWidth && my + radius <= gridHeight && mx - radius >= 0
                && my - radius >= 0) {
            int radiusSquare = radius * radius;
            short val = (short) (-strength);
            float radfloat = (float) radiusSquare;
            // Upper bounds are exclusive, so the square covers columns mx-radius to mx+radius-1.
            // Together with the check above, this keeps every index inside the grid.
            for (int x = mx - radius; x < mx + radius; x++) {
                for (int y = my - radius; y < my + radius; y++) {
                    int distance = (((x - mx) * (x - mx)) + ((y - my) * (y - my)));
                    if (distance < radiusSquare) {
                        if (waveMode == 4) {
                            waveDamping[y][x] = (short) (val << 1);
                        } else if (waveMode == 2) {
                            // Wave arrays are row-major with gridWidth cells per row.
                            waveCurrent[gridWidth * y + x] = (short) (val * (1 - (distance / radfloat)));
                        } else {
                            waveCurrent[gridWidth * y + x] = val;
                        }
                    }
                }
            }
        }
    }

    /**
     * load Scape for current scene.
     * @param scapeBean bean defined for scape.
     */
    void loadScape(ScapeElementBean scapeBean) {
        String strFileName = null;
        // Looks for the selected path among the built-in images. A match fixes sceneIndex and,
        // when that index lies inside the change-skin array, reads the three skin ids for that
        // scene.
        if (fileNames != null && fileNames.size() != 0 && !TextUtils.isEmpty(curScapeImg)) {
            for (int i = 0; i < fileNames.size(); i++) {
                if (fileNames.get(i).equals(curScapeImg)) {
                    inSceneList = true;
                    sceneIndex = i;
                    if (this.scapeBean != null && this.scapeBean.getChangeSkinId() != null) {
                        int scapelength = this.scapeBean.getChangeSkinId().length;
                        if (scapelength != 0 && (sceneIndex >= 0 && sceneIndex < scapelength)) {
                            skinId = this.scapeBean.getChangeSkinId()[sceneIndex];
                            lockSkinId = this.scapeBean.getLockSkinId()[sceneIndex];
                            paintSkinId = this.scapeBean.getPaintSkinId()[sceneIndex];
                        }
                    }
                    break;
                }
            }
        }
        if (inSceneList) {
            // Only the last path segment is passed to loadSimpleTexture. A path with neither / nor
            // \ gives null, and then no texture is loaded.
            strFileName = extractFileName(curScapeImg);
            if (!TextUtils.isEmpty(strFileName)) {
                currentImage = replaceTexture(currentImage, loadSimpleTexture(strFileName));
            }
            if (currentImage != null) {
                // After a new image is in place, the ripple grid is rebuilt for this scene's wave
                // mode and then the cover scale is computed.
                LockSceneMode.requestPicSave();
                initRipple();
                // scale3 is the larger of the width ratio and the height ratio, so the image
                // covers the usable screen. Example: a 1000 by 1000 image on a screen 1080 wide
                // and 1920 high gives max(1.08, 1.92) = 1.92.
                scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
            }
            saveElementBean = toSaveBean(scapeBean, sceneIndex, paintSkinId, getGroup());
        } else {
            if (AppFeatures.debugLog) {
                FileLogger.info("FL.MEleScape", "mCurImgFileName = " + curScapeImg);
            }
            // Not a built-in path, so curScapeImg is used as a scenery-table key whose JSON row
            // describes the image.
            TabSceneryBean ta = null;
            if (!TextUtils.isEmpty(curScapeImg)) {
                ta = SceneryTable.querySceneryByKey(FLockerApp.appContext, curScapeImg);
                if (AppFeatures.debugLog) {
                    FileLogger.info("FL.MEleScape", "ta == null ? " + (ta == null) + " ta.getJson = "
                            + (ta == null ? null : ta.getJson()));
                }
            }
            if (ta != null && !TextUtils.isEmpty(ta.getJson())) {
                Gson gson = new Gson();
                // A malformed row makes fromJson throw JsonSyntaxException. loadScape does not
                // catch it, so it reaches the catch in onLoad.
                saveElementBean = gson.fromJson(ta.getJson(), SaveScapeElementBean.class);
                this.skinId = 0;
                sceneIndex = 0;
                strFileName = saveElementBean.getFileName();
                // Images from the table are always loaded as DIY here, whatever the stored flag
                // held.
                saveElementBean.setDiy(true);
                Sprite sprite = loadTexture(saveElementBean.getSenceid(),
                        strFileName, saveElementBean.isDiy());
                currentImage = replaceTexture(currentImage, sprite);
                if (currentImage != null) {
                    LockSceneMode.requestPicSave();
                    initRipple();
                    scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                    scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
                }
            }
            // Last resort when neither path produced an image: the bundled default wallpaper is
            // loaded and the no_scene_pic_tip string is shown as a toast. The toast is shown even
            // when the default image loads.
            if (currentImage == null) {
                currentImage = TextureLoader.loadTexture("Scene1/defwallpaper/00.jg");
                if (currentImage != null) {
                    scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                    scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
                    LockSceneMode.requestPicSave();
                    initRipple();
                    strFileName = "00.jg";
                }
                try {
                    DialogHelper.showToast(FLockerApp.appContext,
                            FlockerUtils.getStringSafe(FLockerApp.appContext, R.string.no_scene_pic_tip));
                } catch (Exception e) {
                    // ignore.
                    e.printStackTrace();
                }
            }
        }
        // The blur key becomes the loaded file name, or null when no file was resolved.
        GaussBlur.setKey(strFileName);
    }

    /**
     * Draws the shared mesh with the given texture, tinting every colour channel and alpha by
     * alpha so the crossfade scales both together. It returns without drawing while any buffer is
     * missing, which is the case after releaseBuffers and before initRipple builds a mesh.
     */
    private void drawMesh(GL10 gl, int id, float alpha) {
        try {
            if (vertexBuffer == null || texCoordBuffer == null || indexBuffer == null) {
                return;
            }
            gl.glEnable(GL10.GL_DITHER);
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Draw errors are swallowed here so that the client states enabled above are still
            // disabled below.
            try {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
                gl.glColor4f(alpha, alpha, alpha, alpha);
                // With the identity matrix, the mesh is drawn in buildMesh's origin-centred
                // coordinates, independent of the element's offsets.
                gl.glLoadIdentity();

                gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

                gl.glDrawElements(GL10.GL_TRIANGLES, indexCount, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            } catch (Exception ex) {
                // ignore
            }

            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            gl.glDisable(GL10.GL_TEXTURE_2D);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies src into the texture coordinate buffer, which is allocated on first use with src's
     * size. Later calls reuse that buffer, so src must keep the same length until releaseBuffers
     * clears it. The position is reset to 0 so both the next put and GL start at the first
     * coordinate.
     */
    private void fillTexCoords(float[] src) {
        if (texCoordBuffer == null) {
            ByteBuffer vbb;
            vbb = ByteBuffer.allocateDirect(src.length * 4);
            vbb.order(ByteOrder.nativeOrder());
            texCoordBuffer = vbb.asFloatBuffer();
        }
        texCoordBuffer.put(src);
        texCoordBuffer.position(0);
    }

    /**
     * Gives modes 1 and 4 their refraction look. For each inner cell it measures the slope of
     * waveCurrent across the cell and copies the rest texture coordinates of a cell shifted
     * against that slope onto this cell's four corners. Texture arrays use gridWidth+1 vertices
     * per row, matching a mesh built with gridWidth segments. The finished array is uploaded at
     * the end.
     */
    private void refractTexCoords() {
        final int length = gridWidth * gridHeight;
        int ll2 = 0;
        int ll = 0;
        for (int y = 1; y < gridHeight - 1; y++) {
            for (int x = 1; x < gridWidth - 1; x++) {
                int kk = x + (y * gridWidth);
                int a = waveCurrent[kk + 1] - waveCurrent[kk - 1];
                int b = waveCurrent[kk - gridWidth] - waveCurrent[kk + gridWidth];

                // The slope divided by 10, with integer division, gives the shift in cells.
                // Example: at column 10, with the right neighbour at 30 and the left at -5, a is
                // 35 and 35/10 is 3, so column 7 is sampled. Slopes from -9 to 9 leave the cell
                // unshifted.
                int primitiveOffset_X = x - (a / 10);
                int primitiveOffset_Y = y - (b / 10);

                // A shift that lands outside the grid leaves this cell's coordinates as an earlier
                // frame set them.
                if (primitiveOffset_X >= gridWidth || primitiveOffset_X < 0
                        || primitiveOffset_Y >= gridHeight || primitiveOffset_Y < 0) {
                    continue;
                }
                try {
                    // Shifting left by 1 turns a vertex number into the offset of its u value; v
                    // follows at +1.
                    ll2 = ((x) + ((y) * (gridWidth + 1))) << 1;
                    ll = ((primitiveOffset_X) + ((primitiveOffset_Y) * (gridWidth + 1))) << 1;
                    texCoords[ll2] = baseTexCoords[ll];
                    texCoords[ll2 + 1] = baseTexCoords[ll + 1];

                    ll2 = ((x + 1) + ((y) * (gridWidth + 1))) << 1;
                    ll = ((primitiveOffset_X + 1) + ((primitiveOffset_Y) * (gridWidth + 1))) << 1;
                    texCoords[ll2] = baseTexCoords[ll];
                    texCoords[ll2 + 1] = baseTexCoords[ll + 1];

                    ll2 = ((x + 1) + ((y + 1) * (gridWidth + 1))) << 1;
                    ll = ((primitiveOffset_X + 1) + ((primitiveOffset_Y + 1) * (gridWidth + 1))) << 1;
                    texCoords[ll2] = baseTexCoords[ll];
                    texCoords[ll2 + 1] = baseTexCoords[ll + 1];

                    ll2 = ((x) + ((y + 1) * (gridWidth + 1))) << 1;
                    ll = ((primitiveOffset_X) + ((primitiveOffset_Y + 1) * (gridWidth + 1))) << 1;
                    texCoords[ll2] = baseTexCoords[ll];
                    texCoords[ll2 + 1] = baseTexCoords[ll + 1];
                } catch (Exception e) {
                    Log.e("water", "ll2:" + ll + ",ll:" + ll2 + ",length:" + length
                            + ",m_width:" + gridWidth + ",m_height:" + gridHeight);
                    e.printStackTrace();
                }

            }
        }
        fillTexCoords(texCoords);
    }

    /**
     * Advances the height field by one step. The new height is half the sum of the four neighbours
     * minus the height from two steps back, then reduced by 1/32. The first and last rows are
     * skipped and the first and last columns are forced to 0, so the border stays flat. Results
     * are written over wavePrevious, which the swap then makes current.
     */
    private void stepWave() {
        for (int i = this.gridWidth, til = (this.gridHeight - 1) * this.gridWidth; i < til; i++) {
            int middle_least_part = (i) % this.gridWidth;
            if (middle_least_part == 0 || middle_least_part == this.gridWidth - 1) {
                wavePrevious[i] = 0;
                continue;
            }
            // The shift binds after the additions, so the whole neighbour sum is halved. Example:
            // four neighbours of 64 and an old value of 0 give 128; then 128 >> 5 = 4 is taken
            // off, leaving 124.
            wavePrevious[i] = (short) ((waveCurrent[i - 1] + waveCurrent[i + 1]
                    + waveCurrent[i - (this.gridWidth)] + waveCurrent[(this.gridWidth) + i] >> 1) - wavePrevious[i]);
            // The arithmetic shift rounds down. Positive values below 32 lose nothing here, while
            // a value of -1 becomes 0.
            wavePrevious[i] -= wavePrevious[i] >> 5;
        }
        // The swap makes the field just written current and keeps the older one for the next
        // step's subtraction.
        short[] temp = waveCurrent;
        waveCurrent = wavePrevious;
        wavePrevious = temp;
    }

    /**
     * Wraps vertexByteBuffer as floats on first use. Later calls overwrite from the start, so src
     * must not be longer than the first mesh's array until releaseBuffers clears the buffer.
     */
    private void fillVertices(float[] src) {
        if (vertexBuffer == null) {
            vertexByteBuffer.order(ByteOrder.nativeOrder());
            vertexBuffer = vertexByteBuffer.asFloatBuffer();
        }
        vertexBuffer.put(src);
        vertexBuffer.position(0);
    }

    /**
     * Example: group 2 with "b.jpg" gives "/DockLock_Full/Scene2/IMAGE/b.jpg". A null file name
     * puts the text null at the end.
     */
    private static String buildImagePath(int groupId, String fileName) {
        StringBuilder builder = new StringBuilder();
        builder.append("/DockLock_Full").append("/Scene").append(groupId).append("/IMAGE/")
                .append(fileName);
        return builder.toString();
    }

    /**
     * Returns the text after the last /, or, when there is no /, after the last \. It returns null
     * for an empty path and for a path with neither separator. Example:
     * "/DockLock_Full/Scene1/IMAGE/a.jpg" gives "a.jpg", and "a.jpg" gives null.
     */
    private static String extractFileName(String path) {
        String strFileName = null;
        if (TextUtils.isEmpty(path)) {
            strFileName = null;
        } else if (path.lastIndexOf("/") != -1) {
            strFileName = path.substring(path.lastIndexOf("/") + 1);
        } else if (path.lastIndexOf("\\") != -1) {
            strFileName = path.substring(path.lastIndexOf("\\") + 1);
        }
        return strFileName;
    }

    /**
     * Moves the crossfade one step per call while transitioning: the incoming alpha rises by 15
     * and the outgoing alpha falls by 15, each clamped. From the 0 and 255 that changeScape sets,
     * the 17th call reaches 255 and 0. The 18th call ends the transition, recycles previousImage
     * and restores full incoming alpha. The null checks cover calls made after releaseAll cleared
     * the paints.
     */
    @Override
    public final void onInit() {
        if (transitioning && fadeInPaint != null) {
            int alpha = fadeInPaint.getAlpha() + 15;
            if (alpha <= 255) {
                fadeInPaint.setAlpha(alpha);
            } else {
                fadeInPaint.setAlpha(255);

            }
        }
        if (transitioning && fadeOutPaint != null) {
            int alpha = fadeOutPaint.getAlpha() - 15;
            if (alpha >= 0) {
                fadeOutPaint.setAlpha(alpha);
            } else {
                fadeOutPaint.setAlpha(0);
                if (previousImage != null) {
                    previousImage.recycle();
                    previousImage = null;
                }
                transitioning = false;
                if (fadeInPaint != null) {
                    fadeInPaint.setAlpha(255);
                }
            }
        }
    }

    /**
     * Only records the selection; loadScape reads it when it runs.
     */
    public final void setCurScapeImg(String curScapeImg) {
        this.curScapeImg = curScapeImg;
    }

    /**
     * Reads this element's ScapeElementBean and restores the image to show. It uses the stored
     * scene element's path when a row exists, otherwise the first built-in image, otherwise
     * loadScape's fallbacks. It then takes the skin ids for the chosen sceneIndex and sizes the
     * element. Any exception is logged and leaves whatever state was set before it.
     */
    @Override
    public final synchronized void onLoad(GL10 gl) {
        super.onLoad(gl);

        try {
            ScapeElementBean jsonBean = loadBin(ScapeElementBean.class);
            if (jsonBean != null) {
                this.scapeBean = jsonBean;
                applyBean(jsonBean);
                waveModes = jsonBean.getWaveMode();

                reflectionFlags = jsonBean.getIsOnReflection();

                // The once-a-day switch mode in onShow counts from this time, so it waits for a
                // date change after this load.
                LockerSettings settings = new LockerSettings(FLockerApp.appContext, getGroup());
                settings.setLastSwitchTime(System.currentTimeMillis());
                settings.flush();

                skinId = 0;

                // Empty names are skipped, so positions in fileNames line up with the bean's
                // per-scene arrays only while every entry is non-empty.
                if (scapeBean != null && scapeBean.getFileName() != null
                        && scapeBean.getFileName().length != 0) {
                    fileNames = new ArrayList<String>();
                    for (int i = 0; i < scapeBean.getFileName().length; i++) {
                        String strFileName = scapeBean.getFileName()[i];
                        if (!TextUtils.isEmpty(strFileName)) {
                            String toSave = buildImagePath(getGroup(), strFileName);
                            fileNames.add(toSave);
                        }
                    }
                }

                JsonElement scenelement = SceneDao.getSceneElement(FLockerApp.appContext,
                        getGroup(),
                        getObjType());
                if (scenelement != null) {
                    // A stored value of 0 keeps the current value, so a saved offset or layer of
                    // exactly 0 is not restored.
                    setOffsetX(scenelement.getX() == 0 ? getOffsetX() : scenelement.getX());
                    setOffsetY(scenelement.getY() == 0 ? getOffsetY() : scenelement.getY());
                    setDepth(scenelement.getLayer() == 0 ? getDepth() : scenelement.getLayer());
                    curScapeImg = scenelement.getCurScapeImg();
                    loadScape(jsonBean);
                } else {
                    // With no built-in images, loadScape works from whatever curScapeImg already
                    // holds and falls back to the default wallpaper when that yields nothing.
                    if (fileNames == null || fileNames.size() == 0) {
                        loadScape(jsonBean);
                    } else {
                        // First run with built-in images and no stored row: scene 0 is selected
                        // and its full path is put in curScapeImg, so a later saveElement stores
                        // it.
                        inSceneList = true;
                        skinId = 0;
                        sceneIndex = 0;
                        saveElementBean = toSaveBean(jsonBean, 0, 0, getGroup());
                        // Here the raw bean name goes straight to loadSimpleTexture; loadScape
                        // instead strips a full path first.
                        String strFileName = jsonBean.getFileName()[0];
                        if (!TextUtils.isEmpty(strFileName)) {
                            currentImage = replaceTexture(currentImage,
                                    loadSimpleTexture(strFileName));
                        }
                        if (currentImage != null) {
                            LockSceneMode.requestPicSave();
                            initRipple();
                            scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                            scale3 = Math.max((float) GlobalParam.usableHeight
                                    / currentImage.getHeight(), scale3);
                        }
                        GaussBlur.setKey(strFileName);

                        curScapeImg = buildImagePath(getGroup(),
                                jsonBean.getFileName()[0]);
                    }
                }
                // Reads the skin ids for whichever scene ended up selected. On error the exception
                // is printed and the earlier ids are kept.
                try {
                    if (scapeBean != null) {
                        lockSkinId = SafeArrayAccess.getAt(scapeBean.getLockSkinId(),
                                sceneIndex);
                        paintSkinId = SafeArrayAccess.getAt(
                                scapeBean.getPaintSkinId(), sceneIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Recomputes width, height and position from the image size and scale3, now that
                // an image may be loaded.
                onTransformChanged();
                GaussBlur.setCustomName(true);
            }
        } catch (Exception e) {
            FileLogger.logError("loadRootBin failed,type:" + getObjType());
            FileLogger.logError("loadRootBin failed,name:" + getName());
            FileLogger.logError("loadRootBin failed, bin:" + getBinFile());
            FileLogger.logError("loadRootBin failed to runLoad MEleScape");
            FileLogger.error(e);
        }
    }

    /**
     * Draws the outgoing image under the incoming one during a switch, then draws the current
     * image. Without ripple buffers each image is drawn as a plain textured rectangle: grid-sized
     * and centred horizontally when a grid size is known, full-screen otherwise. With buffers,
     * modes 1, 2 and 4 first advance the simulation and then draw the mesh with the image's
     * texture. Alphas are the fade paints' values divided by 255.
     */
    @Override
    public final void onDraw(GL10 gl, GlCanvas canvas) {
        if (previousImage != null) {
            if (waveMode == 0) {
                canvas.drawTextureAligned(gl, (GlRenderable) previousImage, 0.0F, 0.0F,
                        (float) GlobalParam.minScreenSize,
                        (float) (GlobalParam.usableHeight
                        + GlobalParam.navBarHeight), 0, (float) fadeOutPaint.getAlpha()
                        / (float) 255);
            } else {
                if (!previousImage.isLoaded()) {
                    previousImage.render(gl);
                }
                if (waveCurrent == null || wavePrevious == null) {
                    if (gridWidth > 0 && gridHeight > 0 && cellSize > 0) {
                        int thisheight = gridHeight * cellSize;
                        // The height is at least one pixel more than the usable height plus the
                        // navigation bar, so a shorter grid still covers the screen.
                        int heightPass = (thisheight < GlobalParam.usableHeight
                                + GlobalParam.navBarHeight + 1 ? GlobalParam.usableHeight
                                + GlobalParam.navBarHeight + 1 : thisheight);
                        // The shift binds after the subtraction, so the whole difference is
                        // halved. Example: mode 2 on a screen whose short side is 720 gives
                        // cellSize 12 and 744/12 = 62 cells, plus one makes 63, and 63*12 = 756,
                        // so the image starts at (720-756)>>1 = -18.
                        canvas.drawTextureAligned(gl, (GlRenderable) previousImage,
                                (float) (GlobalParam.minScreenSize - gridWidth * cellSize >> 1),
                                0.0F, (float) (gridWidth * cellSize),
                                (float) heightPass, 0, (float) fadeOutPaint.getAlpha() / (float) 255);
                    } else {
                        canvas.drawTextureAligned(gl, (GlRenderable) previousImage, 0.0F, 0.0F,
                                (float) GlobalParam.minScreenSize,
                                (float) (GlobalParam.usableHeight
                                + GlobalParam.navBarHeight), 0, (float) fadeOutPaint.getAlpha()
                                / (float) 255);
                    }
                } else {
                    // The outgoing image reuses the mesh and its current distortion, which
                    // initRipple built for the incoming image's scene.
                    drawMesh(gl, previousImage.getTextureId(), (float) fadeOutPaint.getAlpha() / (float) 255);
                }
            }
        } else if (recoverPending && System.currentTimeMillis() - recoverTime > 2000L) {
            // This is checked only while no outgoing image is drawn: two seconds after an
            // out-of-memory failure, initRipple is tried again.
            recoverPending = false;
            if (currentImage != null) {
                initRipple();
            }
        }

        if (currentImage == null) {
            return;
        }
        // Mode 0 uses the same plain-or-mesh choice. gridWidth and gridHeight keep their values
        // from the last mesh built, so the grid-sized rectangle also applies after switching from
        // a ripple mode.
        if (waveMode == 0) {
            if (!currentImage.isLoaded()) {
                currentImage.render(gl);
            }
            if (waveCurrent == null || wavePrevious == null) {
                if (gridWidth > 0 && gridHeight > 0 && cellSize > 0) {
                    int thisheight = gridHeight * cellSize;
                    int heightPass = (thisheight < GlobalParam.usableHeight
                            + GlobalParam.navBarHeight + 1 ? GlobalParam.usableHeight
                            + GlobalParam.navBarHeight + 1 : thisheight);
                    canvas.drawTextureAligned(gl, (GlRenderable) currentImage,
                            (float) (GlobalParam.minScreenSize - gridWidth * cellSize >> 1),
                            0.0F, (float) (gridWidth * cellSize),
                            (float) heightPass, 0, (float) fadeInPaint.getAlpha() / (float) 255);
                } else {
                    canvas.drawTextureAligned(gl, (GlRenderable) currentImage, 0.0F, 0.0F,
                            (float) GlobalParam.minScreenSize,
                            (float) (GlobalParam.usableHeight
                            + GlobalParam.navBarHeight), 0, (float) fadeInPaint.getAlpha()
                            / (float) 255);
                }
            } else {
                drawMesh(gl, currentImage.getTextureId(), (float) fadeInPaint.getAlpha() / (float) 255);
            }
        } else {
            // Ripple buffers are missing, for example, when the effect is turned off for group 1
            // or after an out-of-memory failure. The image is then drawn flat and no wave step
            // runs.
            if (waveCurrent == null || wavePrevious == null) {
                if (gridWidth > 0 && gridHeight > 0 && cellSize > 0) {
                    int thisheight = gridHeight * cellSize;
                    int heightPass = (thisheight < GlobalParam.usableHeight
                            + GlobalParam.navBarHeight + 1 ? GlobalParam.usableHeight
                            + GlobalParam.navBarHeight + 1 : thisheight);
                    canvas.drawTextureAligned(gl, (GlRenderable) currentImage,
                            (float) (GlobalParam.minScreenSize - gridWidth * cellSize >> 1),
                            0.0F, (float) (gridWidth * cellSize),
                            (float) heightPass, 0, (float) fadeInPaint.getAlpha() / (float) 255);
                } else {
                    canvas.drawTextureAligned(gl, (GlRenderable) currentImage, 0.0F, 0.0F,
                            (float) GlobalParam.minScreenSize,
                            (float) (GlobalParam.usableHeight
                            + GlobalParam.navBarHeight), 0, (float) fadeInPaint.getAlpha()
                            / (float) 255);
                }
                return;
            }
            boolean draw = false;
            if (1 == waveMode) {
                // Mode 1 takes one stepWave step and then refracts the texture coordinates from
                // the new heights.
                stepWave();
                refractTexCoords();
                draw = true;
            } else if (2 == waveMode) {
                // Mode 2 moves vertices instead of texture coordinates. Because initRipple grew
                // gridWidth and gridHeight by one for this mode, wave cell gidx and mesh vertex
                // gidx are the same point.
                stepWave();
                int gidx = 0;
                int mmax = waveCurrent.length;
                for (short i = 0; i < gridHeight; i++) {
                    for (short j = 0; j < gridWidth; j++) {
                        // gidx is incremented before use, so it runs from 1 to
                        // gridWidth*gridHeight. The last value equals the array length, and the
                        // checks below skip it.
                        gidx++;
                        if (gidx >= gridWidth && gidx < mmax && waveCurrent[gidx] != 0
                                && gridWidth + gidx < mmax) {
                            int kk = gidx << 1;
                            // The vertical slope shifts y and the horizontal slope shifts x, each
                            // divided by 10. Example: a left neighbour of -40 and a right
                            // neighbour of 0 give b = -4, which moves the vertex 4 units toward
                            // negative x from its rest position.
                            int a = waveCurrent[(gidx - gridWidth)] - waveCurrent[(gridWidth + gidx)];
                            int b = waveCurrent[(gidx - 1)] - waveCurrent[(gidx + 1)];
                            a /= 10;
                            b /= 10;
                            vertices[kk] = baseVertices[kk] + b;
                            vertices[kk + 1] = baseVertices[kk + 1] + a;
                        } else if (gidx < mmax) {
                            // A vertex goes back to its rest position when its cell is in the
                            // first row, is at rest, or has no row below it.
                            int kk = gidx << 1;
                            vertices[kk] = baseVertices[kk];
                            vertices[kk + 1] = baseVertices[kk + 1];
                        }
                    }
                }
                fillVertices(vertices);
                draw = true;
            } else if (4 == waveMode) {
                // Mode 4 runs its own filter, with wavePrevious holding the live heights and
                // waveDamping a rate per cell. ns is the cell's height times 16 minus its
                // neighbours, weighted 3 for edge neighbours and 1 for corners, all shifted right
                // by 4. It is zero on a flat patch. The rate is lowered by ns and damped by 1/64.
                // The new height is the old height plus the rate, damped again by 1/64, and a rate
                // whose damping step was 0 is cleared.
                boolean s = false;
                for (int z = 1; z < gridHeight - 1; z++) {
                    for (int y = 1; y < gridWidth - 1; y++) {
                        int tt = (z * gridWidth + y);
                        // Example: a height of 16 with all neighbours at 0 gives ns = 256 >> 4 =
                        // 16. A rate of 0 becomes -16, its damping step is -16 >> 6 = -1, leaving
                        // -15, and the new height is 16 - 15 = 1.
                        short ns = (short) ((wavePrevious[tt] << 4) - (wavePrevious[tt
                                - gridWidth] * 3 + wavePrevious[tt + gridWidth]
                                * 3 + wavePrevious[tt - 1] * 3 + wavePrevious[tt
                                + 1] * 3 + wavePrevious[tt - gridWidth - 1] + wavePrevious[tt
                                - gridWidth + 1] + wavePrevious[tt + gridWidth
                                + 1] + wavePrevious[tt + gridWidth - 1]) >> 4);
                        waveDamping[z][y] -= ns;
                        ns = (short) (waveDamping[z][y] >> 6);
                        waveDamping[z][y] -= ns;
                        waveCurrent[tt] = (short) (wavePrevious[tt] + waveDamping[z][y]);
                        waveCurrent[tt] -= (waveCurrent[tt] >> 6);
                        if (ns == 0) {
                            waveDamping[z][y] = 0;
                        } else {
                            s = true;
                        }
                    }
                }

                // When no cell's rate changed this frame, every rate is reset to 0, border cells
                // included.
                if (!s) {
                    for (int z = 0; z < gridHeight; z++) {
                        for (int y = 0; y < gridWidth; y++) {
                            waveDamping[z][y] = 0;
                        }
                    }
                }
                // After this swap, wavePrevious holds the heights just computed, which the next
                // frame reads. refractTexCoords below reads waveCurrent, the field from the step
                // before.
                short temp[] = waveCurrent;
                waveCurrent = wavePrevious;
                wavePrevious = temp;
                refractTexCoords();
                draw = true;
            }

            if (draw) {
                if (currentImage != null) {
                    if (!currentImage.isLoaded()) {
                        currentImage.render(gl);
                    }
                    drawMesh(gl, currentImage.getTextureId(),
                            (float) fadeInPaint.getAlpha() / (float) 255);
                }
            }
        }
    }

    /**
     * Turns touches into drops on the wave grid while a ripple mode has buffers. A screen position
     * becomes a cell by dividing by cellSize. The column gets +1, and the row is mirrored as
     * gridHeight minus (y/cellSize + 1). The first branch uses the tracker's start position; the
     * second follows the current position while touching stays true. Each mode has its own delay,
     * radius and strength. result is never changed, so false is returned in every case.
     */
    @Override
    public final boolean onTouch(final TouchTracker tracker) {
        boolean result = false;
        if (waveMode != 0 && waveCurrent != null && wavePrevious != null) {
            if (tracker.isMoveLocked()) {
                touching = false;
                // Example: cellSize 12 and a start at (300, 600) give x_jianpan = 51 and y_jianpan
                // = 25, so the drop goes to column 26, row gridHeight - 51.
                int x_jianpan = (int) tracker.getStartPos().y / cellSize + 1;
                int y_jianpan = (int) tracker.getStartPos().x / cellSize;

                if (waveMode == 2) {
                    // Mode 2 waits 600 ms between start drops. A drop within 50*density cells of
                    // the previous one on either axis needs 1000 ms.
                    if (System.currentTimeMillis() - lastTouchTime > 600L && tracker.isMoveLocked()) {
                        if (Math.abs(y_jianpan - touchX) > 50 * getDensity()
                                && Math.abs(x_jianpan - touchY) > 50 * getDensity()) {
                            // Screens whose short side is 720 px or more get radius 20 and
                            // strength 96 instead of 15 and 64.
                            addDrop(y_jianpan + 1, gridHeight - x_jianpan,
                                    GlobalParam.minScreenSize < 720 ? 15 : 20,
                                            GlobalParam.minScreenSize >= 720 ? 96 : 64);
                        } else if ((System.currentTimeMillis() - lastTouchTime > 1000)) {
                            addDrop(y_jianpan + 1, gridHeight - x_jianpan,
                                    GlobalParam.minScreenSize < 720 ? 15 : 20,
                                    GlobalParam.minScreenSize >= 720 ? 96 : 64);
                        }
                        touching = true;
                        touchX = y_jianpan;
                        touchY = x_jianpan;
                        lastTouchTime = System.currentTimeMillis();
                    }

                } else if (waveMode == 1) {
                    if (System.currentTimeMillis() - lastTouchTime > 800L) {
                        if (tracker.isMoveLocked()) {
                            // The radius shrinks as cellSize grows, so the disc stays close to 100
                            // px wide in radius: cellSize 7 gives 14 cells.
                            addDrop(y_jianpan + 1,
                                    gridHeight - x_jianpan,
                                    100 / cellSize, 96);
                        } else if (tracker.isPressed()) {
                            addDrop(y_jianpan + 1,
                                    gridHeight - x_jianpan,
                                    80 / cellSize, 80);
                        }
                        lastTouchTime = System.currentTimeMillis();
                        touching = true;
                    }
                } else {
                    // Other ripple modes, mode 4 among them, drop on every such event with no
                    // delay.
                    addDrop(y_jianpan + 1, gridHeight - x_jianpan,
                            GlobalParam.minScreenSize < 720 ? 14 : 22, 64);
                    touching = true;
                }

            } else if (tracker.isPressed() && touching) {
                // Follow-up drops while the finger stays down are smaller. In mode 2 they use
                // radius 10 and strength 48 every 800 ms; otherwise they use a radius of 4 or 6
                // cells with strength 64 on each event.
                int x_jianpan = (int) tracker.getCurPos().y / cellSize + 1;
                int y_jianpan = (int) tracker.getCurPos().x / cellSize;
                if (waveMode == 2) {
                    if (System.currentTimeMillis() - lastTouchTime > 800L) {
                        addDrop(y_jianpan + 1, gridHeight - x_jianpan, 10, 48);
                        lastTouchTime = System.currentTimeMillis();
                    }
                } else {
                    addDrop(y_jianpan + 1, gridHeight - x_jianpan,
                            GlobalParam.minScreenSize < 720 ? 4 : 6, 64);
                }
            } else if (tracker.isDisabled()) {
                touching = false;
            }
        }
        return result;
    }

    /**
     * Drops the grid, mesh and GL buffer references, so the next buildMesh allocates new ones at
     * the new size; fillVertices and fillTexCoords allocate only while their buffer is null.
     * gridWidth, gridHeight, cellSize and indexCount keep their values.
     */
    public final void releaseBuffers() {
        waveCurrent = null;
        wavePrevious = null;
        waveDamping = null;
        baseVertices = null;
        vertices = null;
        texCoords = null;
        baseTexCoords = null;
        indexBuffer = null;
        vertexBuffer = null;
        texCoordBuffer = null;
    }

    /**
     * Zeroes both height fields so no ripple continues. The mode 4 rates in waveDamping are left
     * as they are.
     */
    public final void clearWaves() {
        if (waveCurrent != null) {
            for (int i = 0, ml = waveCurrent.length; i < ml; i++) {
                waveCurrent[i] = 0;
            }
        }
        if (wavePrevious != null) {
            for (int i = 0, ml = wavePrevious.length; i < ml; i++) {
                wavePrevious[i] = 0;
            }
        }
    }

    /**
     * Rebuilds the ripple grid for the current sceneIndex. Buffers are dropped first, so any early
     * return leaves no ripple and onDraw draws the plain image. The grid covers the screen plus
     * one cell on each side, and cellSize grows with the screen's short side and differs per mode.
     * Example for mode 2 on a screen 1080 wide and 1920 high including the navigation bar:
     * cellSize 14, an area of 1108 by 1948, and 79 by 139 cells, which become 80 by 140 after the
     * mode 2 increase.
     */
    public final void initRipple() {
        try {
            releaseBuffers();
            // In group 1 the unlock-effect setting can switch ripples off. The settings object is
            // closed on both paths.
            if (getGroup() == 1) {
                LockSettings settings = new LockSettings();
                boolean enable = settings.isUnlockEffectEnabled();
                if (!enable) {
                    settings.close();
                    return;
                }
                settings.close();
            }
            int i = sceneIndex;
            // A missing or too-short waveModes array means mode 0, and reflecting then keeps its
            // earlier value.
            if (waveModes == null || i < 0 || i >= waveModes.length) {
                waveMode = 0;
            } else {
                waveMode = waveModes[i];
                if (AppFeatures.debugLog) {
                    FileLogger.debug("lock", "isOnReflection == null?"
                            + (reflectionFlags == null ? "null" : "" + reflectionFlags.length));
                }
                reflecting = reflectionFlags != null && (i >= 0 && i < reflectionFlags.length)
                        && reflectionFlags[i];
                if (AppFeatures.debugLog) {
                    FileLogger.debug("lock", "mode == " + waveMode);
                }

                if (waveMode == 0) {
                    return;
                }
                if (1 == waveMode) {
                    if (GlobalParam.minScreenSize <= 240) {
                        cellSize = 3;
                    } else if (GlobalParam.minScreenSize <= 320) {
                        cellSize = 4;
                    } else if (GlobalParam.minScreenSize <= 480) {
                        cellSize = 5;
                    } else if (GlobalParam.minScreenSize <= 720) {
                        cellSize = 7;
                    } else {
                        cellSize = 8;
                    }
                } else if (waveMode == 4) {
                    if (GlobalParam.minScreenSize <= 240) {
                        cellSize = 4;
                    } else if (GlobalParam.minScreenSize <= 320) {
                        cellSize = 5;
                    } else if (GlobalParam.minScreenSize <= 480) {
                        cellSize = 6;
                    } else if (GlobalParam.minScreenSize <= 720) {
                        cellSize = 8;
                    } else {
                        cellSize = 10;
                    }
                } else if (waveMode == 2) {
                    if (GlobalParam.minScreenSize <= 240) {
                        cellSize = 6;
                    } else if (GlobalParam.minScreenSize <= 320) {
                        cellSize = 8;
                    } else if (GlobalParam.minScreenSize <= 480) {
                        cellSize = 10;
                    } else if (GlobalParam.minScreenSize <= 720) {
                        cellSize = 12;
                    } else {
                        cellSize = 14;
                    }
                }
                // cellSize << 1 adds one cell on each side of the screen.
                final int displayWidth = GlobalParam.minScreenSize + (cellSize << 1);
                final int displayHeight = GlobalParam.usableHeight + GlobalParam.navBarHeight
                        + (cellSize << 1);
                gridWidth = displayWidth / cellSize;
                gridHeight = displayHeight / cellSize;
                buildMesh(displayWidth, displayHeight, gridWidth, gridHeight);
                // Mode 2 uses one number for both a wave cell and a vertex, so its grid is grown
                // to the vertex counts. Modes 1 and 4 keep one cell fewer than vertices per row,
                // as refractTexCoords expects.
                if (1 != waveMode && 4 != waveMode) {
                    gridWidth = gridWidth + 1;
                    gridHeight = gridHeight + 1;
                }
                waveCurrent = new short[gridWidth * gridHeight];
                wavePrevious = new short[gridWidth * gridHeight];
                if (waveMode == 4) {
                    waveDamping = new short[gridHeight][gridWidth];
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } catch (final OutOfMemoryError e) {
            releaseBuffers();
            System.gc();
            System.runFinalization();
            System.gc();
            recoverTime = System.currentTimeMillis();
            recoverPending = true;
            FileLogger.logError("MEleScape -> reSetRipple");
            FileLogger.error(e);
        }
    }

    /**
     * The priority is the current change-skin id; setPriority writes the same field.
     */
    @Override
    public final int getPriority() {
        return skinId;
    }

    /**
     * Switches the scape to the given image path or scenery key.
     * @param value the url/url_key.
     * @return true when the new selection should be saved, false when it failed or fell back to a default.
     */
    public final boolean changeScape(String value) {
        boolean mayShowCache = true;
        String strFileName = null;
        // The old selection is kept so that a DIY image that fails to load outside group 1 can be
        // rolled back.
        String oldScapeImg = curScapeImg;
        boolean oldInSceneList = inSceneList;
        int oldSkinId = skinId;
        int oldSceneIndex = sceneIndex;
        SaveScapeElementBean oldSaveBean = saveElementBean;
        try {
            // When storage is unavailable, group 1 gives up before any state is touched.
            if (!FlockerUtils.isStorageAvailable() && getGroup() == 1) {
                return false;
            }
            // fade in fade out transition handle.
            transitioning = true;
            // The incoming alpha starts at 0 and the outgoing alpha at 255; onInit moves them from
            // here.
            if (fadeInPaint != null) {
                fadeInAlpha = 0;
                fadeInPaint.setAlpha(fadeInAlpha);
            }
            if (fadeOutPaint != null) {
                fadeOutAlpha = 255;
                fadeOutPaint.setAlpha(fadeOutAlpha);
            }

            // Cleared so that only a match below selects the built-in path.
            inSceneList = false;
            // The switch time is recorded even when the change later fails.
            LockerSettings settings = new LockerSettings(FLockerApp.appContext, getGroup());
            settings.setLastSwitchTime(System.currentTimeMillis());
            settings.flush();

            this.curScapeImg = value;
            if (fileNames != null && fileNames.size() != 0 && !TextUtils.isEmpty(curScapeImg)) {
                for (int i = 0; i < fileNames.size(); i++) {
                    if (fileNames.get(i).equals(curScapeImg)) {
                        inSceneList = true;
                        sceneIndex = i;
                        if (this.scapeBean != null
                                && this.scapeBean.getChangeSkinId() != null) {
                            int scapelength = this.scapeBean.getChangeSkinId().length;
                            if (scapelength != 0 && (sceneIndex >= 0 && sceneIndex < scapelength)) {
                                skinId = this.scapeBean.getChangeSkinId()[sceneIndex];
                                lockSkinId = this.scapeBean.getLockSkinId()[sceneIndex];
                                paintSkinId = this.scapeBean.getPaintSkinId()[sceneIndex];
                            }
                        }
                        break;
                    }
                }
            }
            if (inSceneList) {
                // An image still fading out from an earlier switch is recycled now, and the shown
                // image becomes the outgoing one.
                if (previousImage != null) {
                    previousImage.recycle();
                    previousImage = null;
                }
                previousScale = scale3;
                previousImage = currentImage;
                strFileName = extractFileName(curScapeImg);
                if (!TextUtils.isEmpty(strFileName)) {
                    currentImage = loadSimpleTexture(strFileName);
                }
                // initRipple runs before scale3 changes because the mesh size depends only on the
                // screen, not on the image.
                if (currentImage != null) {
                    initRipple();
                    LockSceneMode.requestPicSave();
                    scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                    scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
                }
                saveElementBean = toSaveBean(scapeBean, sceneIndex, paintSkinId, getGroup());
            } else {
                // Not a built-in path, so value is read as a scenery-table key.
                TabSceneryBean ta = SceneryTable.querySceneryByKey(FLockerApp.appContext,
                        curScapeImg);
                if (ta != null && !TextUtils.isEmpty(ta.getJson())) {
                    Gson gson = new Gson();
                    saveElementBean = gson.fromJson(ta.getJson(), SaveScapeElementBean.class);
                    this.skinId = 0;
                    sceneIndex = 0;

                    if (previousImage != null) {
                        previousImage.recycle();
                        previousImage = null;
                    }
                    previousScale = scale3;
                    previousImage = currentImage;
                    strFileName = saveElementBean.getFileName();
                    // loadTexture receives the stored group, file name and DIY flag from the JSON
                    // row.
                    currentImage = loadTexture(saveElementBean.getSenceid(),
                            strFileName, saveElementBean.isDiy());
                    if (currentImage != null) {
                        LockSceneMode.requestPicSave();
                        initRipple();
                        scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                        scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
                    } else if (previousImage != null && saveElementBean.isDiy() && getGroup() != 1) {
                        // restore the previous image and selection when the new one cannot be loaded
                        currentImage = previousImage;
                        previousImage = null;
                        curScapeImg = oldScapeImg;
                        inSceneList = oldInSceneList;
                        skinId = oldSkinId;
                        sceneIndex = oldSceneIndex;
                        saveElementBean = oldSaveBean;
                        return false;
                    }
                    // A non-DIY table image that cannot be loaded is removed: its scenery rows are
                    // deleted by file name, along with this element's stored row for the group and
                    // object type. Then the first built-in scene is shown and false is returned so
                    // nothing is saved.
                    if (!saveElementBean.isDiy()) {
                        if (currentImage == null) {
                            SceneryTable.deleteSceneries(FLockerApp.appContext,
                                    saveElementBean.getFileName());
                            Context context = FLockerApp.appContext;
                            int group = getGroup();
                            int objType = getObjType();
                            context.getContentResolver().delete(ElementContract.contentUri,
                                    "scene_id=? AND obj_type=?",
                                    new String[]{String.valueOf(group), String.valueOf(objType)});
                            inSceneList = true;
                            sceneIndex = 0;
                            // This needs scapeBean with at least one entry in each skin array.
                            // Otherwise the exception leaves changeScape, since only
                            // JsonSyntaxException is caught here.
                            skinId = scapeBean.getChangeSkinId()[sceneIndex];
                            lockSkinId = scapeBean.getLockSkinId()[sceneIndex];
                            paintSkinId = scapeBean.getPaintSkinId()[sceneIndex];
                            saveElementBean = toSaveBean(scapeBean, sceneIndex, paintSkinId,
                                    getGroup());
                            // At this point previousImage holds the image shown before the switch.
                            // It is recycled, and previousImage takes the null currentImage, so no
                            // outgoing image is drawn.
                            if (previousImage != null) {
                                previousImage.recycle();
                                previousImage = null;
                            }
                            previousScale = scale3;
                            previousImage = currentImage;
                            String firstFileName = scapeBean.getFileName()[0];
                            if (!TextUtils.isEmpty(firstFileName)) {
                                currentImage = loadSimpleTexture(firstFileName);
                            }
                            if (currentImage != null) {
                                LockSceneMode.requestPicSave();
                                initRipple();
                                scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                                scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
                            }
                            this.curScapeImg = buildImagePath(getGroup(),
                                    scapeBean.getFileName()[0]);
                            return false;
                        }
                    } else {
                        // When a DIY image fails to load in group 1, the bundled default wallpaper
                        // is used and false is returned. If even that fails, the method carries on
                        // and returns true.
                        if (getGroup() == 1
                                && currentImage == null) {
                            currentImage = TextureLoader.loadTexture("Scene1/defwallpaper/00.jg");
                            if (currentImage != null) {
                                scale3 = (float) GlobalParam.minScreenSize
                                        / currentImage.getWidth();
                                scale3 = Math.max((float) GlobalParam.usableHeight
                                        / currentImage.getHeight(), scale3);
                                LockSceneMode.requestPicSave();
                                initRipple();
                                GaussBlur.setKey("00.jg");
                                return false;
                            }
                        }
                    }
                } else {
                    // No table row for the key. The outcome depends on the bean of the scene shown
                    // before, because saveElementBean was not replaced. A built-in earlier scene
                    // falls back to the first built-in image; a DIY one keeps the shown image and
                    // clears the blur key.
                    if (!saveElementBean.isDiy()) {
                        saveElementBean = toSaveBean(scapeBean, 0, 0, getGroup());
                        if (previousImage != null) {
                            previousImage.recycle();
                            previousImage = null;
                        }
                        previousScale = scale3;
                        previousImage = currentImage;
                        strFileName = scapeBean.getFileName()[0];
                        if (!TextUtils.isEmpty(strFileName)) {
                            currentImage = loadSimpleTexture(strFileName);
                        }
                        if (currentImage != null) {
                            LockSceneMode.requestPicSave();
                            initRipple();
                            scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                            scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
                        }
                        this.curScapeImg = buildImagePath(getGroup(),
                                scapeBean.getFileName()[0]);
                    } else {
                        strFileName = null;
                    }
                }
            }
            // The blur key follows the file that was loaded, or is null when none was.
            GaussBlur.setKey(strFileName);
            // Skin ids are read again for the final sceneIndex. Errors such as a null bean or a
            // short array are printed and the earlier ids kept.
            try {
                lockSkinId = scapeBean.getLockSkinId()[sceneIndex];
                paintSkinId = scapeBean.getPaintSkinId()[sceneIndex];
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (final JsonSyntaxException e) {
            e.printStackTrace();
            try {
                lockSkinId = scapeBean.getLockSkinId()[sceneIndex];
                paintSkinId = scapeBean.getPaintSkinId()[sceneIndex];
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            onTransformChanged();
            mayShowCache = false;
        }
        return mayShowCache;
    }

    /**
     * Sizes the element to the scaled image, rounded up to whole pixels, and places it with
     * computeAnchoredPoint from the offsets and the anchor. Example: a 720 by 1280 image with
     * scale3 1.5 becomes 1080 by 1920. Nothing changes while no image is loaded.
     */
    @Override
    public final void onTransformChanged() {
        super.onTransformChanged();
        if (currentImage != null) {
            float fWidth1 = currentImage.getWidth() * scale3;
            float fHeight1 = currentImage.getHeight() * scale3;
            float fWidthNew = FloatMath.ceil(fWidth1);
            float fHeightNew = FloatMath.ceil(fHeight1);
            PointF pos = computeAnchoredPoint(getOffsetX(), getOffsetY(), getAnchor(), fWidthNew,
                    fHeightNew);

            setWidth(fWidthNew);
            setHeight(fHeightNew);
            setLeft(pos.x);
            setTop(pos.y);
        }
    }

    /**
     * Each show may switch to a random image, depending on the image change mode stored for this
     * group, and then clears the ripple. The candidates are the built-in paths plus, for group 1,
     * the scenery keys marked as selected. A switch is tried only with at least two candidates,
     * and a true result from changeScape is stored with saveElement. The skin and lock ids are
     * broadcast after every decision to switch, whether or not the image changed.
     */
    @Override
    public final void onShow() {
        try {
            // This one-shot skip also leaves the settings unflushed and the waves as they are.
            if (skipNextReload) {
                skipNextReload = false;
                return;
            }
            boolean switchScene = false;
            LockerSettings settings = new LockerSettings(FLockerApp.appContext, getGroup());
            long lTime = settings.getLastSwitchTime();
            switch (settings.getImageChangeMode()) {
                case 0: // never switch
                    switchScene = false;
                    break;
                case 1: // switch once the day has changed
                    // java.sql.Date's year, month and day getters use the default time zone, so
                    // this compares local calendar days.
                    Date oldDate = new Date(lTime);
                    int yearold = oldDate.getYear();
                    int monthold = oldDate.getMonth();
                    int dateold = oldDate.getDate();

                    Date nowDate = new Date(System.currentTimeMillis());
                    int yearnow = nowDate.getYear();
                    int monthnow = nowDate.getMonth();
                    int datenow = nowDate.getDate();

                    // Any difference in year, month or day of month counts as a new day. Example:
                    // a switch late one evening followed by a show just after midnight triggers a
                    // switch.
                    switchScene = yearold == yearnow ? (monthold == monthnow ? (dateold == datenow ?
                            false : true) : true) : true;
                    break;
                case 2: // switch every time
                    switchScene = true;
                    break;
                default:
                    break;
            }

            if (switchScene) {
                settings.setLastSwitchTime(System.currentTimeMillis());
                settings.flush();
                // The built-in paths are copied, so adding scenery keys does not change fileNames.
                List<String> targetList = new ArrayList<String>();
                if (fileNames != null && fileNames.size() != 0) {
                    for (String id : fileNames) {
                        targetList.add(id);
                    }
                }
                if (getGroup() == 1) {
                    List<TabSceneryBean> selectedList = SceneryTable.listSelected(
                            FLockerApp.appContext);
                    if (selectedList != null && selectedList.size() != 0) {
                        for (int i = 0; i < selectedList.size(); i++) {
                            targetList.add(selectedList.get(i).getSdurlkey());
                        }
                    }
                }
                if (targetList.size() != 0 && targetList.size() != 1) {
                    int nextIndex = PackageUtils.randomInt(targetList.size());
                    int attempts = 0;
                    // Draws again up to ten times to avoid the shown image. For other groups,
                    // whose list holds only built-in paths, it compares by index; for group 1,
                    // whose list also holds scenery keys, it compares by path.
                    if (getGroup() != 1) {
                        while (nextIndex == sceneIndex && attempts < 10) {
                            nextIndex = PackageUtils.randomInt(targetList.size());
                            attempts++;
                        }
                    } else {
                        while (curScapeImg != null && curScapeImg.equals(targetList.get(nextIndex))
                                && attempts < 10) {
                            nextIndex = PackageUtils.randomInt(targetList.size());
                            attempts++;
                        }
                    }

                    // The switch is made only when fewer than ten redraws were needed.
                    if (attempts < 10 && changeScape(targetList.get(nextIndex))) {
                        saveElement();
                    }
                }

                Intent intent = new Intent();
                intent.setAction("com.brilezo.lock.change.scape");
                intent.putExtra("SkinId", skinId);
                intent.putExtra("LockId", lockSkinId);
                FLockerApp.appContext.sendBroadcast(intent);
            } else {
                // With no switch, group 1 still gets the default wallpaper when nothing is loaded.
                if (currentImage == null) {
                    if (getGroup() == 1) {
                        currentImage = TextureLoader.loadTexture("Scene1/defwallpaper/00.jg");
                        if (currentImage != null) {
                            scale3 = (float) GlobalParam.minScreenSize / currentImage.getWidth();
                            scale3 = Math.max((float) GlobalParam.usableHeight / currentImage.getHeight(), scale3);
                            LockSceneMode.requestPicSave();
                            initRipple();
                            GaussBlur.setKey("00.jg");
                        }
                    }
                }
            }
            settings.flush();
            // Every show that gets this far starts with still water.
            clearWaves();
        } catch (Exception e) {
            // ignore
            e.printStackTrace();
        }
    }

    /**
     * Returns the bean read by onLoad, or null before that and after releaseAll.
     */
    public final ScapeElementBean onLoadStart() {
        return scapeBean;
    }

    @Override
    public final void setPriority(int priority) {
        skinId = priority;
    }

    /**
     * Frees what the element holds. It unregisters the receiver and drops the paints, which makes
     * onInit do nothing afterwards. It also destroys the bean, recycles both sprites and releases
     * the ripple buffers.
     */
    @Override
    public final void releaseAll() {
        super.releaseAll();
        if (skinChangeReceiver != null) {
            try {
                FLockerApp.appContext.unregisterReceiver(skinChangeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            skinChangeReceiver = null;
        }

        saveElementBean = null;
        fadeOutPaint = null;
        fadeInPaint = null;
        if (scapeBean != null) {
            scapeBean.onDestroy();
            scapeBean = null;
        }
        transitioning = false;
        if (previousImage != null) {
            previousImage.recycle();
        }
        previousImage = null;
        if (currentImage != null) {
            currentImage.recycle();
        }
        currentImage = null;
        if (fileNames != null) {
            fileNames.clear();
        }
        fileNames = null;
        releaseBuffers();
        scapeBean = null;
        saveElementBean = null;
    }

    public final int getSceneIndex() {
        return sceneIndex;
    }

    public final String getCurScapeImg() {
        return curScapeImg;
    }

    /**
     * Creates or updates the stored element row for this group and object type with the current
     * offsets, depth, layer and curScapeImg. onLoad reads the same row back and matches
     * curScapeImg against fileNames. The row is created on the first save and updated afterwards.
     */
    public final void saveElement() {
        JsonElement scenelement = SceneDao.getSceneElement(FLockerApp.appContext, getGroup(),
                getObjType());
        boolean justCreate = scenelement == null;
        if (justCreate) {
            scenelement = new JsonElement();
        }
        scenelement.setObjType(getObjType());
        // setObjId receives getLayer() and setLayer receives getDepth(). onLoad reads that stored
        // layer back through setDepth.
        scenelement.setObjId(getLayer());
        scenelement.setLayer(getDepth());
        scenelement.setX(getOffsetX());
        scenelement.setY(getOffsetY());
        scenelement.setCurScapeImg(curScapeImg);
        if (justCreate) {
            SceneDao.saveScene(FLockerApp.appContext, scenelement, getGroup());
        } else {
            SceneDao.updateScene(FLockerApp.appContext, scenelement, getGroup());
        }
    }

    public final int getLockSkinId() {
        return lockSkinId;
    }

    public final int getPaintSkinId() {
        return paintSkinId;
    }

    /**
     * Returns the live list, not a copy. It is null before onLoad finds any file names and after
     * releaseAll.
     */
    public final List<String> getFileNames() {
        return fileNames;
    }

    public final SaveScapeElementBean getSaveBean() {
        return saveElementBean;
    }
}
