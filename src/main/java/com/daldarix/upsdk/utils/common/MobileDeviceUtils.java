package com.daldarix.upsdk.utils.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device description params va..ve sent with the home and fill-in requests.
 */
public class MobileDeviceUtils {

    /** va: the device id. */
    public static String getVaParam(Context context) {
        return PhoneInfos.getDeviceId();
    }

    /** vb: the host app's package name. */
    public static String getVbParam(Context context) {
        return context.getPackageName();
    }

    /** vc: the screen size in pixels, "width*height". */
    public static String getVcParam(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** vd: the device model. */
    public static String getVdParam() {
        return Build.MODEL;
    }

    /** ve: the Android release. */
    public static String getVeParam() {
        return Build.VERSION.RELEASE;
    }
}
