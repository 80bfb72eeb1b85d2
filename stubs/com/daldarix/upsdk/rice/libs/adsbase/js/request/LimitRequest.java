/*
 * Stand-in for the YouMi offer-wall SDK's internal limit request (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.js.request;

public class LimitRequest {
	public String sessionId, sessionKey, url;
	public int type;

	public void setSessionId(String v) { sessionId = v; }

	public void setSessionKey(String v) { sessionKey = v; }

	public void setUrl(String v) { url = v; }

	public void setType(int v) { type = v; }
}
