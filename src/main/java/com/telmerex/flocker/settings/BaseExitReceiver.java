/*
 * Finishes the activity it was built with when an exit broadcast arrives whose pack extra equals
 * this app's package name, so exit broadcasts aimed at other packages are ignored.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmerex.lib.log.FileLogger;

final class BaseExitReceiver extends BroadcastReceiver {
	final BaseActivity activity;
	
	BaseExitReceiver(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onReceive(Context ctx, Intent intent) {
		// Both tests must pass; a missing pack extra yields null, and String.equals(null) is
		// false, so such a broadcast is ignored.
		if (intent.getAction()
				.equals("com.brilezo.lock.exit_activity")
				&& ctx.getApplicationInfo().packageName
						.equals(intent.getStringExtra("pack"))) {
			FileLogger.info("lock",
					"AAAAAA BaseActivity exit self onreceive broadcast..... "
							+ getClass().getName());
			activity.finish();
		}
	}
}
