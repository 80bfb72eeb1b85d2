/*
 * Computes two device flags once, at class load: a Samsung brand on Jelly Bean or later, and a
 * custom ROM found through system properties.
 */
package com.telmerex.lib.device;

import android.os.Build;
import android.text.TextUtils;

import com.telmerex.lib.log.PackageUtils;

public final class DeviceFlags {

	public static final boolean isSamsung;
	public static boolean isCustomRom;

	static {
		isSamsung = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
				"samsung".equalsIgnoreCase(Build.BRAND));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Either property having a non-empty value marks a custom ROM.
			isCustomRom = !TextUtils.isEmpty(PackageUtils.getProperty("ro.cm.device")) ||
					!TextUtils.isEmpty(PackageUtils.getProperty("ro.aokp.device"));
		} else {
			isCustomRom = false;
		}
	}

}
