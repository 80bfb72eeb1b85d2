/*
 * Starts the guide activity's timer when the package named in a received broadcast is the
 * companion home package.
 */
package com.telmerex.flocker.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class HomeChangeReceiver extends BroadcastReceiver {

    final HomeGuideScreenActivity activity;

    HomeChangeReceiver(HomeGuideScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // For a package: data URI, the scheme-specific part is the bare package name.
        final String packageName = intent.getData().getSchemeSpecificPart();
        if ("com.telmerex.flocker.home".equals(packageName)) {
            activity.startTimer();
        }
    }

}
