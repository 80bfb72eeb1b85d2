/*
 * Process-wide host list, kept as two parallel lists that pair host i with bandwidth i, plus the
 * time of the last refresh; refresh starts a background RefreshThread unless one is busy.
 */
package com.brilezo.lock.download;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新host列表，保存小于一天之前
 */
public final class HostCache {
    public static List<String> hosts = new ArrayList<String>();
    public static List<Integer> bandwidths = new ArrayList<Integer>();
    public static long lastRefresh = 0;
    private static RefreshThread refreshThread;

    public static boolean needsRefresh() {
        // 86400000 ms is 24 hours.
        return (hosts.size() == 0) || (System.currentTimeMillis() - lastRefresh > 86400000);
    }

    /**
     * Returns true only when a new thread was started.
     */
    public static boolean refresh(HostListener listener) {
        if (refreshThread == null || !refreshThread.isBusy()) {
            try {
                refreshThread = new RefreshThread(listener);
                refreshThread.start();
                return true;
            } catch (Exception ex) {
                // NO NeedsHandle
            }
        }
        return false;
    }
}
