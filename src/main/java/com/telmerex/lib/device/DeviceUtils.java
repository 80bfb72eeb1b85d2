package com.telmerex.lib.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.util.AppUtils;
import com.telmerex.lib.log.PackageUtils;
import com.telmerex.lib.log.ProcessChecker;

/**
 * General utilities
 *
 */
public final class DeviceUtils {

    private static final String TAG = LibConfig.logTagPrefix + "DeviceUtils";

    /**
     * Builds a device identifier from the Android ID and two further IDs,
     * joined by underscores.
     *
     * @return the combined identifier
     */
    public static String getUniqueId(Context cxt) {
        // Starts empty so a failed or null lookup still gives a usable string.
        String aid = "";
        try {
            aid = Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        aid = aid == null ? "" : aid;
        // Drop the second ID if it is missing or the same as the Android ID
		String androidProcessId = ProcessChecker.getDeviceId(cxt);
		if (androidProcessId == null || androidProcessId.equals(aid))
			androidProcessId = "";
		// The third ID is fetched only when one of the first two is empty, so a full pair ends in
		// a trailing underscore.
		String androidPackageName = null;
		if (TextUtils.isEmpty(aid) || TextUtils.isEmpty(androidProcessId)) {
            androidPackageName = AppUtils.getId(cxt);
        }
		// E.g. "abc", "def" gives "abc_def_"; "abc" with a second ID also "abc" gives "abc__" plus
		// the third ID.
		return aid + "_" + androidProcessId + "_" + (androidPackageName == null ? "" : androidPackageName);
    }

    /**
     * False on the OnePlus A0001, and on the Samsung m0 with SDK level 19 or higher.
     */
    public static final boolean compatibleDevice = (!Build.MANUFACTURER.equalsIgnoreCase("OnePlus") || (!Build.MODEL.equals("A0001") && !Build.DEVICE.equals("A0001")))
    		&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || !Build.MANUFACTURER.equalsIgnoreCase("samsung") || (!Build.MODEL.equals("m0") && !Build.DEVICE.equals("m0")));

    /**
     * Lowercased once at class load so the checks below compare against lowercase literals.
     */
    private static final String product, model, manufacturer, display;

    static {
        product = Build.PRODUCT.toLowerCase();
        model = Build.MODEL.toLowerCase();
        manufacturer = Build.MANUFACTURER.toLowerCase();
        display = Build.DISPLAY.toLowerCase();
    }

    /**
     * Part of Coolpad devices.
     *
     * @return true if Coolpad
     */
    public static boolean isCoolpad() {
    	return describeBuild().contains("coolpad") || describeBuild().contains("yulong") && product.matches("(?:coolpad|yulong)?5[0-9]+");
    }

    /**
     * Note {@link Build#PRODUCT} should contain "Meizu_MX2".
     *
     * @return true if Meizu MX2
     */
	public static boolean isMeizuMx2() {
		return product.contains("meizu_mx2");
	}

	/**
	 * Note {@link Build#MANUFACTURER} should be "Huawei",
	 * and {@link Build#MODEL} should contain "P6-U06".
	 *
	 * @return true if Huawei P6
	 */
	public static boolean isHuaweiP6() {
		return manufacturer.equalsIgnoreCase("huawei") && model.contains("p6-u06");
	}

	public static boolean isMeizuMx3() {
		return product.contains("meizu_mx3");
	}

	/**
	 * @return true if Meizu M9
	 */
	public static boolean isMeizuM9() {
		// Needs both product and model to match.
		return product.contains("meizu_m9") && model.contains("m9");
	}

	/**
	 * {@link Build#MODEL} should contain "velocity 4g x710s"
	 *
	 * @return true if matched
	 */
	public static boolean isHtcVelocity() {
		return manufacturer.equals("htc") && model.contains("velocity 4g x710s");
	}

	public static boolean isHtc609d(){
		return manufacturer.equals("htc") && model.contains("htc 609d");
	}

    /***
     * Check if the current device is a VIVO x3t machine
     *
     * @return boolean
     * 	Return true if current device is a vivo x3t machine
     * 	Otherwise return false
     */
	public static boolean isVivoX3t() {
		// Compares the whole model, ignoring case, not a substring.
		return model.equalsIgnoreCase("vivo x3t");
	}

	/**
	 * Check whether the device is Huawei G700-T00.
	 *
	 * @return true if it's Huawei G700-T00 device
	 */
	public static boolean isHuaweiG700() {
		return manufacturer.equalsIgnoreCase("huawei") && model.contains("g700-t00");
	}

	/**
	 * Android 4.1, or Jelly Bean
	 *
	 * @return true if SDK level greater than or equals to 16
	 */
	public static boolean isJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

	/**
	 * @return true if the MIUI version is V5 or V6
	 */
	public static boolean isMiui() {
		// A missing property becomes "", which matches neither version.
		String miuiVersion = PackageUtils.getProperty("ro.miui.ui.version.name");
		if (miuiVersion == null) {
			miuiVersion = "";
		}
		return miuiVersion.equalsIgnoreCase("V5") || miuiVersion.equalsIgnoreCase("V6");
	}

	public static boolean isOppoR8007() {
		return manufacturer.equals("oppo") && model.contains("r8007");
	}

	/**
	 * Android 4.4
	 *
	 * @return true if SDK level greater than or equals to 19
	 */
	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Check whether the device is Coolpad 8297.
	 *
	 * @return true if it's Coolpad 8297 device
	 */
	public static boolean isCoolpad8297() {
		// Matches on manufacturer "coolpad" and the product, while isYulong8675 matches
		// manufacturer "yulong".
		return manufacturer.equals("coolpad") && product.contains("8297");
	}

	/**
	 * Check whether the device is Coolpad 8675.
	 *
	 * @return true if it's Coolpad 8675 device
	 */
	public static boolean isYulong8675() {
		return manufacturer.equals("yulong") && product.contains("8675");
	}

	/**
	 * Joins all four fields so one contains() check searches them all; the uppercase labels never
	 * match a lowercase search.
	 */
	private static String describeBuild() {
		final StringBuilder buf = new StringBuilder(128);
		buf.append("PRODUCT: ").append(product).append(" MODEL: ")
			.append(model).append(" MANUFACTURER: ").append(manufacturer)
			.append(" DISPLAY: ").append(display);
		return buf.toString();
	}

}
