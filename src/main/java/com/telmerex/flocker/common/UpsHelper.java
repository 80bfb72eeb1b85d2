package com.telmerex.flocker.common;

import android.content.Context;

import com.daldarix.upsdk.UPS;

/**
 * The app's bridge to the rewards SDK (com.daldarix.upsdk).
 */
public class UpsHelper {

    /** Main page type that loads the home data from the server. */
    private static final int MAIN_TYPE_BASE = 3000;

    /** Sets the SDK up with this app's package as app id and channel. */
    public static void init(Context context) {
        UPS.getInstance().init(context, context.getPackageName(), context.getPackageName(), "红包赚钱");
    }

    /** Opens the SDK's main page; entry 1 loads the home data from the server. */
    public static void start(Context context, int entry) {
        UPS.getInstance().start(context, MAIN_TYPE_BASE + entry);
    }
}
