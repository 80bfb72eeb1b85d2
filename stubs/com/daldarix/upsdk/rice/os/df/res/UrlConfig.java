/*
 * Stand-in for the YouMi offer-wall SDK's internal server addresses (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df.res;

public class UrlConfig {
	/** No ad server: empty addresses. */
	public static String getDetailUrl() {
		return "";
	}

	public static String getLimitUrl() {
		return "";
	}
}
