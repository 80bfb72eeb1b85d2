/*
 * Keeps a configuration as string key/value pairs in a HashMap, loaded from a UTF-8 file or an app
 * asset of key=value lines and written back the same way. The constructors load once, get and put
 * work on the map, saveAsFile or saveToFile overwrite a file, and updateData reloads from
 * fileName. isready records whether the last load or save finished.
 */
package com.telmerex.statistics;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.FileLogger;

/**
 * 
 * 配置数据存储类
 * 
 * 配置数据将以键值对的字符串方式保存在map中
 * 
 */
public class FileData {
	// 文件名
	public String fileName = "";
	public boolean isready = false;
	private HashMap<String, String> mDataMap = new HashMap<String, String>();
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final String LINE_SPLIT = "=";

	public FileData(String fileName) {
		try {
			isready = false;
			this.fileName = fileName;
			// openFile returns false for a missing file without throwing, so a new path gives an
			// empty, not-ready instance that a later saveToFile can create.
			isready = openFile(fileName);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			if (LibConfig.tracing) {
				FileLogger.warn("TelmerexAgent", ioe);
			}
		} finally {
			if (!isready) {
				mDataMap.clear();
			}
		}
	}

	public FileData(String assetsName, Context context) {
		try {
			isready = false;
			this.fileName = assetsName;
			// isready turns true only if the asset opened and read without IOException.
			openAssetsFile(fileName, context);
			isready = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (!isready) {
				mDataMap.clear();
			}
		}
	}

	private void openAssetsFile(String assetsName, Context context) throws IOException {
		synchronized (mDataMap) {
			mDataMap = new HashMap<String, String>();
			InputStream fin = context.getAssets().open(assetsName);
			try {
				InputStreamReader inputreader = new InputStreamReader(fin);
				BufferedReader bfin = new BufferedReader(inputreader);
				String line = "";
				// readLine gives null at the end, and TextUtils.isEmpty treats null and an empty
				// line alike, so reading stops at the first blank line and lines after it are
				// never loaded.
				while (!TextUtils.isEmpty(line = bfin.readLine())) {
					// The first '=' ends the key: "a=b=c" reads as a -> "b=c" and "a=" as a -> "".
					String[] value = line.split(LINE_SPLIT, 2);
					// A line with no '=' splits into one part and is skipped; this is how the
					// single-space first line written by saveAsFile is ignored.
					if (value != null && value.length == 2) {
						mDataMap.put(value[0], value[1]);
					}
				}
				bfin.close();
				inputreader.close();
			} finally {
				fin.close();
			}
		}
	}

	/**
	 * 得到配置文件标签对应的值
	 * 
	 * @param key
	 *            标签
	 * @param defaultValue
	 *            找不到对应的标签时返回特定的值
	 * 
	 * @return 得到的值
	 */
	public String get(String key, String defaultValue) {
		String value = "";
		synchronized (mDataMap) {
			if (mDataMap == null) {
				if (defaultValue == null) {
					value = "";
				} else {
					value = defaultValue;
				}
			} else {
				// A key present with value "" returns "", not defaultValue; a missing key with
				// defaultValue null returns null, not "".
				value = mDataMap.get(key);
				if (value == null) {
					value = (defaultValue == null) ? value : defaultValue;
				} else if (value.equals("null")) {
					value = "";
				}
			}
		}
		return value;
	}

	private boolean openFile(String fileName) throws IOException {
		synchronized (mDataMap) {
			mDataMap.clear();
			File tagFile = new File(fileName);
			// Returns true for any existing file, even one with no valid lines; the map was
			// cleared first, so nothing stale remains.
			if (tagFile.exists()) {
				FileInputStream fin = new FileInputStream(tagFile);
				try {
					DataInputStream dataIn = new DataInputStream(fin);
					BufferedReader bfin = new BufferedReader(new InputStreamReader(dataIn, "utf-8"));
					String line = "";
					while (!TextUtils.isEmpty(line = bfin.readLine())) {
						String[] value = line.split(LINE_SPLIT, 2);
						if (value != null && value.length == 2) {
							mDataMap.put(value[0], value[1]);
						}
					}
					bfin.close();
					dataIn.close();
				} finally {
					fin.close();
				}
				return true;
			}

			return false;
		}
	}

	protected synchronized void readFile(String fileName) throws IOException {
		synchronized (mDataMap) {
			mDataMap.clear();
			File tagFile = new File(fileName);
			// Unlike openFile there is no existence check: a missing file throws
			// FileNotFoundException after the map is cleared, so updateData then returns false
			// with an empty map.
			FileInputStream fin = new FileInputStream(tagFile);
			try {
				DataInputStream dataIn = new DataInputStream(fin);
				BufferedReader bfin = new BufferedReader(new InputStreamReader(dataIn, "utf-8"));
				String line = "";
				while (!TextUtils.isEmpty(line = bfin.readLine())) {
					String[] value = line.split(LINE_SPLIT, 2);
					if (value != null && value.length == 2) {
						mDataMap.put(value[0], value[1]);
					}
				}
				bfin.close();
				dataIn.close();
			} finally {
				fin.close();
			}
		}
	}

	public boolean isDataMapNull() {
		return (mDataMap == null);
	}

	public int dataMapSize() {
		return mDataMap.size();
	}

	public synchronized void saveAsFile(String fileName) {
		try {
			File tagFile = new File(fileName);
			// 检测路径是否存在，不存在则创建
			File npath = tagFile.getParentFile();
			if (npath != null) {
				try {
					if (!npath.exists()) {
						// Trace: each failed mkdirs decrements count from 5, and the loop breaks
						// once it goes below 0, so mkdirs runs at most 6 times with five waits of
						// about 200 ms between them.
						int count = 5;
						while (!npath.mkdirs()) {
							count--;
							if (count < 0) {
								break;
							}
							try {
								long ct = System.currentTimeMillis();
								while (System.currentTimeMillis() - ct < 200)
									Thread.yield();
							} catch (Exception ex) {
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			StringBuffer data = new StringBuffer();
			// This single-space line is not empty, so readers do not stop on it, and it holds no
			// '=' so it is not loaded as an entry.
			data.append(" " + LINE_SEPARATOR);
			synchronized (mDataMap) {
				for (Map.Entry<String, String> entry : mDataMap.entrySet()) {
					data.append(entry.getKey());
					// Values stored as "" are written as "key=" and read back as ""; keys holding
					// '=' and keys or values holding line breaks do not read back as stored.
					data.append(LINE_SPLIT).append(entry.getValue()).append(LINE_SEPARATOR);

				}
			}
			// If the directory could not be made this throws; the outer catch prints it and
			// isready stays as it was.
			FileOutputStream fos = new FileOutputStream(tagFile);
			try {
				OutputStreamWriter writer = new OutputStreamWriter(fos, "utf-8");
				writer.write(data.toString());
				writer.close();
			} finally {
				fos.close();
			}
			if (!isready)
				isready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存配置文件
	 * 
	 * 注：当前前路径所对应的文件 若存在则覆盖
	 */
	public synchronized void saveToFile() {
		saveAsFile(fileName);
	}

	/**
	 * 加载数据
	 * 
	 */
	public synchronized boolean updateData() {
		try {

			isready = false;
			readFile(fileName);
			isready = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
		return isready;
	}

	/**
	 * 添加数据
	 * 
	 * @param fielname
	 * @param value
	 */
	public void put(String fielname, String value) {
		synchronized (mDataMap) {
			// Both null and the text null are stored as "", so get cannot tell them from an empty
			// value.
			if ("null".equals(value)) {
				mDataMap.put(fielname, "");
			} else if (value == null) {
				mDataMap.put(fielname, "");
			} else {
				mDataMap.put(fielname, value);
			}

		}
	}

	public synchronized String get(String fielname) {
		return get(fielname, "");
	}

	public void onDestroy() {
		// The map is cleared and isready reset only when it holds entries; on an empty map isready
		// is left as it was.
		if (mDataMap != null && mDataMap.size() != 0)
			synchronized (mDataMap) {
				mDataMap.clear();
				isready = false;
			}
	}

}
