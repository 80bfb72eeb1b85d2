/*
 * Listens for finished system downloads and reacts only to the one whose id the activity is
 * tracking. On success it asks the activity to install the app and reports completion and install
 * start for the first visible detail fragment's package. Otherwise it drops the tracked id. In
 * both cases it notifies the image fragments with the resulting status (4 or 0).
 */
package com.brilezo.lock.object.functional.waterfallsflow;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.brilezo.lock.stats.StatisticsReporter;
import com.telmerex.lib.content.MyBroadcastReceiver;

final class DownloadCompleteReceiver extends MyBroadcastReceiver {
    final ArticleDetailActivity activity;

    DownloadCompleteReceiver(ArticleDetailActivity articleDetailActivity) {
        activity = articleDetailActivity;
    }

    @Override
    protected final IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        return intentFilter;
    }

    @Override
    @TargetApi(9)
    public final void onReceive(Context context, Intent intent) {
        int i = 0;
        // -1 default, so an intent without an id is ignored by the check below.
        long longExtra = intent.getLongExtra("extra_download_id", -1);
        if (longExtra >= 0 && activity.downloadId == longExtra) {
            Cursor query = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query().setFilterById(longExtra));
            // 8 is DownloadManager.STATUS_SUCCESSFUL
            if (query.moveToFirst() && 8 == query.getInt(query.getColumnIndex("status"))) {
                activity.installApp();
                // Only the first visible detail fragment is reported, because of the break.
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    if (fragment != null && fragment.isVisible() && (fragment instanceof ArticleDetailFragment)) {
                        String packageName = ((ArticleDetailFragment) fragment).packageName;
                        StatisticsReporter.reportDownloadCompleted(packageName);
                        StatisticsReporter.reportInstallStarted(packageName);
                        break;
                    }
                }
                // 4 is the waiting-for-install status that ArticleDetailFragment uses.
                i = 4;
            } else {
                // Failed or missing download: the id is forgotten so a later click can start
                // again, and status 0 is sent out.
                activity.downloadId = -1;
                activity.clearDownloadId(longExtra);
            }
            query.close();
            activity.notifyImageFragments(i);
        }
    }

    DownloadCompleteReceiver(ArticleDetailActivity articleDetailActivity, byte b) {
        this(articleDetailActivity);
    }
}
