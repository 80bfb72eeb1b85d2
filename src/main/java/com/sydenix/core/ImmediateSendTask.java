/*
 * Sends one tracked record to the timely upload endpoint and acts on the server's reply. A reply
 * whose content field is empty counts as success: when no custom URL was given, the host's
 * resolved IP is stored in the config file, and the server date updates the owner's time offset.
 * Otherwise the task may report the result, resend through a stored address, or keep the record in
 * a DataStore under its send type, unless the owner's skip table flags that type. Every throwable
 * is caught and printed.
 */
package com.sydenix.core;

import android.text.TextUtils;
import android.util.Log;

import com.sydenix.core.storage.DataStore;

import java.util.HashMap;

/**
 * Sends one event right away; if sending fails the record is kept for a later upload.
 * */
final class ImmediateSendTask implements Runnable {
	/**
	 * Tracker whose header, config file, time offset and cache settings this task reads and
	 * updates.
	 */
	final EventTracker owner;
	/**
	 * Event id
	 */
	final String eventId;
	/**
	 * Send type of the record
	 */
	final int sendType;
	/**
	 * Event parameters
	 */
	final String eventParams;
	/**
	 * Custom upload address; when empty, the IP caching and stored-address retry paths below are
	 * taken.
	 */
	final String url;

	ImmediateSendTask(EventTracker tracker, String id, int type, String params, String url) {
		this.owner = tracker;
		this.eventId = id;
		this.sendType = type;
		this.eventParams = params;
		this.url = url;
	}
	
	@Override
	public final void run() {
		try {
			String key = this.eventId;
			String header = this.owner.buildRequestHeader();
			if (DebugFlags.enabled)
				Log.i("", "onEvent_immediate id :" + owner.appKey);
			// This same record string is what gets cached when sending fails.
			String combineStr = EventUtils.buildRecord(sendType, 0L, eventParams, key);

			// host part of the upload URL
			String host = "http://logs.example/l/api/log/timely/write".substring(7,
					"http://logs.example/l/api/log/timely/write".indexOf("/l/api"));
			String response = StatisticsHttpClient.sendImmediate(header, combineStr, this.url,
					TextUtils.isEmpty(this.url) ? null : host);
			if (DebugFlags.enabled)
				Log.i("", "onEvent_immediate address:" + host);

			HashMap<String, String> map = EventUtils.parseResponse(response);
			// Success means a non-empty parsed reply whose content value is the empty string.
			if (map != null && map.size() != 0 && "".equals(map.get("content"))) {
				if (TextUtils.isEmpty(this.url)) {
					String ip = EventUtils.resolveIp(host);
					if (DebugFlags.enabled) {
						Log.i("", "onEvent_immediate ip:" + ip);
						Log.i("", "onEvent_immediate newURL:"
								+ "http://logs.example/l/api/log/timely/write".replace(host, ip));
					}
					if (!TextUtils.isEmpty(ip)) {
						if (owner.configFile == null) {
							owner.configFile = new ConfigFile(owner.dataDir + "/ConfigData/config.ini");
						}
						// The IP is stored under the same key that is read back for the retry when
						// a later send fails.
						owner.configFile.put("",ip);
						owner.configFile.save();
					}
				}
				long serviceTime = EventUtils.parseServerDate(map.get("date"));
				// A zero date leaves the previous offset unchanged; a server clock 5000 ms ahead
				// gives an offset of 5000.
				if (serviceTime != 0) {
					owner.serverTimeOffset = (serviceTime - System.currentTimeMillis());
				}
			} else {
				if (DebugFlags.enabled)
					Log.i("", "\u53d1\u9001\u6570\u636e\u5931\u8d25");
				// Reporting and retry happen only when content is not "error" and the reply has a
				// value under the empty key; other failures go straight to caching.
				if (!"error".equals(map.get("content")) && (!TextUtils.isEmpty(map.get("")))) {
					if (owner.configFile == null) {
						owner.configFile = new ConfigFile(owner.dataDir + "/ConfigData/config.ini");
					}
					String retry = owner.configFile.get("");
					if (TextUtils.isEmpty(this.url)) {
						StatisticsHttpClient.sendHcResult(owner.context, header, map.get(""), "1");
						if (!TextUtils.isEmpty(retry)) {
							// Resends to the built-in endpoint with its host replaced by the
							// stored address.
							owner.resendImmediate(this.sendType, this.eventParams, key,
									"http://logs.example/l/api/log/timely/write".replace(host, retry));
						} else if ((owner.skipCacheTypes != null) && (!owner.skipCacheTypes[this.sendType])) {
							// Caching needs the skip table to exist and not flag this type; types
							// other than 0, 1 or 2 add nothing but still save.
							DataStore dataStore = new DataStore(owner.context);
							if (this.sendType == 2)
								dataStore.addError(combineStr);
							else if (this.sendType == 0)
								dataStore.addEvent(combineStr);
							else if (this.sendType == 1)
								dataStore.addCounter(combineStr);
							dataStore.save();
						}
					} else if ((owner.skipCacheTypes != null) && (!owner.skipCacheTypes[this.sendType])) {
						// With a custom URL there is no retry; the record is cached the same way.
						DataStore dataStore = new DataStore(owner.context);
						if (this.sendType == 2)
							dataStore.addError(combineStr);
						else if (this.sendType == 0)
							dataStore.addEvent(combineStr);
						else if (this.sendType == 1)
							dataStore.addCounter(combineStr);

						dataStore.save();
					}
				} else if ((owner.skipCacheTypes != null) && (!owner.skipCacheTypes[this.sendType])) {
					DataStore dataStore = new DataStore(owner.context);
					if (this.sendType == 2)
						dataStore.addError(combineStr);
					else if (this.sendType == 0)
						dataStore.addEvent(combineStr);
					else if (this.sendType == 1)
						dataStore.addCounter(combineStr);
					dataStore.save();
				}
			}
		} catch (Throwable e) {
			// Nothing propagates to the thread running the task.
			e.printStackTrace();
		}
	}
}
