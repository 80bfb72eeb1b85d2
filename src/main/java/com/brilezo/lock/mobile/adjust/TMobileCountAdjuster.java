package com.brilezo.lock.mobile.adjust;

import com.brilezo.lock.config.GlobalParam;
import com.brilezo.lock.recent.ChickPhonAndSms;

/**
 * The unread message and missed call counts of the phone that the lock scene shows. A newly
 * loaded scene drops the ones found for the scene before and asks for them again, so that its own
 * elements receive them.
 */
public final class TMobileCountAdjuster {

    private TMobileCountAdjuster() {
    }

    /**
     * Drops the messages and calls of the last look-ups (GlobalParam.diyItems, diyLayers and what
     * they found).
     */
    public static void reset() {
        GlobalParam.diyItems = null;
        GlobalParam.diyLayers = null;
        GlobalParam.lastTouchTime = 0;
        GlobalParam.diyType = 0;
    }

    /**
     * Looks up the unread messages and the missed calls again; each look-up broadcasts its list.
     */
    public static void apply() {
        ChickPhonAndSms.requestSmsChick();
        ChickPhonAndSms.requestPhoneChick();
    }
}
