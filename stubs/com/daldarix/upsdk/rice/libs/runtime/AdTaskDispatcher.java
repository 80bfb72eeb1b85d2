/*
 * Stand-in for the YouMi offer-wall SDK's internal task runner (an ad service): it offers no ads.
 */
package com.daldarix.upsdk.rice.libs.runtime;

public class AdTaskDispatcher {
	public static void execute(Runnable task) {
		new Thread(task).start();
	}
}
