/*
 * Starts the system HOME intent while toggling this activity's component through PackageUtils
 * around the launch; enableComponent only switches the component on.
 */
package com.telmerex.lib.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.telmerex.lib.LibConfig;
import com.telmerex.lib.log.PackageUtils;

public final class HomeResetActivity extends Activity {

    private static final String TAG = LibConfig.logTagPrefix
            + "HomeResetActivity";

    private static final boolean DEBUG = false;

    public static void enableComponent(Context context) {
        PackageUtils.enableComponent(context, HomeResetActivity.class.getName());
    }

    public static void showHomeChooser(Context context) {

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .putExtra("extra_do_not_launch_home", true);

        if (DEBUG)
            Log.v(TAG, "HomeResetActivity.showHomeChooser");

        ComponentName componentName = new ComponentName(context, HomeResetActivity.class);
        PackageManager pm = context.getPackageManager();
        // Disabling then re-enabling changes the package's component state before the launch; the
        // disable after the launch leaves it off when the method returns.
        PackageUtils.setComponentEnabled(pm, componentName, false);
        PackageUtils.setComponentEnabled(pm, componentName, true);

        // For one device brand the intent targets the platform resolver activity by class name; if
        // that start throws, the component is cleared and the start retried as a plain implicit
        // HOME intent.
        if ("Xiaomi".equals(Build.BRAND)) {
            intent.setClassName("android", "com.android.internal.app.ResolverActivity");
        }

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            intent.setComponent(null);
            try {
                context.startActivity(intent);
            } catch (Throwable e1) {
                // ignore
            }
        }

        PackageUtils.setComponentEnabled(pm, componentName, false);
    }
}
