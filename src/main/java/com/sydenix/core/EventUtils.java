package com.sydenix.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.telmerex.lib.device2.FileUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Helpers of the SDK: network state, records, answers of the statistics server, files.
 */
final class EventUtils {

	private EventUtils() {
	}

	/** @return the connected network, or null when there is none */
	static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? info : null;
	}

	/** @return whether the connected network is Wi-Fi */
	static boolean isWifiConnected(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * @return one record line: type|time|key|params (time 0 means now)
	 */
	static String buildRecord(int type, long time, String params, String key) {
		return type + "|" + (time == 0L ? System.currentTimeMillis() : time) + "|" + key
				+ (TextUtils.isEmpty(params) ? "" : "|" + params);
	}

	/**
	 * @return the top-level fields of the server's JSON answer as text ("content", "date", "hc"...);
	 *         empty when the answer is missing or not JSON
	 */
	static HashMap<String, String> parseResponse(String response) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(response)) {
			return map;
		}
		try {
			JSONObject json = new JSONObject(response);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.optString(key));
			}
		} catch (Exception e) {
			map.put("content", "error");
		}
		return map;
	}

	/** @return the server time in a "date" field (milliseconds as text), 0 when there is none */
	static long parseServerDate(String date) {
		if (TextUtils.isEmpty(date)) {
			return 0L;
		}
		try {
			return Long.parseLong(date.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}


	/** @return the address host resolves to, or null */
	static String resolveIp(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return null;
		}
	}


	/** Packs the file at src into the zip file zip, with the comment. */
	static void compressFile(String src, String zip, String comment) throws IOException {
		File in = new File(src);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		try {
			out.setComment(comment);
			out.putNextEntry(new ZipEntry(in.getName()));
			InputStream is = new FileInputStream(in);
			try {
				FileUtils.copyStream(is, out);
			} finally {
				is.close();
			}
			out.closeEntry();
		} finally {
			out.close();
		}
	}

	static byte[] readFileBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileUtils.copyStream(in, bytes);
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
