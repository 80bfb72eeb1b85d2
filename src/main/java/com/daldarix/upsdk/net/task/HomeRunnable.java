/*
 * Requests home-page data. It builds parameters that include a digest tying the app id to this
 * installation, then queues a POST whose reply goes to the caller's handler.
 */
package com.daldarix.upsdk.net.task;

import android.content.Context;
import android.os.Handler;

import com.daldarix.upsdk.net.UpsHttpManager;
import com.daldarix.upsdk.net.request.UpsHttpRunnableTask;
import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;
import com.daldarix.upsdk.utils.common.MD5;
import com.daldarix.upsdk.utils.common.MobileDeviceUtils;
import com.daldarix.upsdk.utils.common.SecurityUtils;

import java.util.HashMap;

/**
 * 启动请求首页数据
 *
 */
public class HomeRunnable implements Runnable {
    private Context context;
    private Handler handler;

    public HomeRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        HashMap<String, String> params = new HashMap<String, String>();
        String appid = Proxy_Common_CacheManager.getString(context, "ups_appid", "");
        // acid is the MD5 of the app id followed by the installation id; for example, appid "42"
        // and installation "abc" hash the string "42abc". An empty cached appid leaves only the
        // installation id as input.
        params.put("acid", MD5.md5(appid + SecurityUtils.getInstallationId()));
        params.put("appid", appid);
        params.put("va", MobileDeviceUtils.getVaParam(context));
        params.put("vb", MobileDeviceUtils.getVbParam(context));
        params.put("vc", MobileDeviceUtils.getVcParam(context));
        params.put("vd", MobileDeviceUtils.getVdParam());
        params.put("ve", MobileDeviceUtils.getVeParam());

        // The supplied handler receives what 200 with the response body, or what 100 on a non-200
        // status.
        UpsHttpRunnableTask runnableTask = new UpsHttpRunnableTask(context, "http://api.sample-host.example/user/home",
                params, handler);

        UpsHttpManager.getInstance(context).execute(runnableTask);

    }

}
