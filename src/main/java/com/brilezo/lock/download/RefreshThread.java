/*
 * Background thread that requests the host list once and hands the reply to a HostRefreshCallback,
 * which clears running. isBusy counts the thread busy while running or for 15 seconds after start.
 */
package com.brilezo.lock.download;

import com.brilezo.lock.sync.HttpSender;
import com.telmerex.locker.api.dtd.host.ResHostResult;

public final class RefreshThread extends Thread {
    private volatile long startTime;
    volatile boolean running;
    HostListener listener;

    public RefreshThread(HostListener listener) {
        this.listener = listener;
    }

    public final boolean isBusy() {
        return running || (System.currentTimeMillis() - startTime < 15000);
    }

    @Override
    public synchronized void start() {
        // Set before the thread runs, so isBusy is true as soon as refresh returns.
        running = true;
        startTime = System.currentTimeMillis();
        super.start();
    }

    @Override
    public final void run() {
        running = true;
        startTime = System.currentTimeMillis();
        HttpSender.getHostAddress(new HostRefreshCallback(this), ResHostResult.class);
    }
}
