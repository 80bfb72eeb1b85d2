package com.taltenia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilezo.lock.resource2.SceneResources;
import com.telmerex.lib.graphics.gl10.GlSprite;
import com.telmerex.lib.graphics.gl10.GlTextureUtil;
import com.telmerex.lib.graphics.gl10.memory.MemObject;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.graphics.gl10.view.GameRenderer;
import com.telmerex.lib.log.FileLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap uploaded as one GL texture. It counts its users as a MemObject: the first setBitmap
 * starts the count at one, and the last release deletes the texture and drops the bitmap.
 * <p>
 * As a GlSprite it is one quad covering the whole texture; NinePatchTexture splits it further.
 */
public class Sprite extends MemObject implements GlSprite {
	private static int createdCount;
	/** Texture coordinates of the whole texture, in the corner order of the quads. */
	private static final float[] WHOLE_TEXTURE = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

	private final float[][] quads = new float[1][8];
	private final float[][] noQuads = new float[0][];

	private Bitmap bitmap;
	private int textureId = -1;
	private int width;
	private int height;
	private boolean loaded;
	/** true keeps the bitmap after each upload */
	private boolean keepBitmap;
	private boolean recycled;
	/** Image file the bitmap is decoded from again, or null. */
	private String path;
	/** true when the image's files hold its bytes backwards, as a photo sprite stores them */
	private boolean backwards;

	/**
	 * Makes a texture with a name of its own, so it can be pooled under that name.
	 */
	public Sprite() {
		this(nextName());
	}

	public Sprite(String name) {
		super(name);
		init();
	}

	private static synchronized String nextName() {
		return "Sprite#" + (++createdCount);
	}

	/**
	 * Empties the texture state: no texture name, nothing uploaded.
	 */
	public final void init() {
		textureId = -1;
		loaded = false;
	}

	/**
	 * @param path the image file the bitmap is decoded from again after it was let go
	 */
	public final void setPath(String path) {
		this.path = path;
	}

	/**
	 * @param backwards true when the image's files hold its bytes backwards (a photo sprite's
	 *            image, and a DIY face saved for one)
	 */
	public final void setBackwards(boolean backwards) {
		this.backwards = backwards;
	}

	/**
	 * @param path an absolute image file or a scene key
	 * @return the decoded bitmap, or null when it cannot be read
	 */
	private Bitmap decodeBitmap(String path) {
		if (path == null) {
			return null;
		}
		try {
			// As the scene's own readers open it: an absolute file or a scene key (scene_user_data/,
			// a ZIP entry...), never a path relative to the process.
			InputStream in = SceneResources.openDataStream(path);
			try {
				if (!backwards) {
					return BitmapFactory.decodeStream(in);
				}
				// Read whole and turned round, as FlashSpriteBase reads a photo sprite's image.
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, n);
				}
				byte[] data = bytes.toByteArray();
				for (int i = 0, j = data.length - 1; i < j; i++, j--) {
					byte b = data[i];
					data[i] = data[j];
					data[j] = b;
				}
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			FileLogger.warn("Sprite", "decodeBitmap " + path, e);
		} catch (OutOfMemoryError e) {
			FileLogger.warn("Sprite", "decodeBitmap " + path, e);
		}
		return null;
	}

	/**
	 * @return the image file the bitmap is decoded from again, or else the scene key the texture
	 *         was loaded and pooled under (its name)
	 */
	public final String getPath() {
		return path != null ? path : getName();
	}

	/**
	 * A new bitmap sets the size. On an object nobody counts (new, reset or freed) it also starts
	 * the count at one; the users of a counted one keep their counts. null only drops the bitmap.
	 */
	@Override
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			recycled = false;
			if (getRefCount() == 0) {
				super.reset();
				retain();
			}
		}
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final int getHeight() {
		return height;
	}

	@Override
	public final int getTextureId() {
		return textureId;
	}

	@Override
	public final void setTextureId(int textureId) {
		this.textureId = textureId;
		if (textureId == -1) {
			loaded = false;
		}
	}

	@Override
	public final boolean isLoaded() {
		return loaded && textureId != -1;
	}

	@Override
	public final void setKeepBitmap(boolean keepBitmap) {
		this.keepBitmap = keepBitmap;
	}

	@Override
	public final boolean isBitmapKept() {
		return keepBitmap;
	}

	@Override
	public final boolean hasBitmap() {
		return bitmap != null && !bitmap.isRecycled();
	}

	@Override
	public final boolean isRecycled() {
		return recycled;
	}

	/**
	 * @return true when the bitmap is gone and has to be decoded again before an upload
	 */
	public final boolean needsReload() {
		return bitmap == null || bitmap.isRecycled();
	}

	@Override
	public void render(GL10 gl) {
		uploadTexture(gl, textureId, !isBitmapKept());
	}

	@Override
	public final void uploadBitmap(GL10 gl, boolean dropBitmap) {
		if (needsReload()) {
			reloadBitmap();
		}
		uploadTexture(gl, textureId, dropBitmap);
	}

	@Override
	public void loadTexture(GL10 gl) {
		if (textureId != -1) {
			if (needsReload()) {
				reloadBitmap();
			}
			uploadTexture(gl, textureId, !isBitmapKept());
		}
	}

	private void reloadBitmap() {
		if (path != null) {
			Bitmap b = decodeBitmap(path);
			if (b != null) {
				bitmap = b;
				width = b.getWidth();
				height = b.getHeight();
				recycled = false;
			}
		}
	}

	/**
	 * Replaces the image: decodes path, an absolute image file or a scene key such as
	 * "scene_user_data/a.sp" (read as SceneResources.openDataStream reads it), and uploads it into
	 * this texture, which is read from path from now on. Nothing changes when path cannot be read.
	 */
	public final void upload(GL10 gl, String path) {
		Bitmap b = decodeBitmap(path);
		if (b != null) {
			this.path = path;
			bitmap = b;
			width = b.getWidth();
			height = b.getHeight();
			recycled = false;
			uploadTexture(gl, textureId, !isBitmapKept());
		}
	}

	/**
	 * Uploads the bitmap into texture id, or into a new texture name when id is -1. Nothing
	 * happens without a bitmap.
	 *
	 * @param dropBitmap true lets the bitmap go after the upload
	 */
	public final synchronized void uploadTexture(GL10 gl, int id, boolean dropBitmap) {
		Bitmap b = bitmap;
		if (gl == null || b == null || b.isRecycled()) {
			return;
		}
		if (id == -1) {
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			id = ids[0];
		}
		Bitmap pixels = b.getConfig() == Bitmap.Config.ARGB_8888 ? b : b.copy(Bitmap.Config.ARGB_8888, false);
		// ARGB_8888 pixels lie in memory as premultiplied R, G, B, A bytes, which is what
		// GL_RGBA / GL_UNSIGNED_BYTE and the premultiplied blending expect.
		ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.getWidth() * pixels.getHeight() * 4);
		buffer.order(ByteOrder.nativeOrder());
		pixels.copyPixelsToBuffer(buffer);
		buffer.position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, pixels.getWidth(), pixels.getHeight(), 0,
				GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		textureId = id;
		width = b.getWidth();
		height = b.getHeight();
		loaded = true;
		GlTextureUtil.noteTextureAlloc(id, width, height);
		if (dropBitmap) {
			bitmap = null;
		}
	}

	/**
	 * Gives the texture name back (deleted on the GL thread at the next frame); the bitmap stays.
	 */
	public final void unload() {
		if (textureId != -1) {
			synchronized (GameRenderer.texturesToDelete) {
				GameRenderer.texturesToDelete.add(textureId);
			}
		}
		textureId = -1;
		loaded = false;
	}

	/**
	 * Recycles the bitmap; the texture stays. It waits for an upload running on the GL thread.
	 */
	public final synchronized void recycle() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		recycled = true;
	}

	/**
	 * Drops texture and bitmap, leaves the pool and clears the count, so setBitmap can fill the
	 * object again.
	 */
	@Override
	public void reset() {
		unload();
		bitmap = null;
		MemoryPool.removeObject(this);
		super.reset();
	}

	/**
	 * Lays the one quad over the rectangle; corners (x,y2), (x2,y2), (x,y), (x2,y).
	 */
	@Override
	public void setRect(float x, float y, float width, float height) {
		float[] quad = quads[0];
		quad[0] = x;
		quad[1] = y + height;
		quad[2] = x + width;
		quad[3] = y + height;
		quad[4] = x;
		quad[5] = y;
		quad[6] = x + width;
		quad[7] = y;
	}

	/**
	 * @return false: a plain texture is drawn whole
	 */
	@Override
	public boolean isSplit() {
		return false;
	}

	@Override
	public float[][] getStretchedQuads() {
		return quads;
	}

	@Override
	public float[] getStretchedUv(int index) {
		return quads.length > index ? WHOLE_TEXTURE.clone() : noQuads[index];
	}

	@Override
	public float[][] getFixedQuads() {
		return noQuads;
	}

	@Override
	public float[] getFixedUv(int index) {
		return noQuads[index];
	}

	@Override
	public void freeResources() {
		unload();
		recycle();
		MemoryPool.removeObject(this);
	}
}
