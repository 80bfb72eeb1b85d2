/*
 * Shared drawing and data helpers: Paint builders, texture lookup in MemoryPool with a
 * density-prefixed fallback, and Gson decoding. It also reads the stored user id, encodes PNGs
 * with the in-place byte reversal DiyFaceUtil writes, and wraps text into TextLabel rows.
 */
package com.brilezo.lock.object.music;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;

import com.taltenia.text.TextLabel;
import com.taltenia.Sprite;
import com.google.gson.Gson;
import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.prefs.AccountPrefs;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.lib.graphics.PaintHelper;
import com.telmerex.lib.graphics.gl10.memory.MemObject;
import com.telmerex.lib.graphics.gl10.memory.MemoryPool;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class DrawUtil {
	public static Paint createPaint(float textSize, int Color) {
		Paint p = new Paint();
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		p.setColor(Color);
		return p;
	}

    public static Paint createDefaultPaint(int color, float size, boolean bold, boolean italic) {
        return createScaledPaint(color, size, bold, italic, GlobalParam.widthScale);
    }

    public static Paint createScaledPaint(int color, float size, boolean bold, boolean italic, float scale) {
       return PaintHelper.createPaint(color, size, bold, italic, scale);
    }
    
    /**
     * Tries path+text first. On screens below 720 it retries with "mdpi_" inserted before text
     * when minScreenSize is 480 to 719, and "ldpi_" below 480. Returns null unless a Sprite is
     * found.
     */
    public static Sprite findTexture(String path, String text) {
    	MemObject ob = MemoryPool.get(path + text);
    	// fall back to the density-prefixed variant on smaller screens
    	if (ob == null && GlobalParam.minScreenSize < 720) {
    		path = path + (GlobalParam.minScreenSize >= 480 ? "mdpi_" : "ldpi_");
    		ob = MemoryPool.get(path + text);
    	}
    	if (ob != null && ob instanceof Sprite) {
    		return (Sprite) ob;
    	}
    	return null;
    }
    
    /**
     * Reads one modified-UTF string, which DataInputStream limits to 65535 encoded bytes. The
     * stream is closed on every path, and an IOException or empty string yields null.
     */
    public static <T> T readObject(DataInputStream src, Class<T> type) {
    	T dest = null;
    	if (src != null) {
	    	try {
	    		String json = src.readUTF();
	    		dest = fromJson2(json, type);
	 		} catch (IOException e) {
	 			e.printStackTrace();
	 		} finally {
	 	        if (src != null) {
	 				try {
	 					src.close();
	 				} catch (Exception e) {
	 					e.printStackTrace();
	 				}
	 			}
	 		}
    	}
		return dest;
    }
    
    /**
     * Null or empty input gives null; malformed JSON throws Gson's unchecked exception to the
     * caller.
     */
    public static <T> T fromJson2(String string, Class<T> type) {
    	T mmessage = null;
        if (!TextUtils.isEmpty(string)) {
        		Gson gson = new Gson();
    			mmessage = gson.fromJson(string, type);
        }
        return mmessage;
    }
    
	public static String getStoredValue() {
    	String value = null;
		AccountPrefs prefs = new AccountPrefs(FLockerApp.appContext);
		
		value = prefs.getUserId();
		
		prefs.flush();
		return value;
	}
	
	public static byte[] bitmapToPng(Bitmap bitmap) {
		byte[] bytes;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bytes = bos.toByteArray();
			return bytes;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Works in place and returns the same array, swapping index i with length-1-i for i below
	 * length/2: {1,2,3,4,5} becomes {5,4,3,2,1}, with the middle byte untouched. Applying it twice
	 * restores the input.
	 */
	public static byte[] reverseBytes(byte[] output) {
		try {
			int index1 = output.length;
			int index2 = index1 >> 1;
			for (int index3 = 0; index3 < index2; index3++) {
				byte index5 = output[index3];
				int index7 = index1 - index3 - 1;
				output[index3] = output[index7];
				output[index7] = index5;
			}
			return output;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return null;
	}
	

	/**
	 * Returns null, not an empty array, when TextWrapper yields no lines.
	 */
	public static TextLabel[] layoutText(String unicode,
			final Paint paint, final float maxWidth, int lines) {
		TextLabel[] array = null;
		String[] txts = TextWrapper.wrapLines(unicode, paint, maxWidth, lines);
		if (txts != null && txts.length != 0) {
			array = new TextLabel[txts.length];
			for (int i = 0; i < txts.length; ++i) {
				array[i] = new TextLabel();
				array[i].setText(txts[i], paint);
			}
		}

		return array;
	}
}
