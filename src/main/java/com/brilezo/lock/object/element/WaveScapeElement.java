/*
 * Draws a full-screen lock-screen background image as a textured OpenGL ES 1.0 mesh that ripples
 * under touch, and can cross-fade to another image from a list when shown. onLoad builds the image
 * list and calls reloadSkin, which loads the texture and runs initWaveGrid to size a grid of cells
 * from the screen and the per-skin wave mode. onShow may pick another image through loadSkin and
 * then zeroes the wave height fields. onTouch writes drops into those fields, and onDraw advances
 * the simulation for wave modes 1, 2 and 4, moving mesh vertices (mode 2) or shifting texture
 * coordinates (modes 1 and 4) before drawing. onInit steps the two Paint alphas that drive the
 * fade, and releaseAll frees textures, buffers and the broadcast receiver.
 */
package com.brilezo.lock.object.element;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.flocker.common.data.AdStat;
import com.telmerex.flocker.common.data.SceneDao;
import com.telmerex.flocker.common.data.SceneStore;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.view.TouchTracker;
import com.telmerex.lib.locker.object.json.JsonElement;
import com.telmerex.lib.locker.object.json.ScapeElementBean;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;
import com.brilezo.lock.blur.GaussBlur;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.LockSettings;
import com.brilezo.lock.prefs.LockerSettings;
import com.brilezo.lock.scene.LockSceneMode;
import com.brilezo.lock.sync.SceneLoader;
import com.taltenia.Sprite;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public final class WaveScapeElement extends LockElement {
	/**
	 * Parsed element settings from loadBin; supplies the per-skin wave modes, reflection flags and
	 * priority ids, all indexed by skinIndex.
	 */
	private ScapeElementBean elementBean;
	/**
	 * Starting alpha of paint, the Paint used for the incoming image; loadSkin drops it to 0 so
	 * the new image fades in.
	 */
	private int alpha4 = 255;
	/**
	 * Image being faded out: loadSkin moves the previous pendingTexture here, and onInit releases
	 * it once overlayPaint reaches 0.
	 */
	private Sprite texture2;
	/**
	 * True while a cross-fade runs; set by loadSkin and cleared by onInit when the outgoing image
	 * is fully transparent.
	 */
	private boolean transitioning = false;
	private int overlayAlpha = 0;
	List<String> imagePaths;
	String pendingPath;
	/**
	 * Image currently shown and animated; onDraw draws it with paint's alpha and
	 * onTransformChanged sizes the element from it.
	 */
	private Sprite pendingTexture;
	/**
	 * Position of curImagePath in imagePaths; selects the wave mode, reflection flag and priority
	 * id, and onShow avoids picking it again.
	 */
	private int skinIndex;
	boolean paused;
	private float prevScale;
	/**
	 * Factor that makes pendingTexture cover the screen: the larger of screen width over image
	 * width and usable height over image height.
	 */
	private float scale;
	private boolean matched;
	/**
	 * Wave mode per skin index, copied from the element bean in onLoad and read by initWaveGrid.
	 */
	private int[] waveModes;
	private boolean[] reflectionFlags;
	private String curImagePath;
	private Paint paint;
	private Paint overlayPaint;

	/**
	 * Size in pixels of one grid cell; initWaveGrid picks it from the wave mode and the smaller
	 * screen side, and onTouch divides touch positions by it.
	 */
	private int gridCell = 10;
	/**
	 * Grid size in cells. For modes 1 and 4 it counts cells; for other modes initWaveGrid adds one
	 * so it counts vertices, matching the mesh row length.
	 */
	private int waveWidth = 0;
	private int waveHeight = 0;
	private FloatBuffer vertexBuffer =null;
	/**
	 * Direct buffer holding the texture coordinates passed to glTexCoordPointer, filled by
	 * uploadTexCoords.
	 */
	private FloatBuffer pointDamperBuffer =null;
	private ByteBuffer vertexByteBuffer;
	/**
	 * Resting vertex positions; mode 2 adds wave offsets to these each frame, so displacement
	 * never accumulates.
	 */
	private float[] verticesBackup=null;
	private float[] vertices=null;
	private float[] texCoords=null;
	/**
	 * Resting texture coordinates; updateRefraction copies displaced entries from here into
	 * texCoords.
	 */
	private float[] texBackup=null;
	/**
	 * Extra per-cell term used only by wave mode 4, indexed [row][column]; addDrop writes mode 4
	 * drops here.
	 */
	private short[][]dampingMap;
	private int indexCount;
	private ShortBuffer indexBuffer=null;
	/**
	 * Mode 4 is also handled: its drops go into dampingMap and its frames use a 3x3 kernel.
	 */
	private int waveType = 2;//0:无，1：微波,2:水滴
	/**
	 * Height field of the current frame; propagateWave and the mode 4 step write the next frame
	 * into wavePrevious and then swap the two arrays.
	 */
	private short[] waveCurrent;
	private short[] wavePrevious;
	/**
	 * When true, texture v runs the other way, mirroring the image vertically.
	 */
	private boolean flipY = false;
	String sayId;
	/**
	 * Position returned by SceneStore for the current image, or -1 for a built-in image from the
	 * element bean.
	 */
	long sayTag=-1;
	private float lastTouchY;
	private float lastTouchX;
	/**
	 * Set when a touch started a drop; later drag events add drops only while it stays true.
	 */
	private boolean touching;
	/**
	 * Time of the last drop, used to space out drops in modes 1 and 2.
	 */
	private long lastTouchTime;

	public WaveScapeElement(String name) {
		super(name);
		// The receiver field initializer runs before this body, so the null check finds null and
		// each instance creates and registers its own receiver; releaseAll unregisters it, and a
		// failed registration is only printed.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setAlpha(alpha4);
		overlayPaint = new Paint();
		overlayPaint.setAlpha(overlayAlpha);
		overlayPaint.setAntiAlias(true);
		if (null == receiver) {
			receiver = new DiySayReceiver(this);
		}
		try {
			IntentFilter f = new IntentFilter();
			f.addAction("com.brilezo.lock.scence.diy.replace");
			f.addAction("com.brilezo.lock.scence.say.replace");
			FLockerApp.appContext.registerReceiver(receiver, f);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns the part after the last "/", or else after the last "\", or the whole path when it
	 * has neither; null or empty input gives null. Example: "a/b/c.jpg" gives "c.jpg".
	 */
	private static String baseName(String path) {
		String result = path;
		if (TextUtils.isEmpty(path)) {
			result = null;
		} else if (path.lastIndexOf("/") != -1) {
			result = path.substring(path.lastIndexOf("/") + 1);
		} else if (path.lastIndexOf("\\") != -1) {
			result = path.substring(path.lastIndexOf("\\") + 1);
		}
		return result;
	}
	private void addDrop(int x, int y, int radius, int strength)
	{
		// Stamps a circular drop of the given radius in cells, centred at cell (x, y). A drop
		// whose bounding square would cross the grid edge is ignored. Strength is negated so drops
		// start as dips; mode 4 stores twice that in dampingMap, mode 2 fades it with squared
		// distance, other modes store it flat.
		if (x + radius > waveWidth || y + radius > waveHeight || x - radius < 0|| y - radius < 0)
		{
			return;
		}
		int radiusSquared = radius * radius;

		strength = -strength;
		float factor2;
		int distance;
		// Both loops stop before x + radius and y + radius, so the covered square is 2*radius
		// cells wide.
		for (int curX = x - radius; curX < x + radius; curX++)
		{
			for (int curY = y - radius; curY < y + radius; curY++)
			{
				distance = (curX - x) * (curX - x) + (curY - y) * (curY - y);
				if (distance < radiusSquared)
				{
					if(waveType == 4)
					{
						dampingMap[curY][curX] = (short) ((strength)<<1);
					}
					else if(waveType == 2)
					{
						// Example: radius 15, strength 64 and a cell at squared distance 112 give
						// 1 - 112/225 ≈ 0.50, so about -32 is stored; the centre gets -64.
						factor2 = 1.0f - (float) distance/ (float) radiusSquared;
						waveCurrent[waveWidth * curY + curX] = (short) (strength * factor2);
					}
					else
					{
						waveCurrent[waveWidth * curY + curX] = (short) (strength);
					}
				}


			}
		}

	}
	private void drawMesh(GL10 gl, int textureId, float alpha) {
		try {
			// Returns without drawing until initWaveGrid has filled all three buffers; positions
			// come from vertexBuffer and texture coordinates from pointDamperBuffer.
			if (vertexBuffer == null || pointDamperBuffer == null || indexBuffer == null)
			{
				return;
			}
			gl.glEnable(GL10.GL_POINT_SMOOTH);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			// Point to our buffers
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			try{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			// All four channels get alpha, so during a fade the texture is darkened as well as
			// made transparent.
			gl.glColor4f(alpha, alpha, alpha, alpha);
			// Resets the current matrix, so the origin-centred mesh coordinates are used as they
			// are.
			gl.glLoadIdentity();
			// Point to our vertex buffer
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, pointDamperBuffer);
			// Draw the meshs
			gl.glDrawElements(GL10.GL_TRIANGLES, indexCount,
					GL10.GL_UNSIGNED_SHORT, indexBuffer);
			}catch(Exception e){
			}
			// Disable the client state before leaving
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadTexCoords(float[] mTextureArray)
	{
		// The buffer is allocated on first use with the given array's length, and later calls must
		// pass an array of the same length; releaseBuffers nulls it, so each initWaveGrid starts a
		// fresh one.
		if(pointDamperBuffer==null)
		{
			ByteBuffer vbb = ByteBuffer.allocateDirect(mTextureArray.length*4);
			vbb.order(ByteOrder.nativeOrder());
			pointDamperBuffer = vbb.asFloatBuffer();
		}
		pointDamperBuffer.put(mTextureArray);
		// Rewinds so GL reads from the start and the next put overwrites rather than appends.
		pointDamperBuffer.position(0);
	}

	private final void propagateWave() {
		// One ripple step over two buffers: each interior cell's next height is half the sum of
		// its four neighbours minus its value in the older frame, then reduced by 1/32. Rows 0 and
		// last are skipped and the first and last columns are forced to 0. Example: neighbours
		// 100, 0, 0, 0 and older value 0 give 50, then 50 - 1 = 49.
		int index = 0;
		int limit = waveWidth * (waveHeight-1);
		for (index = waveWidth; index < limit; index++) {
			if (index % waveWidth != 0 && (index + 1) % waveWidth != 0) {
				// "+" binds tighter than ">>", so the whole neighbour sum is halved.
				wavePrevious[index] = (short) ((waveCurrent[index - 1]
						+ waveCurrent[index + 1] + waveCurrent[index
						- waveWidth] + waveCurrent[index + waveWidth] >> 1) - wavePrevious[index]);
				wavePrevious[index] -= (wavePrevious[index] >> 5);
			} else {
				wavePrevious[index] = 0;
			}
		}
		// After the swap waveCurrent holds the new frame and wavePrevious the one before it.
		short[] temp = waveCurrent;
		waveCurrent = wavePrevious;
		wavePrevious = temp;
	}
	private void uploadVertices(float[] vertices)
	{
		// Wraps vertexByteBuffer on first use, so initWaveGrid must allocate vertexByteBuffer
		// before the first call after releaseBuffers.
		if(vertexBuffer==null){
			vertexByteBuffer.order(ByteOrder.nativeOrder());
			vertexBuffer = vertexByteBuffer.asFloatBuffer();
		}
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	/**
	 * 加载图片
	 */
	private boolean loadSkin(String imagePath) {
		// Switches to imagePath: starts the fade, records the switch time, looks up the subject id
		// and position for the path, and if the path is in imagePaths makes it the shown texture.
		// Returns false on an out-of-memory decode or a JSON syntax error; a path absent from
		// imagePaths still returns true but loads nothing.
		boolean loaded = false;
		try {
			transitioning = true;
			if (paint != null) {
				alpha4 = 0;
				paint.setAlpha(alpha4);
			}
			if (overlayPaint != null) {
				overlayAlpha = 255;
				overlayPaint.setAlpha(overlayAlpha);
			}
			// Reset so a path absent from imagePaths leaves both textures as they are.
			matched = false;
			LockerSettings settings = new LockerSettings(FLockerApp.appContext, getGroup());
			settings.setLastSwitchTime(System.currentTimeMillis());
			settings.flush();
			curImagePath = imagePath;
			sayId = SceneStore.getSubjectIdsByUrl(FLockerApp.appContext, curImagePath);
			sayTag = SceneStore.getPositionByUrl(FLockerApp.appContext, curImagePath);
			if (null != imagePaths && 0 != imagePaths.size() && !TextUtils.isEmpty(curImagePath)) {
				for (int i = 0; i < imagePaths.size(); i++) {
					if (imagePaths.get(i).equals(curImagePath)) {
						matched = true;
						skinIndex = i;
						if (null != elementBean) {
							if (null != elementBean.getChangeSkinId()) {
								int length = elementBean.getChangeSkinId().length;
								if (0 != length && skinIndex >= 0 && skinIndex < length) {
									// Priority comes from the bean's changeSkinId entry at the
									// same index, when one exists.
									setPriority(elementBean.getChangeSkinId()[skinIndex]);
								}
							}
						}
						break;
					}
				}
			}

			String key = null;
			if (matched) {
				// The older outgoing image is released before the current one takes its place and
				// fades out.
				if (null != texture2) {
					texture2.release();
				}
				texture2 = pendingTexture;
				prevScale = scale;

				// Images under the subject folder are decoded from the file and cached in
				// MemoryPool by full path; other paths are loaded by base name, and key keeps that
				// name for GaussBlur.
				if (curImagePath.startsWith(GlobalParam.getStoragePath()+ "/DockLock_Full/Subject/")) {
					pendingTexture = (Sprite) MemoryPool.get(curImagePath);
					if (null == pendingTexture) {
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(curImagePath);
							pendingTexture = new Sprite(curImagePath);
							pendingTexture.setBitmap(bitmap);
							MemoryPool.put(curImagePath, pendingTexture);
							pendingTexture.release();
						} catch (OutOfMemoryError e) {
							// On out-of-memory the previous image is restored as the shown one and
							// nothing fades out.
							pendingTexture = texture2;
							texture2 = null;
							return false;
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					key = baseName(curImagePath);
					pendingTexture = replaceTexture(pendingTexture,loadSimpleTexture(key));
				}
				if (null != pendingTexture) {
					// The grid is rebuilt because wave mode and reflection flag depend on the new
					// skin index.
					initWaveGrid();
					LockSceneMode.requestPicSave();
					// Example: a 540x960 image on a 720-wide screen with 1184 usable height gives
					// max(1.333, 1.233) = 1.333, so the image covers both directions.
					scale = (float)GlobalParam.minScreenSize / (float)pendingTexture.getWidth();
					float sc = (float)GlobalParam.usableHeight/ (float)pendingTexture.getHeight();
					scale = Math.max(sc, scale);
				}
			}
			// key stays null for subject-folder images.
			GaussBlur.setKey(key);
			// Any queued path is consumed here, whether or not it matched.
			pendingPath = null;
			loaded = true;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			onTransformChanged();
		}
		return loaded;

	}

	private void reloadSkin() {
		// Loads the texture for curImagePath without starting a fade or touching texture2; onLoad
		// uses it for the first image. Unlike loadSkin it does not reset matched, and an
		// out-of-memory error during decoding is swallowed.
		if (null != imagePaths && 0 != imagePaths.size() && !TextUtils.isEmpty(curImagePath)) {
			for (int i = 0; i < imagePaths.size(); i++) {
				if (imagePaths.get(i).equals(curImagePath)) {
					matched = true;
					skinIndex = i;
					if (null != elementBean) {
						if (null != elementBean.getChangeSkinId()) {
							int length = elementBean.getChangeSkinId().length;
							if (0 != length && skinIndex >= 0 && skinIndex < length) {
								setPriority(elementBean.getChangeSkinId()[skinIndex]);
							}
						}
					}
					break;
				}
			}
		}
		String key = null;
		if (matched) {
			if (curImagePath.startsWith(GlobalParam.getStoragePath()+ "/DockLock_Full/Subject/")) {
				pendingTexture = (Sprite) MemoryPool.get(curImagePath);
				if (null == pendingTexture) {
					try {
						Bitmap bitmap = BitmapFactory.decodeFile(curImagePath);
						pendingTexture = new Sprite(curImagePath);
						pendingTexture.setBitmap(bitmap);
						MemoryPool.put(curImagePath, pendingTexture);
						pendingTexture.release();
					} catch (OutOfMemoryError e) {
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				key = baseName(curImagePath);
				pendingTexture = replaceTexture(pendingTexture, loadSimpleTexture(key));
			}
			if (null != pendingTexture) {
				LockSceneMode.requestPicSave();
				initWaveGrid();
				scale = (float)GlobalParam.minScreenSize / (float)pendingTexture.getWidth();
				float sc = (float)GlobalParam.usableHeight / (float)pendingTexture.getHeight();
				scale = Math.max(sc, scale);
			}
		}
		GaussBlur.setKey(key);
	}

	private void saveSceneState() {
		// Writes the element's position, layering and current image path to the scene store for
		// this group and object type, inserting a row when none exists and updating it otherwise;
		// onShow calls it after a successful switch.
		boolean needsCreate = false;
		JsonElement scene = SceneDao.getSceneElement(FLockerApp.appContext, getGroup(), getObjType());
		if (null == scene) {
			needsCreate = true;
		}
		if (needsCreate) {
			scene = new JsonElement();
		}
		scene.setObjType(getObjType());
		scene.setObjId(getLayer());
		scene.setLayer(getDepth());
		scene.setX(getOffsetX());
		scene.setY(getOffsetY());
		scene.setCurScapeImg(curImagePath);

		if (needsCreate) {
			SceneDao.saveScene(FLockerApp.appContext, scene, getGroup());
		} else {
			SceneDao.updateScene(FLockerApp.appContext, scene, getGroup());
		}
	}

	private BroadcastReceiver receiver = null;

	private void releaseBuffers() {
		// Drops every mesh and wave array so onDraw and drawMesh see null and use the flat
		// fallback; vertexByteBuffer is kept until the next initWaveGrid replaces it.
		waveCurrent = null;
		wavePrevious = null;
		dampingMap =null;
		verticesBackup=null;
		vertices=null;
		texCoords=null;
		texBackup=null;
		indexBuffer = null;
		vertexBuffer = null;
		pointDamperBuffer = null;
	}

	private void initWaveGrid() {
		// Rebuilds mesh and wave state for the current skinIndex. For group 1 it stops after
		// clearing the buffers when the unlock effect setting is off. A skin index outside
		// waveModes sets mode 0, and mode 0 allocates nothing; modes other than 1, 2 and 4 keep
		// the previous gridCell.
		releaseBuffers();
		if ((getGroup() == 1)) {
			LockSettings lockSettings = new LockSettings();
			if (!lockSettings.isUnlockEffectEnabled()) {
				lockSettings.close();
				return;
			}
			lockSettings.close();
		}

		int mWaveMode = skinIndex;
		if (null != waveModes && mWaveMode >= 0 && mWaveMode < waveModes.length) {
			waveType = waveModes[mWaveMode];
			
			flipY = null != reflectionFlags && mWaveMode >= 0 && mWaveMode < reflectionFlags.length ? reflectionFlags[mWaveMode]
					: false;
			if (waveType != 0) {
				//设定每个格子的大小
				if (1 == waveType) {
					if (GlobalParam.minScreenSize <= 240) {
						gridCell = 3;
					} else if (GlobalParam.minScreenSize <= 320) {
						gridCell = 4;
					} else if (GlobalParam.minScreenSize <= 480) {
						gridCell = 5;
					} else if (GlobalParam.minScreenSize <= 720) {
						gridCell = 7;
					} else
						gridCell = 8;
				} else if (waveType == 4){
					if (GlobalParam.minScreenSize <= 240) {
						gridCell = 4;
					} else if (GlobalParam.minScreenSize <= 320) {
						gridCell = 5;
					} else if (GlobalParam.minScreenSize <= 480) {
						gridCell = 6;
					} else if (GlobalParam.minScreenSize <= 720) {
						gridCell = 8;
					} else
						gridCell = 10;
				}	
				else if (waveType == 2){
					if (GlobalParam.minScreenSize <= 240){
						gridCell = 6;
					} else if (GlobalParam.minScreenSize <= 320){
						gridCell = 8;
					} else if (GlobalParam.minScreenSize <= 480){
						gridCell = 10;
					} else if (GlobalParam.minScreenSize <= 720){
						gridCell = 12;
					} else
						gridCell = 14;
				}
				// The grid overhangs the screen by one cell on each side. Example: mode 2 on a
				// 720-wide screen picks 12, so width = 744 and waveWidth = 62; with 1280 usable
				// height and no navigation bar, height = 1304 and waveHeight = 1304/12 = 108, the
				// remainder dropped.
				int width = GlobalParam.minScreenSize+gridCell*2;
				int height = GlobalParam.usableHeight + GlobalParam.navBarHeight+gridCell*2;

				waveWidth=width/gridCell;
				waveHeight = height/gridCell;
				//每一帧时若存在水波点则需要重新设定顶点坐标
				//一个缓冲区容纳所有顶点
				vertices = new float[ (waveWidth+1) * (waveHeight+1) * 2];
				short[] indices = new short[ (waveWidth+1) * (waveHeight+1) * 6 ];
				texCoords = new float[(waveWidth+1) * (waveHeight+1) * 2];
				// Mesh coordinates are pixels centred on the origin.
				float	left	= -width / 2.0f;
				float	top	= -height / 2.0f;
				float dx = width / (float)waveWidth;
				float dy= height / (float)waveHeight;
				// Rows start one cell below top, so vertex row j sits at y + j*dy and v =
				// j*dy/height runs from 0 to 1 across the rows.
				float y = top - dy;
				int offset = 0;
				int vOffset = 0;
				int toff =0;
				short currentLine = (short) (waveWidth + 1);
				for (int j = 0; j < waveHeight + 1; j++) {
					float x = left;
					for (int i = 0; i < waveWidth + 1; i++) {
						vertices[offset] = x + i * dx;
						vertices[offset + 1]=y + j * dy;
						// Texture Coords
						texCoords[vOffset]= (vertices[offset]-left)/(float) width;
						if(flipY){
							texCoords[vOffset+ 1] = (vertices[offset + 1] - y)/(float) height;
						}else{
							texCoords[vOffset + 1] =1.0f -  (vertices[offset+ 1] - y)/(float) height;
						}
						
						vOffset+=2;
						offset += 2;
						int row = (waveWidth + 1) * j + i;
						// Each cell, that is each vertex not on the last row or column, emits two
						// triangles: (this, right, below) and (right, below-right, below); vertex
						// indices must fit in 16 bits.
						if(j<waveHeight&&i<waveWidth){
							indices[toff] =(short) row;
							indices[toff+1] = (short) (row +1); 
							indices[toff+2] =(short) (row +currentLine);
						    indices[toff+3]= (short) (row +1);
						    indices[toff+4] = (short) (row +1+currentLine);
						    indices[toff+5] = (short) (row+currentLine);
						    toff+=6;
						}
					}
				}
				//byte是8位 float是32位，所以要乘以4,double64位，要乘以8
				vertexByteBuffer = ByteBuffer
						.allocateDirect(vertices.length*4);
				//short 16位 索引有 n个网格则每个网格两个三角形六个顶点
				ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(indices.length*2);
				indexByteBuffer.order(ByteOrder.nativeOrder());
				indexBuffer = indexByteBuffer.asShortBuffer();
				indexBuffer.put(indices);
				indexBuffer.position(0);
				indexCount = indices.length;
				//upload顶点
				uploadVertices(vertices);
				//upload纹理
				uploadTexCoords(texCoords);

				// Copies of the resting grid, so per-frame updates can restore or offset from it.
				verticesBackup = new float[vertices.length];
				System.arraycopy(vertices, 0, verticesBackup, 0,
						verticesBackup.length);
				ByteBuffer vbb = ByteBuffer.allocateDirect(verticesBackup.length*4);
				vbb.order(ByteOrder.nativeOrder());
				
				texBackup= new float[vertices.length];
				System.arraycopy(texCoords, 0, texBackup, 0,
						texBackup.length);

				// For mode 2 the wave arrays hold one value per vertex, so the counts grow to 63 x
				// 109 in the example; modes 1 and 4 keep one value per cell.
				if(1!=waveType&&4!=waveType){
					waveWidth+=1;
					waveHeight+=1;
				}
				waveCurrent = new short[waveWidth * waveHeight]; // 当前各顶点的波浪信息
				wavePrevious =  new short[waveWidth * waveHeight]; // 上一帧各顶点的波浪信息
				if(waveType == 4){
					dampingMap = new short[waveHeight][waveWidth];
				}
			}
		} else {
			// Mode 0 makes onDraw draw flat textures.
			waveType = 0;
		}

	}

	private void updateRefraction() {
		// Refraction for modes 1 and 4: for each interior cell, the height differences between
		// opposite neighbours, divided by 10, pick a nearby source cell, and that cell's four
		// corner texture coordinates from texBackup are copied onto this cell's corners. Cells
		// whose source lies off the grid keep their last coordinates. Example: 50 at column x+1
		// and 10 at column x-1 give 40, so the source column is x - 4.
		int length = waveWidth * waveHeight;
		int index = 0;
		int index2 = 0;
		int deltaX;
		int deltaY;
		int x, y;
		for (y = 1; y < waveHeight - 1; y++) {
			for (x = 1; x < waveWidth - 1; x++) {

				index = waveWidth * y + x;

				int wave_23_down = waveCurrent[index - 1];
				int wave_23_up = waveCurrent[index + 1];
				int wave_23_left = waveCurrent[index - waveWidth];
				int wave_23_right = waveCurrent[index + waveWidth];

				int ax = wave_23_up - wave_23_down;
				int ay = wave_23_left - wave_23_right;
				deltaX = x - (ax / 10);
				deltaY = y - (ay / 10);
				if (deltaX >= waveWidth || deltaX < 0 || deltaY >= waveHeight
						|| deltaY < 0)
					continue;
				try {
					// Texture coordinates use vertex rows of waveWidth + 1 entries, while
					// waveCurrent uses rows of waveWidth.
					index = (waveWidth + 1) * y + x;
					index2 = (waveWidth + 1) * deltaY + deltaX;
					texCoords[index << 1] = texBackup[index2 << 1];
					texCoords[(index << 1) + 1] = texBackup[(index2 << 1) + 1];
					index++;
					index2++;
					texCoords[index << 1] = texBackup[index2 << 1];
					texCoords[(index << 1) + 1] = texBackup[(index2 << 1) + 1];
					index += (waveWidth + 1);
					index2 += (waveWidth + 1);
					texCoords[index << 1] = texBackup[index2 << 1];
					texCoords[(index << 1) + 1] = texBackup[(index2 << 1) + 1];
					index--;
					index2--;
					texCoords[index << 1] = texBackup[index2 << 1];
					texCoords[(index << 1) + 1] = texBackup[(index2 << 1) + 1];
				} catch (Exception ex) {
					Log.e("water", "ll2:" + (index2 << 1) + ",ll:" + (index << 1) + ",length:"
							+ length + ",mWaveWidth:" + waveWidth
							+ ",mWaveHeight:" + waveHeight);
					ex.printStackTrace();
				}
			}
		}
		// Re-uploaded every call because texCoords is changed in place.
		uploadTexCoords(texCoords);
	
	}
	/**
	 * 背景切换时的淡入淡出动画
	 */
	@Override
	public final void onInit() {
		// Each call raises paint's alpha by 15 and lowers overlayPaint's by 15, clamped to 0..255.
		// Starting from 0 and 255, overlayPaint reaches 0 after 17 calls; the 18th call releases
		// the outgoing texture and ends the fade.
		if (transitioning) {
			if (null != paint)
			{
				int a = paint.getAlpha() + 15;
				if (a <= 255)
					paint.setAlpha(a);
				else {
					paint.setAlpha(255);
				}
			}
			if (null != overlayPaint) {
				int a = overlayPaint.getAlpha() - 15;
				if (a >= 0)
					overlayPaint.setAlpha(a);
				else {					
					overlayPaint.setAlpha(0);
					if (null != texture2) {
						texture2.release();
						texture2 = null;			
						}
						
					transitioning = false;
					if(null != paint){			
						paint.setAlpha(255);						
					}
				}

			}
		}
	}

	@Override
	public final synchronized void onLoad(GL10 gl) {
		super.onLoad(gl);
		// Reads the element bean, takes wave modes and reflection flags from it, and builds
		// imagePaths from active scene entries whose files exist. With no entries it asks
		// SceneLoader to refresh, and with no paths it falls back to the bean's first file name
		// under the group's scene folder. When a path exists, reloadSkin loads it; any exception
		// goes to the file log.
		try {
			elementBean = loadBin(ScapeElementBean.class);
			if (elementBean != null) {
				applyBean(elementBean);
				waveModes = elementBean.getWaveMode();
				reflectionFlags = elementBean.getIsOnReflection();
				LockerSettings settings = new LockerSettings(FLockerApp.appContext, getGroup());
				settings.setLastSwitchTime(System.currentTimeMillis());
				settings.flush();
				setPriority(0);
				imagePaths = new ArrayList<String>();
				List<AdStat> scenes = SceneStore.getActiveScenes(FLockerApp.appContext,GlobalParam.pageCount);
				if (null != scenes && 0 != scenes.size()) {
					for (AdStat adStat : scenes) {
						if (null != adStat) {
							String url = adStat.getUrl();
							if (!TextUtils.isEmpty(url)) {
								File file = new File(url);
								if (file.exists()) {
									imagePaths.add(url);
								}
							}
						}
					}
				} else {
					SceneLoader.refreshSubjectSceneImages(FLockerApp.appContext,GlobalParam.pageCount, sayTag,false);
				}
				if (0 == imagePaths.size()) {
					if (null != elementBean && null != elementBean.getFileName()) {
					if (0 != elementBean.getFileName().length) {
						// Only index 0 is read, since max is 0.
						for (int i = 0, max = 0; i <= max; i++) {
							String imgName = elementBean.getFileName()[i];
							if (!TextUtils.isEmpty(imgName)) {
								imagePaths.add("/DockLock_Full/Scene"
										+ getGroup() + "/IMAGE/" + imgName);
								curImagePath = imagePaths.get(0);
								// Built-in images take the bean's say ids and tag -1.
								sayId = elementBean.getSayIds();
								sayTag = -1;
								if(AppFeatures.debugLog) Log.d("dev", "内置吐槽Id:"+sayId);
							}
						}
					}
					}
				} else {
					// Scene images take their id and position from SceneStore.
					curImagePath = imagePaths.get(0);
					sayId = SceneStore.getSubjectIdsByUrl(FLockerApp.appContext,
							curImagePath);
					sayTag = SceneStore.getPositionByUrl(FLockerApp.appContext,
							curImagePath);
				}
				if (0 != imagePaths.size()) {
					reloadSkin();
				}
				onTransformChanged();
				GaussBlur.setCustomName(true);
			}
		} catch (Exception e){
			FileLogger.logError("loadRootBin failed,type:"+ getObjType());
			FileLogger.logError("loadRootBin failed,name:"+getName());
			FileLogger.logError("loadRootBin failed, bin:"+ getBinFile());
			FileLogger.logError("loadRootBin failed to runLoad MEleScape");
			FileLogger.error(e);
		}
	}

	@Override
	public final void onDraw(GL10 gl, GlCanvas canvas) {
		// The outgoing image is drawn first with overlayPaint's alpha, so the incoming image is
		// drawn over it.
		if (null != texture2) {
			if (0 == waveType) {
				// Mode 0 stretches the image to the screen width and the full height including the
				// navigation bar.
				canvas.drawTextureAligned(gl, texture2, 0, 0, GlobalParam.minScreenSize,GlobalParam.usableHeight + GlobalParam.navBarHeight, 0, overlayPaint.getAlpha() / 255.0f); // 过渡时，2背景需要绘制的
			} else {
				if (!texture2.isLoaded()) {
					texture2.loadTexture(gl);
				}
				
				// Without wave arrays the image is stretched across the grid width and centred.
				// Example: waveWidth 62 and gridCell 12 give 744 pixels at x = (720 - 744) >> 1 =
				// -12; height is at least usable plus navigation height plus 1.
				if(waveCurrent==null||wavePrevious==null){
					if(waveWidth>0&&waveHeight>0&gridCell>0){
						int height = waveHeight*gridCell;
						if(height<GlobalParam.usableHeight + GlobalParam.navBarHeight+1){
							height = GlobalParam.usableHeight + GlobalParam.navBarHeight+1;
						}
						canvas.drawTextureAligned(gl, texture2, (GlobalParam.minScreenSize - waveWidth*gridCell)>>1,0,waveWidth*gridCell,height, 0, overlayPaint.getAlpha() / 255.0f);
					}else{
						canvas.drawTextureAligned(gl, texture2, 0,0,GlobalParam.minScreenSize,
							GlobalParam.usableHeight + GlobalParam.navBarHeight, 0, overlayPaint.getAlpha() / 255.0f);
					}
				}else{
					drawMesh(gl, texture2.getTextureId(), overlayPaint.getAlpha()/255f);
				}
			}
		}else if(pendingTexture !=null && (waveCurrent == null || wavePrevious == null)){
			try{
				initWaveGrid();
			}catch (OutOfMemoryError e){
			}
		}
		if (null != pendingTexture) {
			if (0 == waveType) {
				if (!pendingTexture.isLoaded()) {
					pendingTexture.loadTexture(gl);
				}
				if(waveCurrent==null||wavePrevious==null){
					if(waveWidth>0&&waveHeight>0&gridCell>0){
						int height = waveHeight*gridCell;
						if(height<GlobalParam.usableHeight + GlobalParam.navBarHeight+1){
							height = GlobalParam.usableHeight + GlobalParam.navBarHeight+1;
						}
						canvas.drawTextureAligned(gl, pendingTexture, (GlobalParam.minScreenSize - waveWidth*gridCell)>>1,0,waveWidth*gridCell,height, 0, paint.getAlpha() / 255.0f);
					}else{
						canvas.drawTextureAligned(gl, pendingTexture, 0,0,GlobalParam.minScreenSize,
							GlobalParam.usableHeight + GlobalParam.navBarHeight, 0, paint.getAlpha() / 255.0f);
					}
				} else {
					drawMesh(gl, pendingTexture.getTextureId(), paint.getAlpha()/255.0f);
				}
			} else {
				if(waveCurrent==null||wavePrevious==null){
					if(waveWidth>0&&waveHeight>0&gridCell>0){
						int height = waveHeight*gridCell;
						if(height<GlobalParam.usableHeight + GlobalParam.navBarHeight+1){
							height = GlobalParam.usableHeight + GlobalParam.navBarHeight+1;
						}
						canvas.drawTextureAligned(gl, pendingTexture, (GlobalParam.minScreenSize - waveWidth*gridCell)>>1,0,waveWidth*gridCell,height, 0, paint.getAlpha() / 255.0f);
					}else{
						canvas.drawTextureAligned(gl, pendingTexture, 0,0,GlobalParam.minScreenSize,
							GlobalParam.usableHeight + GlobalParam.navBarHeight, 0, paint.getAlpha() / 255.0f);
					}
				}else{
					// Mode 1: ripple step, texture refraction, then a mesh draw at full opacity.
					if (1 == waveType) {
						propagateWave();
						updateRefraction();
						if(pendingTexture!=null){
							if (!pendingTexture.isLoaded()) {
								pendingTexture.loadTexture(gl);
							}
							drawMesh(gl,pendingTexture.getTextureId(), 1.0f);
						}
					} else if (2 == waveType) {
						// Mode 2 moves vertices instead: count walks the per-vertex arrays from
						// index 1; the first row, the last row and cells at rest go back to their
						// resting positions, and other vertices shift by the difference of
						// opposite neighbours divided by 10. Example: left 60 and right 20 shift x
						// by 4 pixels.
						propagateWave();
						int mPointDamperArrayLength = waveCurrent.length;  
						int count = 0;
						for (short i=0; i < waveWidth; i++) {
							for (short j=0; j < waveHeight; j++) {
								count ++;
								if(count>=mPointDamperArrayLength){
									continue;
								}
								if(count<waveWidth){
									int index2 = count<<1;
									vertices[index2] =  verticesBackup[index2];
									vertices[index2 + 1] =  verticesBackup[index2+ 1];
									continue;
								}
								if(0==waveCurrent[count]||(waveWidth+count)>=mPointDamperArrayLength){
									int index2 = count<<1;
									vertices[index2] =  verticesBackup[index2];
									vertices[index2 + 1] =  verticesBackup[index2+ 1];
									continue;
								}
								int index = count<<1;
								int wave_up = waveCurrent[count-waveWidth];
								int wave_down = waveCurrent[waveWidth+count];
								int wave_left = waveCurrent[count-1];
								int wave_right = waveCurrent[count+1];
								int deltaX = (wave_left-wave_right)/10;//减为左水平移动、加为右水平移动。即左侧大时右移，右侧大时左移。
								int deltaY = (wave_up-wave_down)/10;
								vertices[index] =  verticesBackup[index]+deltaX;
								vertices[index + 1] =  verticesBackup[index+ 1]+deltaY;
							}
						}
						uploadVertices(vertices);
						if(pendingTexture!=null){
							if (!pendingTexture.isLoaded()) {
								pendingTexture.loadTexture(gl);
							}
							drawMesh(gl, pendingTexture.getTextureId(), 1.0f);
						}
					}else if (4 == waveType) {
						// Mode 4: each interior cell takes 16 times its older value minus three
						// times each edge neighbour and once each corner neighbour, divided by 16,
						// subtracts that from dampingMap, damps dampingMap and the new height by
						// 1/64 each, and writes the new height into waveCurrent.
						boolean hadMove = false;
						int i, j, stride, temp, temp1;
						for (i = 1; i < waveHeight - 1; i++) {
							for (j = 1; j < waveWidth - 1; j++) {
								stride = i * waveWidth + j;
								temp = (wavePrevious[stride] << 4) - (wavePrevious[stride - waveWidth] * 3 + 
									wavePrevious[stride + waveWidth] * 3 + wavePrevious[stride - 1] * 3 + 
									wavePrevious[stride + 1] * 3 + wavePrevious[stride - waveWidth - 1] +
									wavePrevious[stride - waveWidth + 1] + wavePrevious[stride + waveWidth + 1] + 
									wavePrevious[stride + waveWidth - 1]);
								temp >>= 4;
								dampingMap[i][j] -= temp;
								temp1 = dampingMap[i][j]>>6;
								dampingMap[i][j] -= temp1;
								waveCurrent[stride] = (short)(wavePrevious[stride] + dampingMap[i][j]);
								waveCurrent[stride] -= (waveCurrent[stride] >> 6);

								// Cells whose damping step rounds to zero are cleared, and when no
								// cell moved the whole map is cleared.
								if(temp1 != 0) {
									hadMove = true;
								} else {
									dampingMap[i][j] = 0;
								}
							}
						}
						if (!hadMove) {
							for (i = 0; i < waveHeight; i++) {
								for (j = 0; j < waveWidth; j++) {
									dampingMap[i][j] = 0;
								}
							}
						}
						// After the swap wavePrevious holds the new heights, which the next frame
						// reads; updateRefraction below reads waveCurrent.
						short[] temp2 = waveCurrent;
						waveCurrent = wavePrevious;
						wavePrevious = temp2;
						updateRefraction();
						if(pendingTexture!=null){
							if (!pendingTexture.isLoaded()) {
								pendingTexture.loadTexture(gl);
							}
							drawMesh(gl, pendingTexture.getTextureId(), 1.0f);
						}
					}
				}
			}
		}
	}

	@Override
	public final boolean onTouch(TouchTracker touch) {
		// Acts only once wave arrays exist. Touch pixels become cells by dividing by gridCell,
		// with one added to y, and the row is flipped as waveHeight - y. Example: gridCell 12 and
		// a start at (300, 600) give x = 25, y = 51, so the drop lands at cell (26, waveHeight -
		// 51).
		if (0 != waveType&&waveCurrent!=null&&wavePrevious!=null) {
			if (touch.isMoveLocked()) {
				touching = false;
				int y = (int) touch.getStartPos().y / gridCell+1;
				int x = (int) touch.getStartPos().x / gridCell;
				// Mode 2 allows at most one drop per 600 ms; a drop far enough from the last in
				// both directions (50 times the density, compared in cell units) is placed at
				// once, otherwise only after 1000 ms. The last position and time are recorded
				// whenever 600 ms have passed.
				if (waveType == 2) {
					if (System.currentTimeMillis() - lastTouchTime > 600&&touch.isMoveLocked()) {

						if(Math.abs(x - lastTouchX) > 50* getDensity()
								&& Math.abs(y - lastTouchY) > 50* getDensity()) {
							addDrop(x + 1, waveHeight - y,
									GlobalParam.minScreenSize < 720 ? 15 : 20,
									GlobalParam.minScreenSize >= 720 ? 96 : 64);
						} else if(System.currentTimeMillis() - lastTouchTime > 1000){
							addDrop(x + 1, waveHeight - y,
									GlobalParam.minScreenSize < 720 ? 15 : 20,
									GlobalParam.minScreenSize >= 720 ? 96 : 64);
						}
						touching = true;
						lastTouchX = x;
						lastTouchY = y;
						lastTouchTime = System.currentTimeMillis();
					}
				}else if(waveType ==1){
					// Mode 1 spaces drops 800 ms apart and scales radius inversely with gridCell,
					// e.g. 100/5 = 20 cells on a 480-wide screen.
					if (System.currentTimeMillis() - lastTouchTime > 800) {
						if(touch.isMoveLocked()){
							addDrop(x + 1, waveHeight - y, 100 / gridCell,96);
						}else if(touch.isPressed()){
							addDrop(x + 1, waveHeight- y, 80 / gridCell, 80);
						}
						lastTouchTime = System.currentTimeMillis();
						touching = true;
					}
				}else{
					addDrop(x + 1, waveHeight- y, GlobalParam.minScreenSize < 720 ? 14 : 22, 64);				
					touching = true;
				}
				
			} else if(touch.isPressed()&&touching){
				int y = (int) touch.getCurPos().y / gridCell+1;
				int x = (int) touch.getCurPos().x / gridCell;
				if (waveType == 2) {
					if (System.currentTimeMillis() - lastTouchTime > 800) {
						addDrop(x + 1, waveHeight - y,10,48);
						lastTouchTime = System.currentTimeMillis();
					}
				}else{
					addDrop(x + 1, waveHeight - y, GlobalParam.minScreenSize < 720 ? 4 : 6, 64);					
				}
			}else if(touch.isDisabled()){
				touching = false;
			}
		
		}
		// Always false.
		return false;
	}

	@Override
	public final void onTransformChanged() {
		super.onTransformChanged();
		// Element size is the scaled texture size rounded up, e.g. 480x800 at scale 1.5 gives 720
		// x 1200; the anchored left edge is clamped at 0.
		if (pendingTexture != null) {
			float width = pendingTexture.getWidth() * scale;
			float height = pendingTexture.getHeight() * scale;
			width = FloatMath.ceil(width);
			height = FloatMath.ceil(height);
			PointF offsets = computeAnchoredPoint(getOffsetX(), getOffsetY(),
					getAnchor(), width, height);
			setWidth(width);
			setHeight(height);
			if (offsets.x < 0) {
				offsets.x = 0;
			}
			setLeft(offsets.x);
			setTop(offsets.y);
		}
	}

	@Override
	public final void onShow() {
		try {
			// When not paused, asks SceneLoader to refresh and, with more than one image, draws
			// random indices until one differs from skinIndex; if ten redraws are needed, no
			// switch happens. With one image or none, a queued pendingPath is loaded instead. A
			// successful switch is saved.
			if (!paused) {
				SceneLoader.refreshSubjectSceneImages(FLockerApp.appContext,GlobalParam.pageCount, sayTag,false);
				int length = null != imagePaths ? imagePaths.size() : 0;
				boolean isChanged = false;
				if (null != imagePaths && length > 1) {
					int newIndex = PackageUtils.randomInt(length);
					int maxTries = 0;
					while (newIndex == skinIndex&& maxTries < 10) {
						newIndex = PackageUtils.randomInt(length);
						maxTries++;
					}
					if(maxTries<10){
						isChanged = loadSkin(imagePaths.get(newIndex));
						if (isChanged) {
							saveSceneState();
						}
					}
					
				} else if (pendingPath != null) {
					if (loadSkin(pendingPath)) {
						saveSceneState();
					}
				}
				// Both height fields are zeroed so ripples from before do not carry over into the
				// new showing.
				int index,maxIndex=0;
				if(waveCurrent!=null){
					maxIndex = waveCurrent.length;
					for(index=0;index<maxIndex;index++){
						waveCurrent[index]=0;
					}
				}
				if(wavePrevious!=null){
					maxIndex = wavePrevious.length;
					for( index=0;index<maxIndex;index++){
						wavePrevious[index]=0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Subject ids for the current image, from SceneStore or from the bean for built-in images.
	 */
	public final String getSayId() {
		return sayId;
	}

	@Override
	public final void releaseAll() {
		super.releaseAll();
		// Unregisters the receiver and releases both textures, the image list and the mesh
		// buffers; paint and overlayPaint become null.
		if (null != receiver) {
			FLockerApp.appContext.unregisterReceiver(receiver);
		}
		receiver = null;
		overlayPaint = null;
		paint = null;
		if (null != elementBean) {
			elementBean.onDestroy();
			elementBean = null;
		}
		transitioning = false;
		if (null != texture2) {
			texture2.release();
		}
		texture2 = null;
		if (null != pendingTexture) {
			pendingTexture.release();
		}
		pendingTexture = null;
		if (null != imagePaths) {
			imagePaths.clear();
		}
		imagePaths = null;
		releaseBuffers();
		elementBean = null;
	}


	public final long getSayTag() {
		return sayTag;
	}

	/**
	 * The file name of the image shown now; null when none is shown.
	 */
	public final String baseName() {
		// Delegates to the static overload, so an empty path also gives null.
		return baseName(curImagePath);
	}
}
