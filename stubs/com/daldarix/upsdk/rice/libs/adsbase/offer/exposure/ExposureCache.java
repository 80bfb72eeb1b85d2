/*
 * Stand-in for the YouMi offer-wall SDK's internal exposure cache (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.exposure;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ExposureCache {
	private static final List<String> exposed = new ArrayList<String>();

	public static void init(Context context) {
	}

	public static List<String> getExposed() {
		return new ArrayList<String>(exposed);
	}

	public static void saveExposed(List<ExposureRecord> records) {
		for (ExposureRecord r : records) {
			if (r.exposed == 1) {
				exposed.add(r.packageName);
			}
		}
	}
}
