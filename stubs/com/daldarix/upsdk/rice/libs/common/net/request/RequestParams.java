/*
 * Stand-in for the YouMi offer-wall SDK's internal request params (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.common.net.request;

public class RequestParams {
	public String action, body;

	public void setAction(String v) { action = v; }

	public void setBody(String v) { body = v; }
}
