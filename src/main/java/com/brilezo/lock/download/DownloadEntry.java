/*
 * Holds one queued download and, when host fallback is on, its own list of alternative hosts with
 * their weights. The constructor splits the request key into a host and a path. setHostList copies
 * a host list once, and chooseNextHost draws a weighted host, removes it from the lists and
 * rewrites the key through switchHost, so the same path is fetched from the new host.
 */
package com.brilezo.lock.download;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class DownloadEntry {

    /**
     * Maps a roll in 0..99 onto bands sized by weight. With weights [1, 3] the bands are 0..25 and
     * 25..100, so roll 30 gives index 1, and a roll on a shared edge such as 25 goes to the
     * earlier index. If no band matches, it returns 0.
     */
    private int pickWeightedIndex(final int roll) {
        final int totalWeight = ipWeights.size();
        int sumWeight = 0;
        for (int i = 0; i < totalWeight; i++) {
            sumWeight += ipWeights.get(i);
        }
        float lowerBound = 0f;
        for (int i = 0; i < totalWeight; i++) {
            float upperBound = lowerBound + (float) ipWeights.
                    get(i) * 100f / sumWeight;
            if (roll >= lowerBound && roll <= upperBound) {
                return i;
            }
            lowerBound = upperBound;
        }
        return 0;
    }

    private void switchHost(final String newHost) {
        // Resetting the cancel flag and fail count gives the new host a fresh set of tries; the
        // host may come with or without a scheme, and key and file path are forced to end in .jpg.
        cancelled = false;
        failCount = 0;
        if (newHost.startsWith("http://")) {
            request.key = newHost + path;
        } else {
            request.key = "http://" + newHost + path;
        }
        if (!request.key.endsWith(".jpg")) {
            request.key = request.key + ".jpg";
        }
        if (!request.filePath.endsWith(".jpg")) {
            request.filePath = request.filePath + ".jpg";
        }
    }

    DownloadRequest request;
    final MultiDownManager manager;
    int priority;
    /**
     * the count of fail downloading
     */
    short failCount;
    boolean cancelled;
    boolean cacheable;


    boolean ipMode;
    String host;
    String path;
    List<String> ipAddresses;
    List<Integer> ipWeights;
    /**
     * Set even when no hosts were given, so the manager copies the shared list at most once per
     * entry.
     */
    boolean ipsCopied;

    DownloadEntry(final MultiDownManager manager, final DownloadRequest task, final boolean cacheable, final boolean ipMode) {
        this.manager = manager;
        this.cacheable = cacheable;
        request = task;
        cancelled = false;
        failCount = 0;
        this.ipMode = ipMode;
        if (this.ipMode) {
            final String url = request.key;
            final String withoutProtocol = url.substring(url.indexOf("://") + 3);
            final int slashIndex = withoutProtocol.indexOf("/");
            host = "http://" + withoutProtocol.substring(0, slashIndex);
            path = withoutProtocol.substring(slashIndex);
            if (this.ipMode) {
                if (!path.endsWith(".jpg")) {
                    path = path + ".jpg";
                }
                if (!request.filePath.endsWith(".jpg")) {
                    request.filePath = request.filePath + ".jpg";
                }
            }
            // 主key赋为 host + path
            request.key = host + path;
        }
    }

    final void chooseNextHost() {
        if (ipAddresses == null) {
            return;
        }
        final int index;
        // With one address left, it is used and both lists are cleared, so later calls return at
        // once and the manager sees no more hosts.
        if (ipAddresses.size() == 1) {
            index = 0;
            switchHost(ipAddresses.get(index));
            ipAddresses = null;
            ipWeights = null;
        } else {
            final long seed = System.currentTimeMillis();
            final Random rand = new Random(seed);
            int roll = rand.nextInt();
            rand.setSeed(System.currentTimeMillis() + rand.nextInt());
            roll += rand.nextInt();
            if (roll < 0) {
                roll = -roll;
            }
            roll %= 100;

            index = pickWeightedIndex(roll);
            switchHost(ipAddresses.get(index));
            // Removing the address and its weight together keeps the lists aligned and stops that
            // host from being drawn again.
            ipAddresses.remove(index);
            ipWeights.remove(index);
        }
    }

    final void setHostList(final List<String> ips, final List<Integer> weights) {
        // A null or empty list turns fallback off; weights needs at least as many entries as ips,
        // and an exception while copying is swallowed, leaving ipMode unchanged.
        final int len = ips == null ? 0 : ips.size();
        ipsCopied = true;
        if (len > 0) {
            try {
                ipAddresses = new ArrayList<>(len);
                ipWeights = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    ipAddresses.add(ips.get(i));
                    ipWeights.add(weights.get(i));
                }
                ipMode = true;
            } catch (final Exception exception) {
            }
        } else {
            ipMode = false;
        }
    }
}
