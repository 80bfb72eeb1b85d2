/*
 * Stand-in for the YouMi offer-wall SDK's internal string helpers (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.common.util;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
