package com.daldarix.upsdk.utils.common;

import android.provider.Settings;

import com.daldarix.upsdk.UPS;

/**
 * Device identity sent with every UPS request.
 */
public class PhoneInfos {

    /** The device's Android id (sent as "imei"), empty when unknown. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(UPS.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
