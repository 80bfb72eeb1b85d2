/*
 * Saves ints, longs and strings as text in the cache and reads them back with defaults. Each
 * public call first runs initManager, which lazily builds one shared string manager over the
 * database singleton; every error is logged and swallowed, so callers only ever see false or the
 * default.
 */
package com.daldarix.upsdk.utils.cache;

import android.content.Context;

import com.daldarix.upsdk.utils.UpsLogger;

public class Proxy_Common_CacheManager {
	/**
	 * Shared by all callers; if the helper could not be created it stays null, each call then
	 * throws inside its try and falls back to false or the default.
	 */
	private static Proxy_String_CacheManger manager;

	/**
	 * 存入缓存
	 */
	public static boolean saveString(Context context, String key, String value) {
		boolean flag = false;
		try {
			initManager(context);
			flag = manager.putString(key, value);
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "Save Cache Wrong!", e);
		}
		return flag;
	}

	public static boolean saveInt(Context mInstance, String key, int value) {
		boolean flag = false;
		try {
			initManager(mInstance);
			// Numbers are stored as decimal text, for example 42 becomes "42", which getInt and
			// getLong parse back.
			String valueStr = String.valueOf(value);
			flag = manager.putString(key, valueStr);
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "Save Cache Wrong!", e);
		}
		return flag;
	}

	public static boolean saveLong(Context context, String key, long value) {
		boolean flag = false;
		try {
			initManager(context);
			String valueStr = String.valueOf(value);
			flag = manager.putString(key, valueStr);
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "Save Cache Wrong!", e);
		}
		return flag;
	}

	/**
	 * 从缓存获取String
	 */
	public static String getString(Context context, String key, String defaultValue) {
		try {
			initManager(context);
			String value = manager.getString(key, defaultValue);
			return value;
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "Get Cache String Wrong!", e);
		}
		return defaultValue;
	}

	public static int getInt(Context context, String key, int defaultValue) {
		try {
			initManager(context);
			// A missing key gives null, and Integer.valueOf(null) throws NumberFormatException, so
			// an absent or non-numeric value such as "abc" returns defaultValue.
			String value = manager.getString(key, null);
			int result = Integer.valueOf(value);
			return result == defaultValue ? defaultValue : result;
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "Get Boolean Cache Wrong!", e);
		}
		return defaultValue;
	}

	/**
	 * Takes no default: returns 0 when the key is missing or its text is not a valid long.
	 */
	public static long getLong(Context context, String key) {
		try {
			initManager(context);
			String value = manager.getString(key, null);
			long result = Long.valueOf(value);
			return result == 0 ? 0 : result;
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "Get long Cache Wrong!", e);
		}
		return 0;
	}

	/**
	 * Synchronized so that concurrent first calls build only one manager.
	 */
	private static synchronized void initManager(Context context) {
		try {
			if (manager == null) {
				Proxy_DB_Cache_Helper helper = Proxy_DB_Cache_Helper.getInstance(context);
				if (helper != null) {
					manager = new Proxy_String_CacheManger(helper);
				}
			}
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "Proxy_String_CacheManger Wrong!", e);
		}
	}
}
