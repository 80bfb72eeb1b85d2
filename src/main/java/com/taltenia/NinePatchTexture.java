/*
 * Splits a nine-patch bitmap into fixed patches, which keep their pixel size, and stretch quads,
 * which scale, so it can be drawn at any rectangle. setBitmap (called from loadTexture when the
 * resource is decoded again) reads the chunk's start/end division pairs and fills the
 * texture-coordinate arrays once per bitmap. setRect then fills the matching screen-space quads
 * for a target rectangle. The getters hand out these arrays, where index i of each uv array
 * belongs to quad i of the matching vertex array. setBitmap must have run on a nine-patch bitmap
 * before setRect, and release drops all four arrays.
 */
package com.taltenia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlSprite;
import com.telmerex.lib.graphics.gl10.NinePatchChunk;
import com.telmerex.lib.log.FileLogger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture that draws a nine-patch bitmap as a grid of fixed and stretchable quads.
 **/
public final class NinePatchTexture extends Sprite implements GlSprite {
	/**
	 * Start/end pixel pairs of the horizontal stretch spans from the chunk: element 2k starts span
	 * k and 2k+1 ends it; yDivisions works the same vertically.
	 */
	private int[] xDivisions;

	private int[] yDivisions;

	private int xStretchCount;

	private int yStretchCount;

	private int columnCount;

	private int rowCount;

	/**
	 * Sum of all horizontal stretch span widths in bitmap pixels, the divisor of the width scale
	 * in setRect; if the spans sum to zero, that float division gives an infinite or NaN scale.
	 */
	private float stretchableWidth;

	private float stretchableHeight;
	
	private boolean isNinePatch;
	
	private int resId;
	
	/**
	 * Screen quads for the stretch regions, 8 floats each (four x,y corners); uvs holds their
	 * texture coordinates at the same index, and patchVertices/patchUvs do the same for the fixed
	 * patches.
	 */
	public float[][] vertices;

	public float[][] uvs;
	
	public float[][] patchVertices;

	public float[][] patchUvs;

	public NinePatchTexture(final String name,final int resId) {
		super(name);
		this.resId = resId;
	}
	
	/**
	 * Turns a pixel rectangle of the bitmap into normalized texture coordinates, with corners in
	 * the order (left, bottom), (right, bottom), (left, top), (right, top), bottom being the
	 * larger y; setQuad uses the same order so uv and vertex arrays line up. Example: on a 40 px
	 * wide bitmap, x 10 and width 20 give u 0.25 and u2 0.75.
	 */
	private void setUv(float[] uv, float x, float y, float width, float height) {
		final float iw = 1f / getWidth();
		final float ih = 1f / getHeight();
		
		final float u = x * iw;
		final float v = y * ih;
		final float u2 = u + iw * width;
		final float v2 = v + ih * height;

		uv[0] = u;	uv[1] = v2;
		uv[2] = u2;	uv[3] = v2;
		uv[4] = u;	uv[5] = v;
		uv[6] = u2;	uv[7] = v;
	}

	private static void setQuad(float[] quad, float x, float y, float width,
			float height) {
		final float x2 = x + width;
		final float y2 = y + height;

		quad[0] = x;	quad[1] = y2;
		quad[2] = x2;	quad[3] = y2;
		quad[4] = x;	quad[5] = y;
		quad[6] = x2;	quad[7] = y;
	}

	@Override
	public final void setRect(float x, float y, float width, float height) {
		// Each stretch span is scaled by the target size minus the fixed pixels, divided by the
		// stretch pixels. Example: bitmap width 30 with one span 10..20 has stretchableWidth 10; a
		// target width of 50 gives (50 - 20) / 10 = 3, so the span is drawn 30 wide and both fixed
		// columns stay 10.
		float xScale = (width - (getWidth() - stretchableWidth)) / stretchableWidth;
		float yScale = (height - (getHeight() - stretchableHeight)) / stretchableHeight;

		int index = 0;
		float offset = y;
		float currentStretchY, currentOffset;
		// Fixed patches: each patch keeps its pixel size, and after it the cursor skips the scaled
		// stretch span that follows. The last row and column cover what lies after the final span
		// end and have no span after them.
		for (int row = 0; row < rowCount; row++) {
			currentStretchY = 0;
			if (row == 0) {
				currentOffset = yDivisions[0];
				currentStretchY = (yDivisions[1] - yDivisions[0]) * yScale;
			} else if (row == rowCount - 1) {
				currentOffset = getHeight() - yDivisions[row * 2 - 1];
			} else {
				currentOffset = yDivisions[row << 1] - yDivisions[(row << 1) - 1];
				currentStretchY = (yDivisions[(row << 1) + 1] - yDivisions[row << 1]) * yScale;
			}
			float currentWidth, currentStretchX, offsetX = x;
			for (int col = 0; col < columnCount; col++) {
				if (col == 0) {
					currentWidth = xDivisions[0];
					currentStretchX = (xDivisions[1] - xDivisions[0]) * xScale;
				} else if (col == columnCount - 1) {
					currentWidth = getWidth() - xDivisions[col * 2 - 1];
					currentStretchX = 0;
				} else {
					currentWidth = xDivisions[col << 1] - xDivisions[(col << 1) - 1];
					currentStretchX = (xDivisions[(col << 1) + 1] - xDivisions[col << 1]) * xScale;
				}
				setQuad(patchVertices[index++], offsetX, offset, currentWidth, currentOffset);
				offsetX += (currentWidth + currentStretchX);
			}
			offset += (currentOffset + currentStretchY);
		}

		index = 0;
		// Stretch columns: per horizontal span, three quads of scaled width (top fixed height,
		// middle, bottom fixed height); the cursor then skips the unscaled gap to the next span.
		float offsetX = x + xDivisions[0];
		float stretchX, currentStretchX, stretchY = yDivisions[0];
		float stretchBottomY = getHeight() - yDivisions[yDivisions.length - 1];
		// The middle fills the target height left after the fixed height above the first span and
		// below the last.
		float stretchCenterY = height - stretchY - stretchBottomY;
		for (int col = 0; col < xStretchCount; col++) {
			stretchX = (xDivisions[(col << 1) + 1] - xDivisions[col << 1]) * xScale;
			currentStretchX = col < xStretchCount - 1 ? xDivisions[(col << 1) + 2] - xDivisions[(col << 1) + 1] : 0;
			setQuad(vertices[index++], offsetX, y, stretchX, stretchY);
			setQuad(vertices[index++], offsetX, y + stretchY, stretchX, stretchCenterY);
			setQuad(vertices[index++], offsetX, y + stretchY + stretchCenterY, stretchX, stretchBottomY);
			offsetX += (stretchX + currentStretchX);
		}

		// Stretch rows: per vertical span, a quad of scaled height at the left edge, then for each
		// horizontal span a quad over the fixed gap to its right (up to the bitmap's right edge
		// after the last span), placed past the scaled span.
		float offsetY = y + yDivisions[0];
		float stretchLeftX;
		for (int row = 0; row < yStretchCount; row++) {
			stretchY = (yDivisions[(row << 1) + 1] - yDivisions[row << 1]) * yScale;
			
			stretchLeftX = xDivisions[0];
			setQuad(vertices[index++], x, offsetY, stretchLeftX, stretchY);
			
			offsetX = x + stretchLeftX;
			for (int col = 0; col < xStretchCount; col++) {
				stretchX = (xDivisions[(col << 1) + 1] - xDivisions[col << 1]) * xScale;
				currentStretchX = col < xStretchCount - 1 ? (xDivisions[(col << 1) + 2] - xDivisions[(col << 1) + 1]) : getWidth() - xDivisions[(col << 1) + 1];
				setQuad(vertices[index++], offsetX + stretchX, offsetY, currentStretchX, stretchY);
				offsetX += (stretchX + currentStretchX);
			}
			currentStretchY = row < yStretchCount - 1 ? yDivisions[(row << 1) + 2] - yDivisions[(row << 1) + 1] : 0;
			offsetY += (stretchY + currentStretchY);
		}
	}

	@Override
	public final void setBitmap(Bitmap bitmap) {
		// A null bitmap leaves all state, including earlier geometry, unchanged.
		if (null != bitmap) {
			super.setBitmap(bitmap);
			byte[] ninePatchChunk = bitmap.getNinePatchChunk();
			boolean isNinePatch = NinePatch.isNinePatchChunk(ninePatchChunk);
			NinePatchChunk chunk = NinePatchChunk.decode(ninePatchChunk);
			// The platform check and the decode must both succeed; otherwise isSplit reports false
			// and the arrays keep what they held.
			this.isNinePatch = isNinePatch && chunk != null;
			if (this.isNinePatch) {
				xDivisions = chunk.xDivs;
				yDivisions = chunk.yDivs;
				xStretchCount = chunk.xDivs.length / 2;
				yStretchCount = chunk.yDivs.length / 2;
				// Three stretch quads per horizontal span, plus, per vertical span, one left-edge
				// quad and one per horizontal span. Example: one span each way gives 3 + 1 * 2 = 5
				// stretch quads and 2 * 2 = 4 fixed patches.
				vertices = new float[xStretchCount * 3 + yStretchCount * (xStretchCount + 1)][8];
				uvs = new float[vertices.length][8];
				columnCount = xStretchCount + 1;
				rowCount = yStretchCount + 1;
				patchVertices = new float[rowCount * columnCount][8];
				patchUvs = new float[patchVertices.length][8];
				stretchableWidth = 0;
				for (short i = 0; i < chunk.xDivs.length; i += 2) {
					stretchableWidth += chunk.xDivs[i + 1] - chunk.xDivs[i];
				}
				stretchableHeight = 0;
				for (short i = 0; i < chunk.yDivs.length; i += 2) {
					stretchableHeight += chunk.yDivs[i + 1] - chunk.yDivs[i];
				}
				int index = 0;
				float currentStartX = 0, currentStartY = 0, currentWidth, currentHeight, currentStretchY;
				// Same row and column walk as setRect but with unscaled spans, so patchUvs[i] is
				// the source of patchVertices[i].
				for (int row = 0; row < rowCount; row++) {
					currentStretchY = 0f;
					if (row == 0) {
						currentHeight = yDivisions[0];
						currentStretchY = yDivisions[(row << 1) + 1] - yDivisions[row << 1];
					} else if (row == rowCount - 1) {
						currentHeight = getHeight() - yDivisions[row * 2 - 1];
					} else {
						currentHeight = yDivisions[row << 1] - yDivisions[(row << 1) - 1];
						currentStretchY = yDivisions[(row << 1) + 1] - yDivisions[row << 1];
					}
					currentStartX = 0f;
					float currentStretchX;
					for (int col = 0; col < columnCount; col++) {
						if (col == 0) {
							currentWidth = xDivisions[0];
							currentStretchX = xDivisions[(col << 1) + 1]
									- xDivisions[col << 1];
						} else if (col == columnCount - 1) {
							currentWidth = getWidth() - xDivisions[col * 2 - 1];
							currentStretchX = 0f;
						} else {
							currentWidth = xDivisions[col << 1] - xDivisions[(col << 1) - 1];
							currentStretchX = xDivisions[(col << 1) + 1]
									- xDivisions[col << 1];
						}
						setUv(patchUvs[index++], currentStartX, currentStartY,
								currentWidth, currentHeight);
						currentStartX += currentWidth + currentStretchX;
					}
					currentStartY += currentHeight + currentStretchY;
				}

				// The middle piece of each stretch column maps the whole source range from the
				// first vertical span start to the last span end.
				currentStartX = xDivisions[0];
				currentStartY = 0f;
				float stretchY = yDivisions[0];
				float stretchBottomY = getHeight()
						- yDivisions[yDivisions.length - 1];
				float stretchCenterY = yDivisions[yDivisions.length - 1]
						- yDivisions[0];
				index = 0;
				for (int col = 0; col < xStretchCount; col++) {
					float currentStretchX = xDivisions[(col << 1) + 1]
							- xDivisions[col << 1];
					float currentLeftStretchX = col < xStretchCount - 1 ? xDivisions[(col << 1) + 2]
							- xDivisions[(col << 1) + 1]
							: 0;
					setUv(uvs[index++], currentStartX, currentStartY,
							currentStretchX, stretchY);
					setUv(uvs[index++], currentStartX, currentStartY + stretchY,
							currentStretchX, stretchCenterY);
					setUv(uvs[index++], currentStartX, currentStartY + stretchY
							+ stretchCenterY, currentStretchX, stretchBottomY);
					currentStartX += currentStretchX + currentLeftStretchX;
				}

				for (int row = 0; row < yStretchCount; row++) {
					currentStartX = 0f;
					currentStartY = yDivisions[row << 1];
					currentHeight = yDivisions[(row << 1) + 1]
							- yDivisions[row << 1];
					float currentStretchX = xDivisions[0];
					setUv(uvs[index++], currentStartX, currentStartY,
							currentStretchX, currentHeight);
					currentStartX += currentStretchX;

					for (int col = 0; col < xStretchCount; col++) {
						currentStretchX = xDivisions[(col << 1) + 1]
								- xDivisions[col << 1];
						float currentRightStretchX = col < xStretchCount - 1 ? (xDivisions[(col << 1) + 2] - xDivisions[(col << 1) + 1])
								: (getWidth() - xDivisions[(col << 1) + 1]);
						currentStartX += currentStretchX;
						setUv(uvs[index++], currentStartX,
								currentStartY, currentRightStretchX,
								currentHeight);
						currentStartX += currentRightStretchX;
					}
				}
			}
		}
	}
	
	@Override
	public final void loadTexture(GL10 gl) {
		// A texture id of -1 means nothing is uploaded. When needsReload is true the bitmap is
		// decoded from the resource again and passed through setBitmap, which rebuilds the
		// division data and uv arrays before the upload.
		if (getTextureId() != -1) {
			if(needsReload()) {
				Bitmap bitmap = BitmapFactory.decodeResource(FLockerApp.appContext.getResources(), resId);
				setBitmap(bitmap);
				uploadTexture(gl, getTextureId(), !isBitmapKept());
				if (AppFeatures.debugLog) {
					FileLogger.debug("pool","reloadTexture nine name :" + getName() + ",mResId " + resId + ",r = " + (bitmap != null) +",texture = "+getTextureId());
				}
			} else {
				uploadTexture(gl, getTextureId(), !isBitmapKept());
				if (AppFeatures.debugLog) {
					FileLogger.debug("pool","reloadTexture nine name :" + getName() + ",mResId " + resId + ",bmp exists"  +",texture = "+getTextureId());
				}
			}
		}
	}

	@Override
	public final boolean isSplit() {
		return isNinePatch;
	}

	@Override
	public final float[] getStretchedUv(int index) {
		return uvs[index];
	}
	
	@Override
	public final void render(GL10 gl) {
		super.render(gl);
	}
	
	@Override
	public final float[] getFixedUv(int index) {
		return patchUvs[index];
	}
	
	@Override
	public final float[][] getStretchedQuads() {
		return vertices;
	}
	
	@Override
	public final float[][] getFixedQuads() {
		return patchVertices;
	}

	@Override
    public final void reset() {
	    super.reset();
    }

	@Override
	public final NinePatchTexture release() {
        super.release();
        // After release the getters return null, so setBitmap must run again before setRect or any
        // drawing through these arrays.
        vertices = null;
        uvs = null;
        patchVertices = null;
        patchUvs = null;
        return this;
	}
}
