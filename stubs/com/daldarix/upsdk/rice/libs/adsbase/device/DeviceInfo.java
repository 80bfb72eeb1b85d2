/*
 * Stand-in for the YouMi offer-wall SDK's internal device info (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.device;

public class DeviceInfo {
	public static String getDefaultUid() {
		return "";
	}
}
