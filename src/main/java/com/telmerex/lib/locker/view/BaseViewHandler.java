/*
 * Applies the messages BaseView posts, on the Looper of the thread that constructed the view. It
 * records the orientation, writes size, position or brightness into the view's layoutParams and
 * pushes them with WindowManager.updateViewLayout, or posts the update or invalidate task. Window
 * changes are skipped while layoutParams is null, and any exception is logged instead of thrown.
 */
package com.telmerex.lib.locker.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.telmerex.lib.log.FileLogger;

final class BaseViewHandler extends Handler {
	final BaseView view;
	BaseViewHandler(BaseView base) {
		this.view = base;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case BaseView.MSG_CONFIG_CHANGED:
				Configuration cfg = view.getResources().getConfiguration();
				view.orientation = cfg.orientation;
				break;
			case BaseView.MSG_UPDATE_SIZE:
				if (view.layoutParams != null) {
					view.layoutParams.width = msg.arg1;
					view.layoutParams.height = msg.arg2;
					WindowManager wm = (WindowManager) view.getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					wm.updateViewLayout(view, view.layoutParams);
				}
				break;
			case BaseView.MSG_UPDATE_POSITION:
				if (view.layoutParams != null) {
					view.layoutParams.x = msg.arg1;
					view.layoutParams.y = msg.arg2;
					WindowManager wm = (WindowManager) view.getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					wm.updateViewLayout(view, view.layoutParams);
				}
				break;
			case BaseView.MSG_START_UPDATE_LOOP:
				if (view.updateTask != null) {
					view.handler.post(view.updateTask);
				}
				break;
			case BaseView.MSG_INVALIDATE_UI:
				if (view.invalidateTask != null) {
					view.handler.post(view.invalidateTask);
				}
				break;
			case BaseView.MSG_UPDATE_ALPHA:
				if (view.layoutParams != null) {
					// arg1 is in 0..255 from setWindowAlpha and is scaled to 0..1; for example,
					// 128 gives about 0.502.
					view.layoutParams.screenBrightness = Float
							.valueOf(msg.arg1) * (1f / 255);
					WindowManager wm = (WindowManager) view.getContext()
							.getSystemService(Context.WINDOW_SERVICE);
					wm.updateViewLayout(view, view.layoutParams);
				}
				break;
			}
		} catch (Exception e) {
			FileLogger.warn(BaseView.LOG_TAG, "handleMessage failed", e);
		}
	}
};
