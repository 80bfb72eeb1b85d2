/*
 * Acts as an invisible trampoline for launching a target from the lock screen. A caller puts
 * request_code 1 and a Parcelable "intent" in the extras, either an Intent or, when
 * is_pending_intent is true, a PendingIntent, and onResume sends it once. The fresh flag tells the
 * first resume for an intent apart from a later one, which shows the lock screen again and
 * finishes; onNewIntent resets the flag. The static instance and finishNext let other code close
 * the activity or make its next resume finish at once, and onStop requests a lock when the
 * activity is hidden without finishing.
 */
package com.telmerex.flocker.lockscreen;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.Logger;

public final class LockscreenPhantom extends Activity {
	
	private static final String TAG = LibConfig.tagPrefix + "LockscreenPhantom";

	// True until the current intent has been handled
	private boolean fresh = true;
	
	/**
	 * Consumed by the next onResume, which resets it and finishes before looking at the intent.
	 */
	private static boolean finishNext;

	public static void setFinishNext() {
		finishNext = true;
	}
	
	/**
	 * Set in onCreate and cleared in onDestroy, so finishIfRunning only reaches a live activity.
	 */
	private static LockscreenPhantom instance;
	
	public static void finishIfRunning() {
		if (null != instance && !instance.isFinishing()) {
			instance.finish();
		}
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		instance = this;
	}
	
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		
		instance = null;
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent and marks it unhandled, so the next onResume launches the new
		// target.
		setIntent(intent);
		fresh = true;
	}

	@Override
	protected final void onResume() {
		super.onResume();
		
		if (finishNext) {
			finishNext = false;
			finish();
			return;
		}

		Intent intent = getIntent();
		int requestCode = intent.getIntExtra("request_code", 0);

		// A resume after the current intent was already handled shows the lock screen again and
		// closes this activity.
		if (!fresh) {
			LockscreenView.showLockscreen(this, "LockscreenPhantom");
			finish();
			return;
		}
		fresh = false;

		// A missing request code reads as 0, and it finishes here like any negative value; codes
		// above 1 pass this check but launch nothing.
		if (requestCode <= 0) {
			Logger.warn(TAG, "Invalid request, finishing...");
			finish();
			return;
		}
		
		if (1 == requestCode) {
			Bundle extras = intent.getExtras();
			
			Parcelable target = extras.getParcelable("intent");
			
			extras.getString("from_package");
			extras.getString("to_package");
			
			boolean isPendingIntent = extras.getBoolean("is_pending_intent", false);
			try {
				if (isPendingIntent) {
					((PendingIntent) target).send();
				} else {
					Intent launch = (Intent) target;
					if (!isLaunchable(launch)) {
						Logger.warn(TAG, "Target activity is not exported, finishing...");
						finish();
						return;
					}
					// Clears the URI read and write grant flags from the target intent before
					// starting it.
					launch.setFlags(launch.getFlags()
							& ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					startActivity(launch);
				}
			} catch (Throwable t) {
				Logger.logFailure(TAG, "Failed to start via intent " + target, t);
				finish();
			}
		}
	}

	/**
	 * Refuses only a target that resolves to a non-exported activity in this app's own package.
	 * For example, exported=false with our package name returns false, while an unresolvable
	 * target (info null) or another package's activity returns true.
	 */
	private boolean isLaunchable(Intent target) {
		ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
		return info == null || info.exported || !getPackageName().equals(info.packageName);
	}

	@Override
	protected final void onStop() {
		super.onStop();
		// Hidden without finishing, for example behind the launched target, the lock is requested
		// again.
		if (!isFinishing()) {
			BaseLockscreenView.requestLock("App launched");
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean focus) {
		super.onWindowFocusChanged(focus);
	}
}
