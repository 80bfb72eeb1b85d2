/*
 * Reads the Sina token and expiry saved by ShareSinaAuthListener; with nothing saved, the token
 * comes back as "" and the expiry as "0".
 */
package com.telmerex.flocker.settings.share;

import android.content.Context;

import com.telmerex.flocker.common.FlockerUtils;

public final class SinaPrefs {
	public static String getToken(Context context) {
        return FlockerUtils.getPrefs(context).getString("sina_token", "");
	}
	
	public static String getExpiresIn(Context context) {
        return FlockerUtils.getPrefs(context).getString("sina_expires_in", "0");
	}
}
