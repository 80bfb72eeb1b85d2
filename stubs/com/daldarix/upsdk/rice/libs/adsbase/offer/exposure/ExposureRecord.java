/*
 * Stand-in for the YouMi offer-wall SDK's internal exposure record (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.exposure;

public class ExposureRecord {
	public String packageName, appId, iconUrl;
	public int showType, grade, exposed, type;

	public void setPackageName(String v) { packageName = v; }

	public void setAppId(String v) { appId = v; }

	public void setIconUrl(String v) { iconUrl = v; }

	public void setShowType(int v) { showType = v; }

	public void setGrade(int v) { grade = v; }

	public void setExposed(int v) { exposed = v; }

	public void setType(int v) { type = v; }
}
