/*
 * Drops a cached entry when a DIY scene image changes. On the matching broadcast action it reads
 * the "small" extra, turns it into a file URI string and removes that key from the lock manager
 * cache held by the application object. Any exception is printed instead of escaping onReceive.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.common.AppFeatures;
import com.telmerex.lib.log.FileLogger;

final class DiyImageChangeReceiver extends BroadcastReceiver {
	final ScenesGridActivity activity;

	DiyImageChangeReceiver(ScenesGridActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			if ("com.brilezo.lock.diy.scene.image.change".equals(intent.getAction())) {
				Bundle extras = intent.getExtras();
				if (null != extras) {
					String path = extras.getString("small");
					if (AppFeatures.debugLog) {
						FileLogger.debug("FL.App", "接收diy图片改变广播,去除缓存:" + path);
					}
					if (!TextUtils.isEmpty(path)) {
						FLockerApp app = (FLockerApp) context.getApplicationContext();
						path = Uri.parse("file://" + path).toString();
						app.getLockManager().removeFromCache(path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
