/*
 * Renders strings into ARGB bitmaps with an Android Canvas and draws them as GL textures. Each
 * setText variant measures the text with the given Paint, sizes a bitmap, draws into it and passes
 * it to setBitmap, which marks the texture ready and due for upload; drawScaled uploads it the
 * next time it is called and draws through GlCanvas. Each instance keeps its bitmap and registers
 * in MemoryPool under its name when built. setText skips redrawing an unchanged string, while the
 * mask and multiline variants clear the stored text so a later setText always redraws.
 */
package com.taltenia;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.text.TextUtils;

import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.graphics.gl10.GlCanvas;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;
import com.telmerex.lib.log.FileLogger;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * base draw text texture
 */
@SuppressLint("WrongCall")
public final class TextTexture extends Sprite {

	private String text;

	/**
	 * Set when a new bitmap arrives; drawScaled clears it before uploading, so each bitmap is
	 * uploaded once unless the texture is no longer loaded.
	 */
	private boolean reloadTexture;

	private boolean ready;
	
	/**
	 * Full line height: ascent lies above the baseline as a negative value, so descent minus
	 * ascent is positive.
	 */
	private static float getTextHeight(Paint textPaint) {
		FontMetrics metrics = textPaint.getFontMetrics();
		return metrics.descent - metrics.ascent;
	}

	public TextTexture() {
		setKeepBitmap(true);
		MemoryPool.put(getName(), this);
		init();
	}

	/**
	 * Wraps assuming every character is textSize wide: tempWidth grows by textSize per step, and
	 * once it passes width the line is cut before the character at endPos - 1. A newline reached
	 * within width ends the line and is dropped. Example: "abcde", width 25, textSize 10 gives
	 * "ab" and then the remainder "cde". Empty text or a non-positive width yields one empty line;
	 * an exception returns null.
	 */
	private static String[] splitLinesByCharWidth(String text, float width,
			float textSize) {
		String[] splitedTexts = null;
		try {
			if (width <= 0 || text == null || text.equals("")) {
				return new String[] { "" };
			}
			List<String> splitedTextList = new ArrayList<String>();
			int totalLen = text.length();
			int startPos = 0;
			int endPos = 0;
			float tempWidth = 0;
			while (startPos < totalLen && endPos <= totalLen) {
				// 处理折行
				if (startPos >= 0 && endPos < totalLen
						&& text.charAt(endPos) == '\n') {
					if (tempWidth <= width) {
						// 在允许范围内 直接添加
						splitedTextList.add(text.substring(startPos, endPos));
						startPos = endPos + 1;
						tempWidth = 0;
					} else {
						// 超出允许宽度 返回至前一个字符 重新组装后添加
						splitedTextList.add(text.substring(startPos, endPos - 1));
						startPos = --endPos;
						tempWidth = 0;
					}
				} else if(startPos >= 0 && tempWidth > width) {
					splitedTextList.add(text.substring(startPos, endPos - 1));
					startPos = endPos - 1;
					tempWidth = 0;
				}
			    endPos++;
			    tempWidth += textSize;
            }
			// 剩余部分
			if (startPos < totalLen) {
				splitedTextList.add(text.substring(startPos, totalLen));
			}

			splitedTexts = new String[splitedTextList.size()];
			splitedTextList.toArray(splitedTexts);
			splitedTextList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return splitedTexts;
	}

	/**
	 * Same walk as splitLinesByCharWidth, but each test measures the real pending substring with
	 * the paint, so proportional glyphs wrap at their drawn width.
	 */
	private static String[] splitLinesByPaint(String text, float width,
			Paint textPaint) {
		String[] splitedTexts = null;
		try {
			if (width <= 0 || text == null || text.equals("")) {
				return new String[] { "" };
			}
			List<String> splitedTextList = new ArrayList<String>();
			int totalLen = text.length();
			int startPos = 0;
			int endPos = 0;
			while (startPos < totalLen && endPos <= totalLen) {
				// 处理折行
				if (startPos >= 0 && endPos < totalLen
						&& text.charAt(endPos) == '\n') {
					if (textPaint.measureText(text.substring(startPos, endPos)) <= width) {
						// 在允许范围内 直接添加
						splitedTextList.add(text.substring(startPos, endPos));
						startPos = endPos + 1;
					} else {
						// 超出允许宽度 返回至前一个字符 重新组装后添加
						splitedTextList.add(text.substring(startPos, endPos - 1));
						startPos = --endPos;
					}
				} else if(startPos >= 0 && textPaint.measureText(text.substring(startPos, endPos)) > width) {
					splitedTextList.add(text.substring(startPos, endPos - 1));
					startPos = endPos - 1;
				}
				endPos++;
			}
			// 剩余部分
			if (startPos < totalLen) {
				splitedTextList.add(text.substring(startPos, totalLen));
			}

			splitedTexts = new String[splitedTextList.size()];
			splitedTextList.toArray(splitedTexts);
			splitedTextList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return splitedTexts;
	}

	/**
	 * Distance from a line's top to its baseline: subtracting the negative ascent adds the space
	 * above the baseline, plus leading.
	 */
	private static float getBaseline(Paint paint) {
		FontMetrics metrics = paint.getFontMetrics();
		return metrics.leading - metrics.ascent;
	}

	public final void invalidate() {
		// Clearing ready first stops drawScaled from uploading or drawing; clearing text lets the
		// next setText redraw even the same string.
		ready = false;
		text = null;
		unload();
		recycle();
		release();
	}

	@Override
	public final void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);
		reloadTexture = bitmap != null;
		ready = bitmap != null;
	}

	public final void setText(String text, Paint paint) {
		// Empty or null text drops the bitmap, and setBitmap(null) clears ready, so nothing is
		// drawn.
		if (TextUtils.isEmpty(text)) {
			this.text = text;
			setBitmap(null);
			return;
		}
		if (text.equals(this.text)) {
			return;
		}
		this.text = text;
		// Adding 2.5 or 1.5 before truncating rounds up with a margin. Example: line height 18.6
		// gives 21 px, measured width 40.2 gives 41 px.
		int textHeight = (int) (getTextHeight(paint) + 2.5f);
		int textWidth = (int) (paint.measureText(text) + 1.5f);
		Bitmap bitmap;
		try {
			// On failure the old bitmap stays, but text already holds the new string, so the same
			// call repeated returns early.
			bitmap = Bitmap.createBitmap(textWidth, textHeight, Config.ARGB_8888);
		} catch (Throwable e) {
			return;
		}
		int textColor = paint.getColor();
		paint.setAntiAlias(true);
		paint.setDither(true);
		Align align = paint.getTextAlign();
		// Alignment is applied by computing x by hand while drawing left-aligned, then restored;
		// anti-alias and dither stay on in the caller's paint.
		paint.setTextAlign(Align.LEFT);
		float x = 0.5f, y = 0.5f;
		if (align == Align.CENTER) {
			x = (textWidth - paint.measureText(text)) / 2;
		} else if (align == Align.RIGHT) {
			x = textWidth - paint.measureText(text) - 0.5f;
		}
		y = (textHeight - getTextHeight(paint)) / 2 + getBaseline(paint);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawText(text, x, y, paint);
		paint.setTextAlign(align);
		paint.setColor(textColor);
		setBitmap(bitmap);
	}
	
	/**
	 *  draw text bitmap with mask
	 */
	public final void setTextWithMask(final String text, final Paint paint,
			final int maskColor) {
		float x = 0.5f;
		float y = 0.5f;
		int h = (int) (getTextHeight(paint) + 2.5f);
		int w = (int) (paint.measureText(text) + 2.5f);
		int color = paint.getColor();
		Bitmap b;
		try {
			b = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		} catch (Throwable e) {
			return;
		}
		paint.setAntiAlias(true);
		paint.setDither(true);
		Align align = paint.getTextAlign();
		paint.setTextAlign(Align.LEFT);
		// With a mask filter, text is drawn first in maskColor with the filter, then in the
		// paint's own color without it on top; with no filter, one plain pass is drawn and
		// maskColor is unused.
		MaskFilter mMaskFilter = paint.getMaskFilter();
		if (align == Align.CENTER) {
			x = (w - paint.measureText(text)) / 2;
		} else if (align == Align.RIGHT) {
			x = w - paint.measureText(text) - 0.5f;
		}
		y = (h - getTextHeight(paint)) / 2 + getBaseline(paint);
		Canvas c = new Canvas(b);
		// 描边
		if (mMaskFilter != null) {
			paint.setColor(maskColor);
		}
		c.drawText(text, x, y, paint);
		if (mMaskFilter != null) {
			paint.setColor(color);
			paint.setMaskFilter(null);
			c.drawText(text, x, y, paint);
		}
		paint.setTextAlign(align);
		paint.setColor(color);
		paint.setMaskFilter(mMaskFilter);
		this.text = null;
		setBitmap(b);
	}

	public final void setMultilineText(final String text, final Paint paint,
			final int maskColor, final int textType, final float width) {
		float x = 0.5f;
		float y = 0.5f;
		int eachWordHeight = 0;
		int lineCount = 0;
		int allTextLen = 0;
		int allTextHeight = 0;

		// A copy, so the caller's paint keeps its alignment, color and mask filter.
		Paint tempPaint = new Paint(paint);

		eachWordHeight = (int) (getTextHeight(tempPaint) + 2.5f);
		float fontSize = tempPaint.getTextSize();
		String[] texts;
		float vWordWidth = 0;
		if (1 == textType) {
			// vertical text: every line is drawn as a column
			vWordWidth = tempPaint.measureText("\u7406") + 2.5f;
			// Characters stack down a column, so wrapping counts each character as one line height
			// against width.
			texts = splitLinesByCharWidth(text, width, eachWordHeight);
			lineCount = texts.length;
			// allTextHeight becomes the bitmap width and allTextLen its height. Vertical: one
			// column per line across, and the longest line's characters plus 3 px down.
			allTextHeight = (int) (texts.length * vWordWidth + 2.5f);
			int maxLength = 0;
			for (String txt : texts) {
				int length = txt.length();
				if (maxLength < length) {
					maxLength = length;
				}
			}
			allTextLen = (eachWordHeight * maxLength + (3));
		} else {
			// horizontal text
			texts = splitLinesByPaint(text, width, tempPaint);
			lineCount = texts.length;
			// Horizontal: one line is as wide as the measured text, several lines use the wrap
			// width; height is one line height plus 1 px per line.
			if (lineCount <= 1) {
				allTextHeight = (int) (tempPaint.measureText(text) + 2.5f);
			} else {
				allTextHeight = (int) (width + 2.5f);
			}
			allTextLen = eachWordHeight * lineCount + (lineCount);
		}
		int w;
		int h;
		Bitmap bitmap;
		try {
			// Two thirds of the font size is added as padding, and glyphs are drawn offset by a
			// third of it. Example: font size 30 adds 20 px and offsets drawing by 10 px.
			w = allTextHeight + ((int)fontSize*2)/3;
			h = allTextLen + ((int)fontSize*2)/3;
			bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		} catch (Throwable e) {
			return;
		}
		tempPaint.setAntiAlias(true);
		tempPaint.setFilterBitmap(true);
		tempPaint.setDither(true);
		int color = tempPaint.getColor();
		Align align = tempPaint.getTextAlign();
		tempPaint.setTextAlign(Align.LEFT);
		if (1 == textType) {
			x = (allTextHeight - (lineCount * vWordWidth)) / 2f;
			y = 1f;
		} else {
			// The slack above the lines equals lineCount, so drawing starts lineCount / 2 pixels
			// down (integer division), plus the baseline.
			y = (allTextLen - (eachWordHeight * lineCount)) / 2
					+ getBaseline(tempPaint);
		}
		Canvas canvas = new Canvas(bitmap);
		MaskFilter mMaskFilter = tempPaint.getMaskFilter();
		for (int i = 0; i < texts.length; i++) {
			if (1 == textType) {
				char[] ct = texts[i].toCharArray();
				y = 0.5f;
				if (align == Align.CENTER) {
					// In vertical mode alignment acts down the column: CENTER centers the
					// characters in the height, RIGHT pushes them to the bottom.
					y = (allTextLen - ((ct.length) * eachWordHeight)) / 2;
				} else if (align == Align.RIGHT) {
					y = allTextLen - (ct.length * eachWordHeight) - 2f;
				}
				y = getBaseline(tempPaint) + y;
				for (int j = 0; j < ct.length; j++) {
					if (mMaskFilter != null) {
						tempPaint.setColor(maskColor);
						tempPaint.setMaskFilter(mMaskFilter);
					}
					if(AppFeatures.debugLog) FileLogger.info("Zero", "1txt"+i+": "+ ct[j] + ",x:"+ ((int)(fontSize / 3f)+x) + ",y:"+y + (int)(fontSize / 3f));
					canvas.drawText(ct, j, 1, (int)(fontSize / 3f)+x, (int)(fontSize / 3f)+y, tempPaint);
					if (mMaskFilter != null) {
						tempPaint.setColor(color);
						tempPaint.setMaskFilter(null);
						canvas.drawText(ct, j, 1, (int)(fontSize / 3f)+x, (int)(fontSize / 3f)+y, tempPaint);
					}
					y = eachWordHeight + y;
				}
				x = x + vWordWidth;
			} else {
				if (align == Align.CENTER) {
					x = (allTextHeight - tempPaint.measureText(texts[i])) / 2;
				} else if (align == Align.RIGHT) {
					x = allTextHeight - tempPaint.measureText(texts[i]) - 0.5f;
				}
				if (mMaskFilter != null) {
					tempPaint.setColor(maskColor);
					tempPaint.setMaskFilter(mMaskFilter);
				}
				canvas.drawText(texts[i], (int)(fontSize / 3f)+x, (int)(fontSize / 3f)+y, tempPaint);
				if (mMaskFilter != null) {
					tempPaint.setColor(color);
					tempPaint.setMaskFilter(null);
					canvas.drawText(texts[i], (int)(fontSize / 3f)+x, (int)(fontSize / 3f)+y, tempPaint);
				}
				y += eachWordHeight;
			}
		}
		tempPaint.setTextAlign(align);
		tempPaint.setColor(color);
		this.text = null;
		setBitmap(bitmap);
	}

	public final void draw(GL10 gl, GlCanvas canvas, float x, float y, int width) {
		drawScaled(gl, canvas, x, y, width, 1f);
	}

	public final void drawScaled(GL10 gl, GlCanvas canvas, float x, float y,
			int width, float scale) {
		if (ready) {
			// A bitmap whose texture is no longer loaded is uploaded again even without a new
			// bitmap.
			if (reloadTexture || !isLoaded()) {
				reloadTexture = false;
				uploadTexture(gl, getTextureId(), !isBitmapKept());
			}
			if (isLoaded()) {
				canvas.drawTextureAligned2(gl, getTextureId(), x, y,
						getWidth(), getHeight(), width, scale);
			}
		}
	}
}
