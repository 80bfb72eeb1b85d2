/*
 * Stand-in for the YouMi offer-wall SDK's internal session store (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.adsbase.offer.net.session;

public class SessionStore {
	private static String sessionId, sessionKey;

	public static String getSessionId() { return sessionId; }

	public static String getSessionKey() { return sessionKey; }

	public static void setSessionId(String v) { sessionId = v; }

	public static void setSessionKey(String v) { sessionKey = v; }
}
