/*
 * Keeps a single process-wide database helper for the cache, built on first request with the
 * "ups_db" name and reused by every later call.
 */
package com.daldarix.upsdk.utils.cache;

import android.content.Context;

import com.daldarix.upsdk.utils.UpsLogger;

/**
 * 缓存数据库单例
 */
public class Proxy_DB_Cache_Helper extends Base_DB_Cache_Helper {

	private static Proxy_DB_Cache_Helper instance;

	private Proxy_DB_Cache_Helper(Context context, String table) {
		super(context, table, (byte) 0);
	}

	public static synchronized Proxy_DB_Cache_Helper getInstance(Context context) {
		try {
			// If construction throws, the error is logged and null is returned; the next call
			// tries again.
			if (instance == null) {
				instance = new Proxy_DB_Cache_Helper(context, "ups_db");
			}
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "数据库初始化失败！", e);
		}
		return instance;
	}
}
