package com.telmerex.flocker.common;

import android.content.Context;

import com.brilezo.lock.prefs.AccountPrefs;

/** The user of this install: the account's user id and the author name of DIY scenes. */
public class CommonUtils {
    private CommonUtils() {
    }

    /** The user id the server gave this install, "" before activation. */
    public static String getUserId() {
        Context context = FlockerPreferences.currentContext();
        if (context == null) {
            return "";
        }
        AccountPrefs account = new AccountPrefs(context);
        String userId = account.getUserId();
        account.flush();
        return userId;
    }

    /** The author name last given to an uploaded DIY scene. */
    public static String getDefaultAuthor() {
        Context context = FlockerPreferences.currentContext();
        if (context == null) {
            return "";
        }
        return FlockerPreferences.getInstance(context).getString("pref_diy_author", "");
    }

    public static void saveAuthor(Context context, String author) {
        FlockerPreferences.getInstance(context).edit().putString("pref_diy_author", author).commit();
    }

    /** Records that guide tip index was shown. */
    public static void setGuideShown(Context context, int index) {
        FlockerPreferences.getInstance(context).edit().putBoolean("pref_guide_shown_" + index, true).commit();
    }
}
