/*
 * Walks the user through choosing a default home app. The entry points store the home component to
 * name in the static defaultHomeComponent, which the toast text later reads. Depending on device
 * checks and SDK level, it opens the package's app details page, clears its preferred activities,
 * or enables HomeResetActivity as a component around resolving the home intent and starting the
 * chooser. The chooser is either the home intent started directly, with an optional step-by-step
 * toast, or a trip through CustomActionDispatchActivity.
 */
package com.telmerex.lib.app.home;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telmerex.lib.R;
import com.telmerex.lib.LibConfig;

import com.telmerex.lib.content.ResourceUtils;
import com.telmerex.lib.device.DeviceUtils;
import com.telmerex.lib.log.FileLogger;
import com.telmerex.lib.log.PackageUtils;

/**
 * Resetting default desktop operation.
 */
public final class HomeResetActivity extends Activity {
	static final String TAG = LibConfig.logTagPrefix + "HomeChooser";
	static final boolean DEBUG = LibConfig.tracing;
	/**
	 * Static state shared by both entry points and by showResolverActivity. It stays null if
	 * showResolverActivity is called before either entry point has run.
	 */
	static ComponentName defaultHomeComponent;

	private static void startHomeChooser(Context context) {
		// These device checks start the home intent directly with the steps toast. All other
		// devices go through CustomActionDispatchActivity with the select-default-home action.
		if (DeviceUtils.isMiui() || DeviceUtils.isMeizuMx2() || DeviceUtils.isMeizuMx3() || DeviceUtils.isVivoX3t() || DeviceUtils.isCoolpad8297()
		|| DeviceUtils.isOppoR8007() || DeviceUtils.isYulong8675()) {
			// Just show it, do not start this in any special case.
			showResolverActivity(context, true);
		} else {
			Intent intent = new Intent(context, CustomActionDispatchActivity.class);
			intent.setAction("com.telmerex.flocker.action.SELECT_DEFAULT_HOME");
			context.startActivity(intent);
		}
	}

	public static void showHomeChooser(Context context, ComponentName defaultHome) {
		if (DEBUG) {
			Log.v(TAG, "showHomeChooser: " + defaultHome);
		}
		defaultHomeComponent = defaultHome;
		startHomeChooser(context);
	}

	/**
	 * There are three paths. A device check shows a toast and opens the app details page so
	 * defaults are cleared by hand. Below FROYO, the package's preferred activities are cleared
	 * and the chooser starts. Otherwise the component-toggling sequence below runs.
	 */
	public static void clearAndSetDefaultHome(Context context, String packageName, ComponentName defaultHome) {
		if (DEBUG) {
			Log.v(TAG, "clearAndSetDefaultHome: " + packageName + ", " + defaultHome);
		}
		defaultHomeComponent = defaultHome;
		PackageManager pm = context.getPackageManager();
		if (DeviceUtils.isCoolpad()) {
			Toast.makeText(context, R.string.home_steps_clear_default_and_back, Toast.LENGTH_LONG).show();
			PackageUtils.openAppDetails(context, packageName);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			pm.clearPackagePreferredActivities(packageName);
			startHomeChooser(context);
		} else {
			// For this one package name the inner resolve step is skipped, but the enable, start
			// and disable sequence below still runs.
			boolean qihooLauncherInstalled = "com.qihoo360.launcher".equals(packageName);
			if (!qihooLauncherInstalled) {
				PackageManager pm2 = context.getPackageManager();
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
					pm2.clearPackagePreferredActivities(packageName);
				} else {
					// Resolve the home intent while this activity is enabled as a home candidate
					ComponentName cn = new ComponentName(context, HomeResetActivity.class);
					PackageUtils.setComponentEnabled(pm2, cn, true);
					pm2.resolveActivity(PackageUtils.createHomeIntent(), PackageManager.GET_SIGNATURES);
					PackageUtils.setComponentEnabled(pm2, cn, false);
				}
			} 
			ComponentName cn = new ComponentName(context, HomeResetActivity.class);
			PackageUtils.setComponentEnabled(pm, cn, true);
			startHomeChooser(context);
			// The component stays enabled only around the call that starts the chooser.
			PackageUtils.setComponentEnabled(pm, cn, false);
		}
	}

	/**
	 * Shows the resolver for the home intent, prompting the user to select one.
	 *
	 * @param showToast whether to show a toast describing the steps
	 */
	public static void showResolverActivity(Context context, boolean showToast) {
		if (DEBUG) {
			Log.v(TAG, "showAndroidResolverActivity, showToast? " + showToast);
		}
		final Intent intent = PackageUtils.createHomeIntent();
		intent.putExtra("extra_do_not_launch_home", true);
		if (DeviceUtils.isMiui()) {
			// On that device check, the intent names the platform's internal ResolverActivity by
			// class.
			intent.setClassName("android", "com.android.internal.app.ResolverActivity");
		}
		if (showToast) {
			if (DEBUG) {
				Log.v(TAG, "showToast");
			}
			Toast toast = new Toast(context);
			PackageManager pm = context.getPackageManager();

			Resources packageResources = null;
			// Starts as true, so a NameNotFoundException still shows the toast. packageResources
			// then stays null, and the getIdentifier lookup below fails into its catch, keeping
			// the default wording.
			boolean resourcesFound = true;
			try {
				packageResources = pm.getResourcesForActivity(PackageUtils.getResolverActivityComponent());
				resourcesFound = packageResources != null;
			} catch (PackageManager.NameNotFoundException e) {
				// No package found, go on with the app's own strings
			}
			if (resourcesFound) {

				String s = PackageUtils.getActivityLabel(pm, defaultHomeComponent); // 用ActivityName获取默认桌面名称

				// Getting custom view and style
				LayoutInflater inflater = LayoutInflater.from(context);
				View toastLayout = inflater.inflate(R.layout.home_selection_toast, null);
				TextView firstToastText = (TextView) toastLayout.findViewById(R.id.first_toast_text);
				TextView secondToastText = (TextView) toastLayout.findViewById(R.id.second_toast_front_text);
				TextView thirdToastText = (TextView) toastLayout.findViewById(R.id.third_toast_text);
				// Default layout: two visible steps, the first naming the app's set-default text
				// and the second naming the home label s.
				thirdToastText.setVisibility(View.GONE);

				//step 1
				firstToastText.setText(context.getString(R.string.home_step_1, context.getString(R.string.home_set_default)));
				//step2
				secondToastText.setText(context.getString(R.string.home_step_2, s));
				toast.setView(toastLayout);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);

				// Use the system's own "always" text when it exists, else strings from our app
				String alwaysStr = null;
				boolean replaceOk = false;
				try {
					// If the platform's alwaysUse string is found in the resolver resources, step
					// 1 switches to the home_step_1_no_action wording with that text.
					final int stringId = packageResources.getIdentifier("alwaysUse", "string", "android");
					if (stringId > 0) {
						alwaysStr = context.getString(stringId);
						replaceOk = true;
					}
				} catch (Exception e) {
					// Fail silently
				}
				if (replaceOk) {
					// An empty lookup result falls back to the app's set-default text.
					if (alwaysStr == null || alwaysStr.length() <= 0) {
						alwaysStr = context.getString(R.string.home_set_default);
					}

					firstToastText.setText(context.getString(R.string.home_step_1_no_action, alwaysStr));
					//step2
					secondToastText.setText(context.getString(R.string.home_step_2, s));
					firstToastText.setVisibility(View.VISIBLE);
					thirdToastText.setVisibility(View.GONE);
				}

				// Adding third step on some specific devices
				String later = null;
				replaceOk = false;
				try {
					// If activity_resolver_use_always is found, the steps shift down one line. The
					// second line becomes step 1 naming s, the third line shows step 2 with that
					// text, and the first line is hidden.
					final int stringId = ResourceUtils.findIdentifier(packageResources,
							"activity_resolver_use_always", "android");
					if (stringId > 0) {
						later = context.getString(stringId);
						replaceOk = true;
					}
				} catch (Exception e) {
					// Fail silently
				}
				if (replaceOk) {
					if (later == null || later.length() <= 0) {
						later = context.getString(R.string.home_set_default);
					}
					//step 1
					secondToastText.setText(context.getString(R.string.home_step_1, s));
					//step 2
					thirdToastText.setText(context.getString(R.string.home_step_2, later));
					firstToastText.setVisibility(View.GONE);
					thirdToastText.setVisibility(View.VISIBLE);
				}

				// The device-specific blocks run last and override what the lookups chose; a
				// device matching several checks ends with the last block that matches.
				if (DeviceUtils.isMeizuM9()) {
					//matching m9 ui design steps
					firstToastText.setVisibility(View.GONE);
					thirdToastText.setVisibility(View.GONE);
					secondToastText.setText(context.getString(R.string.home_select) + s);
				}
				if (DeviceUtils.isMeizuMx2() || DeviceUtils.isMeizuMx3()) {
					//matching mx2 ui design steps
					firstToastText.setVisibility(View.GONE);
					thirdToastText.setVisibility(View.GONE);
					secondToastText.setText(context.getString(R.string.home_select) + s);
					// This device check also moves the toast 50 pixels down from the top.
					toast.setGravity(Gravity.TOP | Gravity.CLIP_HORIZONTAL, 0, 50);
				}
				if (DeviceUtils.isVivoX3t() || DeviceUtils.isMiui()) {
					//matching vivox3t ui design steps
					firstToastText.setVisibility(View.VISIBLE);
					thirdToastText.setVisibility(View.GONE);
					// Uses the alwaysUse text when the lookup above found it, otherwise the app's
					// set-default text.
					if (alwaysStr == null || alwaysStr.length() <= 0) {
						alwaysStr = context.getString(R.string.home_set_default);
					}
					firstToastText.setText(context.getString(R.string.home_step_1, alwaysStr));
					//step2
					secondToastText.setText(context.getString(R.string.home_step_2, s));
				}
				if (DeviceUtils.isOppoR8007()) {
					//matching oppo r8007 ui design steps
					//step1
					firstToastText.setText(context.getString(R.string.home_step_1, context.getString(R.string.home_do_not_ask_again)));
					//step2
					secondToastText.setText(context.getString(R.string.home_step_2,s));
					firstToastText.setVisibility(View.VISIBLE);
					thirdToastText.setVisibility(View.GONE);
				}
				toast.show();
			}
		}
		// The chooser starts whether or not a toast was shown, and a failed start is only logged.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			FileLogger.error(TAG, "failed to resolver intent:" + intent.toString());
		}
	}

}
