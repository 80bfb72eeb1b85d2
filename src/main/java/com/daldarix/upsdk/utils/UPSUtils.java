package com.daldarix.upsdk.utils;

import android.content.Context;

import com.daldarix.upsdk.net.task.UnlockTaskRunnable;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Amount formatting and the work that follows a fresh home data load.
 */
public class UPSUtils {

    /**
     * Called once the home data (account, lock-earn settings) is loaded: sends the unlock
     * earnings recorded meanwhile.
     */
    public static void onHomeLoaded(Context context) {
        new Thread(new UnlockTaskRunnable(context)).start();
    }

    /** The amount with two decimals, e.g. "1.50". */
    public static String formatAmount(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /** The amount rounded half up to two decimals. */
    public static double roundAmount(double amount) {
        return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
