package com.brilezo.lock.prefs;

import android.content.Context;

/** Counters kept for the statistics: app starts reported, and the current session's channel. */
public class StatisticsPrefs extends BasePrefs {
    public StatisticsPrefs(Context context) {
        super(context, "statistics_prefs");
    }

    public int getReportCount() {
        return getInt("report_count", 0);
    }

    public void setReportCount(int count) {
        put("report_count", count);
    }

    public void setSessionCount(int count) {
        put("session_count", count);
    }

}
