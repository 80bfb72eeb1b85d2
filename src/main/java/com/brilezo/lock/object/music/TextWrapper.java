/*
 * Fits text into a width: wrapLines splits it with TextSplitter and keeps at most ret lines,
 * cutting the last one and adding "..." if it is still too wide, and firstLine asks for one line
 * and returns the input itself when nothing comes back.
 */
package com.brilezo.lock.object.music;

import android.graphics.Paint;
import android.text.TextUtils;

import com.telmerex.lib.graphics.TextSplitter;

public final class TextWrapper {
	/**
	 * 获取折行后的第一行
	 */

	public static String firstLine(String lyrics, Paint paint, float width) {
		String[] splStr = TextWrapper.wrapLines(lyrics, paint, width, 1);
		if (splStr == null || splStr.length == 0) {
			return lyrics;
		}
		return splStr[0];
	}

	public static String[] wrapLines(String lyrics, Paint paint,
			float width, int ret) {
		// ret 0 counts as 1; e.g. ret 2 on a five-line split keeps the first two.
		if (ret == 0) {
			ret = 1;
		}
		if (TextUtils.isEmpty(lyrics)) {
			return null;
		}
		if (paint != null
				&& (paint.measureText(lyrics) > width || lyrics.contains("\n"))) {

			String[] tmp = TextSplitter.split(lyrics, width, paint);
			if (tmp == null || tmp.length == 0) {
				return null;
			}
			int len = tmp.length;
			len = len < ret ? len : ret;
			String[] newTmp = new String[len];
			for (int i = 0; i < len - 1; i++) {
				newTmp[i] = tmp[i];
			}
			String last = tmp[len - 1];
			if (paint.measureText(last) > width) {
				String temp = (TextSplitter.split(
						last, width - paint.measureText("..."), paint)[0]);
				temp = temp + "...";
				newTmp[len - 1] = temp;
			} else {
				newTmp[len - 1] = last;
			}
			return newTmp;
		} else {
			// Reached without a paint, or when the text fits and has no newline.
			return new String[] { lyrics };
		}
	}
}
