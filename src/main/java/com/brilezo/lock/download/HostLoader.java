/*
 * Reloads the cached host list from ip.txt in the data directory, the same file
 * HostRefreshCallback writes. When the file exists, both lists are cleared and each trimmed line
 * is read. Blank and # lines are skipped, ip= lines add a host and bandwidth, and a tm= line sets
 * the last refresh time. A missing file leaves the cache untouched, and errors are printed rather
 * than thrown.
 */
package com.brilezo.lock.download;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import com.telmerex.flocker.common.FlockerUtils;
import com.telmerex.lib.log.PackageUtils;

public final class HostLoader {
    public static void loadHosts() {
        try {
            File dataDir = FlockerUtils.getOrCreateDir("/DockLock_Full/Data/");
            File file = new File(dataDir, "ip.txt");

            // the data format like below:
            // # This is a comment
            // ip=203.0.113.9 - 48237

            if (file.exists()) {
                InputStreamReader ipreader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader reader = new BufferedReader(ipreader);
                String line = "";
                // Clearing comes before parsing, so a file with no valid records leaves both lists
                // empty and needsRefresh true.
                HostCache.hosts.clear();
                HostCache.bandwidths.clear();

                try {
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }

                    if (line.startsWith("#")) {
                        // this line is a comment
                        continue;
                    }

                    if (line.startsWith("ip=")) {
                        // this line is a record
                        String dt = line.substring("ip=".length());
                        String[] datas = dt.split("-");
                        if (datas.length == 2) {
                            int bandWidth = PackageUtils.toInt(datas[1].trim(), -1);
                            if (bandWidth > 0) {
                                String host = datas[0].trim();
                                HostCache.hosts.add(host);
                                HostCache.bandwidths.add(bandWidth);
                            }
                        }
                    } else if (line.startsWith("tm=")) {
                        // this line is the last update time
                        try {
                            HostCache.lastRefresh = Long.parseLong(line.substring("tm=".length()).trim());
                        } catch (NumberFormatException e) {
                            // a malformed time line is skipped, like a malformed record
                        }
                    }
                }
                } finally {
                reader.close();
                ipreader.close();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
