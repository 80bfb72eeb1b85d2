/*
 * Stand-in for the YouMi offer-wall SDK's internal share ad request (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.os.df;

import android.content.Context;

public class ShareAdLoader {
	public ShareAdLoader(Context context, int type, byte unused) {
	}

	public ShareAdObjectList load() {
		return new ShareAdObjectList();
	}
}
