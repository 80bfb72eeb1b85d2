/*
 * Stores and reads raw byte arrays through the cache database helper, turning bad input and any
 * thrown error into a false or null result instead of an exception.
 */
package com.daldarix.upsdk.utils.cache;

import android.text.TextUtils;

import com.daldarix.upsdk.utils.UpsLogger;

/**
 * 字节数据缓存
 */
public class Proxy_Basic_CacheManager {
	private Proxy_DB_Cache_Helper helper;

	Proxy_Basic_CacheManager(Proxy_DB_Cache_Helper helper) {
		this.helper = helper;
	}

	/**
	 * 保存信息到缓存
	 */
	protected final boolean saveBytes(String key, byte[] obj) {
		boolean flag = false;
		try {
			// Null data, a missing helper or a null or empty key return false without touching the
			// database.
			if (obj == null || helper == null || TextUtils.isEmpty(key)) {
				return false;
			}
			flag = helper.put(key, obj, -1L);
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "保存失败！", e);
		}
		return flag;
	}

	/**
	 * 从缓存读出信息
	 */
	protected final byte[] loadBytes(String key) {
		byte[] obj = null;
		try {
			if (helper == null || TextUtils.isEmpty(key)) {
				return null;
			}
			// A missing entry leaves obj null, so callers cannot tell it apart from a failed read.
			byte[] object = helper.get(key);
			if (object != null) {
				obj = object;
			}
		} catch (Throwable e) {
			UpsLogger.error("ups_cache", "获取缓存失败！", e);
		}
		return obj;
	}
}
