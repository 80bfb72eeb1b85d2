/*
 * Collects cached app and user fields plus device values and queues them as a POST to the fullfill
 * endpoint; the request itself is run by UpsHttpManager.
 */
package com.daldarix.upsdk.net.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.MobileDeviceUtils;

import java.util.HashMap;

/**
 * 完善信息 runnable
 * 补充请求参数
 *
 */
public class FullfillTaskRunnable implements Runnable {
	private Context	context;

	public FullfillTaskRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Missing cached values default to empty strings, so every key is always sent. postRequest
		// then adds its common fields to this map.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("appid", Proxy_Common_CacheManager.getString(context, "ups_appid", ""));
		params.put("exid", Proxy_Common_CacheManager.getString(context, "ups_exid", ""));
		params.put("uic", Proxy_Common_CacheManager.getString(context, "uic", ""));
		params.put("cno", Proxy_Common_CacheManager.getString(context, "cno", ""));
		params.put("va",		MobileDeviceUtils.getVaParam(context));
		params.put("vb",		MobileDeviceUtils.getVbParam(context));
		params.put("vc",		MobileDeviceUtils.getVcParam(context));
		params.put("vd",		MobileDeviceUtils.getVdParam());
		params.put("ve",		MobileDeviceUtils.getVeParam());
		// The reply goes to a plain main-looper Handler with no handleMessage override, so nothing
		// here reads the server's answer.
		UpsHttpRunnableTask runnableTask = new UpsHttpRunnableTask(context, "http://api.sample-host.example/user/fullfill",
				params, new Handler(Looper.getMainLooper()));

		UpsHttpManager.getInstance(context).execute(runnableTask);
	}

}
