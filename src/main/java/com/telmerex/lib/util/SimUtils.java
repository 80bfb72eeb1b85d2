package com.telmerex.lib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * State of the SIM card.
 */
public final class SimUtils {

    private SimUtils() {
    }

    /** @return whether the SIM card waits for its PIN, PUK or network unlock code */
    public static boolean isSimLocked(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        int state = tm.getSimState();
        return state == TelephonyManager.SIM_STATE_PIN_REQUIRED || state == TelephonyManager.SIM_STATE_PUK_REQUIRED
                || state == TelephonyManager.SIM_STATE_NETWORK_LOCKED;
    }
}
