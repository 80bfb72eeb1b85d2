/*
 * Provides one process-wide entry point for loading ads: getInstance lazily creates it from the
 * application context, and loadAd hands an AdLoadRequest to AdTaskDispatcher, logging any
 * Throwable instead of letting it reach the caller. The enabled and ready flags are static, start
 * true, and nothing in this class changes them.
 */
package com.daldarix.upsdk.rice;

import android.content.Context;

import com.daldarix.upsdk.rice.libs.adsbase.core.request.AdLoadRequest;
import com.daldarix.upsdk.rice.libs.runtime.AdTaskDispatcher;
import com.daldarix.upsdk.rice.libs.runtime.log.AdErrorLogger;

public final class AdManager {

	private Context appContext;

	private static boolean enabled = true; // 广告商SDK是否可以使用
	private static boolean ready = true; // 广告商用户服务器是否就绪

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            应用Context
	 */
	private AdManager(Context context) {
		// Holding the application context rather than the passed one keeps an Activity from living
		// as long as the singleton.
		appContext = context.getApplicationContext();
	}

	private static AdManager instance = null;

	/**
	 * 取得{@link AdManager}的唯一实例
	 * 
	 * @param context
	 *            应用Context
	 * @return {@link AdManager}的唯一实例
	 */
	public synchronized static AdManager getInstance(Context context) {
		// The method is synchronized on the class so two threads cannot both create an instance;
		// the context is checked only on the first call and ignored afterwards, even if null.
		if (instance == null) {
			if (context == null) {
				throw new NullPointerException("context is null");
			}

			instance = new AdManager(context);
		}

		return instance;
	}
	
	/**
	 * 广告SDK是否已启用
	 * 
	 * @return true:已启用； false:未启用
	 */
	public static boolean isEnabled() {
		return enabled;
	}


	/**
	 * 广告商服务器是否就绪
	 * 
	 * @return true:就绪； false:未就绪
	 */
	public static boolean isReady() {
		return ready;
	}

	/**
	 * 启动广告
	 * 
	 * @param adViewId
	 *            广告位ID
	 */
	public final void loadAd(String adViewId, String type) {
		try {
			AdTaskDispatcher.execute(new AdLoadRequest(appContext, adViewId, type));
		} catch (Throwable e) {
			// Any failure building or dispatching the request, Errors included, is logged here, so
			// loadAd does not throw.
			AdErrorLogger.logException(e);
		}
	}

}
