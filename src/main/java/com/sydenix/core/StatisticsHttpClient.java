package com.sydenix.core;

import android.content.Context;
import android.text.TextUtils;

import com.sydenix.core.storage.DataStore;
import com.telmerex.lib.device2.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The SDK's requests to the statistics server. A request may go to another URL than the usual
 * one (the same path on an address saved earlier); the host it is meant for is then sent in the
 * Host header.
 */
final class StatisticsHttpClient {

	static final String TIMELY_URL = "http://dr.analytics.example/l/api/log/timely/write";
	static final String ERR_URL = "http://de.analytics.example/l/api/log/err/write";
	static final String RULE_URL = "http://dc.analytics.example/l/api/eventCollectRule/rule";
	static final String LOG_URL = "http://logs.example/l/api/log/timely/write";

	private static final int TIMEOUT = 30000;

	private StatisticsHttpClient() {
	}

	/** Sends timely records; url null means the usual one. @return the answer, null on failure */
	static String send(String userId, String data, String url, String host) {
		return post(TextUtils.isEmpty(url) ? TIMELY_URL : url, host, "uid=" + enc(userId) + "&data=" + enc(data),
				"application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** Sends zipped error data; url null means the usual one. @return the answer, null on failure */
	static String send(String userId, byte[] zip, String url, String host) {
		String target = (TextUtils.isEmpty(url) ? ERR_URL : url) + "?uid=" + enc(userId);
		return post(target, host, zip, "application/zip");
	}

	/** Fetches the event collection rules. @return the answer, null on failure */
	static String request(String userId, String url, String host) {
		return post((TextUtils.isEmpty(url) ? RULE_URL : url), host, "uid=" + enc(userId),
				"application/x-www-form-urlencoded; charset=UTF-8");
	}

	/** Sends one record right away with the request header. @return the answer, null on failure */
	static String sendImmediate(String header, String record, String url, String host) {
		return post(TextUtils.isEmpty(url) ? LOG_URL : url, host, "header=" + enc(header) + "&data=" + enc(record),
				"application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * Keeps the server's "hc" code of a failed send as a report record, uploaded with the other
	 * reports. kind: 0 rules, 1 timely data, 3 error data.
	 */
	static void sendHcResult(Context context, String userId, String hc, String kind) {
		DataStore store = new DataStore(context);
		store.addReport(EventUtils.buildRecord(3, 0L, "hc=" + hc + "&kind=" + kind, userId));
		store.save();
	}


	private static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static String post(String url, String host, String form, String type) {
		try {
			return post(url, host, form.getBytes("UTF-8"), type);
		} catch (IOException e) {
			return null;
		}
	}

	private static String post(String url, String host, byte[] body, String type) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			if (!TextUtils.isEmpty(host)) {
				conn.setRequestProperty("Host", host);
			}
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return null;
			}
			try {
				return FileUtils.readText(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			if (DebugFlags.enabled) {
				e.printStackTrace();
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
