/*
 * Handles the reply to the host-address request made by RefreshThread. Each outcome first clears
 * the owner's running flag, so isBusy then depends only on its 15-second start window, and then
 * tells the owner's listener the result. On a host result, the hosts are appended to HostCache,
 * the refresh time is set, and the list is written to ip.txt in the ip= and tm= format that
 * HostLoader parses. The listener gets true only when at least one host came back.
 */
package com.brilezo.lock.download;

import com.brilezo.lock.sync.ResultCallback;
import com.telmerex.locker.api.dtd.host.ResHostData;
import com.telmerex.locker.api.dtd.host.ResHostResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import com.telmerex.flocker.common.FlockerUtils;

/**
 * 更新主机地址的回调函数。
 */
final class HostRefreshCallback implements ResultCallback {

    /**
     * The thread whose running flag and listener this callback uses.
     */
    final RefreshThread owner;

    HostRefreshCallback(RefreshThread v) {
        owner = v;
    }

    @Override
    public void onException(Exception e) {
        owner.running = false;
    
        try {
            if (owner.listener != null) {
                new StringBuilder("failed to request the ip data,an exception happen:").append(e);
                owner.listener.onResult(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(Object result) {
        owner.running = false;
        try {
            // A null or differently typed result counts as failure.
            if (result != null && result instanceof ResHostResult) {
                // lastRefresh is set even when the reply holds no hosts.
                HostCache.lastRefresh = System.currentTimeMillis();
                ResHostResult hostResult = (ResHostResult) result;
                List<ResHostData> hosts = hostResult.getHosts();
                final int hostCount = hosts == null ? 0 : hosts.size();
                // Entries are appended to whatever the lists already hold; nothing here clears
                // them.
                for (int i = 0; i < hostCount; i++) {
                    HostCache.hosts.add(hosts.get(i).getHost());
                    HostCache.bandwidths.add(hosts.get(i).getBandwidth());
                }

                if (hostCount > 0) {
                    try {
                        // save the host list to the data directory
                        File dataDir = FlockerUtils
                                .getOrCreateDir("/DockLock_Full/Data/");
                        File file = new File(dataDir, "ip.txt");
                        OutputStreamWriter ouw = new OutputStreamWriter(
                                new FileOutputStream(file), "UTF-8");
                        BufferedWriter writer = new BufferedWriter(ouw);
                        try {
                        // HostLoader skips the leading blank line and the # lines.
                        writer.write(" \r\n");
                        List<ResHostData> mhosts = hostResult.getHosts();

                        int mhostCount = mhosts == null ? 0 : mhosts.size();

                        writer.write("# The ip list:" + mhostCount + "\r\n");
                        writer.write("# The data format like:ip=host-bandwidth\r\n");
                        for (int i = 0; i < mhostCount; i++) {
                            ResHostData data = mhosts.get(i);
                            writer.write("ip=" + data.getHost() + " - "
                                    + data.getBandwidth() + "\r\n");
                        }

                        writer.write("# The update time,data format like:tm=time\r\n");
                        // This timestamp is taken separately from lastRefresh above, so the two
                        // can differ by the time spent writing.
                        writer.write("tm=" + System.currentTimeMillis() + "\r\n");
                        writer.write("# -- end -- \r\n");
                        writer.close();
                        ouw.flush();
                        ouw.close();
                        } finally {
                            writer.close();
                        }
                    } catch (UnsupportedEncodingException e2) {
                        e2.printStackTrace();
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (owner.listener != null) {
                    if (hostCount > 0) {
                        owner.listener.onResult(true);
                    } else {
                        owner.listener.onResult(false);
                    }
                }
            } else {
                if (owner.listener != null) {
                    owner.listener.onResult(false);
                }
            }
        } catch (Exception ex) {
            // Any exception while handling the result reports false to the listener.
            ex.printStackTrace();
            try {
                if (owner.listener != null) {
                    new StringBuilder("try to save ip data,an exception happen:").append(ex);
                    owner.listener.onResult(false);
                }
            } catch (Exception mex) {
                // No Need Handle
            }
        }
    }

    @Override
    public void onFailure(Object result) {
        owner.running = false;
        try {
            if (owner.listener != null) {
                owner.listener.onResult(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
