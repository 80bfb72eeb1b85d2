package com.daldarix.upsdk;

import android.content.Context;
import android.content.Intent;

import com.daldarix.upsdk.utils.cache.Proxy_Common_CacheManager;

/**
 * Entry of the UPS SDK for the host app: keeps the application context and the host's listener,
 * saves the host's settings and opens the SDK's main page.
 */
public class UPS {
    private static UPS instance;
    private static UPSListener listener;
    private Context context;

    private UPS() {
    }

    public static synchronized UPS getInstance() {
        if (instance == null) {
            instance = new UPS();
        }
        return instance;
    }

    /** The host's callback for reward messages, or null. */
    public static UPSListener getListener() {
        return listener;
    }

    /** Sets the host's callback for reward messages (null for none). */
    public static void setListener(UPSListener l) {
        listener = l;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Keeps the application context and saves the host's app id, channel and main page title,
     * which the requests and the main page read.
     */
    public void init(Context ctx, String appId, String channel, String title) {
        context = ctx.getApplicationContext();
        Proxy_Common_CacheManager.saveString(context, "ups_appid", appId);
        Proxy_Common_CacheManager.saveString(context, "ups_channel", channel);
        Proxy_Common_CacheManager.saveString(context, "ups_main_title", title);
    }

    /**
     * Opens the main page; {@code type} is its "ups_main_type": 3001 loads the home data from the
     * server.
     */
    public void start(Context ctx, int type) {
        Intent intent = new Intent(ctx, UpsMainActivity.class);
        intent.putExtra("ups_main_type", type);
        if (!(ctx instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}
