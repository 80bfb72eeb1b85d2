/*
 * Parses a timestamped lyric file into a list of text lines and a list of millisecond times, and
 * converts between playback time and scroll position. loadLrc only appends, so reset should run
 * before loading another file, and the paint, max width and line height should be set first
 * because wrapping and scrolling read them. seekTo maps a time to the current line, offsetY and
 * lineProgress, while getOffsetAt maps a scroll distance back to a time. release clears both lists
 * and then drops them along with the paint.
 */
package com.brilezo.lock.object.music;

import android.graphics.Paint;
import android.text.TextUtils;

import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.graphics.TextSplitter;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LyricParser {

	/**
	 * Each timed lyric line adds as many times as words, so the two lists stay index-aligned only
	 * while every text line carries a timestamp.
	 */
	private List<String> words = new ArrayList<String>();
	private List<Integer> times = new ArrayList<Integer>();

	private float lineHeight;
	private float maxWidth;
	/**
	 * Milliseconds from an [offset:] tag, added to each time read after the tag; reset zeroes it.
	 */
	private int offset;
	private float lineProgress;
	private float offsetY;
	private int lineIndex;
	private Paint paint;

	public final float getOffsetY() {
		return offsetY;
	}

	public LyricParser() {

	}

	public final void setMaxWidth(float mw) {
		maxWidth = mw;
	}

	/**
	 * 向歌词后移动到毫秒ms处
	 * 
	 * @param ms
	 *            毫秒
	 */
	public final void seekTo(long ms) {

		if (times == null) {
			return;
		}
		int outInt = times.size();
		int inInt = lineIndex;
		// Picks the first time at or after ms; if none is found, lineIndex keeps its previous
		// value.
		for (int i = 0; i < outInt; i++)// 遍历此歌词文件的所有时间节点
		{
			if (times.get(i) >= ms) {
				lineIndex = i;
				break;// 找到歌词节点后跳出循环
			}
		}

		if (lineIndex != 0) {
			offsetY = (lineIndex - 1) * lineHeight;
		} else {
			offsetY = 0.0f;
		}

		if (times.size() != 0 && lineIndex != 0) {
			// 从start到end的时间
			int time = times.get(lineIndex)
					- times.get(lineIndex - 1);
			// Example: times 10000 and 14000 with ms 12000 and lineHeight 40 give time 4000, p2w
			// 0.01, offset 2000 and lineProgress 20, half a line.
			float p2w = lineHeight / time;
			long offset = time - (times.get(lineIndex) - ms);
			lineProgress = offset * p2w;
		} else {
			lineProgress = 0;
		}

	}

	public final void setPaint(Paint p) {
		paint = p;
	}

	/**
	 * 从路径读取歌词内容
	 */
	public final boolean loadLrc(String lrcPath) {
		// Returns false without touching the lists when storage is unavailable or the file is
		// missing; read errors after this point still return true.
		if (!FlockerUtils.isStorageAvailable()) {
			return false;//检查SD卡
		}
		File lrcFile = new File(lrcPath);
		if (!lrcFile.exists()) {
			return false;
		}
		FileInputStream fs = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			fs = new FileInputStream(lrcFile);
			// 按UTF-8读取歌词文件
			isr = new InputStreamReader(fs, "utf-8");
			br = new BufferedReader(isr);
			String data = "";
			while ((data = br.readLine()) != null) {
				// 非空行才处理
				if (!TextUtils.isEmpty(data)) {
					Pattern p1 = Pattern
							.compile("\\[\\d{1,2}:\\d{1,2}([\\.:]\\d{1,2})?\\]");
					Matcher m1 = p1.matcher(data);
					if (m1.find()) {// 是否找到了[12:22]或是[12:0],或者[12:22.45]成绩一起的Time节点
						String time = m1.group();
						List<Integer> mm = times;
						LyricParser tt = new LyricParser();
						// 去掉[](时间去掉括号) ，直接以:进行分割，全部变为(分，秒，几十毫秒)的形式
						String timetemp = time.substring(1, time.length() - 1);
						timetemp = timetemp.replace(".", ":");
						// 分出来的时间是[分，秒，几十毫秒]的形式
						String[] times = timetemp.split(":");
						int b1 = PackageUtils.parseInt(times[0]);
						int b2 = PackageUtils.parseInt(times[1]);
						int b3 = times.length > 2 ? PackageUtils.parseInt(times[2]) : 0;
						// Example: [01:02.45] gives (1*60+2)*1000+450 = 62450 ms. The fraction
						// counts as hundredths, so ".5" adds 50 ms. The offset read from an
						// earlier offset tag is added.
						mm.add((b1 * 60 + b2) * 1000 + (b3 * 10) + offset);
					}
					// 歌词信息标签（艺术家、标题等）不作为歌词
					if ((data.indexOf("[ar:") != -1) ||
							(data.indexOf("[ti:") != -1) ||
							(data.indexOf("[by:") != -1) ||
							(data.indexOf("[al:") != -1)) {
						String temp = data.substring(data.indexOf(":") + 1,
								data.indexOf("]"));
					} else {// 此行为正常的歌词
						if (data.indexOf("[offset:") != -1) {
							offset = PackageUtils.parseInt(data.substring(
									data.indexOf(":") + 1, data.indexOf("]")));
						} else {
							String lineWord = data;
							int start = lineWord.indexOf("[");
							int end = lineWord.indexOf("]");
							// Removes every copy of the first bracket tag, so "[00:01][00:05]hi"
							// becomes "[00:05]hi" and keeps its second tag.
							if (start != -1 && end != -1 && end > start) {
								lineWord = data.replace(data.substring(data
										.indexOf("["), data.indexOf("]") + 1),
										"");
							}
							if (!TextUtils.isEmpty(lineWord)) {
								String[] temp = null;
								if (paint != null) {
									if (paint.measureText(lineWord) > maxWidth) {
										temp = TextSplitter.split(
												lineWord, maxWidth, paint);
									} else {
										temp = new String[] { lineWord };
									}
								} else {
									temp = new String[] { lineWord };
								}

								if (temp.length == 1) {
									words.add(lineWord);
								} else {
									int lineLen = temp.length;
									int last = 0;
									if (times != null && times.size() > 0) {
										last = times.get(times.size() - 1);
									}
									// Each extra wrapped part gets the last stored time plus 300
									// ms per part; e.g. a line at 62450 split into three parts
									// adds two times of 63350.
									int totalMiniSecond = lineLen * 300;
									for (int i = 0; i < lineLen; i++) {
										words.add(temp[i]);
										if (i != 0) {
											times
													.add(totalMiniSecond + last);
										}
									}
								}
							} else if (p1.matcher(data).find()) {
								// A timed line with no text drops the time just added, so no time
								// is left without a word.
								times.remove(times.size() - 1);
							}
						}
					}
				}
			}
			FileLogger.debug("LEN", "mTimeList.size = " + times.size() + ", mWords.size =  " + words.size());
			FileLogger.debug("LEN", "---------------read end---------------------");
		} catch (Exception e) {
			e.printStackTrace();
			// A read error keeps whatever was parsed so far and appends a placeholder word.
			words.add("歌词异常");
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (isr != null) {
					isr.close();

				}
				if (fs != null) {
					fs.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * 滚动的offset
	 * 
	 * @param time
	 * @return 整型
	 */
	public final int getOffsetAt(float time) {
		int rev = 0;
		if (times == null || times.size() < 2) {
			return rev;
		}
		// lineIndex is the scroll distance in whole lines plus one, clamped to 1 through size
		// minus 1; this also overwrites the lineIndex that seekTo uses.
		lineIndex = (int) (time / lineHeight) + 1;
		if (lineIndex < 1) {
			lineIndex = 1;
		} else if (lineIndex >= times.size() - 1) {
			lineIndex = times.size() - 1;
		}

		int t = times.get(lineIndex)
				- times.get(lineIndex - 1);
		float p2w = lineHeight / t;
		// Inverse of seekTo: the earlier time plus the fraction of the line scrolled; e.g. times
		// 10000 and 14000, lineHeight 40 and time 20 give lineIndex 1 and a result of 12000.
		return rev = (int) -(t - time % lineHeight / p2w - (times
				.get(lineIndex)));
	}

	public final List<String> getWords() {
		return words;
	}

	public final void reset() {
		offset = 0;
		lineIndex = 0;
		if (words != null) {
			words.clear();
		}
		if (times != null) {
			times.clear();
		}
	}

	public final void setLineHeight(float lh) {
		lineHeight = lh;
	}

	public final void release() {
		reset();
		paint = null;
		words = null;
		times = null;
	}

	public final float getLineHeight() {
		return lineHeight;
	}

	public final float getLineProgress() {
		return lineProgress;
	}

}
