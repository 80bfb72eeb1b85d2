/*
 * Adapts the library crash handler to this app. The base class is built with a context and a log
 * directory path. This subclass puts fixed build identifiers into the info map the base class
 * passes in, and sends the finished report text to StatisticsReporter.logEvent.
 */
package com.telmerex.flocker;

import android.content.Context;

import com.brilezo.lock.stats.StatisticsReporter;

import java.util.Map;

final class CrashHandler extends com.telmerex.lib.CrashHandler {

    final FLockerApp app;

    CrashHandler(FLockerApp app, Context context, String filePath) {
        super(context, filePath);
        this.app = app;
    }

    @Override
    protected final void onReportReady(String message) {
        StatisticsReporter.logEvent(message);
    }

    @Override
    protected final void collectAppInfo(Map<String, String> infos) {
        // All values are literals, so they must be edited by hand whenever the build's version or
        // identifiers change.
        infos.put("VersionName", "3.402");
        infos.put("VersionCode", "3402");
        infos.put("SP_ID", "22700");
        infos.put("ProductCode", "206");
        infos.put("KernelCode", "14");
        infos.put("VendorCode", "15");
        infos.put("PackageName", "com.brilezo.lock");
    }
}
