/*
 * Converts strings to UTF-8 bytes for the byte cache and back, treating blank stored text as
 * absent.
 */
package com.daldarix.upsdk.utils.cache;

import com.daldarix.upsdk.utils.UpsLogger;

public class Proxy_String_CacheManger {
	Proxy_Basic_CacheManager basicManager;

	public Proxy_String_CacheManger(Proxy_DB_Cache_Helper helper) {
		basicManager = new Proxy_Basic_CacheManager(helper);
	}

	/**
	 * 保存信息到缓存
	 */
	public final boolean putString(String key, String value) {
		boolean flag = false;
		try {
			// A null key or value returns false; an empty key is rejected later by saveBytes.
			if (value == null || key == null) {
				return false;
			}
			byte[] data = value.getBytes("UTF-8");
			flag = basicManager.saveBytes(key, data);
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "缓存出错！", e);
		}
		return flag;
	}

	/**
	 * 从缓存读出信息
	 */
	public final String getString(String key, String defaultValue) {
		String obj = defaultValue;
		try {
			byte[] object = basicManager.loadBytes(key);
			if (object != null) {
				// Stored text is trimmed, so "  42 " reads back as "42" and a whitespace-only
				// entry yields defaultValue.
				String temp = new String(object, "UTF-8").trim();
				if (temp.length() > 0)
					obj = temp;
			}
		} catch (Throwable e) {
			UpsLogger.error("ups_test", "获得key值失败！", e);
		}
		return obj;
	}
}
