/*
 * Announces to other apps that this app is the newer lock version and tells the user so in a long
 * toast. The broadcast carries this package's name, its settings activity class and version code
 * 7, the same number InitThread compares the external package's version code against.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.Toast;

import com.telmerex.flocker.R;

final class SendUpdateBroadcastRunnable implements Runnable {

    SendUpdateBroadcastRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent(
                    "com.brilezo.lock.onelock.newversion.notify");
            intent.putExtra(
                    "pkname",
                    activity.getApplicationContext().getPackageName());
            intent.putExtra(
                    "clname",
                    "com.telmerex.flocker.settings.SettingsActivity");
            intent.putExtra("vercode", 7);
            intent.putExtra("vername", "1.7");

            // FLAG_EXCLUDE_STOPPED_PACKAGES keeps receivers in stopped apps from getting it. Only
            // a missing resource is caught here; any other exception propagates.
            intent.addFlags(Intent.FLAG_EXCLUDE_STOPPED_PACKAGES);
            activity.getApplicationContext().sendBroadcast(
                    intent);
            Toast.makeText(activity.getApplicationContext(),
                    R.string.last_version_tips,
                    Toast.LENGTH_LONG).show();
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        }
    }

    final MainActivity activity;
}
