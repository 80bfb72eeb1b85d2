package com.engine.core.cache;

import com.brilezo.lock.resource.IniScene;
import com.brilezo.lock.resource.ResourceConfig;

/**
 * The scene files kept in memory by path: the scene ini files (IniScene) and the resource
 * configurations (ResourceConfig).
 */
public final class ResourceCache {

    private ResourceCache() {
    }

    /**
     * Forgets every cached file, so the next scene reads its files again. Instances still held by
     * a reader keep their values.
     */
    public static void clear() {
        synchronized (IniScene.cache) {
            IniScene.cache.clear();
        }
        synchronized (ResourceConfig.instances) {
            ResourceConfig.instances.clear();
        }
    }
}
